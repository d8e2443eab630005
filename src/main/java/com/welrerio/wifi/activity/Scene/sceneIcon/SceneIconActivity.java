/*
 * Shows selectable icons in a four-column grid and returns the chosen icon's md5 to the calling
 * activity as an OK result. initPresenter builds the presenter and an adapter over the presenter's
 * icon list. initViews uses that adapter, so initPresenter must run first; it then attaches the
 * grid and asks the presenter to load icons, and reloadIcons lets the adapter refresh its
 * contents.
 */
package com.welrerio.wifi.activity.Scene.sceneIcon;

import android.content.Intent;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.activity.BaseActivity;

import app.ui.list.IconListAdapter;

import presenter.SceneIconPresenter;

public class SceneIconActivity extends BaseActivity<SceneIconPresenter> {
    @BindView(R.id.rv)
    RecyclerView rv;
    private IconListAdapter adapter;

    /**
     * The result intent carries the md5 under the key iconMd5, and the activity closes right after
     * setting it.
     */
    private void finishWithIconMd5(String iconMd5) {
        Intent intent = new Intent();
        intent.putExtra("iconMd5", iconMd5);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    public void reloadIcons(){
        adapter.reload();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_scene_icon;
    }

    @Override
    protected void initPresenter() {
        presenter = new SceneIconPresenter(this);
        adapter = new IconListAdapter(presenter.getIcons());
    }

    @Override
    protected void initViews() {
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of type 0 span the whole row of 4; any other item takes 4 / 4 = 1 column,
                // so four fit per row.
                return adapter.getItemType(position) == 0 ? layoutManager.getSpanCount() : layoutManager.getSpanCount() / 4;
            }
        });

        rv.setAdapter(adapter);
        rv.setLayoutManager(layoutManager);
        adapter.setListener(this::finishWithIconMd5);
        presenter.loadIcons();
    }
}
