// Stand-in for the vendor's cloud service: the in-memory data behind the stand-in web API
// (accounts, sign-in tokens, bound devices, shares, groups, scenes, scene images, mailed codes).
// Field names follow the app's models in com.welrerio.wifi.WebService.Models, named per class.
package standin.cloud;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** All state of the stand-in cloud; CloudStandIn locks it for each request. */
final class CloudStore {

    /** One account; its reply forms are LoginResponse, RegisterResponse and SOUserAccount. */
    static final class Account {
        String userID;
        String password;
        String uniID = newId();
        String serverCode;
        String topicUuid = newId();
        String mqttPassword = newId();
        boolean alexaLinked;
    }

    /** Fields of SOModuleItem. */
    static final class Module {
        String deviceName;
        String moduleID;
        String macAddress;
        int deviceType;
        String firmwareVer;
        String localIP;
        boolean isOnline;
        String timeZoneID;
        int routerRssi;
        int ledVersionNum;
        String routerSSID;
        int rawOffset;
        int dstOffset;
    }

    /** A user's binding to a device; bindedUniID is the SOUserAccount field naming it. */
    static final class Binding {
        final String bindedUniID = newId();
        final String macAddress;
        final String userUniID;

        Binding(String macAddress, String userUniID) {
            this.macAddress = macAddress;
            this.userUniID = userUniID;
        }
    }

    /** Fields of SOGroupDevices. */
    static final class GroupDevice {
        String groupUniID;
        String macAddress;
        String uniID;
        String userID;
        Date recDate;
    }

    /** Fields of SOGroupInfo; the owner is kept out of the JSON. */
    static final class Group {
        String groupName;
        boolean expanded;
        String uniID;
        Date recDate;
        List<GroupDevice> userGroupDevices = new ArrayList<>();
    }

    /** Fields of SOSceneDetailItem. */
    static final class SceneDetail {
        String uniId;
        String targetUniId;
        int deviceType;
        int targetType;
        Date recDate;
        Date lastUpdateDate;
        int modeType;
        String value5;
        int value1;
        int value2;
        int value3;
        int value4;
    }

    /** Fields of SOSceneItem; the uploaded image is kept out of the JSON. */
    static final class Scene {
        String sceneUniId;
        String userUniId;
        String sceneName;
        String fileMd5;
        String fileFormat;
        Date createDate;
        Date lastUpdateDate;
        String sceneImgUrl;
        List<SceneDetail> sceneItems = new ArrayList<>();
        transient byte[] image;
    }

    /** Fields of InsideIcon.IconItem. */
    static final class IconItem {
        String iconName;
        String iconMd5;
        String iconType;
    }

    /** Fields of InsideIcon. */
    static final class IconTheme {
        String themeName;
        List<IconItem> items = new ArrayList<>();
    }

    /** Fields of SOOTACheckCode, plus what became of the upgrade. */
    static final class Upgrade {
        String uniID = newId();
        String moduleID_New;
        String firmwareVerStr_New;
        String checkCode = newId().replace("-", "");
        transient String macAddress;
        transient String state = "started";
        transient List<String> errors = new ArrayList<>();
    }

    /** Fields of SOUpdateInfo, one per module id the stand-in offers firmware for. */
    static final class Firmware {
        String moduleID_New;
        String firmwareVerStr_New;
        int ledversionNum_New;
        int firmwareVerNum_New;
        String content;
        int timeoutSeconds = 120;
    }

    /** Fields of SoAppUpdateDetail. */
    static final class AppRelease {
        String systemType;
        String fromApp;
        String version;
        int buildVersion;
        transient String content;
        transient int status;
    }

    final Map<String, Account> accountsById = new LinkedHashMap<>();
    final Map<String, String> tokens = new HashMap<>();
    final Map<String, Module> modules = new LinkedHashMap<>();
    final List<Binding> bindings = new ArrayList<>();
    final Map<String, Map<String, Group>> groups = new HashMap<>();
    final Map<String, Map<String, Scene>> scenes = new HashMap<>();
    final List<IconTheme> iconThemes = new ArrayList<>();
    final Map<String, byte[]> icons = new HashMap<>();
    final Map<String, Upgrade> upgrades = new HashMap<>();
    final Map<String, Firmware> firmware = new HashMap<>();
    final Map<String, AppRelease> appReleases = new HashMap<>();
    /** Mail sent to each userID, oldest first. */
    final Map<String, List<String>> mailbox = new HashMap<>();
    /** The last account-cancel code mailed to each user (by uniID). */
    final Map<String, String> cancelCodes = new HashMap<>();

    static String newId() {
        return UUID.randomUUID().toString();
    }

    Account accountByUniId(String uniID) {
        for (Account account : accountsById.values()) {
            if (account.uniID.equals(uniID)) {
                return account;
            }
        }
        return null;
    }

    Account accountByTopic(String topicUuid) {
        for (Account account : accountsById.values()) {
            if (account.topicUuid.equals(topicUuid)) {
                return account;
            }
        }
        return null;
    }

    Binding binding(String mac, String userUniID) {
        for (Binding binding : bindings) {
            if (binding.macAddress.equalsIgnoreCase(mac) && binding.userUniID.equals(userUniID)) {
                return binding;
            }
        }
        return null;
    }

    List<Binding> bindingsOf(String mac) {
        List<Binding> result = new ArrayList<>();
        for (Binding binding : bindings) {
            if (binding.macAddress.equalsIgnoreCase(mac)) {
                result.add(binding);
            }
        }
        return result;
    }

    Map<String, Group> groupsOf(String userUniID) {
        return groups.computeIfAbsent(userUniID, k -> new LinkedHashMap<>());
    }

    Map<String, Scene> scenesOf(String userUniID) {
        return scenes.computeIfAbsent(userUniID, k -> new LinkedHashMap<>());
    }

    void mail(String userID, String text) {
        mailbox.computeIfAbsent(userID, k -> new ArrayList<>()).add(text);
    }

    /** Drops the account and everything it owns. */
    void removeAccount(Account account) {
        accountsById.remove(account.userID);
        tokens.values().removeIf(account.uniID::equals);
        bindings.removeIf(b -> b.userUniID.equals(account.uniID));
        groups.remove(account.uniID);
        scenes.remove(account.uniID);
        cancelCodes.remove(account.uniID);
    }
}
