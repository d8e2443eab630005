/*
 * Lists the device's music with a checkbox for each track, lets the user select all, clear all or
 * invert, and on confirm passes the selected tracks to a listener. The library is queried on a
 * background thread and handed to the main thread, which appends it to the list the adapter
 * shares. If restoreSelection is set, tracks whose URL matches a saved entry under a per-user key
 * start selected. The bulk selection modes also run on a background thread over that shared list
 * and then post a refresh to the main thread.
 */
package app.popup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.music.MusicLibrary;
import app.util.AppPrefs;

import com.liteWRX.wifi.R;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Common.App;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import json.GsonHelper;

import java.util.ArrayList;
import java.util.List;

public class MusicListDialog extends AlertDialog implements DialogInterface.OnClickListener {

	ListView listView ;
	MusicAdapter adapter;
	
	/**
	 * The same list object is handed to the adapter, so the list view shows the addAll in
	 * showMusics and the selection loops after notifyDataSetChanged.
	 */
	ArrayList<Music> musics = new ArrayList<>();
	private LinearLayout scanLayout;
	private CheckBox checkBoxAll;
	private CheckBox checkBoxReverse;
	private boolean restoreSelection;
	OnMusicsConfirmedListener listener;
	public MusicListDialog(Context context, OnMusicsConfirmedListener listener, boolean restoreSelection) {
		super(context);
		
		this.restoreSelection = restoreSelection;
		this.listener = listener;
		
		initView(context);

		loadMusicAsync();
	}

	private void loadMusicAsync(){
		new Thread(this::loadMusics).start();
	}
	
	private void applySelectionAsync(final int type){
		new Thread(() -> applySelectionMode(type)).start();
	}
	
	private void initView(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.dialog_music_list,null);
		setView(view);

		listView = (ListView) view.findViewById(R.id.dialog_music_list_lstView);
		scanLayout = (LinearLayout) view.findViewById(R.id.dialog_music_list_layout_scan);
		checkBoxAll = (CheckBox) view.findViewById(R.id.dialog_music__list_checkBoxAll);
		checkBoxReverse = (CheckBox) view.findViewById(R.id.dialog_music__list_checkBoxReverse);
		
		adapter = new MusicAdapter(getContext(), musics);
		listView.setAdapter(adapter);

		// Each click leaves the invert box checked and unchecks select-all, so invert can be
		// pressed again and again.
		checkBoxReverse.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBoxReverse.setChecked(true);
				if (musics != null ) {
					checkBoxAll.setChecked(false);
					applySelectionAsync(0);
				}
			}
		});

		// A checked box selects every track, and an unchecked one clears every track.
		checkBoxAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkBoxReverse.setChecked(false);
				if (musics != null) {
					if(checkBoxAll.isChecked()){
						applySelectionAsync(1);
					} else {
						applySelectionAsync(2);
					}
				}
			}
		});

		view.findViewById(R.id.dialog_music_list_Confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onConfirm(adapter.getSelectedMusics());
				}
			}
		});
		
		view.findViewById(R.id.dialog_music_list_Cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Hides the scanning layout and shows the list. It touches views, so loadMusics reaches it by
	 * posting to the main handler.
	 */
	private void showMusics(ArrayList musics){
		scanLayout.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
		this.musics.addAll(musics);
		adapter.notifyDataSetChanged();
	}

	private void loadMusics() {

		ArrayList<Music> tempMusics = MusicLibrary.queryLocalMusic(getContext());

		if(restoreSelection){
			// Saved entries are a JSON list of Music stored under "MusicUser=" plus the current
			// user's id; an empty string means nothing is restored.
			String ids = AppPrefs.getInstance().getString("MusicUser="+ ConnectionManager.getCurrent().getUserUniId(),"");
			List<Music> selectedIds = new ArrayList<>();

			if(!TextUtils.isEmpty(ids)){
				selectedIds.addAll(GsonHelper.getInstance().fromJsonList(ids, Music.class));
			}

			// Each saved entry marks only the first track with the same URL, so a URL that appears
			// twice in the library is marked once.
			for (Music item : selectedIds) {
				for (Music temp : tempMusics) {
					if(temp.getUrl().equals(item.getUrl())){
						temp.setSelected(true);
						break;
					}
				}
			}
		}

		App.getMainHandler().post(() -> showMusics(tempMusics));
	}
	
	private void refreshList(){
		adapter.notifyDataSetChanged();	
	}
	
	/**
	 * Type 0 inverts each flag, 1 selects all and 2 clears all; any other value changes nothing
	 * but still posts a refresh.
	 */
	private void applySelectionMode(int type){
		ArrayList<Music> temp = musics;
		
		for(int i = 0 ; i< temp.size(); i++){
			Music item = temp.get(i);
			if(type == 0){
				if(item.isSelected()){
					item.setSelected(false);
				} else{
					item.setSelected(true);
				}
			} else if(type == 1){
				item.setSelected(true);
			}else if(type == 2){
				item.setSelected(false);
			}
			temp.set(i, item);
		}
		App.getMainHandler().post(() -> refreshList());	
	}
	
	public interface OnMusicsConfirmedListener{
		void onConfirm(ArrayList<Music> musics);
	}

	public class MusicAdapter extends BaseAdapter{

		Context context;
		LayoutInflater inflater;
		ArrayList<Music> musics;

		public MusicAdapter(Context context,ArrayList<Music> musics) {
			this.musics = musics;
			this.context = context;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		public ArrayList<Music> getSelectedMusics() {
			ArrayList<Music> selects = new ArrayList<Music>();
			ArrayList<Music> temp = musics;
			for(int i = 0 ; i< temp.size(); i++){
				Music item = temp.get(i);
				if(item.isSelected()){
					selects.add(item);
				} 
			}
			return selects;
		}

		/**
		 * Takes milliseconds and returns minutes and seconds, with minutes taken modulo 60:
		 * 3,725,000 ms is 3725 s and shows "02:05".
		 */
		public String formatTime(int time) {
			int second = time / 1000;
			String sTime = String.format("%02d:%02d", second / 60 % 60, second % 60);
			return sTime;
		}
		
		@Override
		public int getCount() {
			return musics.size();
		}
		

		@Override
		public Object getItem(int position) {
			return musics.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			// A fresh row is inflated on each call, so the checkbox has no old listener when
			// setChecked restores its state. Its new listener then writes each user toggle
			// straight into the Music item.
			view = inflater.inflate(R.layout.list_item_music,null);

			final TextView name = (TextView) view.findViewById(R.id.uc_music_item_tvMusic_item_name);
			TextView singer = (TextView) view.findViewById(R.id.uc_music_item_tvMmusic_item_singer);
			TextView time = (TextView) view.findViewById(R.id.uc_music_item_tvMusic_item_time);
			CheckBox checkBox = (CheckBox) view.findViewById(R.id.uc_music_item_checkBox1);
			
			final Music music = musics.get(position);

			name.setText(music.getName());
			singer.setText(music.getSinger());
			time.setText(formatTime((int)music.getTime()));
			
			checkBox.setChecked(music.isSelected());
			
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					music.setSelected(isChecked);
				}
			});

			return view;
			
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Reports the same selection as the confirm button.
		listener.onConfirm(adapter.getSelectedMusics());
	}

}
