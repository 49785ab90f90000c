// Stand-in for the media player's default track selector: it keeps its parameters.
package r4;

import android.content.Context;

public final class f_2 extends j_2 {
    public m_2 parameters;

    public f_2(Context context) {
    }

    public void f(m_2 parameters) {
        this.parameters = parameters;
    }
}
