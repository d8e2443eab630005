// Stand-in for the vendor's cloud service (account sign-in, device binding and sharing, groups,
// scenes and their images, update info, MQTT login info, and the relay of commands to devices).
// It is not the vendor's server: a small HTTP server on 127.0.0.1 that answers the paths of
// app.scene.WebServiceClient.ApiService and SceneImageService.SceneApi in the BaseResponse shape,
// keeps everything in memory, and relays device commands to the stand-in LED devices over TCP.
package standin.cloud;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

/**
 * Serves {@link #baseUrl()} ("http://127.0.0.1:PORT/app/"), the form of ServerUrls.webApi; the
 * login reply's webApi names the same place without scheme and trailing slash, as
 * App.applyServerConfig adds them. The caller's token travels in the "token" header (or
 * "Authorization", with or without "Bearer "); login hands it out in BaseResponse.token.
 */
public final class CloudStandIn implements AutoCloseable {
    public static final String CONTEXT = "/app/";

    /** Error codes the app tells apart: 401 sends to login (BaseActivity), 10033 is a wrong password (ConnectionManager). */
    public static final int TOKEN_INVALID = 401;
    public static final int PASSWORD_WRONG = 10033;
    /** Every other refusal. */
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;

    /** Regions offered by loadNation; App.restoreServerUrls tells "cn" from the rest. */
    private static final String[][] NATIONS = {{"cn", "China"}, {"us", "United States"}};
    /** Power command of the LED protocol (app.device.query.CommandBuilder.buildSwitchCommand, remote flag). */
    private static final int POWER = 0x71, ON = 0x23, OFF = 0x24, REMOTE = 0xF0;

    private final int requestedPort;
    private final String mqttServer;
    private final DeviceRelay relay;
    private final CloudStore store = new CloudStore();
    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /** What one path does; signedIn routes need a valid token, locked ones run holding the store. */
    private interface Action {
        Object run(Call call) throws CloudException;
    }

    private static final class Route {
        final boolean signedIn;
        final boolean locked;
        final Action action;

        Route(boolean signedIn, boolean locked, Action action) {
            this.signedIn = signedIn;
            this.locked = locked;
            this.action = action;
        }
    }

    /** A refusal, answered as BaseResponse {code, msg}. */
    static final class CloudException extends Exception {
        final int code;

        CloudException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** Bytes answered as application/octet-stream (the scene image downloads). */
    private static final class Binary {
        final byte[] bytes;

        Binary(byte[] bytes) {
            this.bytes = bytes;
        }
    }

    /** One request: its query, body and signed-in account. */
    private static final class Call {
        Map<String, String> query = new HashMap<>();
        byte[] body = new byte[0];
        String contentType = "";
        CloudStore.Account account;
        String replyToken;
        private JsonObject json;

        JsonObject json() throws CloudException {
            if (json == null) {
                try {
                    JsonElement element = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                    json = element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    throw new CloudException(BAD_REQUEST, "body is not JSON");
                }
            }
            return json;
        }

        String string(String name) throws CloudException {
            JsonElement value = json().get(name);
            return value == null || value.isJsonNull() ? null : value.getAsString();
        }

        String required(String name) throws CloudException {
            String value = string(name);
            if (value == null || value.isEmpty()) {
                throw new CloudException(BAD_REQUEST, name + " is missing");
            }
            return value;
        }

        String requiredQuery(String name) throws CloudException {
            String value = query.get(name);
            if (value == null || value.isEmpty()) {
                throw new CloudException(BAD_REQUEST, name + " is missing");
            }
            return value;
        }
    }

    /**
     * @param port       0 for any free port
     * @param mqttServer "host:port" handed out by mqtt/info (MQTTLoginInfo.mqttServer)
     * @param relay      which device hosts which MAC
     */
    public CloudStandIn(int port, String mqttServer, DeviceRelay relay) {
        this.requestedPort = port;
        this.mqttServer = mqttServer;
        this.relay = relay;
        // ApiService: account
        route("login/LiteWRX", false, true, this::login);
        route("registerUser/LiteWRX", false, true, this::registerUser);
        route("updatePassword/LiteWRX", true, true, this::updatePassword);
        route("forgetPassword/LiteWRX", false, true, this::forgetPassword);
        route("user/verifyCode/LiteWRX", true, true, this::verifyCode);
        route("user/cancel/LiteWRX", true, true, this::cancelUser);
        route("change/server", true, true, this::changeServer);
        route("loadNation/LiteWRX", false, true, c -> nations());
        route("mqtt/info/LiteWRX", true, true, this::mqttInfo);
        // ApiService: devices and shares
        route("bindToMeWithModel/LiteWRX", true, true, this::bindModule);
        route("bindToMeWithModelAES/LiteWRX", true, true, this::bindModule);
        route("getMyBindDevicesAndState/LiteWRX", true, false, this::myDevices);
        route("getOneDeviceAndState/LiteWRX", true, false, this::oneDevice);
        route("postUpdateDeviceName/LiteWRX", true, true, this::updateDeviceName);
        route("removeDevice/LiteWRX", true, true, this::removeDevice);
        route("closeRemoteController/LiteWRX", true, true, this::closeRemoteController);
        route("shareDevice/LiteWRX", true, true, this::shareDevice);
        route("getBindedUserListByMacAddress/LiteWRX", true, true, this::sharedUsers);
        route("removeBindedUserItem/LiteWRX", true, true, this::removeSharedUser);
        route("sendRequestCommand/LiteWRX", true, false, this::sendRequestCommand);
        route("sendCommandBatch/LiteWRX", true, false, this::sendCommandBatch);
        // ApiService: groups, scenes, widget
        route("addUserGroup/LiteWRX", true, true, this::addUserGroup);
        route("updateGroupAndDevices/LiteWRX", true, true, this::updateGroup);
        route("deleteUserGroup/LiteWRX", true, true, this::deleteUserGroup);
        route("getUserGroupList/LiteWRX", true, true, c -> new ArrayList<>(store.groupsOf(c.account.uniID).values()));
        route("loadScene/LiteWRX", true, true, c -> new ArrayList<>(store.scenesOf(c.account.uniID).values()));
        route("saveScene/LiteWRX", true, true, this::saveScene);
        route("saveSceneItems/LiteWRX", true, true, this::saveSceneItems);
        route("deleteScene/LiteWRX", true, true, this::deleteScene);
        route("batchGroupScene/LiteWRX", true, true, this::batchGroupScene);
        route("manipulationGroup/LiteWRX", true, false, this::manipulateGroup);
        route("manipulationScene/LiteWRX", true, false, this::manipulateScene);
        // SceneImageService.SceneApi and the icon list
        route("loadSceneIcon/LiteWRX", false, true, c -> store.iconThemes);
        route("downloadSceneIcon/LiteWRX", false, true, this::downloadIcon);
        route("downloadSceneImg/LiteWRX", true, true, this::downloadSceneImage);
        route("uploadSceneImg/LiteWRX", true, true, this::uploadSceneImage);
        // ApiService: updates and linking
        route("versionComparison/LiteWRX", false, true, this::versionComparison);
        route("checkNewVer/LiteWRX", true, true, this::checkNewVersion);
        route("genCheckCode/LiteWRX", true, true, this::genCheckCode);
        route("upgradeSuccess/LiteWRX", true, true, c -> upgradeState(c, "upgraded"));
        route("resetedSocketSuccess/LiteWRX", true, true, c -> upgradeState(c, "socketReset"));
        route("reportError/LiteWRX", true, true, this::reportError);
        route("bindToAlexa/LiteWRX", true, true, this::bindToAlexa);
        route("linkToAlexa/LiteWRX", true, true, this::linkToAlexa);
        route("unlinkToAlexa/LiteWRX", true, true, c -> { c.account.alexaLinked = false; return true; });
        route("bindToGoogle/LiteWRX", true, true, c -> baseUrl() + "google/link?userUniID=" + c.account.uniID);
        // Not the app's: lets a test in another process read the mail (the codes of forgetPassword and user/verifyCode)
        route("standin/lastMail", false, true, c -> lastMail(c.requiredQuery("userID")));
        addDefaultIcons();
    }

    private void route(String path, boolean signedIn, boolean locked, Action action) {
        routes.put(path, new Route(signedIn, locked, action));
    }

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "cloud-standin");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext(CONTEXT, this::handle);
        server.start();
    }

    @Override
    public synchronized void close() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for ServerUrls.webApi, e.g. "http://127.0.0.1:41234/app/". */
    public String baseUrl() {
        return "http://" + webApi() + "/";
    }

    /** LoginResponse.webApi: host, port and path without scheme or trailing slash. */
    public String webApi() {
        return "127.0.0.1:" + port() + CONTEXT.substring(0, CONTEXT.length() - 1);
    }

    public DeviceRelay relay() {
        return relay;
    }

    // ---- for tests and main ----

    /** Adds an account; password in the form the app sends it (utils.PasswordEncoder.encode). */
    public String addAccount(String userID, String password) {
        synchronized (store) {
            CloudStore.Account account = new CloudStore.Account();
            account.userID = userID;
            account.password = password;
            account.serverCode = NATIONS[1][0];
            store.accountsById.put(userID, account);
            return account.uniID;
        }
    }

    /** The last mail sent to userID, or null. */
    public String lastMail(String userID) {
        synchronized (store) {
            List<String> mails = store.mailbox.get(userID);
            return mails == null || mails.isEmpty() ? null : mails.get(mails.size() - 1);
        }
    }

    /** MACs bound to the account, in binding order. */
    public List<String> boundMacs(String userID) {
        synchronized (store) {
            List<String> macs = new ArrayList<>();
            CloudStore.Account account = store.accountsById.get(userID);
            for (CloudStore.Binding binding : store.bindings) {
                if (account != null && binding.userUniID.equals(account.uniID)) {
                    macs.add(binding.macAddress);
                }
            }
            return macs;
        }
    }

    /** Offers firmware for a module id (checkNewVer, genCheckCode). */
    public void addFirmware(String moduleID, String version, int versionNum, int ledVersion, String content) {
        synchronized (store) {
            CloudStore.Firmware fw = new CloudStore.Firmware();
            fw.moduleID_New = moduleID;
            fw.firmwareVerStr_New = version;
            fw.firmwareVerNum_New = versionNum;
            fw.ledversionNum_New = ledVersion;
            fw.content = content;
            store.firmware.put(moduleID, fw);
        }
    }

    /** State of each firmware upgrade begun for mac (started, upgraded, socketReset or failed) with its reported errors. */
    public List<String> upgradeStates(String mac) {
        synchronized (store) {
            List<String> states = new ArrayList<>();
            for (CloudStore.Upgrade upgrade : store.upgrades.values()) {
                if (mac.equalsIgnoreCase(upgrade.macAddress)) states.add(upgrade.state + upgrade.errors);
            }
            return states;
        }
    }

    /** The newest app build for systemType; status is what versionComparison answers for older builds (1, 2 or 9). */
    public void setAppRelease(String systemType, String version, int buildVersion, int status, String content) {
        synchronized (store) {
            CloudStore.AppRelease release = new CloudStore.AppRelease();
            release.systemType = systemType;
            release.version = version;
            release.buildVersion = buildVersion;
            release.status = status;
            release.content = content;
            store.appReleases.put(systemType, release);
        }
    }

    /** Adds an icon to a theme of loadSceneIcon, served by downloadSceneIcon under its MD5. */
    public String addIcon(String themeName, String iconName, String iconType, byte[] bytes) {
        synchronized (store) {
            CloudStore.IconTheme theme = null;
            for (CloudStore.IconTheme t : store.iconThemes) {
                if (t.themeName.equals(themeName)) {
                    theme = t;
                }
            }
            if (theme == null) {
                theme = new CloudStore.IconTheme();
                theme.themeName = themeName;
                store.iconThemes.add(theme);
            }
            CloudStore.IconItem item = new CloudStore.IconItem();
            item.iconName = iconName;
            item.iconType = iconType;
            item.iconMd5 = md5Hex(bytes);
            theme.items.add(item);
            store.icons.put(item.iconMd5, bytes);
            return item.iconMd5;
        }
    }

    /** True when the MQTT topic's user has the device bound (MqttDeviceStandIn asks before relaying). */
    public boolean mayControl(String topicUuid, String mac) {
        synchronized (store) {
            CloudStore.Account account = store.accountByTopic(topicUuid);
            return account != null && store.binding(mac, account.uniID) != null;
        }
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(CONTEXT.length());
            Route route = routes.get(path);
            if (route == null) {
                reply(exchange, NOT_FOUND, error(NOT_FOUND, "no such path: " + path));
                return;
            }
            Call call = new Call();
            call.query = parseQuery(exchange.getRequestURI().getRawQuery());
            call.body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            call.contentType = contentType == null ? "" : contentType;
            Object data;
            try {
                if (route.signedIn) {
                    call.account = accountOf(exchange);
                }
                if (route.locked) {
                    synchronized (store) {
                        data = route.action.run(call);
                    }
                } else {
                    data = route.action.run(call);
                }
            } catch (CloudException e) {
                reply(exchange, 200, error(e.code, e.getMessage()));
                return;
            }
            if (data instanceof Binary) {
                exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
                send(exchange, 200, ((Binary) data).bytes);
                return;
            }
            // BaseResponse {code, msg, token, data}
            JsonObject response = new JsonObject();
            response.addProperty("code", 0);
            response.addProperty("msg", "");
            if (call.replyToken != null) {
                response.addProperty("token", call.replyToken);
            }
            response.add("data", gson.toJsonTree(data));
            reply(exchange, 200, response);
        } catch (RuntimeException e) {
            reply(exchange, 500, error(BAD_REQUEST, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private CloudStore.Account accountOf(HttpExchange exchange) throws CloudException {
        String token = exchange.getRequestHeaders().getFirst("token");
        if (token == null) {
            token = exchange.getRequestHeaders().getFirst("Authorization");
        }
        if (token != null && token.startsWith("Bearer ")) {
            token = token.substring("Bearer ".length());
        }
        synchronized (store) {
            String uniID = token == null ? null : store.tokens.get(token.trim());
            CloudStore.Account account = uniID == null ? null : store.accountByUniId(uniID);
            if (account == null) {
                throw new CloudException(TOKEN_INVALID, "not signed in or token expired");
            }
            return account;
        }
    }

    private static JsonObject error(int code, String msg) {
        JsonObject response = new JsonObject();
        response.addProperty("code", code);
        response.addProperty("msg", msg);
        return response;
    }

    private void reply(HttpExchange exchange, int status, JsonObject body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        send(exchange, status, gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    // ---- account ----

    private Object login(Call c) throws CloudException {
        CloudStore.Account account = store.accountsById.get(c.string("userID"));
        if (account == null || !account.password.equals(c.string("password"))) {
            throw new CloudException(PASSWORD_WRONG, "wrong account or password");
        }
        String token = CloudStore.newId();
        store.tokens.put(token, account.uniID);
        c.replyToken = token;
        // LoginResponse
        JsonObject reply = new JsonObject();
        reply.addProperty("serverCode", account.serverCode);
        reply.addProperty("serverName", nationName(account.serverCode));
        reply.addProperty("tcpServerBulb", "TCP,8815,127.0.0.1");
        reply.addProperty("tcpServerBulbOld", "TCP,8805,127.0.0.1");
        reply.addProperty("tcpServerController", "TCP,8816,127.0.0.1");
        reply.addProperty("tcpServerControllerOld", "TCP,8806,127.0.0.1");
        reply.addProperty("userName", account.userID);
        reply.addProperty("userEmail", account.userID);
        reply.addProperty("userUniID", account.uniID);
        reply.addProperty("webApi", webApi());
        reply.addProperty("webPathOta", baseUrl() + "ota");
        return reply;
    }

    private Object registerUser(Call c) throws CloudException {
        String userID = c.required("userID");
        String password = c.required("password");
        String serverCode = c.string("serverCode");
        if (store.accountsById.containsKey(userID)) {
            throw new CloudException(BAD_REQUEST, "account already exists");
        }
        CloudStore.Account account = new CloudStore.Account();
        account.userID = userID;
        account.password = password;
        account.serverCode = serverCode == null || serverCode.isEmpty() ? NATIONS[1][0] : checkedServerCode(serverCode);
        store.accountsById.put(userID, account);
        // RegisterResponse
        JsonObject reply = new JsonObject();
        reply.addProperty("uniId", account.uniID);
        reply.addProperty("userId", account.userID);
        reply.addProperty("nationCode", account.serverCode);
        return reply;
    }

    private Object updatePassword(Call c) throws CloudException {
        if (!c.account.password.equals(c.string("oldPassword"))) {
            throw new CloudException(PASSWORD_WRONG, "wrong password");
        }
        c.account.password = c.required("newPassword");
        return true;
    }

    /** Mails a temporary password and sets the account to it (in the form the app sends). */
    private Object forgetPassword(Call c) throws CloudException {
        CloudStore.Account account = store.accountsById.get(c.required("userID"));
        if (account == null) {
            throw new CloudException(BAD_REQUEST, "account does not exist");
        }
        String temporary = digits(8);
        account.password = md5Hex(temporary.getBytes(StandardCharsets.UTF_8));
        store.mail(account.userID, "Your temporary password: " + temporary);
        return true;
    }

    /** Mails the code that user/cancel asks for. */
    private Object verifyCode(Call c) throws CloudException {
        if (!c.account.userID.equals(c.string("userId"))) {
            throw new CloudException(BAD_REQUEST, "account does not match the signed-in user");
        }
        String code = digits(6);
        store.cancelCodes.put(c.account.uniID, code);
        store.mail(c.account.userID, "Your verification code: " + code);
        return true;
    }

    private Object cancelUser(Call c) throws CloudException {
        String code = store.cancelCodes.get(c.account.uniID);
        if (code == null || !code.equals(c.string("authCode"))) {
            throw new CloudException(BAD_REQUEST, "wrong verification code");
        }
        store.removeAccount(c.account);
        return true;
    }

    private Object changeServer(Call c) throws CloudException {
        c.account.serverCode = checkedServerCode(c.required("serverCode"));
        return true;
    }

    private List<JsonObject> nations() {
        List<JsonObject> list = new ArrayList<>();
        for (String[] nation : NATIONS) {
            // Nation
            JsonObject item = new JsonObject();
            item.addProperty("serverCode", nation[0]);
            item.addProperty("serverName", nation[1]);
            item.addProperty("currentLanguageNationName", nation[1]);
            item.addProperty("webApi", webApi());
            item.addProperty("tcpServerBulb", "TCP,8815,127.0.0.1");
            item.addProperty("tcpServerController", "TCP,8816,127.0.0.1");
            item.addProperty("tcpServerBulbOld", "TCP,8805,127.0.0.1");
            item.addProperty("tcpServerControllerOld", "TCP,8806,127.0.0.1");
            list.add(item);
        }
        return list;
    }

    private static String checkedServerCode(String serverCode) throws CloudException {
        for (String[] nation : NATIONS) {
            if (nation[0].equalsIgnoreCase(serverCode)) {
                return nation[0];
            }
        }
        throw new CloudException(BAD_REQUEST, "unknown server " + serverCode);
    }

    private static String nationName(String serverCode) {
        for (String[] nation : NATIONS) {
            if (nation[0].equals(serverCode)) {
                return nation[1];
            }
        }
        return serverCode;
    }

    private Object mqttInfo(Call c) {
        // MQTTLoginInfo
        JsonObject reply = new JsonObject();
        reply.addProperty("mqttServer", mqttServer);
        reply.addProperty("ssl", false);
        reply.addProperty("mqttName", c.account.userID);
        reply.addProperty("mqttPassword", c.account.mqttPassword);
        reply.addProperty("topicUuid", c.account.topicUuid);
        return reply;
    }

    // ---- devices and shares ----

    /** Body: SOBindModuleItem {module: SOModuleItem, moduleFriendlyName, opType, securityID, ...}. */
    private Object bindModule(Call c) throws CloudException {
        CloudStore.Module module = gson.fromJson(c.json().get("module"), CloudStore.Module.class);
        if (module == null || module.macAddress == null || module.macAddress.isEmpty()) {
            throw new CloudException(BAD_REQUEST, "module.macAddress is missing");
        }
        String friendlyName = c.string("moduleFriendlyName");
        if (friendlyName != null && !friendlyName.isEmpty()) {
            module.deviceName = friendlyName;
        }
        CloudStore.Module known = store.modules.get(DeviceRelay.key(module.macAddress));
        if ((module.deviceName == null || module.deviceName.isEmpty()) && known != null) {
            module.deviceName = known.deviceName;
        }
        store.modules.put(DeviceRelay.key(module.macAddress), module);
        if (store.binding(module.macAddress, c.account.uniID) == null) {
            store.bindings.add(new CloudStore.Binding(module.macAddress, c.account.uniID));
        }
        return true;
    }

    private Object myDevices(Call c) {
        List<CloudStore.Module> list = new ArrayList<>();
        synchronized (store) {
            for (CloudStore.Binding binding : store.bindings) {
                CloudStore.Module module = store.modules.get(DeviceRelay.key(binding.macAddress));
                if (binding.userUniID.equals(c.account.uniID) && module != null) {
                    list.add(module);
                }
            }
        }
        for (CloudStore.Module module : list) {
            module.isOnline = relay.isOnline(module.macAddress);
        }
        return list;
    }

    private Object oneDevice(Call c) throws CloudException {
        CloudStore.Module module;
        synchronized (store) {
            module = boundModule(c, c.requiredQuery("macAddress"));
        }
        module.isOnline = relay.isOnline(module.macAddress);
        return module;
    }

    /** Body: {"devices": [SODeviceNameInfo {macAddress, deviceName}]}. */
    private Object updateDeviceName(Call c) throws CloudException {
        JsonArray devices = c.json().getAsJsonArray("devices");
        if (devices == null) {
            throw new CloudException(BAD_REQUEST, "devices is missing");
        }
        for (JsonElement element : devices) {
            JsonObject item = element.getAsJsonObject();
            boundModule(c, item.get("macAddress").getAsString()).deviceName = item.get("deviceName").getAsString();
        }
        return true;
    }

    private Object removeDevice(Call c) throws CloudException {
        CloudStore.Binding binding = store.binding(c.requiredQuery("macAddress"), c.account.uniID);
        if (binding == null) {
            throw new CloudException(BAD_REQUEST, "device is not bound to this account");
        }
        store.bindings.remove(binding);
        return true;
    }

    /** Ends remote control of the device for every account bound to it. */
    private Object closeRemoteController(Call c) throws CloudException {
        String mac = c.requiredQuery("macAddress");
        boundModule(c, mac);
        store.bindings.removeAll(store.bindingsOf(mac));
        return true;
    }

    /** Body: SoShareDeviceDetail {friendUserID, macAddress}. */
    private Object shareDevice(Call c) throws CloudException {
        String mac = c.required("macAddress");
        boundModule(c, mac);
        CloudStore.Account friend = store.accountsById.get(c.required("friendUserID"));
        if (friend == null) {
            throw new CloudException(BAD_REQUEST, "account does not exist");
        }
        if (friend == c.account) {
            throw new CloudException(BAD_REQUEST, "cannot share a device with yourself");
        }
        if (store.binding(mac, friend.uniID) == null) {
            store.bindings.add(new CloudStore.Binding(mac, friend.uniID));
        }
        return true;
    }

    /** The other accounts bound to the device, as SOUserAccount {userName, userUniID, bindedUniID}. */
    private Object sharedUsers(Call c) throws CloudException {
        String mac = c.requiredQuery("macAddress");
        boundModule(c, mac);
        List<JsonObject> list = new ArrayList<>();
        for (CloudStore.Binding binding : store.bindingsOf(mac)) {
            CloudStore.Account account = store.accountByUniId(binding.userUniID);
            if (account != null && account != c.account) {
                JsonObject item = new JsonObject();
                item.addProperty("userName", account.userID);
                item.addProperty("userUniID", account.uniID);
                item.addProperty("bindedUniID", binding.bindedUniID);
                list.add(item);
            }
        }
        return list;
    }

    private Object removeSharedUser(Call c) throws CloudException {
        String mac = c.requiredQuery("macAddress");
        boundModule(c, mac);
        String bindedUniID = c.requiredQuery("bindedUniID");
        if (!store.bindings.removeIf(b -> b.bindedUniID.equals(bindedUniID) && b.macAddress.equalsIgnoreCase(mac))) {
            throw new CloudException(BAD_REQUEST, "no such share");
        }
        return true;
    }

    private CloudStore.Module boundModule(Call c, String mac) throws CloudException {
        CloudStore.Module module = store.modules.get(DeviceRelay.key(mac));
        if (module == null || store.binding(mac, c.account.uniID) == null) {
            throw new CloudException(BAD_REQUEST, "device is not bound to this account");
        }
        return module;
    }

    /** Body: {macAddress, hexData, responseCount}; answers the device's reply as hex. */
    private Object sendRequestCommand(Call c) throws CloudException {
        String mac = c.required("macAddress");
        String hexData = c.required("hexData");
        String count = c.string("responseCount");
        synchronized (store) {
            boundModule(c, mac);
        }
        return DeviceRelay.toHex(relayTo(mac, DeviceRelay.fromHex(hexData), count == null ? 0 : Integer.parseInt(count)));
    }

    /** Body: {"dataCommandItems": [SODataCommandItem {macAddress, hexData}]}; fire and forget, in order. */
    private Object sendCommandBatch(Call c) throws CloudException {
        JsonArray items = c.json().getAsJsonArray("dataCommandItems");
        if (items == null) {
            throw new CloudException(BAD_REQUEST, "dataCommandItems is missing");
        }
        synchronized (store) {
            for (JsonElement item : items) {
                boundModule(c, item.getAsJsonObject().get("macAddress").getAsString());
            }
        }
        for (JsonElement item : items) {
            JsonObject command = item.getAsJsonObject();
            relayTo(command.get("macAddress").getAsString(), DeviceRelay.fromHex(command.get("hexData").getAsString()), 0);
        }
        return true;
    }

    private byte[] relayTo(String mac, byte[] command, int responseCount) throws CloudException {
        try {
            return relay.exchange(mac, command, responseCount);
        } catch (IOException e) {
            throw new CloudException(BAD_REQUEST, "device offline: " + e.getMessage());
        }
    }

    // ---- groups, scenes, widget ----

    /** Body: SOAddGroup {addGroupDevices, expanded, groupName}; answers SOGroupInfo. */
    private Object addUserGroup(Call c) throws CloudException {
        CloudStore.Group group = new CloudStore.Group();
        group.uniID = CloudStore.newId();
        group.groupName = c.required("groupName");
        group.expanded = c.json().has("expanded") && c.json().get("expanded").getAsBoolean();
        group.recDate = new Date();
        addGroupDevices(c, group, stringList(c.json().get("addGroupDevices")));
        store.groupsOf(c.account.uniID).put(group.uniID, group);
        return group;
    }

    /** Body: SOGroupAddDelete {addGroupDevices, deleteGroupDevices, groupName, groupUniID}. */
    private Object updateGroup(Call c) throws CloudException {
        CloudStore.Group group = ownGroup(c, c.required("groupUniID"));
        String name = c.string("groupName");
        if (name != null && !name.isEmpty()) {
            group.groupName = name;
        }
        List<String> removed = stringList(c.json().get("deleteGroupDevices"));
        group.userGroupDevices.removeIf(d -> removed.stream().anyMatch(d.macAddress::equalsIgnoreCase));
        addGroupDevices(c, group, stringList(c.json().get("addGroupDevices")));
        return group;
    }

    private Object deleteUserGroup(Call c) throws CloudException {
        CloudStore.Group group = ownGroup(c, c.requiredQuery("groupUniID"));
        store.groupsOf(c.account.uniID).remove(group.uniID);
        return true;
    }

    private void addGroupDevices(Call c, CloudStore.Group group, List<String> macs) throws CloudException {
        for (String mac : macs) {
            boundModule(c, mac);
            if (group.userGroupDevices.stream().noneMatch(d -> d.macAddress.equalsIgnoreCase(mac))) {
                CloudStore.GroupDevice device = new CloudStore.GroupDevice();
                device.groupUniID = group.uniID;
                device.macAddress = mac;
                device.uniID = CloudStore.newId();
                device.userID = c.account.uniID;
                device.recDate = new Date();
                group.userGroupDevices.add(device);
            }
        }
    }

    private CloudStore.Group ownGroup(Call c, String groupUniID) throws CloudException {
        CloudStore.Group group = store.groupsOf(c.account.uniID).get(groupUniID);
        if (group == null) {
            throw new CloudException(BAD_REQUEST, "no such group");
        }
        return group;
    }

    /** Body: {sceneUniId, sceneName, fileMd5, fileFormat}; a new id is given when sceneUniId is empty. */
    private Object saveScene(Call c) throws CloudException {
        String id = c.string("sceneUniId");
        Map<String, CloudStore.Scene> scenes = store.scenesOf(c.account.uniID);
        CloudStore.Scene scene = id == null ? null : scenes.get(id);
        if (scene == null) {
            scene = new CloudStore.Scene();
            scene.sceneUniId = id == null || id.isEmpty() ? CloudStore.newId() : id;
            scene.userUniId = c.account.uniID;
            scene.createDate = new Date();
            scenes.put(scene.sceneUniId, scene);
        }
        scene.sceneName = c.string("sceneName");
        scene.fileMd5 = c.string("fileMd5");
        scene.fileFormat = c.string("fileFormat");
        scene.lastUpdateDate = new Date();
        return scene;
    }

    /** Body: SOSaveSceneDetailItem {sceneUniId, sceneItems, deleteSceneItems}. */
    private Object saveSceneItems(Call c) throws CloudException {
        CloudStore.Scene scene = ownScene(c, c.required("sceneUniId"));
        List<CloudStore.SceneDetail> items = gson.fromJson(c.json().get("sceneItems"), new TypeToken<List<CloudStore.SceneDetail>>() { }.getType());
        List<String> deleted = stringList(c.json().get("deleteSceneItems"));
        scene.sceneItems.removeIf(item -> deleted.contains(item.uniId));
        Date now = new Date();
        for (CloudStore.SceneDetail item : items == null ? new ArrayList<CloudStore.SceneDetail>() : items) {
            if (item.uniId == null || item.uniId.isEmpty()) {
                item.uniId = CloudStore.newId();
            }
            scene.sceneItems.removeIf(old -> old.uniId.equals(item.uniId));
            item.recDate = item.recDate == null ? now : item.recDate;
            item.lastUpdateDate = now;
            scene.sceneItems.add(item);
        }
        scene.lastUpdateDate = now;
        return scene;
    }

    private Object deleteScene(Call c) throws CloudException {
        CloudStore.Scene scene = ownScene(c, c.requiredQuery("sceneUniId"));
        store.scenesOf(c.account.uniID).remove(scene.sceneUniId);
        return scene.sceneUniId;
    }

    private CloudStore.Scene ownScene(Call c, String sceneUniId) throws CloudException {
        CloudStore.Scene scene = store.scenesOf(c.account.uniID).get(sceneUniId);
        if (scene == null) {
            throw new CloudException(BAD_REQUEST, "no such scene");
        }
        return scene;
    }

    /** Body and answer: SynchronizeGroupScene {userGroupDTOS, sceneDTOS}; merges, then answers all the account holds. */
    private Object batchGroupScene(Call c) throws CloudException {
        List<CloudStore.Group> groups = gson.fromJson(c.json().get("userGroupDTOS"), new TypeToken<List<CloudStore.Group>>() { }.getType());
        List<CloudStore.Scene> scenes = gson.fromJson(c.json().get("sceneDTOS"), new TypeToken<List<CloudStore.Scene>>() { }.getType());
        for (CloudStore.Group group : groups == null ? new ArrayList<CloudStore.Group>() : groups) {
            group.uniID = group.uniID == null || group.uniID.isEmpty() ? CloudStore.newId() : group.uniID;
            group.recDate = group.recDate == null ? new Date() : group.recDate;
            if (group.userGroupDevices == null) {
                group.userGroupDevices = new ArrayList<>();
            }
            for (CloudStore.GroupDevice device : group.userGroupDevices) {
                device.groupUniID = group.uniID;
                device.userID = c.account.uniID;
            }
            store.groupsOf(c.account.uniID).put(group.uniID, group);
        }
        for (CloudStore.Scene scene : scenes == null ? new ArrayList<CloudStore.Scene>() : scenes) {
            scene.sceneUniId = scene.sceneUniId == null || scene.sceneUniId.isEmpty() ? CloudStore.newId() : scene.sceneUniId;
            scene.userUniId = c.account.uniID;
            scene.createDate = scene.createDate == null ? new Date() : scene.createDate;
            if (scene.sceneItems == null) {
                scene.sceneItems = new ArrayList<>();
            }
            CloudStore.Scene old = store.scenesOf(c.account.uniID).get(scene.sceneUniId);
            scene.image = old == null ? null : old.image;
            store.scenesOf(c.account.uniID).put(scene.sceneUniId, scene);
        }
        JsonObject reply = new JsonObject();
        reply.add("userGroupDTOS", gson.toJsonTree(new ArrayList<>(store.groupsOf(c.account.uniID).values())));
        reply.add("sceneDTOS", gson.toJsonTree(new ArrayList<>(store.scenesOf(c.account.uniID).values())));
        return reply;
    }

    /** Body: {groupUniID, manipulation}; switches every device of the group on or off. Answers WidgetResponse. */
    private Object manipulateGroup(Call c) throws CloudException {
        List<String> macs = new ArrayList<>();
        synchronized (store) {
            for (CloudStore.GroupDevice device : ownGroup(c, c.required("groupUniID")).userGroupDevices) {
                macs.add(device.macAddress);
            }
        }
        boolean on = c.json().has("manipulation") && c.json().get("manipulation").getAsBoolean();
        Map<String, byte[]> commands = new HashMap<>();
        for (String mac : macs) {
            commands.put(mac, powerCommand(on));
        }
        return runCommands(macs, commands);
    }

    /**
     * Body: {sceneUniID}; sends each target device of the scene the command its item carries as a
     * custom mode (value5 holds SoCustomMode {type, cmdHex, name}), else switches it on. A target
     * is a device MAC or one of the account's groups. Answers WidgetResponse.
     */
    private Object manipulateScene(Call c) throws CloudException {
        List<String> macs = new ArrayList<>();
        Map<String, byte[]> commands = new HashMap<>();
        synchronized (store) {
            CloudStore.Scene scene = ownScene(c, c.required("sceneUniID"));
            for (CloudStore.SceneDetail item : scene.sceneItems) {
                byte[] command = sceneCommand(item);
                CloudStore.Group group = store.groupsOf(c.account.uniID).get(item.targetUniId);
                List<String> targets = new ArrayList<>();
                if (group != null) {
                    group.userGroupDevices.forEach(d -> targets.add(d.macAddress));
                } else if (item.targetUniId != null) {
                    targets.add(item.targetUniId);
                }
                for (String mac : targets) {
                    if (!macs.contains(mac)) {
                        macs.add(mac);
                    }
                    commands.put(mac, command);
                }
            }
        }
        return runCommands(macs, commands);
    }

    private byte[] sceneCommand(CloudStore.SceneDetail item) {
        if (item.value5 != null && item.value5.startsWith("{")) {
            JsonElement cmdHex = JsonParser.parseString(item.value5).getAsJsonObject().get("cmdHex");
            if (cmdHex != null && !cmdHex.isJsonNull() && !cmdHex.getAsString().isEmpty()) {
                return DeviceRelay.fromHex(cmdHex.getAsString());
            }
        }
        return powerCommand(true);
    }

    /** WidgetResponse {allow, refuse, errorInfo}: the devices that took their command and those that did not. */
    private Object runCommands(List<String> macs, Map<String, byte[]> commands) {
        List<String> allow = new ArrayList<>();
        List<String> refuse = new ArrayList<>();
        for (String mac : macs) {
            try {
                relay.exchange(mac, commands.get(mac), 0);
                allow.add(mac);
            } catch (IOException e) {
                refuse.add(mac);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add("allow", gson.toJsonTree(allow));
        reply.add("refuse", gson.toJsonTree(refuse));
        if (!refuse.isEmpty()) {
            reply.addProperty("errorInfo", "device offline: " + String.join(",", refuse));
        }
        return reply;
    }

    private static byte[] powerCommand(boolean on) {
        byte[] command = {(byte) POWER, (byte) (on ? ON : OFF), (byte) REMOTE, 0};
        command[3] = (byte) (command[0] + command[1] + command[2]);
        return command;
    }

    // ---- scene images and icons ----

    private Object downloadIcon(Call c) throws CloudException {
        byte[] icon = store.icons.get(c.requiredQuery("iconMd5").toLowerCase(Locale.ROOT));
        if (icon == null) {
            throw new CloudException(NOT_FOUND, "no such icon");
        }
        return new Binary(icon);
    }

    private Object downloadSceneImage(Call c) throws CloudException {
        CloudStore.Scene scene = ownScene(c, c.requiredQuery("sceneUniId"));
        if (scene.image == null) {
            throw new CloudException(NOT_FOUND, "scene has no image");
        }
        return new Binary(scene.image);
    }

    /** Query: sceneUniId, fileMd5, fileFormat; body: multipart with the file. Answers SOSceneItem. */
    private Object uploadSceneImage(Call c) throws CloudException {
        CloudStore.Scene scene = ownScene(c, c.requiredQuery("sceneUniId"));
        byte[] image = multipartFile(c);
        String md5 = c.query.get("fileMd5");
        if (md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5Hex(image))) {
            throw new CloudException(BAD_REQUEST, "fileMd5 does not match the file");
        }
        scene.image = image;
        scene.fileMd5 = md5Hex(image);
        scene.fileFormat = c.query.get("fileFormat");
        scene.sceneImgUrl = baseUrl() + "downloadSceneImg/LiteWRX?sceneUniId=" + scene.sceneUniId;
        scene.lastUpdateDate = new Date();
        return scene;
    }

    /** The content of the first part that names a file name (else the first part). */
    private static byte[] multipartFile(Call c) throws CloudException {
        int at = c.contentType.indexOf("boundary=");
        if (at < 0) {
            throw new CloudException(BAD_REQUEST, "not a multipart body");
        }
        String boundary = c.contentType.substring(at + "boundary=".length()).split(";")[0].replace("\"", "");
        String text = new String(c.body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        byte[] first = null;
        for (String part : text.split(java.util.regex.Pattern.quote(delimiter))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (part.substring(0, headerEnd).contains("filename=")) {
                return bytes;
            }
            first = first == null ? bytes : first;
        }
        if (first == null) {
            throw new CloudException(BAD_REQUEST, "no file in the multipart body");
        }
        return first;
    }

    /** A "default" theme of two small PNG icons, so that the icon list has something to fetch. */
    private void addDefaultIcons() {
        addIcon("default", "red", "png", png(Color.RED));
        addIcon("default", "blue", "png", png(Color.BLUE));
    }

    private static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 16; x++) {
            for (int y = 0; y < 16; y++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    // ---- updates and linking ----

    /** Body: SoAppUpdateDetail; answers SoAppUpdateInfo {status, content, data}. */
    private Object versionComparison(Call c) throws CloudException {
        CloudStore.AppRelease release = store.appReleases.get(c.string("systemType"));
        String build = c.string("buildVersion");
        boolean newer = release != null && (build == null || release.buildVersion > Integer.parseInt(build));
        JsonObject reply = new JsonObject();
        reply.addProperty("status", newer ? release.status : 0);
        if (newer) {
            reply.addProperty("content", release.content);
            reply.add("data", gson.toJsonTree(release));
        }
        return reply;
    }

    /** Body: ModuleDetailInfo; answers SOUpdateInfo. */
    private Object checkNewVersion(Call c) throws CloudException {
        CloudStore.Firmware fw = store.firmware.get(c.string("moduleID"));
        String num = c.string("firmwareVerNum");
        boolean newer = fw != null && fw.firmwareVerNum_New > (num == null ? 0 : Integer.parseInt(num));
        JsonObject reply = newer ? gson.toJsonTree(fw).getAsJsonObject() : new JsonObject();
        reply.addProperty("hasNewVersion", newer);
        reply.addProperty("status", newer ? 1 : 0);
        return reply;
    }

    /** Body: ModuleDetailInfo plus appSys and appVer; answers SOOTACheckCode for the offered firmware. */
    private Object genCheckCode(Call c) throws CloudException {
        CloudStore.Firmware fw = store.firmware.get(c.string("moduleID"));
        if (fw == null) {
            throw new CloudException(BAD_REQUEST, "no firmware for module " + c.string("moduleID"));
        }
        CloudStore.Upgrade upgrade = new CloudStore.Upgrade();
        upgrade.moduleID_New = fw.moduleID_New;
        upgrade.firmwareVerStr_New = fw.firmwareVerStr_New;
        upgrade.macAddress = c.string("macAddress");
        store.upgrades.put(upgrade.uniID, upgrade);
        return upgrade;
    }

    private Object upgradeState(Call c, String state) throws CloudException {
        CloudStore.Upgrade upgrade = store.upgrades.get(c.requiredQuery("uniID"));
        if (upgrade == null) {
            throw new CloudException(BAD_REQUEST, "no such upgrade");
        }
        upgrade.state = state;
        CloudStore.Module module = upgrade.macAddress == null ? null : store.modules.get(DeviceRelay.key(upgrade.macAddress));
        if (module != null && state.equals("upgraded")) {
            module.firmwareVer = upgrade.firmwareVerStr_New;
            module.moduleID = upgrade.moduleID_New;
        }
        return true;
    }

    /** Body: {uniID, errorMessage}. */
    private Object reportError(Call c) throws CloudException {
        CloudStore.Upgrade upgrade = store.upgrades.get(c.required("uniID"));
        if (upgrade == null) {
            throw new CloudException(BAD_REQUEST, "no such upgrade");
        }
        upgrade.state = "failed";
        upgrade.errors.add(c.string("errorMessage"));
        return true;
    }

    /** Answers AlexaUrlResponse {webLinkUrl, appLinkUrl, state, skillName, bind}. */
    private Object bindToAlexa(Call c) {
        String state = CloudStore.newId();
        JsonObject reply = new JsonObject();
        reply.addProperty("webLinkUrl", baseUrl() + "alexa/link?state=" + state);
        reply.addProperty("appLinkUrl", baseUrl() + "alexa/app?state=" + state);
        reply.addProperty("state", state);
        reply.addProperty("skillName", "LiteWRX");
        reply.addProperty("bind", c.account.alexaLinked);
        return reply;
    }

    /** Body: {os, code}; an authorization code links the account. */
    private Object linkToAlexa(Call c) throws CloudException {
        c.required("code");
        c.account.alexaLinked = true;
        return true;
    }

    // ---- helpers ----

    private String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private static List<String> stringList(JsonElement element) {
        List<String> list = new ArrayList<>();
        if (element != null && element.isJsonArray()) {
            element.getAsJsonArray().forEach(e -> list.add(e.getAsString()));
        }
        return list;
    }

    /** MD5 as 32 lowercase hex digits, the form of utils.PasswordEncoder.encode and fileMd5. */
    static String md5Hex(byte[] bytes) {
        try {
            return DeviceRelay.toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the stand-in cloud as its own process on 127.0.0.1. Options: --port N (0: any free
     * port), --mqtt host:port (what mqtt/info names; default 127.0.0.1:1883), --device MAC=host:port
     * (repeatable: the stand-in device hosting MAC), --account userID=password (repeatable; password
     * in the form the app sends), --mqtt-devices (also answer device.hex over that broker).
     */
    public static void main(String[] args) throws Exception {
        int port = 0;
        String mqtt = "127.0.0.1:1883";
        boolean mqttDevices = false;
        DeviceRelay relay = new DeviceRelay();
        List<String[]> accounts = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--port": port = Integer.parseInt(args[++i]); break;
                case "--mqtt": mqtt = args[++i]; break;
                case "--device": relay.register(args[++i]); break;
                case "--account": accounts.add(args[++i].split("=", 2)); break;
                case "--mqtt-devices": mqttDevices = true; break;
                default: throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        CloudStandIn cloud = new CloudStandIn(port, mqtt, relay);
        for (String[] account : accounts) {
            cloud.addAccount(account[0], account[1]);
        }
        cloud.start();
        MqttDeviceStandIn devices = null;
        if (mqttDevices) {
            devices = new MqttDeviceStandIn("tcp://" + mqtt, relay, cloud);
            devices.start();
        }
        System.out.println("cloud stand-in: " + cloud.baseUrl());
        MqttDeviceStandIn started = devices;
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (started != null) {
                started.close();
            }
            cloud.close();
        }));
        Thread.currentThread().join();
    }
}
