/*
 * Declares four constants, SUCCEED, OVER_TIME, CONNECTING_FAILED and NO_AUTH, with no fields or
 * methods.
 */
package com.welrerio.wifi.activity.DeviceSetup;

public enum ProvisioningDevice$Status {
	    SUCCEED, 
	    OVER_TIME, 
	    CONNECTING_FAILED, 
	    NO_AUTH;
}
