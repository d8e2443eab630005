package com.welrerio.wifi.adapter;

/**
 * Two labels, RECOMMEND and OTHER, with no data or behaviour of their own.
 */
public enum WifiBarTitle {
    RECOMMEND,
    OTHER,
}
