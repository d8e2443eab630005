package app.media;

import java.nio.ByteBuffer;

public class AvcProfile {

    /**
     * Returns the first byte of the given SPS data,
     * which is the profile indication.
     *
     * @param sps the SPS data
     * @return profileIndication
     */
    public static byte getProfileIdc(ByteBuffer sps) {
        // Absolute get does not move the position; byte 0 is profile_idc because extractSps strips
        // the NAL header.
        return sps.get(0);
    }

    /**
     * Any other value gets a label with the raw signed byte value.
     */
    public static String profileName(byte profileIndication) {
        switch (profileIndication) {
            case 66:
                return "Baseline Profile";
            case 77:
                return "Main Profile";
            case 88:
                return "Extended Profile";
            case 100:
                return "High Profile";
        }
        return "Unknown Profile (" + profileIndication + ")";
    }
}
