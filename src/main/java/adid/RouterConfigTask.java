/*
 * Encodes booleans in a parcel as a whole int. Reading treats any nonzero int as true, so reads
 * must mirror the order of the writes.
 */
package adid;

import android.os.Parcel;

/** Parcel helpers for booleans sent over binder calls: written as the int 1 or 0. */
final class RouterConfigTask {

    private RouterConfigTask() {
    }

    static void writeBoolean(Parcel parcel, boolean value) {
        parcel.writeInt(value ? 1 : 0);
    }

    static boolean readBoolean(Parcel parcel) {
        return parcel.readInt() != 0;
    }
}
