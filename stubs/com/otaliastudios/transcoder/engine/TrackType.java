package com.otaliastudios.transcoder.engine;

/** The kind of a media track. */
public enum TrackType {
    VIDEO,
    AUDIO
}
