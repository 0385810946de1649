/*
 * Computes MD5 digests of byte arrays, strings and files, either as raw bytes or as lowercase hex
 * text. Each hex method calls the matching raw method and returns null when that method does.
 * Files are read in 1 KB chunks, so the whole file is never held in memory.
 */
package com.priravan.sdk.ad.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    
    /**
     * Returns the 16-byte digest, or null if the MD5 algorithm is unavailable.
     */
    public static byte[] encode(byte[] bs) {
        
        byte[] re = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            re = md.digest(bs);
        } catch (NoSuchAlgorithmException e) {
            Logger.e( e);
        }
        return re;
    }
    
    public static String encodeToString(String s) {
        // getBytes uses the platform default charset, so the digest depends on that encoding for
        // non-ASCII text.
        return encodeToString(s.getBytes());
    };
    
    public static String encodeToString(byte[] bs) {
        
        byte[] result = encode(bs);
        if (null == result) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            // Masking with 0xFF stops negative bytes from sign-extending, so byte -1 becomes "ff".
            // One-digit results are zero-padded, so 5 becomes "05", which keeps the output at 32
            // characters.
            String hex = Integer.toHexString(0xFF & result[i]);
            if (hex.length() == 1) {
                sb.append('0').append(hex);
            } else {
                sb.append(hex);
            }
        }
        
        return sb.toString();
    }
    
    public static byte[] encode(File file) {
        
        // On success the digest is returned from inside the block. On any exception, break type
        // jumps past the block to return null. The finally clause closes the stream on both paths.
        type: {
            MessageDigest md5 = null;
            FileInputStream fileInputStream = null;
            
            try {
                fileInputStream = new FileInputStream(file);
                
                md5 = MessageDigest.getInstance("MD5");
                byte[] buffer = new byte[1024];
                int length = -1;
                
                // read returns -1 at end of file, which ends the loop.
                while ((length = fileInputStream.read(buffer)) > 0) {
                    md5.update(buffer, 0, length);
                }
                return md5.digest();
            } catch (Exception e) {
                Logger.e( e);
                break type;
            }
            
            finally {
                if (null != fileInputStream) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        Logger.e( e);
                    }
                    fileInputStream = null;
                }
            }
            
        }
        
        return null;
    }
    
    public static String encodeToString(File file) {
        
        byte[] result = encode(file);
        if (null == result) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < result.length; i++) {
            String hex = Integer.toHexString(0xFF & result[i]);
            if (hex.length() == 1) {
                sb.append('0').append(hex);
            } else {
                sb.append(hex);
            }
        }
        
        return sb.toString();
    }
}
