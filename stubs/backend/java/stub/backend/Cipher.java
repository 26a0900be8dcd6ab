// Stand-in backend for tests and local runs: the app's strData cipher, server side.
package stub.backend;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding, key = PBKDF2WithHmacSHA1(key chars, salt bytes, 1000 rounds, 128 bits);
 * text = Base64(16-byte random IV followed by the ciphertext), as AppUtils.encryptAes does.
 */
public final class Cipher {
    public static final String CIPHER_KEY = "EtopupRetailerCipher";
    public static final String ENCODED_TAG = "RetailerTag2019";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Cipher() {
    }

    private static SecretKeySpec key(char[] key, byte[] salt) throws Exception {
        SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        return new SecretKeySpec(f.generateSecret(new PBEKeySpec(key, salt, 1000, 128)).getEncoded(), "AES");
    }

    public static String encrypt(String data, char[] key, byte[] salt) throws Exception {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, key(key, salt), new IvParameterSpec(iv));
        byte[] body = c.doFinal(data.getBytes(StandardCharsets.UTF_8));
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return Base64.getEncoder().encodeToString(out);
    }

    public static String decrypt(String data, char[] key, byte[] salt) throws Exception {
        byte[] in = Base64.getDecoder().decode(data.trim());
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(javax.crypto.Cipher.DECRYPT_MODE, key(key, salt), new IvParameterSpec(in, 0, 16));
        return new String(c.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    /** With the app-wide key and tag (login request and the login reply's key and salt). */
    public static String encryptApp(String data) throws Exception {
        return encrypt(data, CIPHER_KEY.toCharArray(), ENCODED_TAG.getBytes(StandardCharsets.UTF_8));
    }

    public static String decryptApp(String data) throws Exception {
        return decrypt(data, CIPHER_KEY.toCharArray(), ENCODED_TAG.getBytes(StandardCharsets.UTF_8));
    }
}
