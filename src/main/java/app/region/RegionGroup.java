/*
 * Pairs one fixed crop region with a growable list of device locations; the list starts empty and
 * callers fill it.
 */
package app.region;

import com.welrerio.wifi.activity.NewCamera.Model.DeviceLocation;

import java.util.LinkedList;

/** The devices whose colour comes from one crop region. */
public class RegionGroup {
    public final CropRegion region;
    public final LinkedList<DeviceLocation> locations = new LinkedList<>();

    public RegionGroup(CropRegion region) {
        this.region = region;
    }
}
