// Stand-in for the media player's group of subtitle cues (nothing is decoded, so it carries nothing).
package h4;

public final class c_2 {
}
