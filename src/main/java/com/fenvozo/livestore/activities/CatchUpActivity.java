/*
 * Lists the programme guide of the channel named in LTVApp.catchUpChannelName. The screen starts
 * with an empty EpgAdapter and finds the channel in Realm by name to get its stream id. It then
 * asks the server API for that stream's guide, using the stored URL and credentials, and fills the
 * adapter when listings come back.
 */
package com.fenvozo.livestore.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvozo.livestore.apps.LTVApp;
import com.fenvozo.livestore.models.CatchUpEpg;
import com.fenvozo.livestore.models.CatchUpEpgResponse;
import com.fenvozo.livestore.models.EPGChannel;
import com.platinumSZ.livestore.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adapters.EpgAdapter;
import helper.PreferenceHelper;
import helper.RealmController;
import remote.ApiClient;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import utils.Utils;

/**
 * The day's programmes of LTVApp.catchUpChannelName, from the panel's day table.
 */
public class CatchUpActivity extends FragmentActivity {

    public EpgAdapter epgAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up);
        Utils.setupWindow(this);
        // The server URL, username and password for the guide request come from these settings.
        PreferenceHelper settings = new PreferenceHelper(this);
        ((TextView) findViewById(R.id.txt_catch_up_name)).setText(LTVApp.catchUpChannelName);
        RecyclerView recycler = findViewById(R.id.recycler_catch_up);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        epgAdapter = new EpgAdapter(this, new ArrayList<CatchUpEpg>());
        recycler.setAdapter(epgAdapter);

        // Only the first match is used; with no match the screen stays empty and no request is
        // sent.
        List found = RealmController.getInstance().getChannelsByNames(Collections.singletonList(LTVApp.catchUpChannelName), "");
        if (found.isEmpty()) return;
        String streamId = ((EPGChannel) found.get(0)).getStream_id();
        ApiClient.getApi(settings.getServerUrl()).getGuideEpg(settings.getUsername(), settings.getPassword(), streamId).enqueue(new Callback<CatchUpEpgResponse>() {
            @Override
            public void onResponse(Call<CatchUpEpgResponse> call, Response<CatchUpEpgResponse> response) {
                // A response without a body or without listings leaves the current list untouched.
                if (response.body() != null && response.body().getEpg_listings() != null) {
                    epgAdapter.setList(response.body().getEpg_listings());
                }
            }

            @Override
            public void onFailure(Call<CatchUpEpgResponse> call, Throwable t) {
            }
        });
    }
}
