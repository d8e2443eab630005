package app.transcode.track;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackStatus;

import java.util.List;

/**
 * Implementations write the output settings into outputFormat in place; the returned status tells
 * the engine what to do with the track.
 */
public interface TrackStrategy {

    /**
     * Passed the list of incoming media formats, determines the output format
     * of the track, and returns the desired status for this track.
     *
     * @param inputFormats input formats
     * @param outputFormat output format
     * @return the encoder output track status
     */
    TrackStatus configure(List<MediaFormat> inputFormats, MediaFormat outputFormat);
}
