/*
 * Carries a device's network report (MAC, IP, the MID and MACID strings, and two status codes) and
 * turns the codes into readable messages. getRouterErrorMessage matches LANcode against the
 * RouterError table, and getCloudErrorMessage matches WANcode against the CloudError table, each
 * by a linear scan of the enum's values. Both return null when no entry matches. That includes the
 * default code 0, so callers must treat null as no known error.
 */
package com.welrerio.wifi.activity.DeviceSetup.ble.bean;

public class NetworkInfo {

    private String MAC;
    private String ip;
    private String MID;
    private String MACID;
    /**
     * Router-side status code; only 1 to 16 map to a RouterError message.
     */
    private int LANcode;
    /**
     * Cloud-side status code; only 1 to 3 map to a CloudError message.
     */
    private int WANcode;

    public String getCloudErrorMessage() {
        // values() returns a new array on each call; the loop stops at the first constant whose
        // errorCode equals WANcode, so WANcode 2 yields the ERROR_CODE2 text.
        CloudError[] cloudErrors = CloudError.values();
        for (CloudError errors:cloudErrors){
            if (errors.errorCode == WANcode){
                return errors.errorMessage;
            }
        }
        // Reached for 0, negative values and anything above 3.
        return null;
    }

    /**
     * Lookup table for WANcode; the codes are unique, so at most one constant matches.
     */
    enum CloudError {
        ERROR_CODE1(1,"ErrorCode:1 It means that the remote is not configured"),
        ERROR_CODE2(2,"ErrorCode:2 The remote connection failed"),
        ERROR_CODE3(3,"ErrorCode:3 On behalf of DNS resolution failure"),;

        private int errorCode;
        private String errorMessage;

        CloudError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage(int i) {
            return errorMessage;
        }
    }

    /**
     * Lookup table for LANcode, with codes 1 to 16 and no gaps or duplicates.
     */
    enum RouterError{
        ERROR_CODE1(1,"ErrorCode:1 Send verification frame allocation failed"),
        ERROR_CODE2(2,"ErrorCode:2 Verification failed"),
        ERROR_CODE3(3,"ErrorCode:3 Authentication response but authentication algorithm failed"),
        ERROR_CODE4(4,"ErrorCode:4 Failed to send associated frame allocation"),
        ERROR_CODE5(5,"ErrorCode:5 Association error"),
        ERROR_CODE6(6,"ErrorCode:6 AP cancels verification, but the status is wrong"),
        ERROR_CODE7(7,"ErrorCode:7 Verification is cancelled by AP when connecting"),
        ERROR_CODE8(8,"ErrorCode:8 The password is wrong, the four-way handshake timed out"),
        ERROR_CODE9(9,"ErrorCode:9 The password is wrong, and the transmission of the cancel verification frame fails."),
        ERROR_CODE10(10,"ErrorCode:10 The password is wrong, and the sending and canceling verification frame distribution fails"),
        ERROR_CODE11(11,"ErrorCode:11 Transmission of authorization or associated frame failed"),
        ERROR_CODE12(12,"ErrorCode:12 SSID error, the bssid and channel cannot be scanned"),
        ERROR_CODE13(13,"ErrorCode:13 Failed to create channel context when joining the network"),
        ERROR_CODE14(14,"ErrorCode:14 Failed to join the network"),
        ERROR_CODE15(15,"ErrorCode:15 Failed to join sta mode"),
        ERROR_CODE16(16,"ErrorCode:16 Beacon lost")
        ;

        private int errorCode;
        private String errorMessage;

        RouterError(int errorCode, String errorMessage) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
        }

        public String getErrorMessage(int i) {
            return errorMessage;
        }
    }

    public String getIp() {
        return ip;
    }

    public int getLANcode() {
        return LANcode;
    }

    public String getMAC() {
        return MAC;
    }

    public String getMACID() {
        return MACID;
    }

    public String getMID() {
        return MID;
    }

    public String getRouterErrorMessage() {
        RouterError[] routerErrors = RouterError.values();
        for (RouterError errors:routerErrors){
            // Reads the private errorCode field directly, which the enclosing class can do because
            // the enum is nested in it.
            if (errors.errorCode == LANcode){
                return errors.errorMessage;
            }
        }
        // Returned for 0 or any code outside 1 to 16, for example LANcode 17.
        return null;
    }

    public int getWANcode() {
        return WANcode;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setLANcode(int LANcode) {
        this.LANcode = LANcode;
    }

    public void setMAC(String MAC) {
        this.MAC = MAC;
    }

    public void setMACID(String MACID) {
        this.MACID = MACID;
    }

    public void setMID(String MID) {
        this.MID = MID;
    }

    public void setWANcode(int WANcode) {
        this.WANcode = WANcode;
    }

    @Override
    public String toString() {
        return "NetworkInfo{" +
                "MAC='" + MAC + '\'' +
                ", ip='" + ip + '\'' +
                ", MID='" + MID + '\'' +
                ", MACID='" + MACID + '\'' +
                ", LANcode='" + LANcode + '\'' +
                ", WANcode='" + WANcode + '\'' +
                '}';
    }
}
