/*
 * Abstracts a media input that is read track by track. Callers select a track, read samples into a
 * reusable Sample holding the buffer, key-frame flag, timestamp and flags, and can seek, rewind
 * and query format and duration.
 */
package media.transcode;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

import java.nio.ByteBuffer;

public interface DataSource {

    class Sample {

        public ByteBuffer buffer;
        public boolean isKeyFrame;
        public long timeUs;
        public int flags;
    }

    void selectTrack(TrackType type);

    void releaseTrack(TrackType type);

    void readSample(Sample sample);

    MediaFormat getTrackFormat(TrackType type);

    int getOrientation();

    boolean canReadTrack(TrackType type);


    long getDurationUs();

    double[] getLocation();

    long getPositionUs();

    boolean isEnded();

    void rewind();

    long seekTo(long positionUs);
}
