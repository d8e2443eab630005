/*
 * Three styles in ordinal order: DEFAULT, ROCK, CLASSICAL.
 */
package com.welrerio.wifi.Model;

public enum MusicStyle {
    DEFAULT,
    ROCK,
    CLASSICAL,
}
