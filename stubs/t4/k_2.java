// Stand-in for the media player's HTTP data source; nothing is fetched, only its factory is built.
package t4;

public final class k_2 {

    /** The factory of HTTP data sources, keeping the user agent they send. */
    public static final class a_2 {
        public final String userAgent;

        public a_2(String userAgent) {
            this.userAgent = userAgent;
        }
    }
}
