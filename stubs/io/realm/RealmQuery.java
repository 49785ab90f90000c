// Stand-in for io.realm.RealmQuery: findAll() finds all stored objects of the class.
package io.realm;

import java.util.List;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Object> objects;

    RealmQuery(Class<E> clazz, List<Object> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    public RealmResults<E> findAll() {
        RealmResults<E> result = new RealmResults<>();
        for (Object o : objects) result.add(clazz.cast(o));
        return result;
    }
}
