/*
 * Maps a track's presentation timestamp, in microseconds, to an adjusted value.
 */
package app.transcode;

import com.otaliastudios.transcoder.engine.TrackType;

public interface TimestampMapper {
    long adjustTimestamp(TrackType trackType, long presentationTimeUs);
}
