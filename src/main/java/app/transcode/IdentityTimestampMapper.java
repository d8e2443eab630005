/*
 * TimestampMapper that returns each presentation timestamp unchanged, for every track type.
 */
package app.transcode;

import com.otaliastudios.transcoder.engine.TrackType;

public class IdentityTimestampMapper implements TimestampMapper {
    @Override
    public long adjustTimestamp(TrackType trackType, long presentationTimeUs) {
        return presentationTimeUs;
    }
}
