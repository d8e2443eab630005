/*
 * Exercises DeviceStore's device and group storage on a database reset before each test. A device
 * is saved, renamed, looked up and removed. A group is created, renamed, linked to devices and
 * then removed along with its links. Devices are built through DeviceUiFactory, the way live ones
 * are.
 */
package app.christmas;

import static org.junit.Assert.*;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import app.db.FreshDb;
import app.scene2.DeviceGroup;

import com.welrerio.wifi.Device.BaseDeviceInfo;
import com.welrerio.wifi.Device.DeviceUiFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DeviceStoreTest {
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        FreshDb.reset();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** A live device as ConnectionManager builds it from a discovered module. */
    private static BaseDeviceInfo liveDevice(String mac, String name) {
        // The type code and module id are fixed inputs; the module id has the form that
        // ModuleTypeResolver maps to ModuleType_ZG_2_0.
        BaseDeviceInfo d = DeviceUiFactory.createDevice(0x33, null);
        d.setMacAddressValue(mac);
        d.setDeviceNameValue(name);
        d.setModuleTypeByName("AK001-ZJ2145");
        return d;
    }

    @Test
    public void deviceIsSavedRenamedFoundAndDeleted() {
        BaseDeviceInfo d = liveDevice("AABBCCDDEE01", "Kitchen");
        // Devices are keyed by MAC, which every later lookup and the removal use.
        DeviceStore.saveDeviceInfo(d, ctx, true);
        assertEquals("Kitchen", DeviceStore.getDeviceInfo("AABBCCDDEE01", ctx).getMacAddress());

        DeviceStore.updateDeviceName(d, "Hall", ctx, null);
        assertEquals("Hall", DeviceStore.getDeviceInfo("AABBCCDDEE01", ctx).getMacAddress());

        DeviceStore.removeDevice("AABBCCDDEE01", ctx);
        assertNull(DeviceStore.getDeviceInfo("AABBCCDDEE01", ctx));
    }

    @Test
    public void groupIsCreatedRenamedFilledAndDeleted() {
        BaseDeviceInfo d1 = liveDevice("AABBCCDDEE01", "One");
        BaseDeviceInfo d2 = liveDevice("AABBCCDDEE02", "Two");
        DeviceStore.saveDeviceInfo(d1, ctx, true);
        DeviceStore.saveDeviceInfo(d2, ctx, true);

        DeviceGroup g = DeviceStore.createGroup("Living", ctx, "");
        g.setName("Lounge");                       // as MainFragment.saveGroupNameLocal
        // setName only changes the object; this save is what stores the new name.
        GroupInfoDao.getInstance().save(g);
        g.setDevices(new ArrayList<>(Collections.singletonList(d2)));
        g.setDevices(g.getDevices());              // handing a group its own list keeps it
        // Stores the group's current device list as links, which the lookup below reads back.
        DeviceStore.relinkSceneDevices(ctx, g);    // as MainFragment.saveGroupDevicesLocal

        assertEquals("Lounge", DeviceStore.getGroupScenes(ctx, "").get(0).getName());
        // getGroupDevices keeps only the given candidates that are linked to the group, so d1
        // drops out.
        assertEquals(Collections.singletonList(d2), DeviceStore.getGroupDevices(ctx, g.getUniId(), java.util.Arrays.asList(d1, d2)));

        DeviceStore.removeGroup(ctx, g.getUniId());
        assertTrue(DeviceStore.getGroupScenes(ctx, "").isEmpty());
        // Removing a group also deletes its device links.
        assertTrue(GroupDeviceDao.getInstance().getDeviceUuids(g.getUniId()).isEmpty());
    }
}
