// Stand-in for io.realm.RealmResults, Realm's query results: an in-memory list of the stored objects.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> implements OrderedRealmCollection<E> {
}
