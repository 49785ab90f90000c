// Stand-in for the media player's event logger: nothing plays, so it has nothing to log.
package v4;

import w2.b_2;

public final class i_2 implements b_2 {
}
