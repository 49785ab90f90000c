// Stand-in for io.realm.RealmQuery: d() finds all stored objects of the class.
package io.realm;

import java.util.List;

public class RealmQuery<E> {
    private final Class<E> clazz;
    private final List<Object> objects;

    RealmQuery(Class<E> clazz, List<Object> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    public u0_2<E> d() {
        u0_2<E> result = new u0_2<>();
        for (Object o : objects) result.add(clazz.cast(o));
        return result;
    }
}
