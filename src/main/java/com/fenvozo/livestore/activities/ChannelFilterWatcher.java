/*
 * Text watcher that reloads a LiveChannelActivity's channel list on every edit, filtered by the
 * typed text, and installs a fresh adapter with no row selected.
 */
package com.fenvozo.livestore.activities;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvozo.livestore.models.CategoryModel;

import adapters.LiveChannelAdapter;
import helper.RealmController;

public final class ChannelFilterWatcher implements TextWatcher {
    public final LiveChannelActivity activity;

    public ChannelFilterWatcher(LiveChannelActivity activity) {
        this.activity = activity;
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
        // Indexes 0 to 4 are the fixed entries HomeActivity adds first, so custom groups start at
        // 5: with two groups, 5 and 6 are groups and 7 is the first playlist category.
        if (activity.categoryIndex > 4 && activity.categoryIndex < activity.settings.getCustomGroups().size() + 5) {
            String group = activity.settings.getCustomGroups().get(activity.categoryIndex - 5);
            activity.channels = RealmController.getInstance().getChannelsByNames(activity.settings.getCustomGroupChannels(group), text);
        } else {
            activity.channels = RealmController.getInstance().getCategoryChannels((CategoryModel) activity.categories.get(activity.categoryIndex), text, activity.settings.isM3uMode(), activity.settings.getLiveSort());
        }
        // A new adapter with selected -1 marks no row as playing until one is picked.
        activity.channelAdapter = new LiveChannelAdapter(activity, activity.channels, -1, new ChannelClickHandler(activity, 5));
        activity.channelGrid.setAdapter(activity.channelAdapter);
    }
}
