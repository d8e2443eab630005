/*
 * Lists the user's saved custom symphony scenes, applies a scene when its row is tapped, and
 * offers delete or edit from a long press or from a row's more button. modes is handed to
 * SymphonyModeAdapter, and every change clears or edits that same list in place, followed by
 * notifyDataSetChanged. The list is reloaded from SymphonyHelper.loadSymphonies(true) in onStart,
 * and again when the editor returns RESULT_OK. The editor is ActivityCustomSymphonyEdit, started
 * with request code 10, and it receives a scene id only when an existing scene is being edited.
 */
package com.welrerio.wifi.activity.NewSymphony.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.ActivityCustomSymphonyEdit;
import com.welrerio.wifi.BaseFragment;
import com.welrerio.wifi.Model.ListValueItem;

import app.popup.ActionSheetPopup;

import java.util.ArrayList;
import java.util.regex.Matcher;

import app.ui.list.SymphonyModeAdapter;

import app.christmas.SymphonyHelper;

import app.scene2.Scene;

public class CustomModeFragment extends BaseFragment {
    private SymphonyModeAdapter adapter;
    @BindView(R.id.ll_root)
    LinearLayout ll_root;
    @BindView(R.id.lv)
    ListView lv;
    /**
     * The list is never reassigned, only cleared and refilled, because the adapter was built over
     * this list object.
     */
    private ArrayList<Scene> modes = new ArrayList<>();
    private Unbinder unbinder;

    /**
     * The position is used as a direct index into modes, the list the adapter was built on.
     * Returning true consumes the long press, so no ordinary item click follows it.
     */
    private boolean onItemLongClicked(AdapterView adapterView, View view, int i, long j) {
        showItemMenu(this.modes.get(i));
        return true;
    }

    private void showItemMenu(final Scene mode) {
        // The values 0 and 1 are what onItemSelected switches on. The idx position is ignored
        // there.
        ArrayList<ListValueItem> listMains = new ArrayList<>(2);
        listMains.add(new ListValueItem(0, getString(R.string.txt_delete)));
        listMains.add(new ListValueItem(1, getString(R.string.txt_Edit)));
        ActionSheetPopup popup = new ActionSheetPopup(this.activity) {
            @Override // app.popup.ActionSheetPopup
            public void onItemSelected(int idx, ListValueItem item) {
                int i = item.value;
                if (i == 0) {
                    // Each literal {ModeName} in symphony_DeleteNote is replaced with the scene
                    // name. quoteReplacement keeps a $ or \ in the name, such as in "A$1", from
                    // being read as a group reference.
                    CustomModeFragment.this.getTabActivity().showYesNoDialog("", CustomModeFragment.this.getString(R.string.symphony_DeleteNote).replaceAll("[{]ModeName[}]", Matcher.quoteReplacement(mode.getName())), yes -> onDeleteConfirmed(mode, yes));
                } else if (i == 1) {
                    CustomModeFragment.this.openEditor(mode);
                }
            }

            // When the user answers no, nothing changes. On yes, the scene is deleted from storage
            // first, and then the same object is taken out of the shown list.
            private void onDeleteConfirmed(Scene mode, boolean yes) {
                if (yes) {
                    SymphonyHelper.deleteSymphony(CustomModeFragment.this.activity, mode.getId());
                    CustomModeFragment.this.modes.remove(mode);
                    CustomModeFragment.this.adapter.notifyDataSetChanged();
                }
            }
        };
        popup.setItems(listMains);
        popup.show2(this.ll_root);
    }

    @OnClick(R.id.add)
    void add() {
        // null opens the editor for a new scene, so no modeUniID extra is sent.
        openEditor(null);
    }

    private void openEditor(Scene e) {
        Intent intent = new Intent(this.activity, ActivityCustomSymphonyEdit.class);
        if (e != null) {
            intent.putExtra("modeUniID", e.getId());
        }
        // The tab activity's device title, type and group MACs are passed so the editor works on
        // the same devices as this tab.
        intent.putExtra("DEVICE_TITLE", getTabActivity().getDeviceTitle());
        intent.putExtra("DEVICE_TYPE", getTabActivity().getDeviceType());
        intent.putExtra("GROUP_DEVICE_MAC", getTabActivity().getGroupMacs());
        // Request code 10 is the value onActivityResult checks.
        startActivityForResult(intent, 10);
    }

    private void onItemClicked(AdapterView adapterView, View view, int i, long l) {
        Scene s = this.modes.get(i);
        // The row is marked as selected and the scene is sent through the tab activity before the
        // adapter refresh, so the highlight redraws on the tapped row.
        this.adapter.setSelectedMode(s);
        getTabActivity().applyMode(s);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK. Any other result or request code leaves the list as it is. On
        // OK, data is read without a null check, so the editor must return an Intent.
        if (requestCode == 10 && resultCode == -1) {
            this.modes.clear();
            this.modes.addAll(SymphonyHelper.loadSymphonies(true));
            this.adapter.notifyDataSetChanged();
            String uniID = data.getStringExtra("modeUniID");
            Scene s = SymphonyHelper.loadSymphony(getContext(), uniID);
            if (s != null) {
                // Duration 0 is Toast.LENGTH_SHORT. The toast appears only when the returned id
                // loads back to a scene.
                Toast.makeText(getActivity(), "'" + s.getName() + "' Saved", 0).show();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_custom, null);
        this.unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbind nulls lv and ll_root and detaches add's listener. It throws if called twice, so
        // each destroy must pair with exactly one bind in onCreateView.
        this.unbinder.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();
        this.modes.clear();
        // Reloading on every start picks up scenes changed while the fragment was stopped. This
        // relies on onViewCreated having already built the adapter.
        this.modes.addAll(SymphonyHelper.loadSymphonies(true));
        this.adapter.notifyDataSetChanged();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.adapter = new SymphonyModeAdapter(this.activity, this.modes, new SymphonyModeAdapter.MoreClickListener() {
            @Override // app.ui.list.SymphonyModeAdapter.MoreClickListener
            public final void onMoreClick(Scene scene) {
                CustomModeFragment.this.showItemMenu(scene);
            }
        });
        this.lv.setAdapter(this.adapter);
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override // android.widget.AdapterView.OnItemClickListener
            public final void onItemClick(AdapterView adapterView, View view, int i, long j) {
                CustomModeFragment.this.onItemClicked(adapterView, view, i, j);
            }
        });
        this.lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override // android.widget.AdapterView.OnItemLongClickListener
            public final boolean onItemLongClick(AdapterView adapterView, View view, int i, long j) {
                return CustomModeFragment.this.onItemLongClicked(adapterView, view, i, j);
            }
        });
    }
}
