/*
 * Distinguishes failing to get a scanner from failing to start one.
 */
package com.welrerio.hagallbjarkan.scan;

public enum ScanCode {
    OBTAIN_SCANNER_FAILURE,
    BOOT_SCANNER_FAILURE
}
