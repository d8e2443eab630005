/*
 * Serializable class that declares no fields or methods of its own.
 */
package com.welrerio.wifi.bug;

import java.io.Serializable;

public class SimpleScanResult implements Serializable {
}
