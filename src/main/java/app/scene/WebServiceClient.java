package app.scene;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.welrerio.wifi.COMM.mqtt.MQTTLoginInfo;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttCommand;
import com.welrerio.wifi.COMM.mqtt.usecase.command.MqttDeviceResponse;
import com.welrerio.wifi.Data.model.SceneItem;
import com.welrerio.wifi.WebService.Models.AlexaRequest;
import com.welrerio.wifi.WebService.Models.AlexaUrlResponse;
import com.welrerio.wifi.WebService.Models.BaseResponse;
import com.welrerio.wifi.WebService.Models.InsideIcon;
import com.welrerio.wifi.WebService.Models.LoginResponse;
import com.welrerio.wifi.WebService.Models.ModuleDetailInfo;
import com.welrerio.wifi.WebService.Models.Nation;
import com.welrerio.wifi.WebService.Models.RegisterResponse;
import com.welrerio.wifi.WebService.Models.SOAddGroup;
import com.welrerio.wifi.WebService.Models.SOBindModuleItem;
import com.welrerio.wifi.WebService.Models.SODataCommandItem;
import com.welrerio.wifi.WebService.Models.SODeviceNameInfo;
import com.welrerio.wifi.WebService.Models.SOGroupAddDelete;
import com.welrerio.wifi.WebService.Models.SOGroupInfo;
import com.welrerio.wifi.WebService.Models.SOModuleItem;
import com.welrerio.wifi.WebService.Models.SOOTACheckCode;
import com.welrerio.wifi.WebService.Models.SOSaveSceneDetailItem;
import com.welrerio.wifi.WebService.Models.SOSceneItem;
import com.welrerio.wifi.WebService.Models.SOUpdateInfo;
import com.welrerio.wifi.WebService.Models.SOUserAccount;
import com.welrerio.wifi.WebService.Models.SoAppUpdateDetail;
import com.welrerio.wifi.WebService.Models.SoAppUpdateInfo;
import com.welrerio.wifi.WebService.Models.SoShareDeviceDetail;
import com.welrerio.wifi.WebService.Models.SynchronizeGroupScene;
import com.welrerio.wifi.WebService.Models.WidgetResponse;
import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import app.mqtt2.MqttControl;
import app.service.ServiceManager;

import util.HexUtils;

import app.scene.ApiResult;
import json.GsonHelper;
import http.RequestBodies;
import callback.RequestErrorCallback;
import http.ResponseMapper;
import http.SessionCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeoutException;

import lg.k_2;

import org.json.JSONException;
import org.json.JSONObject;

import td.f_2;
import td.g_2;

import wh.o_2;
import wh.t_2;

public class WebServiceClient extends ApiResult {
    private static final Object lock = new Object();

    /**
     * This is fire-and-forget: no result or error handler is attached.
     */
    public static void notifyResetSocketSuccess(String str) {
        ApiResult.wrap(api().resetedSocketSuccess(str)).z(new ResponseMapper<>()).P();
    }

    /**
     * The server result is discarded, and errors are only printed.
     */
    public static void notifyUpgradeSuccess(String str) {
        ApiResult.wrap(api().upgradeSuccess(str)).z(new ResponseMapper<>()).R(appUpdate -> WebServiceClient.ignoreBooleanCallback(appUpdate), Throwable::printStackTrace);
    }

    /**
     * This wakes one thread blocked in executeSync.
     */
    private static void wakeLock() {
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Code 0 and an empty message replace the 400 default set in executeSync. The notify must come
     * after these fields are written so the woken thread reads the final values.
     */
    private static void fillResponse(BaseResponse baseResponse, Object obj) {
        baseResponse.data = obj;
        baseResponse.code = 0;
        baseResponse.msg = "";

        wakeLock();
    }

    /**
     * The command is published over MQTT as a hex string. The reply is matched here, not through
     * the HTTP service.
     */
    private static void sendMqttCommand(String macAddress, byte[] bytes, int length, g_2<String> emitter) {
        MqttCommand command = new MqttCommand(macAddress, HexUtils.toHex(bytes));

        MqttControl mqttClient = ServiceManager.getInstance().getService(MqttControl.class);
        mqttClient.publishWithCallback(Collections.singletonList(command), new MqttControl.ResponseCallback() {
            byte[] matchedHex;

            // Accepts only responses from the addressed device with the expected payload length
            @Override
            public boolean filter(MqttDeviceResponse response) {
                // The length is compared in decoded bytes, not hex characters. For example,
                // "0A0B0C" decodes to 3 bytes and matches only when length is 3.
                byte[] hex = HexUtils.fromHex(response.getHex());
                // The MAC comparison ignores case, so "aa:bb" and "AA:BB" refer to the same
                // device.
                boolean match = Objects.equals(response.getDeviceMac().toUpperCase(), macAddress.toUpperCase()) && hex.length == length;
                if (match) {
                    // When several responses match, each one overwrites the last, so only the
                    // final match is kept.
                    matchedHex = hex;
                }
                return match;
            }

            @Override
            public void onReceiveFinish() {
                // If no response matched, this emits nothing, and the stream only ends through
                // onTimeOut.
                if (matchedHex != null && !emitter.e()) {
                    emitter.onNext(HexUtils.toHex(matchedHex));
                }
            }

            @Override
            public void onTimeOut() {
                // A timeout reaches the subscriber as an error with an empty message.
                emitter.a(new TimeoutException(""));
            }
        });
    }

    /**
     * This is an intentional no-op result handler used by reportError.
     */
    private static void ignoreBooleanResult(Boolean b) {

    }

    /**
     * The os and code values are posted to the linkToAlexa endpoint as a JSON object.
     */
    public static f_2<Boolean> checkOsCode(String os, String code) {
        JsonObject object = new JsonObject();
        object.addProperty("os", os);
        object.addProperty("code", code);
        return ApiResult.wrap(api().linkToAlexa(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<MQTTLoginInfo> getMqttLoginInfo() {
        return ApiResult.wrap(api().getMqttInfo())
                .z(new ResponseMapper<>());
    }

    public static f_2<List<SOSceneItem>> getSceneList() {
        return ApiResult.wrap(api().loadScene()).z(new ResponseMapper<>());
    }

    public static f_2<List<InsideIcon>> getSceneIcons() {
        return ApiResult.wrap(api().loadSceneIcon().z(new ResponseMapper<>()));
    }

    public static f_2<SoAppUpdateInfo> checkAppUpdate(SoAppUpdateDetail soAppUpdateDetail) {
        return ApiResult.wrap(api().versionComparison(RequestBodies.toBody(GsonHelper.getInstance().toJson(soAppUpdateDetail))).z(new ResponseMapper<>()));
    }


    /**
     * Credentials travel in the JSON body, not as query parameters.
     */
    public static f_2<LoginResponse> login(String userID, String password, String clientID) {
        JsonObject object = new JsonObject();
        object.addProperty("userID", userID);
        object.addProperty("password", password);
        object.addProperty("clientID", clientID);
        return ApiResult.wrap(api().login(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * The manipulate flag is sent as a JSON boolean under "manipulation".
     */
    public static f_2<WidgetResponse> manipulateGroup(String groupUniId, boolean manipulate) {
        JsonObject object = new JsonObject();
        object.addProperty("groupUniID", groupUniId);
        object.addProperty("manipulation", manipulate);
        return ApiResult.wrap(api().manipulationGroup(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<WidgetResponse> manipulateScene(String sceneUniId) {
        JsonObject object = new JsonObject();
        object.addProperty("sceneUniID", sceneUniId);
        return ApiResult.wrap(api().manipulationScene(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<RegisterResponse> registerUser(String userID, String password, String serverCode) {
        JsonObject object = new JsonObject();
        object.addProperty("userID", userID);
        object.addProperty("password", password);
        object.addProperty("serverCode", serverCode);
        return ApiResult.wrap(api().registerUser(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * Both values become query parameters named macAddress and bindedUniID.
     */
    public static f_2<Boolean> removeBindedUser(String macAddress, String bindedUniId) {
        return ApiResult.wrap(api().removeBindedUserItem(macAddress, bindedUniId))
                .z(new ResponseMapper<>());
    }

    public static f_2<Boolean> removeDevice(String mac) {
        return ApiResult.wrap(api().removeDevice(mac)).z(new ResponseMapper<>());
    }

    /**
     * This is fire-and-forget: the boolean result is ignored and failures are only printed.
     */
    public static void reportError(String uniId, String errorMessage) {
        JsonObject object = new JsonObject();
        object.addProperty("uniID", uniId);
        object.addProperty("errorMessage", errorMessage);
        ApiResult.wrap(api().reportError(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>())
                .R(b -> WebServiceClient.ignoreBooleanResult(b), Throwable::printStackTrace);
    }

    // Blocks the calling thread until the request reports success or failure
    private static <T> BaseResponse<T> executeSync(f_2<T> aResult) throws InterruptedException {
        BaseResponse response = new BaseResponse<>();
        response.data = null;
        response.code = 400;
        response.msg = "未知错误";

        // Success goes through fillResponse, which sets code 0. Failure copies the exception's
        // code and message. Both paths then notify the monitor so the wait below can return.
        aResult.R(data -> WebServiceClient.fillResponse(response, data), new RequestErrorCallback() {
            @Override
            public void onRequestError(RequestErrorException requestErrorException) {
                response.code = requestErrorException.getCode();
                response.msg = requestErrorException.getMessage();
                WebServiceClient.wakeLock();
            }
        });

        // The wait has no timeout, so this thread resumes only after one of the callbacks above
        // calls wakeLock.
        synchronized (lock) {
            lock.wait();
        }
        return response;
    }

    public static f_2<Boolean> updatePassword(String currentPassword, String newPassword) {
        JsonObject object = new JsonObject();

        object.addProperty("oldPassword", currentPassword);
        object.addProperty("newPassword", newPassword);
        return ApiResult.wrap(api().updatePassword(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * This is an intentional no-op result handler used by notifyUpgradeSuccess.
     */
    private static void ignoreBooleanCallback(Boolean b) {

    }

    /**
     * This sends the same fields as saveSceneFromItem, except that the given sceneName replaces
     * the item's own name.
     */
    public static f_2<SOSceneItem> saveSceneWithName(SceneItem item, String sceneName) {
        JsonObject object = new JsonObject();

        // Key spellings differ between requests ("sceneUniId" here, "groupUniID" and "sceneUniID"
        // elsewhere). JSON keys are case-sensitive, so each one must stay exactly as written.
        object.addProperty("sceneUniId", item.getSceneUniId());
        object.addProperty("sceneName", sceneName);
        object.addProperty("fileMd5", item.getFileMd5());
        object.addProperty("fileFormat", item.getFileFormat());
        return ApiResult.wrap(api().saveScene(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    public static f_2<SOSceneItem> saveSceneDetail(SOSaveSceneDetailItem item) {
        String text = GsonHelper.getInstance().toJson(item);
        return ApiResult.wrap(api().saveSceneItems(RequestBodies.toBody(text)))
                .z(new ResponseMapper<>());
    }

    /**
     * The scene's own name is sent. To save under another name, use saveSceneWithName.
     */
    public static f_2<SOSceneItem> saveSceneFromItem(SceneItem sceneItem) {
        JsonObject object = new JsonObject();

        object.addProperty("sceneUniId", sceneItem.getSceneUniId());
        object.addProperty("sceneName", sceneItem.getSceneName());
        object.addProperty("fileMd5", sceneItem.getFileMd5());
        object.addProperty("fileFormat", sceneItem.getFileFormat());

        return ApiResult.wrap(api().saveScene(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * The list is sent as {"dataCommandItems": [...]}. An empty list is still posted here, unlike
     * in sendCommandBatchSync.
     */
    public static f_2<Boolean> sendCommandBatch(List<SODataCommandItem> items) {
        Map<String, Object> reqEntity = new HashMap<>();
        reqEntity.put("dataCommandItems", items);
        String textReq = GsonHelper.getInstance().toJson(reqEntity);
        return ApiResult.wrap(api().sendCommandBatch(RequestBodies.toBody(textReq)))
                .z(new ResponseMapper<>());
    }

    /**
     * An empty list returns an empty result without any network call.
     */
    public static SyncResult<String> sendCommandBatchSync(List<SODataCommandItem> items) {
        SyncResult<String> c = new SyncResult<>();
        if (items.size() <= 0) {
            return c;
        }
        try {
            // This blocks the calling thread until the batch request completes, so it must not run
            // on a thread that delivers the request callbacks.
            BaseResponse res = executeSync(sendCommandBatch((items)));
            if (res.isSuccess()) {
                // On success, data is the literal string "true", not the server payload.
                c.setData("true");
            } else {
                c.setError(res.code, res.msg);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return c;
    }

    /**
     * The hex payload is sent as text, and length is sent as responseCount.
     */
    public static f_2<String> sendRequestCommand(String moduleMacAddress, byte[] hex, int length) {
        JsonObject entity = new JsonObject();
        entity.addProperty("macAddress", moduleMacAddress);
        entity.addProperty("hexData", HexUtils.toHex(hex));
        entity.addProperty("responseCount", length);
        return ApiResult.wrap(api().sendRequestCommand(RequestBodies.toBody(entity.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * Each subscription calls sendMqttCommand again, so subscribing twice publishes the command
     * twice.
     */
    public static f_2<String> sendRequestCommandObservable(String macAddress, byte[] hex, int responseLength) {
        return f_2.i((g_2<String> emitter) -> sendMqttCommand(macAddress, hex, responseLength, emitter));
    }

    public static f_2<Boolean> shareDevice(SoShareDeviceDetail shareDeviceDetail) {
        return ApiResult.wrap(api().shareDevice(RequestBodies.toBody(GsonHelper.getInstance().toJson(shareDeviceDetail))).z(new ResponseMapper<>()));
    }

    public static f_2<Boolean> unlinkAlexa() {
        return ApiResult.wrap(api().unlinkToAlexa())
                .z(new ResponseMapper<>());
    }

    /**
     * A single device is still sent as a one-element list, as {"devices": [item]}.
     */
    public static f_2<Boolean> updateDeviceName(SODeviceNameInfo item) {
        List<SODeviceNameInfo> items = new ArrayList<>();
        items.add(item);
        Map<String, Object> reqEntity = new HashMap<>();
        reqEntity.put("devices", items);
        String textReq = GsonHelper.getInstance().toJson(reqEntity);
        return ApiResult.wrap(api().postUpdateDeviceName(RequestBodies.toBody(textReq)))
                .z(new ResponseMapper<>());
    }

    public static f_2<SOGroupInfo> updateGroupAndDevices(SOGroupAddDelete groupInfo) {
        String text = GsonHelper.getInstance().toJson(groupInfo);
        return ApiResult.wrap(api().updateGroupAndDevices(RequestBodies.toBody(text)))
                .z(new ResponseMapper<>());
    }


    /**
     * The serialized request is reopened as a JSONObject so that appSys and appVer can be added
     * beside its own fields.
     */
    public static f_2<SOOTACheckCode> genCheckCode(ModuleDetailInfo otaRequest) {
        String text = GsonHelper.getInstance().toJson(otaRequest);
        try {
            JSONObject json = new JSONObject(text);
            json.put("appSys", "Android");
            // appVer is the Android SDK level as text, for example "33" on API 33.
            json.put("appVer", "" + Build.VERSION.SDK_INT);
            text = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return ApiResult.wrap(api().genCheckCode(RequestBodies.toBody(text))).z(new ResponseMapper<>());
    }

    public static f_2<String> bindToGoogle() {
        return ApiResult.wrap(api().bindToGoogle())
                .z(new ResponseMapper<>());
    }

    public static f_2<List<SOUserAccount>> getBindedUserList(String macAddress) {
        return ApiResult.wrap(api().getBindedUserList(macAddress).z(new ResponseMapper<>()));
    }

    public static f_2<List<SOModuleItem>> getMyBindDevices() {
        return ApiResult.wrap(api().getMyBindDevicesAndState().z(new ResponseMapper<>()));
    }

    public static f_2<List<Nation>> loadNation() {
        return ApiResult.wrap(api().loadNation()).z(new ResponseMapper<>());
    }

    public static f_2<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene param) {
        String text = GsonHelper.getInstance().toJson(param);
        return ApiResult.wrap(api().batchGroupScene(RequestBodies.toBody(text))).z(new ResponseMapper<>());
    }

    /**
     * The module's deviceName is sent as its friendly name.
     */
    public static f_2<Boolean> bindModule(SOModuleItem item, String securityID, String opType) {
        SOBindModuleItem module = new SOBindModuleItem();
        module.moduleFriendlyName = item.deviceName;
        module.module = item;
        boolean canAes = false;
        module.opType = opType;

        // A null or empty securityID leaves the field unset and selects the plain endpoint. Any
        // other value is included in the body and selects the AES endpoint.
        if (!TextUtils.isEmpty(securityID)) {
            module.securityID = securityID;
            canAes = true;
        }

        String text = GsonHelper.getInstance().toJson(module);
        return canAes ?
                ApiResult.wrap(api().bindToMeWithModelAES(RequestBodies.toBody(text))).z(new ResponseMapper<>())
                : ApiResult.wrap(api().bindToMeWithModel(RequestBodies.toBody(text))).z(new ResponseMapper<>());
    }

    public static f_2<AlexaUrlResponse> bindToAlexa(AlexaRequest item) {
        return ApiResult.wrap(api().bindToAlexa(RequestBodies.toBody(GsonHelper.getInstance().toJson(item))).z(new ResponseMapper<>()));
    }

    public static f_2<Boolean> cancelUser(String authCode) {
        JsonObject object = new JsonObject();
        object.addProperty("authCode", authCode);
        return ApiResult.wrap(api().cancelUser(RequestBodies.toBody(object.toString()))).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> changeServer(String serverCode) {
        JsonObject object = new JsonObject();
        object.addProperty("serverCode", serverCode);
        return ApiResult.wrap(api().changeServer(RequestBodies.toBody(object.toString()))).z(new ResponseMapper<>());
    }

    public static f_2<SOUpdateInfo> checkNewVersion(ModuleDetailInfo info) {
        String text = GsonHelper.getInstance().toJson(info);
        return ApiResult.wrap(api().checkNewVer(RequestBodies.toBody(text))).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> closeRemoteController(String mac) {
        return ApiResult.wrap(api().closeRemoteController(mac)).z(new ResponseMapper<>());
    }

    /**
     * The id is sent as the sceneUniId query parameter. The response payload is a string.
     */
    public static f_2<String> deleteScene(String sceneId) {
        return ApiResult.wrap(api().deleteScene(sceneId)).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> deleteUserGroup(String groupID) {
        return ApiResult.wrap(api().deleteUserGroup(groupID)).z(new ResponseMapper<>());
    }

    public static f_2<Boolean> forgetPassword(String userId) {
        JsonObject object = new JsonObject();
        object.addProperty("userID", userId);
        return ApiResult.wrap(api().forgetPassword(RequestBodies.toBody(object.toString()))).z(new ResponseMapper<>());
    }

    public static f_2<SOGroupInfo> addUserGroup(SOAddGroup group) {
        String text = GsonHelper.getInstance().toJson(group);
        return ApiResult.wrap(api().addUserGroup(RequestBodies.toBody(text))).z(new ResponseMapper<>());
    }

    /**
     * The service is looked up from SessionCache on every call, so each request uses whatever
     * session instance is current at that moment.
     */
    private static ApiService api() {
        return SessionCache.getInstance().getService(ApiService.class);
    }

    /**
     * The first argument is sent as the fromApp query parameter and the second as macAddress.
     */
    public static f_2<SOModuleItem> getOneDeviceAndState(String str, String str2) {
        return ApiResult.wrap(api().getOneDeviceAndState(str, str2))
                .z(new ResponseMapper<>());
    }

    public static f_2<List<SOGroupInfo>> getUserGroupList() {
        return ApiResult.wrap(api().getUserGroupList())
                .z(new ResponseMapper<>());
    }

    /**
     * The argument is sent under the key "userId".
     */
    public static f_2<Boolean> verifyCode(String verifyCode) {
        JsonObject object = new JsonObject();
        object.addProperty("userId", verifyCode);
        return ApiResult.wrap(api().verifyCode(RequestBodies.toBody(object.toString())))
                .z(new ResponseMapper<>());
    }

    /**
     * Paths here are relative. Endpoints that take a JSON body receive it as built by
     * RequestBodies.toBody in the methods above.
     */
    public interface ApiService {

        @o_2("change/server")
        f_2<BaseResponse<Boolean>> changeServer(@wh.a_2 k_2 body);

        @o_2("shareDevice/LiteWRX")
        f_2<BaseResponse<Boolean>> shareDevice(@wh.a_2 k_2 body);

        @wh.k_2("https:true")
        @o_2("registerUser/LiteWRX")
        f_2<BaseResponse<RegisterResponse>> registerUser(@wh.a_2 k_2 body);

        @wh.k_2("https:true")
        @o_2("updatePassword/LiteWRX")
        f_2<BaseResponse<Boolean>> updatePassword(@wh.a_2 k_2 body);

        @wh.k_2("https:true")
        @o_2("bindToMeWithModel/LiteWRX")
        f_2<BaseResponse<Boolean>> bindToMeWithModel(@wh.a_2 k_2 body);

        @o_2("login/LiteWRX")
        @wh.k_2("https:true")
        f_2<BaseResponse<LoginResponse>> login(@wh.a_2 k_2 body);

        @o_2("saveScene/LiteWRX")
        f_2<BaseResponse<SOSceneItem>> saveScene(@wh.a_2 k_2 body);

        @wh.f_2("removeDevice/LiteWRX")
        f_2<BaseResponse<Boolean>> removeDevice(@t_2("macAddress") String str);

        @wh.k_2("https:true")
        @o_2("bindToGoogle/LiteWRX")
        f_2<BaseResponse<String>> bindToGoogle();

        @o_2("checkNewVer/LiteWRX")
        f_2<BaseResponse<SOUpdateInfo>> checkNewVer(@wh.a_2 k_2 body);

        @wh.k_2("https:true")
        @o_2("forgetPassword/LiteWRX")
        f_2<BaseResponse<Boolean>> forgetPassword(@wh.a_2 k_2 body);

        @o_2("linkToAlexa/LiteWRX")
        f_2<BaseResponse<Boolean>> linkToAlexa(@wh.a_2 k_2 body);

        @o_2("versionComparison/LiteWRX")
        f_2<BaseResponse<SoAppUpdateInfo>> versionComparison(@wh.a_2 k_2 body);

        @wh.f_2("closeRemoteController/LiteWRX")
        f_2<BaseResponse<Boolean>> closeRemoteController(@t_2("macAddress") String macAddress);

        @o_2("manipulationGroup/LiteWRX")
        f_2<BaseResponse<WidgetResponse>> manipulationGroup(@wh.a_2 k_2 body);

        @o_2("batchGroupScene/LiteWRX")
        f_2<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@wh.a_2 k_2 body);

        @o_2("addUserGroup/LiteWRX")
        f_2<BaseResponse<SOGroupInfo>> addUserGroup(@wh.a_2 k_2 body);

        @o_2("user/cancel/LiteWRX")
        @wh.k_2("https:true")
        f_2<BaseResponse<Boolean>> cancelUser(@wh.a_2 k_2 body);

        @o_2("reportError/LiteWRX")
        f_2<BaseResponse<Boolean>> reportError(@wh.a_2 k_2 body);

        @wh.f_2("removeBindedUserItem/LiteWRX")
        f_2<BaseResponse<Boolean>> removeBindedUserItem(@t_2("macAddress") String str, @t_2("bindedUniID") String str2);

        @o_2("bindToMeWithModelAES/LiteWRX")
        f_2<BaseResponse<Boolean>> bindToMeWithModelAES(@wh.a_2 k_2 body);

        @o_2("bindToAlexa/LiteWRX")
        f_2<BaseResponse<AlexaUrlResponse>> bindToAlexa(@wh.a_2 k_2 body);

        @o_2("postUpdateDeviceName/LiteWRX")
        f_2<BaseResponse<Boolean>> postUpdateDeviceName(@wh.a_2 k_2 body);

        @o_2("loadScene/LiteWRX")
        f_2<BaseResponse<List<SOSceneItem>>> loadScene();

        @wh.f_2("getMyBindDevicesAndState/LiteWRX")
        f_2<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        @wh.f_2("getOneDeviceAndState/LiteWRX")
        f_2<BaseResponse<SOModuleItem>> getOneDeviceAndState(@t_2("fromApp") String str, @t_2("macAddress") String str2);

        @wh.f_2("deleteScene/LiteWRX")
        f_2<BaseResponse<String>> deleteScene(@t_2("sceneUniId") String str);

        @wh.f_2("deleteUserGroup/LiteWRX")
        f_2<BaseResponse<Boolean>> deleteUserGroup(@t_2("groupUniID") String str);

        @o_2("saveSceneItems/LiteWRX")
        f_2<BaseResponse<SOSceneItem>> saveSceneItems(@wh.a_2 k_2 body);

        @wh.f_2("upgradeSuccess/LiteWRX")
        f_2<BaseResponse<Boolean>> upgradeSuccess(@t_2("uniID") String str);

        @o_2("updateGroupAndDevices/LiteWRX")
        f_2<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@wh.a_2 k_2 body);

        @o_2("mqtt/info/LiteWRX")
        f_2<BaseResponse<MQTTLoginInfo>> getMqttInfo();

        @wh.k_2("https:true")
        @o_2("user/verifyCode/LiteWRX")
        f_2<BaseResponse<Boolean>> verifyCode(@wh.a_2 k_2 body);

        @wh.f_2("resetedSocketSuccess/LiteWRX")
        f_2<BaseResponse<Boolean>> resetedSocketSuccess(@t_2("uniID") String str);

        @wh.f_2("getBindedUserListByMacAddress/LiteWRX")
        f_2<BaseResponse<List<SOUserAccount>>> getBindedUserList(@t_2("macAddress") String macAddress);

        @o_2("manipulationScene/LiteWRX")
        f_2<BaseResponse<WidgetResponse>> manipulationScene(@wh.a_2 k_2 body);

        @wh.f_2("loadNation/LiteWRX")
        f_2<BaseResponse<List<Nation>>> loadNation();

        @wh.f_2("loadSceneIcon/LiteWRX")
        f_2<BaseResponse<List<InsideIcon>>> loadSceneIcon();

        @wh.f_2("getUserGroupList/LiteWRX")
        f_2<BaseResponse<List<SOGroupInfo>>> getUserGroupList();

        @o_2("sendRequestCommand/LiteWRX")
        f_2<BaseResponse<String>> sendRequestCommand(@wh.a_2 k_2 body);

        @o_2("sendCommandBatch/LiteWRX")
        f_2<BaseResponse<Boolean>> sendCommandBatch(@wh.a_2 k_2 body);

        @o_2("genCheckCode/LiteWRX")
        f_2<BaseResponse<SOOTACheckCode>> genCheckCode(@wh.a_2 k_2 body);

        @o_2("unlinkToAlexa/LiteWRX")
        f_2<BaseResponse<Boolean>> unlinkToAlexa();

    }
}
