package j2;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvozo.livestore.activities.LiveChannelActivity;
import com.fenvozo.livestore.models.CategoryModel;

import adapters.LiveChannelAdapter;
import helper.RealmController;

public final class j0_2 implements TextWatcher {
    public final LiveChannelActivity a;

    public j0_2(LiveChannelActivity a) {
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
        if (a.categoryIndex > 4 && a.categoryIndex < a.settings.getCustomGroups().size() + 5) {
            String group = a.settings.getCustomGroups().get(a.categoryIndex - 5);
            a.channels = RealmController.getInstance().getChannelsByNames(a.settings.getCustomGroupChannels(group), text);
        } else {
            a.channels = RealmController.getInstance().getCategoryChannels((CategoryModel) a.categories.get(a.categoryIndex), text, a.settings.isM3uMode(), a.settings.getLiveSort());
        }
        a.channelAdapter = new LiveChannelAdapter(a, a.channels, -1, new h_2(a, 5));
        a.channelGrid.setAdapter(a.channelAdapter);
    }
}
