/*
 * Stand-in for the Transcoder library's (com.otaliastudios.transcoder) old engine.TrackType enum:
 * the copied transcode code in app/media, app/transcode and media/transcode imports it from this
 * 0.9.x package, which the served release (0.10.x, common.TrackType) no longer has.
 */
package com.otaliastudios.transcoder.engine;

/** The kind of a media track. */
public enum TrackType {
    VIDEO,
    AUDIO
}
