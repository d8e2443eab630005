/*
 * Stores generic values keyed by TrackType in a HashMap, with AUDIO and VIDEO shortcuts. get and
 * getTrack do the same lookup and return null for a missing track.
 */
package app.media;

import com.otaliastudios.transcoder.engine.TrackType;

import java.util.HashMap;
import java.util.Map;

import static com.otaliastudios.transcoder.engine.TrackType.AUDIO;
import static com.otaliastudios.transcoder.engine.TrackType.VIDEO;

/**
 * A Map like collection that exposes one entry for
 * the video track entry and one for the audio track.
 */
public class PerTrackMap<T> {

    private Map<TrackType, T> tracks = new HashMap<>();

    public PerTrackMap() {
    }

    /**
     * Both entries are stored even when null, so hasAudio and hasVideo report true for a null
     * value.
     */
    public PerTrackMap(T video, T audio) {
        this.put(AUDIO, audio);
        this.put(VIDEO, video);
    }

    public T get(TrackType trackType) {
        return tracks.get(trackType);
    }

    public boolean contains(TrackType trackType) {
        return tracks.containsKey(trackType);
    }

    public boolean hasAudio() {
        return contains(AUDIO);
    }

    public boolean hasVideo() {
        return contains(VIDEO);
    }

    public T getTrack(TrackType trackType) {
        return tracks.get(trackType);
    }

    public T getAudio() {
        return getTrack(AUDIO);
    }

    public T getVideo() {
        return getTrack(VIDEO);
    }

    /**
     * Replaces any earlier value for the same track.
     */
    public void put(TrackType trackType, T t) {
        tracks.put(trackType, t);
    }

    public void setAudio(T t) {
        put(AUDIO, t);
    }

    public void setVideo(T t) {
        put(VIDEO, t);
    }
}
