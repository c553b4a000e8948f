/*
 * Stand-in for Realm's query: it filters the stored objects of one class by their public fields.
 */
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmObject> {
    private final RealmResults<E> results = new RealmResults<>();

    RealmQuery(Class<E> clazz, List<Object> store) {
        for (Object object : store)
            if (clazz.isInstance(object))
                results.add(clazz.cast(object));
    }

    public RealmQuery<E> equalTo(String field, int value) {
        for (int i = results.size() - 1; i >= 0; i--)
            if (!Integer.valueOf(value).equals(get(results.get(i), field)))
                results.remove(i);
        return this;
    }

    public RealmQuery<E> contains(String field, String value, Case casing) {
        for (int i = results.size() - 1; i >= 0; i--) {
            String text = (String) get(results.get(i), field);
            if (text == null || !(casing == Case.INSENSITIVE
                    ? text.toLowerCase().contains(value.toLowerCase()) : text.contains(value)))
                results.remove(i);
        }
        return this;
    }

    /**
     * Returns a list fixed when the query was built and filtered, while Realm's findAll results
     * are live and update as data changes.
     */
    public RealmResults<E> findAll() {
        return results;
    }

    private static Object get(Object object, String field) {
        try {
            return object.getClass().getField(field).get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: " + field, e);
        }
    }
}
