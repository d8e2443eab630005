/*
 * Passes every DataSource call unchanged to the wrapped source. A subclass can override only the
 * methods whose behaviour it changes and inherit plain forwarding for the rest.
 */
package media.transcode;

import android.media.MediaFormat;

import com.otaliastudios.transcoder.engine.TrackType;

public class DataSourceWrapper implements DataSource {

    private final DataSource delegate;

    /**
     * The constructor is protected, so a wrapper is created only through a subclass or from within
     * the package. The delegate is fixed for the wrapper's lifetime.
     */
    protected DataSourceWrapper(DataSource delegate) {
        this.delegate = delegate;
    }

    /**
     * Gives subclasses the wrapped source for overrides that need to call through to it.
     */
    protected DataSource getDelegate() {
        return delegate;
    }

    @Override
    public void selectTrack(TrackType type) {
        delegate.selectTrack(type);
    }

    @Override
    public void releaseTrack(TrackType type) {
        delegate.releaseTrack(type);
    }

    @Override
    public void readSample(Sample sample) {
        delegate.readSample(sample);
    }

    @Override
    public int getOrientation() {
        return delegate.getOrientation();
    }

    @Override
    public boolean isEnded() {
        return delegate.isEnded();
    }

    @Override
    public MediaFormat getTrackFormat(TrackType type) {
        return delegate.getTrackFormat(type);
    }

    @Override
    public long getDurationUs() {
        return delegate.getDurationUs();
    }

    @Override
    public long getPositionUs() {
        return delegate.getPositionUs();
    }

    @Override
    public boolean canReadTrack(TrackType type) {
        return delegate.canReadTrack(type);
    }

    @Override
    public void rewind() {
        delegate.rewind();
    }

    @Override
    public double[] getLocation() {
        return delegate.getLocation();
    }

    @Override
    public long seekTo(long timeUs) {
        return delegate.seekTo(timeUs);
    }
}
