/*
 * Treats a pair of track statuses as active when either one is COMPRESSING or REMOVING; any other
 * pair gives false.
 */
package media.track;

import com.otaliastudios.transcoder.engine.TrackStatus;

public class ActiveTrackChecker implements TrackStatusPredicate {

    @Override
    public boolean isActive(TrackStatus from, TrackStatus via) {
        return from == TrackStatus.COMPRESSING || from == TrackStatus.REMOVING
                || via == TrackStatus.COMPRESSING || via == TrackStatus.REMOVING;
    }
}
