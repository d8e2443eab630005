/*
 * The four connection states of a BaseDevice; DISCONNECT is the default.
 */
package com.welrerio.hagallbjarkan.device;

import androidx.annotation.Keep;

@Keep
public enum Status {

    ONLINE,OFFLINE,CONNECTED,DISCONNECT;

}
