/*
 * Loads the region list from WebServiceClient.loadNation when the screen is created and shows one
 * row per Nation. A tap returns that Nation to the caller. A failed load closes the loading dialog
 * and shows the request error, and leaves the list empty.
 */
package com.welrerio.wifi.activity.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityBase;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import callback.RequestErrorCallback;
import app.scene.WebServiceClient;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server regions the cloud offers. Picking one finishes with RESULT_OK and the Nation
 * in the "nation" extra.
 */
public class RegionActivity extends ActivityBase {
    Toolbar toolbar;
    ListView lv_region;
    /**
     * Kept in the same order as the adapter's rows, so row position i is nations.get(i) when a row
     * is tapped.
     */
    private final List<Nation> nations = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    private void loadNations() {
        showLoading();
        WebServiceClient.loadNation()
                .subscribe(result -> onNationsLoaded(result), new RequestErrorCallback() {
                    @Override
                    public void onError(RequestErrorException requestErrorException) {
                        RegionActivity.this.dismissLoading();
                        RegionActivity.this.showRequestError(requestErrorException);
                    }
                });
    }

    /**
     * Both lists are cleared before they are refilled, so a second load replaces the rows instead
     * of adding duplicates.
     */
    private void onNationsLoaded(List<Nation> result) {
        dismissLoading();
        nations.clear();
        nations.addAll(result);
        adapter.clear();
        for (Nation nation : nations) {
            // Uses the localized name when there is one and falls back to serverName when it is
            // null.
            adapter.add(nation.currentLanguageNationName != null ? nation.currentLanguageNationName : nation.serverName);
        }
        adapter.notifyDataSetChanged();
    }

    private void onNationClicked(int position) {
        Intent data = new Intent();
        // The register screen reads this extra back with getSerializableExtra and casts it to
        // Nation.
        data.putExtra("nation", nations.get(position));
        setResult(RESULT_OK, data);
        finish();
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region);
        this.toolbar = findViewById(R.id.toolbar);
        this.lv_region = findViewById(R.id.region_list);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(view -> onBackClicked(view));
        // The adapter exists before loadNations runs, so onNationsLoaded always has one to fill.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<>());
        lv_region.setAdapter(adapter);
        lv_region.setOnItemClickListener((parent, view, position, id) -> onNationClicked(position));
        loadNations();
    }
}
