/*
 * Defines the data types passed between native code and Dart, a helper that turns exceptions into
 * error maps, and the FeedbackApi interface that FeedbackApiSetup dispatches to. Each data type
 * crosses the channel as a HashMap: toMap writes its fields under fixed string keys, and fromMap
 * reads the same keys back. The key names must stay identical in toMap, fromMap and the Dart side,
 * or fields arrive as null. All fields are plain nullable references with setters, and nothing is
 * validated.
 */
package com.welrerio.wifi.flutter.plugin.feedback.generate;

import java.util.ArrayList;
import java.util.HashMap;

public class FeedbackMessages {
    /**
     * An IllegalStateException with the message "x" gives the message
     * "java.lang.IllegalStateException: x", the code "IllegalStateException" and a null details
     * value.
     */
    static HashMap wrapError(Exception exception) {
        HashMap errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        errorMap.put("details", null);
        return errorMap;
    }

    /**
     * FeedbackPlugin never sets homeId or nickname, so they travel as null.
     */
    public static class FeedbackInfo {
        private String emailAccount;
        private String uid;
        private String homeId;
        private String nickname;
        /**
         * FeedbackPlugin fills this list with one JSON string per device.
         */
        private ArrayList allDevice;
        private String logContent;
        private String currentSSID;
        private HashMap attributes;

        /**
         * Each value is cast without a type check: a missing key yields null, and a value of the
         * wrong type throws ClassCastException.
         */
        static FeedbackInfo fromMap(HashMap map) {
            FeedbackInfo fromMapResult = new FeedbackInfo();
            fromMapResult.emailAccount = (String) map.get("emailAccount");
            fromMapResult.uid = (String) map.get("uid");
            fromMapResult.homeId = (String) map.get("homeId");
            fromMapResult.nickname = (String) map.get("nickname");
            fromMapResult.allDevice = (ArrayList) map.get("allDevice");
            fromMapResult.logContent = (String) map.get("logContent");
            fromMapResult.currentSSID = (String) map.get("currentSSID");
            fromMapResult.attributes = (HashMap) map.get("attributes");
            return fromMapResult;
        }

        public ArrayList getAllDevice() {
            return allDevice;
        }

        public HashMap getAttributes() {
            return attributes;
        }

        public String getCurrentSSID() {
            return currentSSID;
        }

        public String getEmailAccount() {
            return emailAccount;
        }

        public String getHomeId() {
            return homeId;
        }

        public String getLogContent() {
            return logContent;
        }

        public String getNickname() {
            return nickname;
        }

        public String getUid() {
            return uid;
        }

        public void setAllDevice(ArrayList setterArg) {
            allDevice = setterArg;
        }

        public void setAttributes(HashMap setterArg) {
            attributes = setterArg;
        }

        public void setCurrentSSID(String setterArg) {
            currentSSID = setterArg;
        }

        public void setEmailAccount(String setterArg) {
            emailAccount = setterArg;
        }

        public void setHomeId(String setterArg) {
            homeId = setterArg;
        }

        public void setLogContent(String setterArg) {
            logContent = setterArg;
        }

        public void setNickname(String setterArg) {
            nickname = setterArg;
        }

        public void setUid(String setterArg) {
            uid = setterArg;
        }

        /**
         * The list and map fields go in by reference, so later changes to them show up in the
         * returned map.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap<>();
            toMapResult.put("emailAccount", emailAccount);
            toMapResult.put("uid", uid);
            toMapResult.put("homeId", homeId);
            toMapResult.put("nickname", nickname);
            toMapResult.put("allDevice", allDevice);
            toMapResult.put("logContent", logContent);
            toMapResult.put("currentSSID", currentSSID);
            toMapResult.put("attributes", attributes);
            return toMapResult;
        }
    }

    /**
     * Carries the account id, auth token, client id and app identity from getUserInfo to Dart.
     */
    public static class FeedbackUserInfo {
        private String userId;
        private String token;
        private String cliendId;
        private String appKey;
        private String appName;

        /**
         * A missing key leaves the field null, and a value that is not a String throws
         * ClassCastException.
         */
        static FeedbackUserInfo fromMap(HashMap map) {
            FeedbackUserInfo fromMapResult = new FeedbackUserInfo();
            fromMapResult.userId = (String) map.get("userId");
            fromMapResult.token = (String) map.get("token");
            fromMapResult.cliendId = (String) map.get("cliendId");
            fromMapResult.appKey = (String) map.get("appKey");
            fromMapResult.appName = (String) map.get("appName");
            return fromMapResult;
        }

        public String getAppKey() {
            return appKey;
        }

        public String getAppName() {
            return appName;
        }

        public String getCliendId() {
            return cliendId;
        }

        public String getToken() {
            return token;
        }

        public String getUserId() {
            return userId;
        }

        public void setAppKey(String setterArg) {
            appKey = setterArg;
        }

        public void setAppName(String setterArg) {
            appName = setterArg;
        }

        public void setCliendId(String setterArg) {
            cliendId = setterArg;
        }

        public void setToken(String setterArg) {
            token = setterArg;
        }

        public void setUserId(String setterArg) {
            userId = setterArg;
        }

        /**
         * The key "cliendId" is spelled the same way here and in fromMap, and that spelling is
         * what the Dart side receives.
         */
        HashMap toMap() {
            HashMap toMapResult = new HashMap<>();
            toMapResult.put("userId", userId);
            toMapResult.put("token", token);
            toMapResult.put("cliendId", cliendId);
            toMapResult.put("appKey", appKey);
            toMapResult.put("appName", appName);
            return toMapResult;
        }
    }

    /**
     * FeedbackApiSetup calls each method once per incoming message, and any exception thrown is
     * sent back as an error map instead of escaping.
     */
    public interface FeedbackApi {
        FeedbackInfo getFeedbackInfo();

        FeedbackUserInfo getUserInfo();
    }
}
