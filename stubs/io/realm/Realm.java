// Stand-in for io.realm.Realm: an in-memory object store, one list per class.
package io.realm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {
    private final Map<Class<?>, List<Object>> store = new HashMap<>();

    public <E> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz, objects(clazz));
    }

    /**
     * Needs no open write transaction and stores the passed objects themselves, unlike Realm,
     * which throws outside one and stores copies.
     */
    public void insert(Collection<?> objects) {
        for (Object o : objects) objects(o.getClass()).add(o);
    }

    public void delete(Class<?> clazz) {
        objects(clazz).clear();
    }

    private List<Object> objects(Class<?> clazz) {
        List<Object> list = store.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            store.put(clazz, list);
        }
        return list;
    }
}
