/*
 * Base64 with the + and / alphabet and = padding, without line wrapping. Encoding takes the input
 * in 3-byte groups, turns each into four table characters, and pads the last 1 or 2 leftover
 * bytes. Decoding first drops every character outside the alphabet and =, sizes the output from
 * the trailing padding, and decodes every full quad but the last. It then decodes the last quad
 * according to its padding case. The String overloads mirror the byte[] ones, and the charset
 * variants wrap the decoded bytes in a String.
 */
package com.priravan.sdk.ad.util;

import java.io.UnsupportedEncodingException;

public final class Base64 {
    /*编码字符表*/
    private static final byte[] ENCODE_TABLE = {
            'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H',
            'I', 'J', 'K', 'L', 'M', 'N', 'O', 'P',
            'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
            'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f',
            'g', 'h', 'i', 'j', 'k', 'l', 'm', 'n',
            'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
            'w', 'x', 'y', 'z', '0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', '+', '/'
    };

    private static byte[] encodeBytes(byte[] data) {
        // Output length is 4 per started group of 3. For example, 5 bytes give l = 2 and 4 * (1 +
        // 1) = 8 characters, 6 bytes give 8 with no padding, and empty input gives an empty array.
        int l = data.length % 3;
        byte[] result = null;
        if (l == 0) {
            result = new byte[4 * data.length / 3];
        } else {
            result = new byte[4 * (data.length / 3 + 1)];
        }

        // length excludes the 1 or 2 leftover bytes, which the switch below writes into the last
        // four slots.
        int length = data.length - l;
        int i = 0, j = 0;
        while (i < length) {
            // & 0xff turns the signed byte into 0..255 so the right shifts bring in no sign bits.
            int ch0 = data[i++] & 0xff;
            int ch1 = data[i++] & 0xff;
            int ch2 = data[i++] & 0xff;
            // Example with bytes 77, 97, 110: 77>>>2 = 19 gives T; (77<<4 | 97>>>4) & 0x3f = 22
            // gives W; (97<<2 | 110>>>6) & 0x3f = 5 gives F; 110 & 0x3f = 46 gives u, so the
            // result is TWFu.
            result[j++] = ENCODE_TABLE[(ch0 >>> 2) & 0x3f];
            result[j++] = ENCODE_TABLE[((ch0 << 4) | (ch1 >>> 4)) & 0x3f];
            result[j++] = ENCODE_TABLE[((ch1 << 2) | (ch2 >>> 6)) & 0x3f];
            result[j++] = ENCODE_TABLE[ch2 & 0x3f];
        }

        switch (l) {
            // One leftover byte fills two characters, the second from its low 2 bits shifted left
            // by 4, followed by two = signs; for example, the single byte 77 encodes as TQ==.
            case 1: {
                int ch0 = data[data.length - 1] & 0xff;
                int n0 = (ch0 >>> 2) & 0x3f;
                int n1 = (ch0 << 4) & 0x3f;
                result[result.length - 4] = ENCODE_TABLE[n0];
                result[result.length - 3] = ENCODE_TABLE[n1];
                result[result.length - 2] = '=';
                result[result.length - 1] = '=';
            }
            break;

            // Two leftover bytes fill three characters and one =; for example, 77, 97 encode as
            // TWE=.
            case 2: {
                int ch0 = data[data.length - 2] & 0xff;
                int ch1 = data[data.length - 1] & 0xff;
                int n0 = (ch0 >>> 2) & 0x3f;
                int n1 = ((ch0 << 4) | (ch1 >>> 4)) & 0x3f;
                int n2 = (ch1 << 2) & 0x3f;
                result[result.length - 4] = ENCODE_TABLE[n0];
                result[result.length - 3] = ENCODE_TABLE[n1];
                result[result.length - 2] = ENCODE_TABLE[n2];
                result[result.length - 1] = '=';
            }
            break;
        }

        return result;
    }

    /**
     * <P>
     * 功能: 字节数组的BASE64编码方法.
     * </P>
     *
     * @param data 待编码的字节数组
     * @return 已编码的String对象, 如果待编码的字节数组为null, 返回null
     */
    public static final String encodeToString(byte[] data) {
        if (null == data) {
            return null;
        }

        return new String(encodeBytes(data));
    }

    /**
     * <P>
     * 功能: 字符串的BASE64编码方法.
     * </P>
     *
     * @param data 待编码的字符串
     * @return 已编码的字符串, 如果待编码的字符串为null, 返回null
     */
    public static final String encodeToString(String data) {
        if (null == data) {
            return null;
        }

        // getBytes() uses the platform default charset, so the same String can encode differently
        // where that default differs.
        return encodeToString(data.getBytes());
    }

    /*解码字符表*/
    private static final byte[] DECODE_TABLE = new byte[128];

    /*初始化解码字符表*/
    static {
        // Every ASCII slot starts at -1, which isValidChar reads as outside the alphabet. The
        // loops below overwrite the 64 alphabet slots with their 6-bit values (A=0, a=26, 0=52, +
        // is 62, / is 63). = keeps -1, and the decoders never look it up.
        for (int i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }

        for (int i = 'A'; i <= 'Z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'A');
        }

        for (int i = 'a'; i <= 'z'; i++) {
            DECODE_TABLE[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '0'; i <= '9'; i++) {
            DECODE_TABLE[i] = (byte) (i - '0' + 52);
        }

        DECODE_TABLE['+'] = (byte) 62;
        DECODE_TABLE['/'] = (byte) 63;
    }

    /**
     * Keeps only alphabet characters and =, in order, so spaces and line breaks vanish (TW,
     * newline, Fu becomes TWFu); negative bytes are dropped too.
     */
    private static byte[] filterValid(byte[] data) {
        byte[] filtered = new byte[data.length];
        int i = 0, j = 0;
        while (i < data.length) {
            if (isValidChar(data[i])) {
                filtered[j++] = data[i];
            }

            i++;
        }

        byte[] output = new byte[j];
        System.arraycopy(filtered, 0, output, 0, j);
        return output;
    }

    private static String filterValidChars(String data) {
        StringBuilder builder = new StringBuilder();
        int l = data.length();
        for (int i = 0; i < l; i++) {
            if (isValidChar((byte) data.charAt(i))) {
                builder.append(data.charAt(i));
            }
        }

        return builder.toString();
    }

    private static boolean isValidChar(byte ch) {
        // = passes even though its table slot is -1, so padding survives filtering; negative bytes
        // fail without a table lookup.
        if (ch == '=') {
            return true;
        } else if ((ch >= 0) && (ch < 128)) {
            if (DECODE_TABLE[ch] == (byte) -1) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * <P>
     * 功能: 字节数组的BASE64解码方法.
     * </P>
     *
     * @param data 待解码的字节数组
     * @return 已解码的字节数组, 如果待解码的字节数组为null, 返回null
     */
    public static final byte[] decode(byte[] data) {
        if (null == data) {
            return null;
        }

        byte[] validData = filterValid(data);
        byte[] result = null;
        // Output size comes from the padding: 8 characters ending in == give (2-1)*3+1 = 4 bytes,
        // ending in one = give 5, and with no padding give 6. At least two characters must remain
        // after filtering, because the last two are read.
        if (validData[validData.length - 2] == '=') {
            result = new byte[(validData.length / 4 - 1) * 3 + 1];
        } else if (validData[validData.length - 1] == '=') {
            result = new byte[(validData.length / 4 - 1) * 3 + 2];
        } else {
            result = new byte[(validData.length / 4) * 3];
        }

        int i = 0, j = 0;
        // The loop stops before the final quad (i < length - 4) because that quad may hold padding
        // and is handled below; for 8 characters, only the first quad runs here.
        while (i < validData.length - 4) {
            byte b0 = DECODE_TABLE[validData[i]];
            byte b1 = DECODE_TABLE[validData[i + 1]];
            byte b2 = DECODE_TABLE[validData[i + 2]];
            byte b3 = DECODE_TABLE[validData[i + 3]];
            // Each quad rebuilds 3 bytes from four 6-bit values, and the byte cast keeps the low 8
            // bits. For example, T W F u = 19, 22, 5, 46 give 77, 353 (kept as 97) and 366 (kept
            // as 110).
            result[j++] = (byte) ((b0 << 2) | (b1 >> 4));
            result[j++] = (byte) ((b1 << 4) | (b2 >> 2));
            result[j++] = (byte) ((b2 << 6) | b3);
            i += 4;
        }


        // With ==, only two characters carry data and give one byte; with a single =, three
        // characters give two bytes; otherwise the last quad is full and fills the last three
        // slots.
        if (validData[validData.length - 2] == '=') {
            byte b0 = DECODE_TABLE[validData[validData.length - 4]];
            byte b1 = DECODE_TABLE[validData[validData.length - 3]];
            result[result.length - 1] = (byte) ((b0 << 2) | (b1 >> 4));
        } else if (validData[validData.length - 1] == '=') {
            byte b0 = DECODE_TABLE[validData[validData.length - 4]];
            byte b1 = DECODE_TABLE[validData[validData.length - 3]];
            byte b2 = DECODE_TABLE[validData[validData.length - 2]];
            result[result.length - 2] = (byte) ((b0 << 2) | (b1 >> 4));
            result[result.length - 1] = (byte) ((b1 << 4) | (b2 >> 2));
        } else {
            byte b0 = DECODE_TABLE[validData[validData.length - 4]];
            byte b1 = DECODE_TABLE[validData[validData.length - 3]];
            byte b2 = DECODE_TABLE[validData[validData.length - 2]];
            byte b3 = DECODE_TABLE[validData[validData.length - 1]];
            result[result.length - 3] = (byte) ((b0 << 2) | (b1 >> 4));
            result[result.length - 2] = (byte) ((b1 << 4) | (b2 >> 2));
            result[result.length - 1] = (byte) ((b2 << 6) | b3);
        }

        return result;
    }

    /**
     * <P>
     * 功能: Base64编码的字符串的解码方法.
     * </P>
     *
     * @param data 待解码的字符串
     * @return 已解码的字节数组, 如果待解码的字符串为null, 返回null
     */
    public static final byte[] decode(String data) {
        if (null == data) {
            return null;
        }

        // Same steps as decode(byte[]), but on chars, with filterValidChars removing characters
        // outside the alphabet.
        String validData = filterValidChars(data);
        byte[] result = null;
        if (validData.charAt(validData.length() - 2) == '=') {
            result = new byte[(validData.length() / 4 - 1) * 3 + 1];
        } else if (validData.charAt(validData.length() - 1) == '=') {
            result = new byte[(validData.length() / 4 - 1) * 3 + 2];
        } else {
            result = new byte[(validData.length() / 4) * 3];
        }

        int i = 0, j = 0;
        while (i < validData.length() - 4) {
            byte b0 = DECODE_TABLE[validData.charAt(i)];
            byte b1 = DECODE_TABLE[validData.charAt(i + 1)];
            byte b2 = DECODE_TABLE[validData.charAt(i + 2)];
            byte b3 = DECODE_TABLE[validData.charAt(i + 3)];
            result[j++] = (byte) ((b0 << 2) | (b1 >> 4));
            result[j++] = (byte) ((b1 << 4) | (b2 >> 2));
            result[j++] = (byte) ((b2 << 6) | b3);
            i += 4;
        }

        if (validData.charAt(validData.length() - 2) == '=') {
            byte b0 = DECODE_TABLE[validData.charAt(validData.length() - 4)];
            byte b1 = DECODE_TABLE[validData.charAt(validData.length() - 3)];
            result[result.length - 1] = (byte) ((b0 << 2) | (b1 >> 4));
        } else if (validData.charAt(validData.length() - 1) == '=') {
            byte b0 = DECODE_TABLE[validData.charAt(validData.length() - 4)];
            byte b1 = DECODE_TABLE[validData.charAt(validData.length() - 3)];
            byte b2 = DECODE_TABLE[validData.charAt(validData.length() - 2)];
            result[result.length - 2] = (byte) ((b0 << 2) | (b1 >> 4));
            result[result.length - 1] = (byte) ((b1 << 4) | (b2 >> 2));
        } else {
            byte b0 = DECODE_TABLE[validData.charAt(validData.length() - 4)];
            byte b1 = DECODE_TABLE[validData.charAt(validData.length() - 3)];
            byte b2 = DECODE_TABLE[validData.charAt(validData.length() - 2)];
            byte b3 = DECODE_TABLE[validData.charAt(validData.length() - 1)];
            result[result.length - 3] = (byte) ((b0 << 2) | (b1 >> 4));
            result[result.length - 2] = (byte) ((b1 << 4) | (b2 >> 2));
            result[result.length - 1] = (byte) ((b2 << 6) | b3);
        }

        return result;
    }

    /**
     * <P>
     * 功能: Base64编码的字符串的解码方法, 并返回指定编码的字符串.
     * </P>
     *
     * @param data    待解码的字符串
     * @param charset 返回的字符串的编码
     * @return 已解码的字符串, 如果待解码的字符串为null, 返回null
     */
    public static final String decode(String data, String charset) {
        if (null == data) {
            return null;
        }

        // A null charset, or one the platform does not support, falls back to the default charset;
        // the unsupported case is swallowed without logging.
        if (null == charset) {
            return new String(decode(data));
        }

        try {
            return new String(decode(data), charset);
        } catch (UnsupportedEncodingException e) {
        }

        // In the fallback, decode(data) runs a second time, so the input is decoded twice when the
        // charset is unsupported.
        return new String(decode(data));
    }

    /**
     * <P>
     * 功能: 字节数组的BASE64解码方法, 并返回指定编码的字符串.
     * </P>
     *
     * @param data    待解码的字节数组
     * @param charset 返回的字符串的编码
     * @return 已解码的字符串, 如果待解码的字节数组为null, 返回null
     */
    public static final String decode(byte[] data, String charset) {
        if (null == data) {
            return null;
        }

        if (null == charset) {
            return new String(decode(data));
        }

        try {
            return new String(decode(data), charset);
        } catch (UnsupportedEncodingException e) {
        }

        return new String(decode(data));
    }
}
