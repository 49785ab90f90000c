// Stand-in for Realm's result collection type (the real library needs Android's native code).
package io.realm;

import java.util.List;

public interface z_2<E> extends List<E> {
}
