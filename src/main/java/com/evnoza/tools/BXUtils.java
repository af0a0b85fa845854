/*
 * Small static helpers: truncating a float to two decimals, hex MD5 and SHA-256 digests of a
 * string, and checking whether a runtime permission, given as a Base64-encoded name, is granted.
 */
package com.evnoza.tools;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.app.ActivityCompat;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BXUtils {


    public static float with2Point(float value){
        // Floors rather than rounds: 3.14159 gives floor(314.159) / 100 = 3.14, and -1.234 gives
        // floor(-123.4) / 100 = -1.24.
        return (float) Math.floor(value*100) /100;
    }

    /**
     * 获取一个字符串的MD5值
     */
    public static String getStringMD5(String string) {
        // Null and empty input both give an empty string, not the digest of zero bytes.
        if (TextUtils.isEmpty(string)) {
            return "";
        }

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // Uses the platform default charset, so the same text hashes differently wherever that
            // charset differs.
            byte[] bytes = md5.digest(string.getBytes());
            StringBuffer result = new StringBuffer();
            for (byte b : bytes) {
                int dig = b;
                // Lifts the signed byte into 0 to 255, e.g. -1 becomes 255, and pads values below
                // 16 so every byte yields two characters, 32 in all.
                if (dig < 0) {
                    dig += 256;
                }
                if (dig < 16) {
                    result.append("0");
                }
                result.append(Integer.toHexString(dig));
            }
            return result.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * SHA 256 加密算法实现
     */
    public static synchronized String sha256Encrypt(String input){
        MessageDigest messageDigest;
        // input must be non-null, and it is encoded with the default charset as in getStringMD5.
        byte[] srcBytes = input.getBytes();
        try {
            messageDigest = MessageDigest.getInstance("SHA-256");
            messageDigest.update(srcBytes);
            byte[] resultBytes = messageDigest.digest();
            return bytes2Hex(resultBytes);
        } catch (NoSuchAlgorithmException e) {
            // Callers get null here, not the empty string the MD5 helper returns on the same
            // failure.
            return null;
        }
    }

    /**
     * byte[] 转 Hex
     */
    public static String bytes2Hex(byte[] bytes) {
        String result = "";
        String stmp;
        for (int n = 0; n < bytes.length; n++) {
            // Masking with 0xFF gives the unsigned value; byte 10 becomes "a" and is padded to
            // "0a", so a 32-byte SHA-256 digest yields 64 characters.
            stmp = Integer.toHexString(bytes[n] & 0xFF);
            result += (stmp.length() == 1 ? "0" + stmp : stmp);
        }
        return result;
    }

    /**
     * 输入的字符串实际为权限的名称
     */
    public static boolean hasBase64Permission(Context context, String permissionBase64) {
        try {
            //Base64解码
            String permission = new String(Base64.decode(permissionBase64, Base64.DEFAULT));
            BXLogUtils.d("hasBase64Permission", permission);
            return ActivityCompat.checkSelfPermission(context,permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception ignored) {
            // A malformed Base64 string or any failure in the check reports the permission as not
            // granted.
            return false;
        }
    }


}
