package com.welrerio.wifi.flutter.data;

/**
 * Flutter数据转化为给native的
 */
public class DataTransformationToNative {
}
