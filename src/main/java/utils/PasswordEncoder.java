/*
 * Produces lowercase hex MD5 digests of passwords and file content, and HMAC-SHA256 tags; every
 * call gets its own MessageDigest or Mac, so no state is shared between calls or threads.
 */
package utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PasswordEncoder {

    /**
     * The form a password is sent to the server in: the MD5 of its UTF-8 bytes as 32 lowercase hex
     * digits ("" gives "d41d8cd98f00b204e9800998ecf8427e").
     */
    public static String encode(String password) {
        // A null password throws NullPointerException.
        return toHex(md5().digest(password.getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * MD5 of the file's content as 32 lowercase hex digits, or null when it cannot be read.
     */
    public static String fileMd5(File file) {
        MessageDigest digest = md5();
        // Reads in 8 KB chunks, so the whole file is never held in memory; a missing file also
        // lands in the IOException branch.
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return toHex(digest.digest());
    }

    /**
     * Signs data with key (HMAC-SHA256, 32 bytes). Throws when the key is empty.
     */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        return mac.doFinal(data);
    }

    /**
     * Every Java platform must provide MD5, so the checked exception becomes an unchecked one
     * instead of being declared to callers.
     */
    private static MessageDigest md5() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Masking after the shift drops the sign bits of a negative byte: (byte) 0xAB is -85,
            // -85 >> 4 is -6, and -6 & 0xF is 10, giving "ab".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
