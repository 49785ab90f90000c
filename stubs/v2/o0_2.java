// Stand-in for the media player's media metadata and its builder.
package v2;

public final class o0_2 {
    public final CharSequence title;

    public o0_2(a_2 builder) {
        title = builder.a;
    }

    public static final class a_2 {
        public CharSequence a;
    }
}
