/*
 * Stand-in for Realm's Java library, whose native libraries load only on Android devices.
 * It keeps the objects in memory for the life of the process, as Realm's file would outlive close().
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class Realm {
    private static final List<Object> store = new ArrayList<>();
    private boolean closed;

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        if (closed)
            throw new IllegalStateException("This Realm instance has already been closed");
        return new RealmQuery<>(clazz, store);
    }

    public void beginTransaction() {
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        store.add(object);
        return object;
    }

    public void commitTransaction() {
    }

    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        if (objects != null)
            for (E object : objects)
                copies.add(object);
        return copies;
    }

    public void close() {
        closed = true;
    }
}
