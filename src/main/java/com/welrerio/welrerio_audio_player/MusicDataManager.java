/*
 * Reads the device's external audio library from MediaStore, sorted by title, into a list of Music
 * objects. getMusicData queries the content resolver and walks every row. Each row's title,
 * artist, album, size, duration, content URI and extension-free display name go into one Music.
 * The cursor is closed in a finally block, so a failing read still releases it.
 */
package com.welrerio.welrerio_audio_player;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import java.util.ArrayList;

public class MusicDataManager {
    /**
     * Returns the text before the last dot, so "song.live.mp3" becomes "song.live" and ".mp3"
     * becomes an empty string. Null, empty or dot-free names come back unchanged.
     */
    public static String getFileNameNoEx(String filename) {
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }

    public static ArrayList<Music> getMusicData(Context context) {
        ArrayList<Music> list = new ArrayList<>();
        ContentResolver cr = context.getContentResolver();
        // A null resolver, or a null cursor below, yields an empty list instead of an exception.
        if (cr == null) return list;
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                null, null, MediaStore.Audio.AudioColumns.TITLE);
        if (cursor == null) return list;
        try {

        int count = cursor.getCount();

        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Music music = new Music();
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
            String artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
            // MediaStore's placeholder artist is swapped for a readable label. Any other value,
            // null included, passes through as read.
            if ("<unknown>".equals(artist)) {
                artist = "Unknown Artist";
            }
            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ALBUM));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.SIZE));
            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.AudioColumns._ID));
            String url = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
            String name = getFileNameNoEx(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));

            music.setTitle(title);
            music.setSinger(artist);
            music.setAlbum(album);
            music.setSize(size);
            music.setTime(time);
            music.setUrl(url);
            music.setName(name);

            list.add(music);
        }
        } finally {
            cursor.close();
        }
        return list;
    }

}
