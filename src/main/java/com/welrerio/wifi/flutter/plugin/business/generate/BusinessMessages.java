/*
 * Holds the data passed over the BusinessApi channel: an error wrapper, a user-info record
 * flattened to a HashMap, and the interface the native side implements to supply that record. Each
 * type is turned into maps with fixed string keys, which the other end of the channel reads by
 * name.
 */
package com.welrerio.wifi.flutter.plugin.business.generate;

import java.util.HashMap;

/**
 * Messages of the BusinessApi channel, in the shape of the other Pigeon message classes.
 */
public class BusinessMessages {

    /**
     * The error entry of a reply: message, code (the exception's simple class name) and null
     * details.
     */
    static HashMap wrapError(Throwable exception) {
        HashMap errorMap = new HashMap<>();
        // Throwable.toString gives the class name followed by the message, so the message already
        // names the error type.
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        // The details key is always present, with a null value.
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * User and app identity handed to the Dart side; each field maps to a key of the same name.
     */
    public static class BusinessUserInfo {
        private String userId;
        private String cliendId;
        private String token;
        private String appName;
        private String appKey;

        public void setUserId(String setterArg) {
            userId = setterArg;
        }

        public void setCliendId(String setterArg) {
            cliendId = setterArg;
        }

        public void setToken(String setterArg) {
            token = setterArg;
        }

        public void setAppName(String setterArg) {
            appName = setterArg;
        }

        public void setAppKey(String setterArg) {
            appKey = setterArg;
        }

        /**
         * Every key is always written, so a field whose setter was never called goes out as null
         * instead of being left out. The keys match the field names exactly as they are spelled.
         */
        HashMap toMap() {
            HashMap<String, Object> toMapResult = new HashMap<>();
            toMapResult.put("userId", userId);
            toMapResult.put("cliendId", cliendId);
            toMapResult.put("token", token);
            toMapResult.put("appName", appName);
            toMapResult.put("appKey", appKey);
            return toMapResult;
        }
    }

    /** What the native side answers on the BusinessApi channel. */
    public interface BusinessApi {
        BusinessUserInfo getUserInfo();
    }
}
