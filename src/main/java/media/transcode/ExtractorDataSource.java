/*
 * Implements DataSource over lazily created Android media readers that a subclass points at the
 * input. getTrackFormat scans the tracks once per type and records the track index that
 * selectTrack, releaseTrack and canReadTrack use. readSample steps through the interleaved samples
 * and records the first and latest timestamps, from which position and seeks are worked out.
 * rewind drops the extractor and the selections but keeps track look-ups, while release frees both
 * readers.
 */
package media.transcode;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;

import app.media.OffsetPairParser;
import app.media.PerTrackMap;

import com.otaliastudios.transcoder.engine.TrackType;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * A {@link DataSource} read through a {@link MediaExtractor} (samples and track formats) and a
 * {@link MediaMetadataRetriever} (duration, rotation, location). Subclasses only point both at
 * the input. Positions are relative to the first sample read.
 */
public abstract class ExtractorDataSource implements DataSource {

    private MediaExtractor extractor;
    private MediaMetadataRetriever retriever;
    private final PerTrackMap<Integer> trackIndexes = new PerTrackMap<>();
    private final PerTrackMap<MediaFormat> trackFormats = new PerTrackMap<>();
    private final Set<TrackType> selectedTracks = new HashSet<>();
    /**
     * Long.MIN_VALUE marks that no sample has been read since creation or the last rewind.
     */
    private long firstTimestampUs = Long.MIN_VALUE;
    private long lastTimestampUs = Long.MIN_VALUE;

    protected abstract void setExtractorSource(MediaExtractor extractor) throws IOException;

    protected abstract void setRetrieverSource(MediaMetadataRetriever retriever);

    /**
     * Built on first use; a failure to open the input is rethrown unchecked.
     */
    private MediaExtractor extractor() {
        if (extractor == null) {
            extractor = new MediaExtractor();
            try {
                setExtractorSource(extractor);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return extractor;
    }

    private MediaMetadataRetriever retriever() {
        if (retriever == null) {
            retriever = new MediaMetadataRetriever();
            setRetrieverSource(retriever);
        }
        return retriever;
    }

    @Override
    public void selectTrack(TrackType type) {
        // Looking up the format first records the track index, and a missing track is ignored.
        if (getTrackFormat(type) == null) return;
        selectedTracks.add(type);
        extractor().selectTrack(trackIndexes.get(type));
    }

    @Override
    public void releaseTrack(TrackType type) {
        // Only tracks selected before are unselected, so repeated releases do nothing more.
        if (selectedTracks.remove(type)) {
            extractor().unselectTrack(trackIndexes.get(type));
        }
    }

    /** Reads the next sample of the selected tracks into {@code sample} and advances. */
    @Override
    public void readSample(Sample sample) {
        MediaExtractor extractor = extractor();
        sample.buffer.clear();
        int size = extractor.readSampleData(sample.buffer, 0);
        // A negative size means no sample is left; the buffer gets limit 0 so the reader sees an
        // empty sample.
        if (size < 0) {
            sample.buffer.limit(0);
        }
        sample.flags = extractor.getSampleFlags();
        sample.isKeyFrame = (sample.flags & MediaExtractor.SAMPLE_FLAG_SYNC) != 0;
        sample.timeUs = extractor.getSampleTime();
        // The first sample's time becomes the origin for getPositionUs and seekTo.
        if (firstTimestampUs == Long.MIN_VALUE) {
            firstTimestampUs = sample.timeUs;
        }
        lastTimestampUs = sample.timeUs;
        extractor.advance();
    }

    /** The format of the first track of {@code type}, or null when there is none. */
    @Override
    public MediaFormat getTrackFormat(TrackType type) {
        if (trackFormats.contains(type)) return trackFormats.get(type);
        MediaExtractor extractor = extractor();
        // Any type other than VIDEO is looked up as audio, and the first track whose MIME type has
        // the prefix wins.
        String prefix = type == TrackType.VIDEO ? "video/" : "audio/";
        MediaFormat found = null;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                trackIndexes.put(type, i);
                found = format;
                break;
            }
        }
        // The result is kept even when no track matched.
        trackFormats.put(type, found);
        return found;
    }

    @Override
    public int getOrientation() {
        String rotation = retriever().extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        try {
            // A missing or non-numeric rotation counts as 0 degrees.
            return rotation == null ? 0 : Integer.parseInt(rotation);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** True when the next sample belongs to the selected track {@code type}. */
    @Override
    public boolean canReadTrack(TrackType type) {
        Integer index = trackIndexes.get(type);
        // The extractor interleaves tracks, so the next sample's track index decides which reader
        // may take it.
        return selectedTracks.contains(type) && index != null
                && extractor().getSampleTrackIndex() == index;
    }

    /** The duration in microseconds, or -1 when the input does not tell. */
    @Override
    public long getDurationUs() {
        String duration = retriever().extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        try {
            // The retriever reports milliseconds, so "2500" becomes 2,500,000 microseconds.
            return duration == null ? -1 : Long.parseLong(duration) * 1000L;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Latitude and longitude from the ISO 6709 location tag, or null. */
    @Override
    public double[] getLocation() {
        String location = retriever().extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
        float[] pair = new OffsetPairParser().parseFloatPair(location);
        return pair == null ? null : new double[] { pair[0], pair[1] };
    }

    @Override
    public long getPositionUs() {
        // Relative to the first sample: a first sample at 33,000 and a latest at 1,033,000 give
        // 1,000,000.
        if (firstTimestampUs == Long.MIN_VALUE) return 0;
        return lastTimestampUs - firstTimestampUs;
    }

    @Override
    public boolean isEnded() {
        // A negative sample track index means no sample is left in the selected tracks.
        return extractor().getSampleTrackIndex() < 0;
    }

    /** Starts over from the beginning with no track selected. */
    @Override
    public void rewind() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        // Track indexes and formats are kept, as they belong to the same input and stay valid for
        // the next extractor.
        selectedTracks.clear();
        firstTimestampUs = Long.MIN_VALUE;
        lastTimestampUs = Long.MIN_VALUE;
    }

    /** Frees the extractor and the retriever; they are created again if used afterwards. */
    public void release() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        if (retriever != null) {
            // Exceptions on release are swallowed so the field is still cleared.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
            retriever = null;
        }
    }

    /** Seeks to the sync sample at or before {@code positionUs}; returns the position reached. */
    @Override
    public long seekTo(long positionUs) {
        MediaExtractor extractor = extractor();
        long first = firstTimestampUs == Long.MIN_VALUE ? 0 : firstTimestampUs;
        // Positions are shifted by the first timestamp: with a first sample at 33,000, seeking to
        // 2,000,000 asks for 2,033,000, and a sync sample found at 1,533,000 returns 1,500,000.
        extractor.seekTo(first + positionUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        long reached = extractor.getSampleTime();
        if (reached >= 0) lastTimestampUs = reached;
        // With no sample at the target, the requested position is returned unchanged; otherwise
        // the latest timestamp follows the seek.
        return reached < 0 ? positionUs : reached - first;
    }
}
