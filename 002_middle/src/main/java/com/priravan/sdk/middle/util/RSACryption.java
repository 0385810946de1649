/*
 * RSA-encrypts data with a built-in PKCS#8 private key and Base64-encodes the result, and decrypts
 * block-wise ciphertext with a caller-supplied X.509 public key. Both directions split the input
 * into slices and run a separate doFinal on each, because RSA processes only one block per call.
 * The output of each slice is appended in order. Failures are logged, and the decrypt path then
 * returns null.
 */
package com.priravan.sdk.middle.util;

import com.priravan.sdk.ad.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RSACryption {

    private final static int CHUNK2 = 245;
    /**
     * Slice size used by both public encrypt methods. Under PKCS#1 v1.5 padding, each input may
     * hold at most the modulus length minus 11 bytes, so 117 fits a 1024-bit key (128 - 11).
     */
    private final static int CHUNK = 117;

    /**
     * Base64 text of a PKCS#8 private key, decoded on every encrypt call.
     */
    private static String priKey = "YOUR_RSA_PRIVATE_KEY";

    /**
     * 공용 키로 RSA 암호 해제
     */
    public static byte[] rsaDecrypt(byte[] input, String targetPublicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            X509EncodedKeySpec x509KeySpec = new X509EncodedKeySpec(
                    base64_decode(targetPublicKey));
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE,
                    keyFactory.generatePublic(x509KeySpec));

            byte[] ret = null;
            // 분할 암호 해제
            int chunk = cipher.getBlockSize();
            int pos;
            for (pos = 0; pos < input.length; pos += chunk) {

                byte[] tmp = cipher.doFinal(input, pos, chunk);
                // The first plaintext block is kept as is. Each later block is appended by copying
                // both arrays into a new one sized to their sum.
                if (ret == null) {
                    ret = tmp;
                } else {
                    byte[] to = new byte[ret.length + tmp.length];
                    System.arraycopy(ret, 0, to, 0, ret.length);
                    System.arraycopy(tmp, 0, to, ret.length, tmp.length);
                    ret = to;
                }
            }

            if (pos < input.length) {
                byte[] tmp = cipher.doFinal(input);
                if (ret == null) {
                    ret = tmp;
                } else {
                    byte[] to = new byte[ret.length + tmp.length];
                    System.arraycopy(ret, 0, to, 0, ret.length);
                    System.arraycopy(tmp, 0, to, ret.length, tmp.length);
                    ret = to;
                }
            }

            return ret;
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }
    }


    /**
     * 개인 키로 RSA 암호화
     *
     * @param chunkSize 분할 크기
     */
    private static String rsaEncryptInner(String text, String privateKey, int chunkSize) {
        try {
            // Encrypts the UTF-8 bytes of the text. Returns null only if UTF-8 is unsupported.
            return rsaEncryptInner(text.getBytes("UTF-8"), privateKey, chunkSize);
        } catch (UnsupportedEncodingException e) {
        }

        return null;
    }

    /**
     * 개인 키로 RSA 암호화
     *
     * @param chunkSize 분할 크기
     */
    private static String rsaEncryptInner(byte[] data, String privateKey, int chunkSize) {
        byte[] ret = null;
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            Cipher cipher = Cipher.getInstance("RSA/None/PKCS1Padding");
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(
                    base64_decode(privateKey));
            cipher.init(Cipher.ENCRYPT_MODE,
                    keyFactory.generatePrivate(pkcs8KeySpec));

            byte[] encryptedBlock = null;
            // Takes full chunkSize slices while more than chunkSize bytes remain, then takes the
            // tail. With 300 bytes and 117, the slices are 0-117, 117-234 and 234-300 (66 bytes).
            // With exactly 234 bytes, the second slice becomes the tail.
            for (int pos = 0, len = data.length; pos < len; ) {
                if (len > pos + chunkSize) {
                    encryptedBlock = cipher.doFinal(data, pos, chunkSize);
                    pos = pos + chunkSize;
                } else {
                    encryptedBlock = cipher.doFinal(data, pos, len - pos);
                    pos = len;
                }


                // Ciphertext blocks are concatenated in slice order, so the decrypter can split
                // them back by block size. For empty data the loop never runs and ret stays null.
                if (ret == null) {
                    ret = encryptedBlock;
                } else {
                    byte[] tmp = new byte[ret.length + encryptedBlock.length];
                    System.arraycopy(ret, 0, tmp, 0, ret.length);
                    System.arraycopy(encryptedBlock, 0, tmp, ret.length, encryptedBlock.length);
                    ret = tmp;
                }
            }
        } catch (Exception e) {
            LogUtils.e("market", e);
        }

        // The joined ciphertext of all blocks is returned as a single Base64 string.
        return base64_encode(ret);
    }

    /**
     * 개인 키로 RSA 암호화
     */
    public static String rsaEncrypt(String text) {
        // Always uses the built-in private key with 117-byte slices.
        return rsaEncryptInner(text, priKey, CHUNK);
    }

    /**
     * 개인 키로 RSA 암호화
     */
    public static String rsaEncrypt(byte[] data) {
        return rsaEncryptInner(data, priKey, CHUNK);
    }

    private static String base64_encode(byte[] binaryData) {
        return Base64.encodeToString(binaryData);
    }

    private static byte[] base64_decode(String asciiString) {
        return Base64.decode(asciiString);
    }
}
