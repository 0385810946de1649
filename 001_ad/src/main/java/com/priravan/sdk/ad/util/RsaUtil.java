/*
 * Performs RSA with PKCS#1 padding on data split into blocks. Decryption uses a Base64 X.509
 * public key supplied by the caller, and encryption uses the class's own Base64 PKCS#8 private
 * key. Each block's output is appended by copying into a new array. Ciphertext is returned as
 * Base64 text. Exceptions are logged and lead to a null or partial result instead of being thrown.
 */
package com.priravan.sdk.ad.util;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {
    /**
     * Base64 PKCS#8 private key text, shared by both rsaEncrypt overloads.
     */
    private static String privateKey = "YOUR_RSA_PRIVATE_KEY";

    /**
     * Decrypts content in steps of the cipher's block size and joins the plaintexts in order. Each
     * step reads blockSize bytes from j, so content is expected to be a whole number of ciphertext
     * blocks. For example, with 128-byte blocks, 256 bytes are read as two blocks.
     */
    public static byte[] rsaDecrypt(byte[] content, String base64encodedpublickey) {

        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(decodeBase64(base64encodedpublickey));
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keyFactory.generatePublic(keySpec));
            byte[] bs = null;
            int blockSize = cipher.getBlockSize();
            int j;
            for (j = 0; j < content.length; j += blockSize) {
                byte[] doFinal = cipher.doFinal(content, j, blockSize);
                if (bs == null) {
                    bs = doFinal;
                } else {
                    // Copies the joined output so far into a larger array followed by this block's
                    // output.
                    byte[] tmp = new byte[bs.length + doFinal.length];
                    System.arraycopy(bs, 0, tmp, 0, bs.length);
                    System.arraycopy(doFinal, 0, tmp, bs.length, doFinal.length);
                    bs = tmp;
                }
            }
            if (j < content.length) {
                byte[] doFinal = cipher.doFinal(content);
                if (bs == null) {
                    bs = doFinal;
                } else {
                    byte[] tmp = new byte[bs.length + doFinal.length];
                    System.arraycopy(bs, 0, tmp, 0, bs.length);
                    System.arraycopy(doFinal, 0, tmp, bs.length, doFinal.length);
                    bs = tmp;
                }
            }
            return bs;
        } catch (Exception e) {
            Logger.e(e);
        }
        return null;
    }

    /**
     * Encrypts the UTF-8 bytes of the text; if the charset is rejected, the exception is swallowed
     * and null is returned.
     */
    private static String encryptString(String content, String base64encodedprivatekey, int groupSize) {
        try {
            return encryptBlocks(content.getBytes("UTF-8"), base64encodedprivatekey, groupSize);
        } catch (UnsupportedEncodingException e) {
        }
        return null;
    }

    /**
     * Splits bs into chunks of groupSize bytes, encrypts each one separately and concatenates the
     * results before Base64 encoding. If an exception stops the loop, whatever bytes were produced
     * so far, possibly null, are still passed to encodeBase64.
     */
    private static String encryptBlocks(byte[] bs, String base64encodedprivatekey, int groupSize) {
        byte[] bytes = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            PKCS8EncodedKeySpec privateKeySpec = new PKCS8EncodedKeySpec(decodeBase64(base64encodedprivatekey));
            cipher.init(Cipher.ENCRYPT_MODE, keyFactory.generatePrivate(privateKeySpec));
            int position = bs.length;
            for (int i = 0; i < position;) {
                byte[] doFinal;
                // The strict greater-than sends an exact final chunk to the else branch. For
                // example, 234 bytes with groupSize 117 gives one chunk at i = 0; at i = 117, 234
                // > 234 is false, so the last 117 bytes end the loop.
                if (position > i + groupSize) {
                    doFinal = cipher.doFinal(bs, i, groupSize);
                    i += groupSize;
                } else {
                    doFinal = cipher.doFinal(bs, i, position - i);
                    i = position;
                }
                if (bytes == null) {
                    bytes = doFinal;
                } else {
                    byte[] tmp = new byte[bytes.length + doFinal.length];
                    System.arraycopy(bytes, 0, tmp, 0, bytes.length);
                    System.arraycopy(doFinal, 0, tmp, bytes.length, doFinal.length);
                    bytes = tmp;
                }
            }
        } catch (Exception e) {
            Logger.e("market", e);
        }
        return encodeBase64(bytes);
    }

    public static String rsaEncrypt(String content) {
        // Chunks are 117 bytes; with PKCS#1 v1.5 padding, each chunk needs a key modulus of at
        // least 128 bytes.
        return encryptString(content, privateKey, 117);
    }

    public static String rsaEncrypt(byte[] bs) {
        return encryptBlocks(bs, privateKey, 117);
    }

    /**
     * Delegates to the package's Base64 class for both directions of the Base64 text used for keys
     * and output.
     */
    private static String encodeBase64(byte[] b) {
        return Base64.encodeToString(b);
    }

    private static byte[] decodeBase64(String str) {
        return Base64.decode(str);
    }

}
