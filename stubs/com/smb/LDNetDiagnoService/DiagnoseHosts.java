/*
 * Setting of the LDNetDiagnoService stand-in (not part of the library): the system property
 * "diagnose.host" points every host name the diagnosis checks at that address, so runs and tests
 * diagnose 127.0.0.1 instead of the public hosts the app names.
 */
package com.smb.LDNetDiagnoService;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class DiagnoseHosts {
    public static final String PROPERTY = "diagnose.host";

    private DiagnoseHosts() {
    }

    /** The address host stands for: the setting's when set, else host resolved by DNS. */
    public static InetAddress[] resolve(String host) throws UnknownHostException {
        String target = System.getProperty(PROPERTY);
        return InetAddress.getAllByName(target == null || target.isEmpty() ? host : target);
    }
}
