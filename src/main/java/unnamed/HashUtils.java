/*
 * Computes MD5 of a string's UTF-8 bytes or of a file's bytes, both through a fresh digest and the
 * shared hex formatter.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests as 32 lower-case hex digits.
 */
public class HashUtils {

    public static String md5(String text) {
        // Each call gets its own MessageDigest, so concurrent calls never share digest state.
        MessageDigest digest = newDigest();
        try {
            return toHex(digest.digest(text.getBytes("UTF-8")));
        } catch (IOException e) {
            // getBytes declares UnsupportedEncodingException, an IOException, which is rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns null when the file cannot be read.
     */
    public static String md5(File file) {
        MessageDigest digest = newDigest();
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            // The file is hashed in 8 KB chunks, so it is never held whole in memory.
            byte buffer[] = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            return toHex(digest.digest());
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private static MessageDigest newDigest() {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // b & 0xff maps the signed byte to 0..255, so -1 prints as ff, and %02x pads 0x0a to
            // 0a.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
