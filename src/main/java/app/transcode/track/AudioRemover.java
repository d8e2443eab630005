/*
 * Track strategy that ignores the input formats, leaves the output format untouched and asks for
 * the track to be removed.
 */
package app.transcode.track;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackStatus;

import java.util.List;

/**
 * A strategy that removes the track.
 */
public class AudioRemover implements TrackStrategy {

    @Override
    public TrackStatus configure(List<MediaFormat> inputFormats, MediaFormat outputFormat) {
        return TrackStatus.REMOVING;
    }
}
