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
