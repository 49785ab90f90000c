// Stand-in for the media player's media source factory: it keeps its data source and extractors factories.
package a4;

import android.content.Context;

import a3.c_2;
import t4.k_2;

public final class j_2 {
    public k_2.a_2 dataSourceFactory;
    public c_2 extractorsFactory;

    public j_2(Context context) {
    }

    public j_2 e(k_2.a_2 dataSourceFactory) {
        this.dataSourceFactory = dataSourceFactory;
        return this;
    }

    public j_2 f(c_2 extractorsFactory) {
        this.extractorsFactory = extractorsFactory;
        return this;
    }
}
