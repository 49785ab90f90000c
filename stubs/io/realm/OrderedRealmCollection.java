// Stand-in for io.realm.OrderedRealmCollection, Realm's result collection type (the real library needs Android's native code).
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
