/*
 * Binds programme entries to rows that each show a start time and a title. The start time is moved
 * by the app-wide time shift and formatted in the user's chosen time format. setList swaps the
 * whole list and redraws every row.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.platinumSZ.livestore.R;

import java.util.List;

import helper.AppUtils;
import utils.Utils;

/**
 * Programme rows: start time (shifted by LTVApp.timeShift) and title.
 */
public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.Holder> {

    public Context context;
    public List<CatchUpEpg> list;

    public EpgAdapter(Context context, List<CatchUpEpg> list) {
        this.context = context;
        this.list = list;
    }

    /**
     * The adapter keeps the caller's list object itself, so later edits to that list only show
     * after another notify.
     */
    public final void setList(List<CatchUpEpg> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_epg, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        CatchUpEpg epg = list.get(position);
        // The start is parsed to a Date and LTVApp.timeShift is added to its milliseconds, so the
        // shift is in milliseconds: a 20:00 start with a shift of 3600000 shows as 21:00.
        holder.time.setText(Utils.formatTime(AppUtils.getTimeFormat(context), Utils.parseDate(epg.getStart()).getTime() + LTVApp.timeShift));
        holder.title.setText(Utils.formatText(epg.getTitle()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView time, title;

        public Holder(View view) {
            super(view);
            time = view.findViewById(R.id.txt_epg_time);
            title = view.findViewById(R.id.txt_epg_title);
        }
    }
}
