/*
 * Builds a request signature from a map of fields. The keys are sorted and joined as key=value
 * pairs separated by '&', the string is signed with HMAC-SHA1 under a fixed key, and the digest is
 * returned as lowercase hex.
 */
package com.edmodo.androidlibrary.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class to handle authentication.
 */
public class AuthenticationUtil {

    /**
     * Creates a signature from the given map of data.
     */
    public static String createSignature(Map<String, Object> authenticationData) {
        // Sorting the keys makes the signature independent of the map's iteration order. The sort
        // is case-sensitive, so uppercase keys come before lowercase ones.
        List<String> sortedList = new ArrayList<>();
        for (String key: authenticationData.keySet()) {
            sortedList.add(key);
        }
        Collections.sort(sortedList);

        //Creates the request data.
        StringBuilder urlBuilder = new StringBuilder();

        for (Iterator<String> iterator = sortedList.iterator();iterator.hasNext();) {
            String key = iterator.next();
            // Values are appended as their string form, and a null value appears as the text null.
            // Example: a map of b=2 and a=x becomes "a=x&b=2". An empty map signs an empty string.
            urlBuilder.append(key).append("=").append(authenticationData.get(key));

            if (iterator.hasNext()) {
                urlBuilder.append("&");
            }
        }

        return getAuthenticationCryptString(urlBuilder.toString());
    }

    /**
     * Both the key and the data are turned into bytes with the platform default charset. If
     * anything fails, the message is printed and null is returned, so createSignature can return
     * null.
     */
    private static String getAuthenticationCryptString(String idAndTimestamp) {
        String result = null;

        try {
            Mac mac = Mac.getInstance(HASH_ALGORITHM);
            SecretKeySpec secret = new SecretKeySpec(AUTHENTICATION_SIGNATURE.getBytes(), HASH_ALGORITHM);
            mac.init(secret);
            byte[] digest = mac.doFinal(idAndTimestamp.getBytes());

            result = toHexString(digest);
        } catch (Exception e) {
            System.out.println(e.getMessage());
        }
        return result;
    }

    private static String toHexString(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking before the unsigned shift avoids sign extension. Example: byte 0xA5 (-91)
            // gives the characters 'a' then '5'. A 20-byte HMAC-SHA1 digest becomes 40 characters.
            hexChars[2 * i] = HEX_CHARS[(bytes[i] & 0xF0) >>> 4];
            hexChars[2 * i + 1] = HEX_CHARS[bytes[i] & 0x0F];
        }
        return new String(hexChars);
    }


    private static final String AUTHENTICATION_SIGNATURE = "YOUR_AUTHENTICATION_SECRET";
    private static final String HASH_ALGORITHM = "HmacSHA1";
    //Hex Char array
    private static final char[] HEX_CHARS = "0123456789abcdef".toCharArray();

    public static final String SCOPE_CONTACTS = "https://www.googleapis.com/auth/contacts.readonly";
    public static final String SCOPE_DRIVE_METADATA = "https://www.googleapis.com/auth/drive.metadata.readonly";
    public static final String SCOPE_DRIVE = "https://www.googleapis.com/auth/drive";
}
