// Stand-in for the media player's playback error.
package v2;

public class e1_2 extends Exception {
    public final int k;

    public e1_2(String message, int errorCode) {
        super(message);
        k = errorCode;
    }
}
