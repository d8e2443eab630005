/*
 * Reads audio entries from the device media store into Music objects, loads a per-user saved Music
 * list stored as JSON in preferences, and finds or replaces entries by name. Entries are matched
 * on their name, which is the display name with its extension removed, so entries from both the
 * query and the saved list can be compared. The static musicList is shared state that none of
 * these methods touch.
 */
package app.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.welrerio.wifi.COMM.ConnectionManager;
import com.welrerio.wifi.Model.PreventConfusionModels.Music;

import java.util.ArrayList;

import app.util.AppPrefs;

public class MusicLibrary {
    public static ArrayList<Music> musicList = new ArrayList<>();

    /**
     * Runs a full media store query on every call and returns the first entry whose name equals
     * the argument exactly, or null when nothing matches.
     */
    public static Music findByName(String name,Context context) {
        for (Music m : queryLocalMusic(context)) {
            if (m.getName()!=null&&m.getName().equals(name))
                return m;
        }
        return null;
    }

    /**
     * Cuts at the last dot, so "a.b.mp3" becomes "a.b" and ".mp3" becomes an empty string; null,
     * empty or dotless names come back unchanged.
     */
    public static String stripExtension(String name) {
        if (name != null && name.length() > 0) {
            int dot = name.lastIndexOf('.');
            if (dot > -1 && dot < (name.length())) {
                return name.substring(0, dot);
            }
        }
        return name;
    }

    public static ArrayList<Music> queryLocalMusic(Context context) {
        ArrayList<Music> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null)
            return list;
        // A null projection asks for every column, and rows come back sorted by the title column.
        Cursor cursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, "title");

        if (cursor == null)
            return list;

        int count = cursor.getCount();
        // The cursor is closed once every row has been read.
        for (int i = 0; i < count; i++) {
            cursor.moveToPosition(i);
            Music music = new Music();
            String title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
            String singer = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
            // Swaps the literal "<unknown>" artist value for a readable label.
            if ("<unknown>".equals(singer))
                singer = "Unknown Artist";

            String album = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ALBUM));
            long size = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.SIZE));
            long time = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
            long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
            // The URL is the external audio content URI with the row id appended, so it points at
            // the item through the content resolver rather than a file path.
            String url = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id).toString();
            // This stripped display name is the key that findByName and replaceByName compare.
            String name = stripExtension(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
            music.setTitle(title);
            music.setSinger(singer);
            music.setAlbum(album);
            music.setSize(size);
            music.setTime(time);
            music.setUrl(url);
            music.setName(name);
            list.add(music);
        }
        cursor.close();
        return list;
    }

    public static ArrayList<Music> loadUserMusic(){
        Gson gson = new Gson();
        ArrayList<Music> array = new ArrayList<>();
        // The preference key joins "MusicUser=" with the current connection's user id, so each
        // user keeps a separate saved list.
        String json=AppPrefs.getInstance().getString("MusicUser="+ ConnectionManager.getCurrent().getUserUniId(),null);
        // A missing or empty string leaves the result as an empty list.
        if(!TextUtils.isEmpty(json)){
            array.addAll((ArrayList<Music>)gson.fromJson(json,new TypeToken<ArrayList<Music>>(){}.getType()));
        }
        return array;
    }

    /**
     * Replaces only the first element whose name equals m's name, in place, and returns true;
     * returns false and leaves the list unchanged when m's name is null or no element matches.
     */
    public static boolean replaceByName(ArrayList<Music> musics, Music m) {
        int index = -1;
        for (int i = 0; i < musics.size(); i++) {
            if (m.getName()!=null&&m.getName().equals(musics.get(i).getName())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            musics.set(index, m);
            return true;
        } else
            return false;
    }
}
