/*
 * Gives the screens stateless helpers for each server exchange. buildParams or appendDeviceInfo
 * fill a request with session and device fields, and parseXmlTexts followed by normalizeList turns
 * an XML reply into an ordered list of non-blank texts. encryptAes and decryptAes wrap strings
 * with an AES key derived by PBKDF2. Session values are read from a new PrefManager on every call,
 * so a request carries whatever user is stored at that moment. The other helpers Base64-encode
 * files and images, match numbers against the mobile patterns and adjust views.
 */
package app.com.sml_etopup;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Base64OutputStream;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import app.com.sml_etopup.network.ApiUrls;

/**
 * Constants and helpers shared by the screens: reply parsing, request fields, the strData cipher,
 * input patterns and a few view helpers.
 */
public class AppUtils {

    public static final String CIPHER_KEY = "EtopupRetailerCipher";
    public static final String ENCODED_TAG = "RetailerTag2019";

    /**
     * buildParams sends this same value under three keys: intDesignationType, intSource and
     * intCreatedByType.
     */
    public static final String SOURCE_TYPE = "3";
    public static final String DESIGNATION_TYPE = "4";
    /**
     * Page size of the paged lists.
     */
    public static final String LIMIT_VALUE = "10";

    /**
     * Callers compare against these with equals, so the match is case-sensitive: a reply text of
     * "true" does not equal STATUS_TRUE.
     */
    public static final String STATUS_TRUE = "TRUE";
    public static final String STATUS_SUCCESS = "Success";
    public static final String STATUS_COMPLETED = "Completed";

    /**
     * The link a chat message carries when it has no attachment.
     */
    public static final String SUPPORT_URL = ApiUrls.BASE_URL + "SupportImages/";

    // Whole-number patterns: 0, the two-digit operator prefix, then 7 digits.
    public static final String MOBILE_PATTERN_78_73 = "^07[83][0-9]{7}$";
    /**
     * Each pattern accepts exactly ten digits, the first two being "07". For example, any
     * ten-digit number starting "079" or "072" matches this one and none of the others.
     */
    public static final String MOBILE_PATTERN_79_72 = "^07[92][0-9]{7}$";
    public static final String MOBILE_PATTERN_77_76 = "^07[76][0-9]{7}$";
    public static final String MOBILE_PATTERN_70_71 = "^07[01][0-9]{7}$";
    public static final String MOBILE_PATTERN_74 = "^074[0-9]{7}$";

    /**
     * Changing any of these three values changes the derived key or the IV split, so text
     * encrypted before the change gives "" from decryptAes.
     */
    private static final int KEY_ITERATIONS = 1000;
    private static final int KEY_BITS = 128;
    private static final int IV_LENGTH = 16;

    /**
     * The text nodes of a reply in document order, blank ones included. A reply that stops
     * parsing gives the texts read up to that point.
     */
    public static ArrayList<String> parseXmlTexts(String xml) {
        // The list is created outside the try, so texts added before an exception are still
        // returned.
        ArrayList<String> texts = new ArrayList<>();
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(xml));
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Only TEXT events are kept and element names are dropped, so callers can tell
                // fields apart only by their position. For example, "<r><s>TRUE</s></r>" gives
                // ["TRUE"].
                if (event == XmlPullParser.TEXT) {
                    texts.add(parser.getText());
                }
                event = parser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return texts;
    }

    /**
     * Trims each entry, collapses runs of whitespace to one space and drops the blank ones.
     */
    public static ArrayList<String> normalizeList(ArrayList<String> list) {
        ArrayList<String> result = new ArrayList<>();
        for (String s : list) {
            // Only runs of two or more whitespace characters collapse, so a single tab or newline
            // between words stays as it is. For example, "  a   b " becomes "a b".
            String value = s.trim().replaceAll("\\s{2,}", " ");
            // The trim happens before this check, so whitespace-only entries are dropped. Index 0
            // is therefore the first text with content.
            if (value.length() > 0) {
                result.add(value);
            }
        }
        return result;
    }

    /**
     * Drops the whitespace between tags, so the reply's texts hold no blank entries.
     */
    public static String parseXml(String xml) {
        // Only whitespace lying between a '>' and the next '<' is removed; spaces inside text
        // content are kept. For example, "<a> \n <b>" becomes "<a><b>".
        return xml.trim().replaceAll(">\\s+<", "><");
    }

    /**
     * Puts the session's user name and id and the device fields; callers put their own keys
     * after it.
     */
    public static HashMap<String, String> buildParams(HashMap<String, String> params, Context context) {
        PrefManager prefs = new PrefManager(context);
        // HashMap.put replaces an existing value, so a caller that puts strUserName or
        // intDesignationType after this call overrides the session values set here.
        params.put("strUserName", prefs.getUsername());
        params.put("intUserID", prefs.getUserId());
        params.put("strIPAddress", getIpAddress());
        params.put("intDesignationType", SOURCE_TYPE);
        params.put("strMacAddress", getMacAddress2(context));
        params.put("strOSDetails", getOsDetails());
        params.put("strIMEINo", getImei(context));
        params.put("strGcmID", getGcmId(context));
        params.put("strAPPVersion", getAppVersion(context));
        params.put("intSource", SOURCE_TYPE);
        params.put("intCreatedByType", SOURCE_TYPE);
        return params;
    }

    /**
     * Appends IP address, MAC address, OS details, IMEI, GCM id and app version, in that order.
     */
    public static ArrayList<String> appendDeviceInfo(ArrayList<String> list, Context context) {
        // The list carries no keys, so whoever reads it can tell these six values apart only by
        // their order.
        list.add(getIpAddress());
        list.add(getMacAddress2(context));
        list.add(getOsDetails());
        list.add(getImei(context));
        list.add(getGcmId(context));
        list.add(getAppVersion(context));
        return list;
    }

    /**
     * The first IPv4 address that is not a loopback one, or "0.0.0.0".
     */
    public static String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }

    /**
     * The wlan0 hardware address, or the fixed "02:00:00:00:00:00" Android reports when it is
     * hidden.
     */
    public static String getMacAddress2(Context context) {
        try {
            NetworkInterface wlan = NetworkInterface.getByName("wlan0");
            // wlan is null when no interface is named wlan0, and a null or empty hardware address
            // also falls through to the fixed value.
            byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
            if (mac != null && mac.length > 0) {
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02X turns each byte into two uppercase hex digits, treating negative bytes
                    // as unsigned. The colon goes only before the second and later bytes, so bytes
                    // 0x0A and 0xFF give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "02:00:00:00:00:00";
    }

    public static String getOsDetails() {
        return "Android " + Build.VERSION.RELEASE;
    }

    /**
     * The device's Android id, or "0" when there is none.
     */
    public static String getImei(Context context) {
        // The id is read from Settings.Secure on every call; a null or empty value becomes "0", so
        // the request field is never blank.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return TextUtils.isEmpty(id) ? "0" : id;
    }

    /**
     * The stored push token, " " when none is stored.
     */
    public static String getGcmId(Context context) {
        return new PrefManager(context).getFcmToken();
    }

    public static String getAppVersion(Context context) {
        try {
            // A null versionName and a lookup exception both lead to the "1.0" fallback.
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            if (version != null) {
                return version;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "1.0";
    }

    public static String joinWithComma(List<String> list) {
        // An empty list gives "". Commas inside entries are not escaped, so ["a,b", "c"] and ["a",
        // "b", "c"] join to the same string.
        return TextUtils.join(",", list);
    }

    /**
     * AES/CBC with a key derived by PBKDF2 from key and salt; returns Base64 of the random IV
     * followed by the ciphertext, or "" on failure.
     */
    public static String encryptAes(String data, char[] key, byte[] salt) {
        try {
            // A fresh random IV is made on each call, so encrypting the same text twice gives
            // different output. decryptAes reads the IV back from the first 16 bytes.
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, deriveKey(key, salt), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
            // The layout is the 16-byte IV followed by the ciphertext. For example, a 5-byte UTF-8
            // input pads to 16 bytes of ciphertext, giving 32 bytes in total and 44 Base64
            // characters.
            byte[] result = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, result, 0, iv.length);
            System.arraycopy(encrypted, 0, result, iv.length, encrypted.length);
            // NO_WRAP keeps the output on one line; the DEFAULT decoder in decryptAes accepts it.
            return Base64.encodeToString(result, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reverses encryptAes; "" when the text cannot be decrypted with this key and salt.
     */
    public static String decryptAes(String data, char[] key, byte[] salt) {
        try {
            byte[] raw = Base64.decode(data, Base64.DEFAULT);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The first IV_LENGTH bytes are the IV and everything after them is ciphertext. Input
            // that decodes to fewer than 16 bytes throws here and gives "".
            cipher.init(Cipher.DECRYPT_MODE, deriveKey(key, salt), new IvParameterSpec(raw, 0, IV_LENGTH));
            byte[] plain = cipher.doFinal(raw, IV_LENGTH, raw.length - IV_LENGTH);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Both encryptAes and decryptAes call this, repeating all 1000 iterations every time. The key
     * chars and salt must match exactly on both sides. KEY_BITS of 128 yields a 16-byte AES-128
     * key.
     */
    private static SecretKeySpec deriveKey(char[] key, byte[] salt) throws Exception {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] keyBytes = factory.generateSecret(new PBEKeySpec(key, salt, KEY_ITERATIONS, KEY_BITS)).getEncoded();
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * True when the whole text matches the regex.
     */
    public static boolean matchesPattern(String regex, String text) {
        // String.matches already needs the whole text to match, so the ^ and $ in the patterns add
        // nothing. A null text throws.
        return text.matches(regex);
    }

    /**
     * Returns the whole file as a Base64 string, or "" if the file cannot be opened or read. For
     * example, a 30,000 byte file gives 40,000 characters plus the line breaks that Base64.DEFAULT
     * adds.
     */
    public static String encodeFileToBase64(String imagePath) {
        // This stays "" when the file cannot be opened or a read fails, and that is what the final
        // return gives.
        String base64String = "";
        try {
            InputStream inputStream = new FileInputStream(imagePath);
            // Reads in 10 KB chunks. Each chunk goes through the encoder, so the raw file is never
            // held in one array.
            byte[] buffer = new byte[10240];
            int bytesRead;
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            Base64OutputStream output64 = new Base64OutputStream(output, Base64.DEFAULT);

            // Only bytesRead bytes are written, so a short final chunk does not carry stale bytes
            // left in the buffer from the previous read.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                output64.write(buffer, 0, bytesRead);
            }
            // Closing flushes the last partial group and its padding. Reading output before this
            // would cut the string short.
            output64.close();
            base64String = output.toString();
            Log.e("encoded file", base64String);
            return base64String;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return base64String;
    }

    public static String encodeJpegToBase64(String imagePath) {
        return encodeImageToBase64(imagePath, Bitmap.CompressFormat.JPEG);
    }

    public static String encodePngToBase64(String imagePath) {
        return encodeImageToBase64(imagePath, Bitmap.CompressFormat.PNG);
    }

    /**
     * Decodes the image file and re-encodes it in the given format; "" if it cannot be decoded.
     */
    private static String encodeImageToBase64(String imagePath, Bitmap.CompressFormat format) {
        // BitmapFactory.decodeFile returns null for a missing file or one that is not an image,
        // which yields "".
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // Quality 100 is the highest JPEG setting and PNG ignores it. Because the image is
        // re-encoded, the result can be larger than the original file.
        bitmap.compress(format, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.DEFAULT);
    }

    /**
     * Animates the view's layout height from its measured height to the given one.
     */
    public static void animateViewHeight(final int height, final View view) {
        // On every animation frame the current value is written into the layout params, and
        // setLayoutParams asks for a new layout pass. The animator runs for ValueAnimator's
        // default duration.
        ValueAnimator va = ValueAnimator.ofInt(view.getMeasuredHeightAndState(), height);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();
                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        va.start();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, a new View stands in so the token lookup below is never made on
        // null.
        if (view == null) {
            view = new View(activity);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
