// Stand-in for Realm's query results: an in-memory list of the stored objects.
package io.realm;

import java.util.ArrayList;

public class u0_2<E> extends ArrayList<E> implements z_2<E> {
}
