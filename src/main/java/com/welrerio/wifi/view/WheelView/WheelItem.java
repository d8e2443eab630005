/*
 * Declares a serializable item that supplies a name.
 */
package com.welrerio.wifi.view.WheelView;

import java.io.Serializable;

public interface WheelItem extends Serializable {
    String getName();
}
