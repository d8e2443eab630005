/*
 * Six candle support kinds, with ordinals from 0 for CANDLE_SUPPORTED_TYPE_NONE to 5 for
 * CANDLE_SUPPORTED_TYPE_RGB_CCT.
 */
package com.welrerio.wifi.Device.enums;

public enum CandleSupportedType {
    CANDLE_SUPPORTED_TYPE_NONE,
    CANDLE_SUPPORTED_TYPE_DIM,
    CANDLE_SUPPORTED_TYPE_CCT,
    CANDLE_SUPPORTED_TYPE_RGB,
    CANDLE_SUPPORTED_TYPE_RGB_WARM,
    CANDLE_SUPPORTED_TYPE_RGB_CCT,
}
