/*
 * Stand-in for Realm (io.realm), whose native store can't load on the JVM: see stubs/README.md.
 */
package io.realm;

public enum Sort {
    ASCENDING, DESCENDING
}
