/*
 * Stand-in for the Transcoder library's (com.otaliastudios.transcoder) old engine.TrackStatus enum:
 * the copied transcode code in app/transcode and media/track imports it from this 0.9.x package,
 * which the served release (0.10.x) no longer has.
 */
package com.otaliastudios.transcoder.engine;

/** What happens to a track during a transcode. */
public enum TrackStatus {
    /** The source has no such track. */
    ABSENT,
    /** The track is dropped from the output. */
    REMOVING,
    /** The track is copied as it is. */
    PASS_THROUGH,
    /** The track is decoded and encoded again. */
    COMPRESSING
}
