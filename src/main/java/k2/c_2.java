package k2;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvozo.livestore.activities.mobile.LiveChannelMobileActivity;
import com.fenvozo.livestore.models.CategoryModel;

import adapters.LiveChannelAdapter;
import helper.RealmController;

public final class c_2 implements TextWatcher {
    public final LiveChannelMobileActivity a;

    public c_2(LiveChannelMobileActivity a) {
        this.a = a;
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public final void afterTextChanged(Editable s) {
        String text = s.toString();
        if (a.categoryIndex > 4 && a.categoryIndex < a.prefs.getCustomGroups().size() + 5) {
            String group = a.prefs.getCustomGroups().get(a.categoryIndex - 5);
            a.channels = RealmController.getInstance().getChannelsByNames(a.prefs.getCustomGroupChannels(group), text);
        } else {
            a.channels = RealmController.getInstance().getCategoryChannels((CategoryModel) a.categories.get(a.categoryIndex), text, a.prefs.isM3uMode(), a.prefs.getLiveSort());
        }
        a.channelAdapter = new LiveChannelAdapter(a, a.channels, 0, new a_2(a));
        a.channelRecycler.setAdapter(a.channelAdapter);
    }
}
