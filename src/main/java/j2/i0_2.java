package j2;

import android.view.View;

import androidx.leanback.widget.OnChildViewHolderSelectedListener;
import androidx.recyclerview.widget.RecyclerView;

public class i0_2 extends OnChildViewHolderSelectedListener {
    public final View[] a;

    public i0_2(View[] a) {
        this.a = a;
    }

    @Override
    public void onChildViewHolderSelected(RecyclerView parent, RecyclerView.ViewHolder child, int position, int subposition) {
        a[0] = child == null ? null : child.itemView;
    }
}
