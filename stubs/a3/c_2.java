// Stand-in for the media player's extractors factory.
package a3;

import t4.k_2;

public final class c_2 {
    public k_2.a_2 d;
}
