/*
 * Stand-in for Realm (io.realm), whose native store can't load on the JVM: see stubs/README.md.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/**
 * Live results of a query: the stored objects that match it now. They are looked up again
 * whenever the store has changed since the last look.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final Realm realm;
    private final RealmQuery<E> query;
    private List<E> objects;
    private long version = -1;

    RealmResults(Realm realm, RealmQuery<E> query) {
        this.realm = realm;
        this.query = query;
    }

    private List<E> objects() {
        synchronized (realm) {
            if (version != realm.version) {
                objects = query.evaluate();
                version = realm.version;
            }
            return objects;
        }
    }

    @Override
    public E get(int index) {
        return objects().get(index);
    }

    @Override
    public int size() {
        return objects().size();
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(realm, query.type, this);
    }

    /** Deletes every object of these results from the store. */
    public boolean deleteAllFromRealm() {
        List<E> doomed = new ArrayList<>(objects());
        realm.delete(query.type, doomed);
        return !doomed.isEmpty();
    }
}
