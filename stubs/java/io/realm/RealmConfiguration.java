/*
 * Stand-in for Realm (io.realm), whose native store can't load on the JVM: see stubs/README.md.
 */
package io.realm;

/** Names the file in the app's files folder that keeps the stored objects. */
public class RealmConfiguration {
    final String fileName;

    private RealmConfiguration(String fileName) {
        this.fileName = fileName;
    }

    public static class Builder {
        private String fileName = "default.realm";

        /** The stand-in stores objects as they are, so there is never a migration to need. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder allowWritesOnUiThread(boolean allow) {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(fileName);
        }
    }
}
