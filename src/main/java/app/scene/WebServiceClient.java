/*
 * Static helpers here build JSON request bodies, call a Retrofit REST interface and turn each
 * enveloped reply into a typed RxJava Observable. Most helpers get the service through api(), wrap
 * the call with ApiResult.wrap and unwrap the BaseResponse envelope with a ResponseMapper. A few
 * helpers subscribe at once and throw the result away. sendCommandBatchSync instead blocks in
 * executeSync until the request ends and copies the outcome into an ApiResult.
 * sendRequestCommandObservable skips HTTP: it publishes a hex command over MQTT and emits the
 * device reply that matched.
 */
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeoutException;

import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Every member is static, and the only shared state is the monitor below; ApiResult instances
 * serve only as result holders in sendCommandBatchSync.
 */
public class WebServiceClient extends ApiResult {
    /**
     * Shared by all calls; this class synchronizes on it only inside wakeLock.
     */
    private static final Object lock = new Object();

    /**
     * This is fire-and-forget: the result is ignored and failures are only printed.
     */
    public static void notifyResetSocketSuccess(String str) {
        // The subscription starts the GET at once with uniID as the query value; the returned
        // Disposable is dropped, so the request cannot be cancelled from here.
        ApiResult.wrap(api().resetedSocketSuccess(str)).map(new ResponseMapper<>()).subscribe(b -> WebServiceClient.ignoreBooleanCallback(b), Throwable::printStackTrace);
    }

    /**
     * Same pattern as notifyResetSocketSuccess, sending the uniID query to the upgrade-success
     * endpoint.
     */
    public static void notifyUpgradeSuccess(String str) {
        ApiResult.wrap(api().upgradeSuccess(str)).map(new ResponseMapper<>()).subscribe(appUpdate -> WebServiceClient.ignoreBooleanCallback(appUpdate), Throwable::printStackTrace);
    }

    /**
     * This wakes any thread waiting on the shared monitor; executeSync waits on its own latch.
     */
    private static void wakeLock() {
        // The monitor must be held to call notify, or Java throws IllegalMonitorStateException;
        // notify wakes at most one waiter.
        synchronized (lock) {
            lock.notify();
        }
    }

    /**
     * Code 0 and an empty message replace the 400 default set in executeSync, before its latch
     * opens, so the waiting thread reads the final values.
     */
    private static void fillResponse(BaseResponse baseResponse, Object obj) {
        // BaseResponse is used as a raw type here, so data of any element type is stored without a
        // cast.
        baseResponse.data = obj;
        baseResponse.code = 0;
        baseResponse.msg = "";

        wakeLock();
    }

    private static void sendMqttCommand(String macAddress, byte[] bytes, int length, ObservableEmitter<String> emitter) {
        // The payload is the hex text of the bytes, two characters per byte, so a 3-byte command
        // becomes a 6-character string.
        MqttCommand command = new MqttCommand(macAddress, HexUtils.bytesToHex(bytes));

        MqttControl mqttClient = ServiceManager.getInstance().getService(MqttControl.class);
        // Publishes a one-element command list; the callback below decides which incoming
        // responses count as the answer.
        mqttClient.publishWithCallback(Collections.singletonList(command), new MqttControl.ResponseCallback() {
            // Holds the last accepted payload and stays null until filter accepts one;
            // onReceiveFinish emits nothing while it is null.
            byte[] matchedHex;

            // Accepts only responses from the addressed device with the expected payload length
            @Override
            public boolean filter(MqttDeviceResponse response) {
                byte[] hex = HexUtils.hexToBytes(response.getHex());
                // Both MACs are upper-cased, so "aa:bb" matches "AA:BB". The length test is on
                // decoded bytes: a 12-character hex reply gives 6 bytes and matches only when
                // length is 6.
                boolean match = Objects.equals(response.getDeviceMac().toUpperCase(), macAddress.toUpperCase()) && hex.length == length;
                if (match) {
                    // A later match overwrites an earlier one, so the value emitted is the last
                    // accepted payload.
                    matchedHex = hex;
                }
                return match;
            }

            @Override
            public void onReceiveFinish() {
                // Emits one value when something matched and the subscriber is still attached. No
                // onComplete follows, so downstream code must not wait for completion.
                if (matchedHex != null && !emitter.isDisposed()) {
                    emitter.onNext(HexUtils.bytesToHex(matchedHex));
                }
            }

            @Override
            public void onTimeOut() {
                // tryOnError returns false instead of sending the error on when the emitter is
                // already disposed. The exception has an empty message.
                emitter.tryOnError(new TimeoutException(""));
            }
        });
    }

    /**
     * Consumer that drops the Boolean from reportError.
     */
    private static void ignoreBooleanResult(Boolean b) {

    }

    /**
     * Posts {"os": os, "code": code} to the link endpoint and emits the Boolean held in the reply
     * envelope.
     */
    public static Observable<Boolean> checkOsCode(String os, String code) {
        JsonObject object = new JsonObject();
        object.addProperty("os", os);
        object.addProperty("code", code);
        // RequestBodies.toBody turns the JSON text into the OkHttp RequestBody that the annotated
        // method takes.
        return ApiResult.wrap(api().linkToAlexa(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * A POST with no body; the MQTT login details come back in the envelope's data.
     */
    public static Observable<MQTTLoginInfo> getMqttLoginInfo() {
        return ApiResult.wrap(api().getMqttInfo())
                .map(new ResponseMapper<>());
    }

    public static Observable<List<SOSceneItem>> getSceneList() {
        return ApiResult.wrap(api().loadScene()).map(new ResponseMapper<>());
    }

    public static Observable<List<InsideIcon>> getSceneIcons() {
        // Here the mapper runs before ApiResult.wrap rather than after it as in getSceneList, so
        // wrap receives the already unwrapped list.
        return ApiResult.wrap(api().loadSceneIcon().map(new ResponseMapper<>()));
    }

    public static Observable<SoAppUpdateInfo> checkAppUpdate(SoAppUpdateDetail soAppUpdateDetail) {
        // Gson serializes the whole detail object as the body, so every field it exposes is sent.
        return ApiResult.wrap(api().versionComparison(RequestBodies.toBody(GsonHelper.getInstance().toJson(soAppUpdateDetail))).map(new ResponseMapper<>()));
    }


    /**
     * The body has the keys userID, password and clientID; the endpoint also carries the
     * https:true header entry.
     */
    public static Observable<LoginResponse> login(String userID, String password, String clientID) {
        JsonObject object = new JsonObject();
        object.addProperty("userID", userID);
        object.addProperty("password", password);
        object.addProperty("clientID", clientID);
        return ApiResult.wrap(api().login(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<WidgetResponse> manipulateGroup(String groupUniId, boolean manipulate) {
        JsonObject object = new JsonObject();
        object.addProperty("groupUniID", groupUniId);
        // Added as a JSON boolean, so the body carries true or false rather than a string.
        object.addProperty("manipulation", manipulate);
        return ApiResult.wrap(api().manipulationGroup(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<WidgetResponse> manipulateScene(String sceneUniId) {
        JsonObject object = new JsonObject();
        object.addProperty("sceneUniID", sceneUniId);
        return ApiResult.wrap(api().manipulationScene(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * The body has userID, password and serverCode; the reply data is a RegisterResponse.
     */
    public static Observable<RegisterResponse> registerUser(String userID, String password, String serverCode) {
        JsonObject object = new JsonObject();
        object.addProperty("userID", userID);
        object.addProperty("password", password);
        object.addProperty("serverCode", serverCode);
        return ApiResult.wrap(api().registerUser(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<Boolean> removeBindedUser(String macAddress, String bindedUniId) {
        // A GET that sends both values as the macAddress and bindedUniID query parameters.
        return ApiResult.wrap(api().removeBindedUserItem(macAddress, bindedUniId))
                .map(new ResponseMapper<>());
    }

    public static Observable<Boolean> removeDevice(String mac) {
        return ApiResult.wrap(api().removeDevice(mac)).map(new ResponseMapper<>());
    }

    /**
     * Fire-and-forget: posts uniID and errorMessage, drops the Boolean and only prints failures.
     */
    public static void reportError(String uniId, String errorMessage) {
        JsonObject object = new JsonObject();
        object.addProperty("uniID", uniId);
        object.addProperty("errorMessage", errorMessage);
        ApiResult.wrap(api().reportError(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>())
                .subscribe(b -> WebServiceClient.ignoreBooleanResult(b), Throwable::printStackTrace);
    }

    // Blocks the calling thread until the request reports success or failure
    private static <T> BaseResponse<T> executeSync(Observable<T> aResult) throws InterruptedException {
        // Defaults to code 400 with a fixed message. These stay if the Observable completes with
        // no item and no error, because neither callback then changes them.
        BaseResponse response = new BaseResponse<>();
        response.data = null;
        response.code = 400;
        response.msg = "未知错误";

        // Success goes through fillResponse, which sets code 0. Failure copies the exception's
        // code and message. The latch opens after either path, or on completion without data.
        CountDownLatch done = new CountDownLatch(1);
        // doFinally runs after onComplete, after onError or on dispose, so the latch opens
        // whichever way the request ends.
        aResult.doFinally(done::countDown).subscribe(data -> WebServiceClient.fillResponse(response, data), new RequestErrorCallback() {
            @Override
            public void onError(RequestErrorException requestErrorException) {
                response.code = requestErrorException.getCode();
                response.msg = requestErrorException.getMessage();
                WebServiceClient.wakeLock();
            }
        });

        // The latch has no timeout, so this thread resumes only after the request has ended; a
        // callback that ran before this line is not missed.
        done.await();
        // The countDown in doFinally happens-before the return from await, so the fields written
        // on the callback thread are visible here.
        return response;
    }

    public static Observable<Boolean> updatePassword(String currentPassword, String newPassword) {
        JsonObject object = new JsonObject();

        // The old and new passwords go under oldPassword and newPassword.
        object.addProperty("oldPassword", currentPassword);
        object.addProperty("newPassword", newPassword);
        return ApiResult.wrap(api().updatePassword(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * Consumer that drops the Boolean from the two notify helpers.
     */
    private static void ignoreBooleanCallback(Boolean b) {

    }

    /**
     * Builds the same body as saveSceneFromItem, except that the name comes from the argument
     * instead of the item. For example, renaming keeps the item's sceneUniId, fileMd5 and
     * fileFormat.
     */
    public static Observable<SOSceneItem> saveSceneWithName(SceneItem item, String sceneName) {
        JsonObject object = new JsonObject();

        object.addProperty("sceneUniId", item.getSceneUniId());
        object.addProperty("sceneName", sceneName);
        object.addProperty("fileMd5", item.getFileMd5());
        object.addProperty("fileFormat", item.getFileFormat());
        return ApiResult.wrap(api().saveScene(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<SOSceneItem> saveSceneDetail(SOSaveSceneDetailItem item) {
        // The whole SOSaveSceneDetailItem is serialized by Gson as the body.
        String text = GsonHelper.getInstance().toJson(item);
        return ApiResult.wrap(api().saveSceneItems(RequestBodies.toBody(text)))
                .map(new ResponseMapper<>());
    }

    public static Observable<SOSceneItem> saveSceneFromItem(SceneItem sceneItem) {
        JsonObject object = new JsonObject();

        // All four fields come from the item, including its current name.
        object.addProperty("sceneUniId", sceneItem.getSceneUniId());
        object.addProperty("sceneName", sceneItem.getSceneName());
        object.addProperty("fileMd5", sceneItem.getFileMd5());
        object.addProperty("fileFormat", sceneItem.getFileFormat());

        return ApiResult.wrap(api().saveScene(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<Boolean> sendCommandBatch(List<SODataCommandItem> items) {
        // The body becomes {"dataCommandItems": [...]}; an empty list is still sent as an empty
        // array.
        Map<String, Object> reqEntity = new HashMap<>();
        reqEntity.put("dataCommandItems", items);
        String textReq = GsonHelper.getInstance().toJson(reqEntity);
        return ApiResult.wrap(api().sendCommandBatch(RequestBodies.toBody(textReq)))
                .map(new ResponseMapper<>());
    }

    /**
     * Blocks the calling thread for the whole request; items must not be null, since size() is
     * called first.
     */
    public static ApiResult<String> sendCommandBatchSync(List<SODataCommandItem> items) {
        ApiResult<String> c = new ApiResult<>();
        // An empty list returns a fresh ApiResult with neither data nor error set, and no request
        // is made.
        if (items.size() <= 0) {
            return c;
        }
        try {
            BaseResponse res = executeSync(sendCommandBatch((items)));
            if (res.isSuccess()) {
                // Success is recorded as the literal string "true", not as the Boolean from the
                // server.
                c.setData("true");
            } else {
                // The code and message come from the request error, or are the 400 default when
                // the Observable completed empty.
                c.setError(res.code, res.msg);
            }
        } catch (InterruptedException e) {
            // If the wait is interrupted, c is returned with nothing set.
            e.printStackTrace();
        }
        return c;
    }

    public static Observable<String> sendRequestCommand(String moduleMacAddress, byte[] hex, int length) {
        JsonObject entity = new JsonObject();
        entity.addProperty("macAddress", moduleMacAddress);
        // The bytes are sent as hex text, and responseCount tells the server how many reply bytes
        // to expect.
        entity.addProperty("hexData", HexUtils.bytesToHex(hex));
        entity.addProperty("responseCount", length);
        return ApiResult.wrap(api().sendRequestCommand(RequestBodies.toBody(entity.toString())))
                .map(new ResponseMapper<>());
    }

    public static Observable<String> sendRequestCommandObservable(String macAddress, byte[] hex, int responseLength) {
        // Observable.create runs sendMqttCommand once for each subscription, so every subscriber
        // publishes its own command.
        return Observable.create((ObservableEmitter<String> emitter) -> sendMqttCommand(macAddress, hex, responseLength, emitter));
    }

    public static Observable<Boolean> shareDevice(SoShareDeviceDetail shareDeviceDetail) {
        return ApiResult.wrap(api().shareDevice(RequestBodies.toBody(GsonHelper.getInstance().toJson(shareDeviceDetail))).map(new ResponseMapper<>()));
    }

    public static Observable<Boolean> unlinkAlexa() {
        return ApiResult.wrap(api().unlinkToAlexa())
                .map(new ResponseMapper<>());
    }

    public static Observable<Boolean> updateDeviceName(SODeviceNameInfo item) {
        // A single device is wrapped in a one-element list under the "devices" key, giving
        // {"devices":[{...}]}.
        List<SODeviceNameInfo> items = new ArrayList<>();
        items.add(item);
        Map<String, Object> reqEntity = new HashMap<>();
        reqEntity.put("devices", items);
        String textReq = GsonHelper.getInstance().toJson(reqEntity);
        return ApiResult.wrap(api().postUpdateDeviceName(RequestBodies.toBody(textReq)))
                .map(new ResponseMapper<>());
    }

    public static Observable<SOGroupInfo> updateGroupAndDevices(SOGroupAddDelete groupInfo) {
        String text = GsonHelper.getInstance().toJson(groupInfo);
        // The group info is serialized whole by Gson; the reply holds the updated group.
        return ApiResult.wrap(api().updateGroupAndDevices(RequestBodies.toBody(text)))
                .map(new ResponseMapper<>());
    }


    public static Observable<SOOTACheckCode> genCheckCode(ModuleDetailInfo otaRequest) {
        String text = GsonHelper.getInstance().toJson(otaRequest);
        try {
            // The Gson JSON is parsed again with org.json so the two extra keys can be added to
            // the same object.
            JSONObject json = new JSONObject(text);
            json.put("appSys", "Android");
            // The SDK level is turned into a string, so API level 33 is sent as "33", next to
            // appSys "Android".
            json.put("appVer", "" + Build.VERSION.SDK_INT);
            text = json.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            // Returns null instead of an Observable, so callers must check before subscribing.
            return null;
        }

        return ApiResult.wrap(api().genCheckCode(RequestBodies.toBody(text))).map(new ResponseMapper<>());
    }

    public static Observable<String> bindToGoogle() {
        return ApiResult.wrap(api().bindToGoogle())
                .map(new ResponseMapper<>());
    }

    public static Observable<List<SOUserAccount>> getBindedUserList(String macAddress) {
        // As in getSceneIcons, the mapper runs inside ApiResult.wrap.
        return ApiResult.wrap(api().getBindedUserList(macAddress).map(new ResponseMapper<>()));
    }

    public static Observable<List<SOModuleItem>> getMyBindDevices() {
        return ApiResult.wrap(api().getMyBindDevicesAndState().map(new ResponseMapper<>()));
    }

    public static Observable<List<Nation>> loadNation() {
        return ApiResult.wrap(api().loadNation()).map(new ResponseMapper<>());
    }

    public static Observable<SynchronizeGroupScene> batchGroupScene(SynchronizeGroupScene param) {
        // The same SynchronizeGroupScene type is both sent and returned.
        String text = GsonHelper.getInstance().toJson(param);
        return ApiResult.wrap(api().batchGroupScene(RequestBodies.toBody(text))).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> bindModule(SOModuleItem item, String securityID, String opType) {
        SOBindModuleItem module = new SOBindModuleItem();
        // The friendly name is copied from the item's deviceName, and the whole item is nested
        // under module.
        module.moduleFriendlyName = item.deviceName;
        module.module = item;
        boolean canAes = false;
        module.opType = opType;

        // TextUtils.isEmpty counts both null and "" as empty. With a null securityID the plain
        // endpoint is used and securityID is left unset; with "abc" it is set and the AES endpoint
        // is chosen.
        if (!TextUtils.isEmpty(securityID)) {
            module.securityID = securityID;
            canAes = true;
        }

        String text = GsonHelper.getInstance().toJson(module);
        // Both endpoints get the same serialized body and differ only in path.
        return canAes ?
                ApiResult.wrap(api().bindToMeWithModelAES(RequestBodies.toBody(text))).map(new ResponseMapper<>())
                : ApiResult.wrap(api().bindToMeWithModel(RequestBodies.toBody(text))).map(new ResponseMapper<>());
    }

    public static Observable<AlexaUrlResponse> bindToAlexa(AlexaRequest item) {
        // The request object is serialized whole; the reply carries an AlexaUrlResponse.
        return ApiResult.wrap(api().bindToAlexa(RequestBodies.toBody(GsonHelper.getInstance().toJson(item))).map(new ResponseMapper<>()));
    }

    public static Observable<Boolean> cancelUser(String authCode) {
        JsonObject object = new JsonObject();
        // The authCode goes in a one-key JSON body to the cancel endpoint, which carries the
        // https:true header entry.
        object.addProperty("authCode", authCode);
        return ApiResult.wrap(api().cancelUser(RequestBodies.toBody(object.toString()))).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> changeServer(String serverCode) {
        JsonObject object = new JsonObject();
        // Posts {"serverCode": serverCode} and emits the Boolean from the envelope.
        object.addProperty("serverCode", serverCode);
        return ApiResult.wrap(api().changeServer(RequestBodies.toBody(object.toString()))).map(new ResponseMapper<>());
    }

    public static Observable<SOUpdateInfo> checkNewVersion(ModuleDetailInfo info) {
        String text = GsonHelper.getInstance().toJson(info);
        // The module details are serialized whole; unlike genCheckCode, no extra keys are added.
        return ApiResult.wrap(api().checkNewVer(RequestBodies.toBody(text))).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> closeRemoteController(String mac) {
        // A GET with the MAC as the macAddress query parameter.
        return ApiResult.wrap(api().closeRemoteController(mac)).map(new ResponseMapper<>());
    }

    public static Observable<String> deleteScene(String sceneId) {
        // The id is sent as the sceneUniId query parameter, and the reply data is a String.
        return ApiResult.wrap(api().deleteScene(sceneId)).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> deleteUserGroup(String groupID) {
        // The id is sent as the groupUniID query parameter.
        return ApiResult.wrap(api().deleteUserGroup(groupID)).map(new ResponseMapper<>());
    }

    public static Observable<Boolean> forgetPassword(String userId) {
        JsonObject object = new JsonObject();
        // A one-key body with userID, sent to an endpoint that carries the https:true header
        // entry.
        object.addProperty("userID", userId);
        return ApiResult.wrap(api().forgetPassword(RequestBodies.toBody(object.toString()))).map(new ResponseMapper<>());
    }

    public static Observable<SOGroupInfo> addUserGroup(SOAddGroup group) {
        // The group is serialized whole; the reply holds the created SOGroupInfo.
        String text = GsonHelper.getInstance().toJson(group);
        return ApiResult.wrap(api().addUserGroup(RequestBodies.toBody(text))).map(new ResponseMapper<>());
    }

    /**
     * The service is looked up from SessionCache on every call instead of being kept in a field.
     */
    private static ApiService api() {
        return SessionCache.getInstance().getService(ApiService.class);
    }

    public static Observable<SOModuleItem> getOneDeviceAndState(String str, String str2) {
        // str fills the fromApp query parameter and str2 fills macAddress, in that order.
        return ApiResult.wrap(api().getOneDeviceAndState(str, str2))
                .map(new ResponseMapper<>());
    }

    public static Observable<List<SOGroupInfo>> getUserGroupList() {
        return ApiResult.wrap(api().getUserGroupList())
                .map(new ResponseMapper<>());
    }

    public static Observable<Boolean> verifyCode(String verifyCode) {
        JsonObject object = new JsonObject();
        // The argument is sent under the key "userId".
        object.addProperty("userId", verifyCode);
        return ApiResult.wrap(api().verifyCode(RequestBodies.toBody(object.toString())))
                .map(new ResponseMapper<>());
    }

    /**
     * Retrofit interface: each path is relative to the base URL of the Retrofit instance that
     * builds it, and each call returns an Observable of the BaseResponse envelope. Some methods
     * add the header entry "https:true".
     */
    public interface ApiService {

        @POST("change/server")
        Observable<BaseResponse<Boolean>> changeServer(@Body RequestBody body);

        @POST("shareDevice/LiteWRX")
        Observable<BaseResponse<Boolean>> shareDevice(@Body RequestBody body);

        @Headers("https:true")
        @POST("registerUser/LiteWRX")
        Observable<BaseResponse<RegisterResponse>> registerUser(@Body RequestBody body);

        @Headers("https:true")
        @POST("updatePassword/LiteWRX")
        Observable<BaseResponse<Boolean>> updatePassword(@Body RequestBody body);

        @Headers("https:true")
        @POST("bindToMeWithModel/LiteWRX")
        Observable<BaseResponse<Boolean>> bindToMeWithModel(@Body RequestBody body);

        @POST("login/LiteWRX")
        @Headers("https:true")
        Observable<BaseResponse<LoginResponse>> login(@Body RequestBody body);

        @POST("saveScene/LiteWRX")
        Observable<BaseResponse<SOSceneItem>> saveScene(@Body RequestBody body);

        /**
         * GET endpoints send their arguments as URL query parameters instead of a body.
         */
        @GET("removeDevice/LiteWRX")
        Observable<BaseResponse<Boolean>> removeDevice(@Query("macAddress") String str);

        @Headers("https:true")
        @POST("bindToGoogle/LiteWRX")
        Observable<BaseResponse<String>> bindToGoogle();

        @POST("checkNewVer/LiteWRX")
        Observable<BaseResponse<SOUpdateInfo>> checkNewVer(@Body RequestBody body);

        @Headers("https:true")
        @POST("forgetPassword/LiteWRX")
        Observable<BaseResponse<Boolean>> forgetPassword(@Body RequestBody body);

        @POST("linkToAlexa/LiteWRX")
        Observable<BaseResponse<Boolean>> linkToAlexa(@Body RequestBody body);

        @POST("versionComparison/LiteWRX")
        Observable<BaseResponse<SoAppUpdateInfo>> versionComparison(@Body RequestBody body);

        @GET("closeRemoteController/LiteWRX")
        Observable<BaseResponse<Boolean>> closeRemoteController(@Query("macAddress") String macAddress);

        @POST("manipulationGroup/LiteWRX")
        Observable<BaseResponse<WidgetResponse>> manipulationGroup(@Body RequestBody body);

        @POST("batchGroupScene/LiteWRX")
        Observable<BaseResponse<SynchronizeGroupScene>> batchGroupScene(@Body RequestBody body);

        @POST("addUserGroup/LiteWRX")
        Observable<BaseResponse<SOGroupInfo>> addUserGroup(@Body RequestBody body);

        @POST("user/cancel/LiteWRX")
        @Headers("https:true")
        Observable<BaseResponse<Boolean>> cancelUser(@Body RequestBody body);

        @POST("reportError/LiteWRX")
        Observable<BaseResponse<Boolean>> reportError(@Body RequestBody body);

        @GET("removeBindedUserItem/LiteWRX")
        Observable<BaseResponse<Boolean>> removeBindedUserItem(@Query("macAddress") String str, @Query("bindedUniID") String str2);

        @POST("bindToMeWithModelAES/LiteWRX")
        Observable<BaseResponse<Boolean>> bindToMeWithModelAES(@Body RequestBody body);

        @POST("bindToAlexa/LiteWRX")
        Observable<BaseResponse<AlexaUrlResponse>> bindToAlexa(@Body RequestBody body);

        @POST("postUpdateDeviceName/LiteWRX")
        Observable<BaseResponse<Boolean>> postUpdateDeviceName(@Body RequestBody body);

        @POST("loadScene/LiteWRX")
        Observable<BaseResponse<List<SOSceneItem>>> loadScene();

        @GET("getMyBindDevicesAndState/LiteWRX")
        Observable<BaseResponse<List<SOModuleItem>>> getMyBindDevicesAndState();

        /**
         * Query order matches getOneDeviceAndState above: fromApp first, then macAddress.
         */
        @GET("getOneDeviceAndState/LiteWRX")
        Observable<BaseResponse<SOModuleItem>> getOneDeviceAndState(@Query("fromApp") String str, @Query("macAddress") String str2);

        @GET("deleteScene/LiteWRX")
        Observable<BaseResponse<String>> deleteScene(@Query("sceneUniId") String str);

        @GET("deleteUserGroup/LiteWRX")
        Observable<BaseResponse<Boolean>> deleteUserGroup(@Query("groupUniID") String str);

        @POST("saveSceneItems/LiteWRX")
        Observable<BaseResponse<SOSceneItem>> saveSceneItems(@Body RequestBody body);

        @GET("upgradeSuccess/LiteWRX")
        Observable<BaseResponse<Boolean>> upgradeSuccess(@Query("uniID") String str);

        @POST("updateGroupAndDevices/LiteWRX")
        Observable<BaseResponse<SOGroupInfo>> updateGroupAndDevices(@Body RequestBody body);

        /**
         * A POST with no body, like bindToGoogle and unlinkToAlexa.
         */
        @POST("mqtt/info/LiteWRX")
        Observable<BaseResponse<MQTTLoginInfo>> getMqttInfo();

        @Headers("https:true")
        @POST("user/verifyCode/LiteWRX")
        Observable<BaseResponse<Boolean>> verifyCode(@Body RequestBody body);

        @GET("resetedSocketSuccess/LiteWRX")
        Observable<BaseResponse<Boolean>> resetedSocketSuccess(@Query("uniID") String str);

        @GET("getBindedUserListByMacAddress/LiteWRX")
        Observable<BaseResponse<List<SOUserAccount>>> getBindedUserList(@Query("macAddress") String macAddress);

        @POST("manipulationScene/LiteWRX")
        Observable<BaseResponse<WidgetResponse>> manipulationScene(@Body RequestBody body);

        @GET("loadNation/LiteWRX")
        Observable<BaseResponse<List<Nation>>> loadNation();

        @GET("loadSceneIcon/LiteWRX")
        Observable<BaseResponse<List<InsideIcon>>> loadSceneIcon();

        @GET("getUserGroupList/LiteWRX")
        Observable<BaseResponse<List<SOGroupInfo>>> getUserGroupList();

        /**
         * The HTTP counterpart of the MQTT path in sendMqttCommand; the reply data is a String.
         */
        @POST("sendRequestCommand/LiteWRX")
        Observable<BaseResponse<String>> sendRequestCommand(@Body RequestBody body);

        /**
         * Used both by the Observable helper and, through executeSync, by the blocking batch call.
         */
        @POST("sendCommandBatch/LiteWRX")
        Observable<BaseResponse<Boolean>> sendCommandBatch(@Body RequestBody body);

        /**
         * Receives the ModuleDetailInfo JSON with the appSys and appVer keys added in
         * genCheckCode.
         */
        @POST("genCheckCode/LiteWRX")
        Observable<BaseResponse<SOOTACheckCode>> genCheckCode(@Body RequestBody body);

        @POST("unlinkToAlexa/LiteWRX")
        Observable<BaseResponse<Boolean>> unlinkToAlexa();

    }
}
