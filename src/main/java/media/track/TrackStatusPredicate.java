/*
 * Tests two transcoder track statuses, given as from and via, for activity.
 */
package media.track;

import com.otaliastudios.transcoder.engine.TrackStatus;

public interface TrackStatusPredicate {

    boolean isActive(TrackStatus from, TrackStatus via);
}
