/*
 * Collects device, network, storage and build facts for the ad SDK and returns them as plain
 * values: IDs, sizes, paths, flags and a JSON array. Every member is static, and most methods
 * stand alone and only read the Context they are given. Several build on one another:
 * getMarketDeviceID falls back through getIMEI, getMAC and getIMSI, getNetOP reads getIMSI, and
 * getABI, getRomversion and getDeviceInfo read system properties through getSystemProperty.
 * getIMEI and getDeviceInfo cache their results in SharedPreferences, so later calls return the
 * stored value. getExternalSpace and getAvailableSpace share one static StatFs.
 */
package com.priravan.sdk.ad.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.security.PublicKey;
import java.security.cert.CertPath;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPublicKey;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取系统的一些信息
 */
public class DensityUtils {

    /**
     * Log tag passed to Logger by most of the error handlers below.
     */
    public static final String TAG = "SysUtils";

    /**
     * Name of the private preferences file where getIMEI keeps a generated device ID under the key
     * "deviceId".
     */
    public static final String PREFS_NAME = "login_info";

    /**
     * Mobile(GPRS)
     */
    public static final int NET_TYPE_MOBILE = 1;
    /**
     * WIFI
     */
    public static final int NET_TYPE_WIFI = 2;
    /**
     * 没有网络
     */
    public static final int MOB_TYPE_NULL = 0;
    /**
     * 中国移动
     */
    public static final int MOB_TYPE_YIDONG = 1;
    /**
     * 中国联通
     */
    public static final int MOB_TYPE_LIANTONG = 2;
    /**
     * 中国电信
     */
    public static final int MOB_TYPE_DIANXIN = 3;

    /**
     * Created by whichever of getExternalSpace and getAvailableSpace runs first, then reused by
     * both; each call re-points it at its own path with restat before reading it.
     */
    private static StatFs statFs = null;

    /**
     * 功能:将文件大小的长整型数转换成带单位的字符串
     *
     * @param fileS 文件大小
     */
    public static String formatFileSize(long fileS, boolean isUseFormat, boolean isShow2Value) {

        // "#.00" gives two decimals and "#" gives none, rounding to the nearest whole number; df
        // is only used for the 1M–10M band when isUseFormat is true.
        DecimalFormat df = new DecimalFormat((isShow2Value) ? "#.00" : "#");
        // One-decimal variant, used only for the 10M–100M band so those values show one decimal.
        DecimalFormat df1 = new DecimalFormat((isShow2Value) ? "#.0" : "#");
        String fileSizeString = "";
        // Zero returns "0M" rather than "0B"; every other value below 1024 is shown in bytes.
        if (fileS == 0) {
            fileSizeString = String.valueOf(fileS + "M");
        } else if (fileS < 1024) {
            fileSizeString = String.valueOf(fileS + "B");
        } else if (fileS < 10 * 1024) {
            // Bands scale by integer division before converting to float, so precision depends on
            // the band. For example 5000 gives 5000*100/1024 = 488, then 4.88, so "4.88K". The
            // next band gives 50000*10/1024 = 488, so "48.8K". The band after that gives
            // 500000/1024 = 488, so "488K".
            fileSizeString = String.valueOf((fileS * 100 / 1024) / 100.0f) + "K";
        } else if (fileS < 100 * 1024) {
            fileSizeString = String.valueOf((fileS * 10 / 1024) / 10.0f) + "K";
        } else if (fileS < 1024 * 1024) {
            fileSizeString = String.valueOf(fileS / 1024) + "K";
        } else if (fileS < 10 * 1024 * 1024) {
            if (isUseFormat) {
                // Example: 5,000,000 gives 5000000*100/1024/1024 = 476, then 4.76, so "4.76M". df
                // only changes the rendering of the float, for instance stripping long float tails
                // or rounding when isShow2Value is false.
                fileSizeString = String.valueOf(df.format(((fileS * 100 / 1024) / 1024) / 100.0f)) + "M";
            } else {
                fileSizeString = String.valueOf(((fileS * 100 / 1024) / 1024) / 100.0f) + "M";
            }

        } else if (fileS < 100 * 1024 * 1024) {
            // 如果 大于 10M 则要将 XX.xM 的值改为 XX.0 M 避免出现 XX.x0M
            if (isUseFormat) {
                fileSizeString = String.valueOf(df1.format(((fileS * 10 / 1024) / 1024) / 10.0f)) + "M";
            } else {
                fileSizeString = String.valueOf(((fileS * 10 / 1024) / 1024) / 10.0f) + "M";
            }

        } else if (fileS < 1024 * 1024 * 1024) {
            // Band limit 1024*1024*1024 still fits in an int, and fileS is a long, so the
            // comparison is exact. Example: 500,000,000 gives "476M".
            fileSizeString = String.valueOf(fileS / 1024 / 1024) + "M";
        } else {
            // Example: 2,000,000,000 gives *100/1024/1024/1024 = 186, then 1.86, so "1.86G".
            fileSizeString = String.valueOf(((fileS * 100 / 1024) / 1024) / 1024 / 100.0f) + "G";
        }
        return fileSizeString;
    }

    /**
     * 功能:将文件大小的长整型数转换成带单位的字符串
     *
     * @param fileSize 文件大小
     */
    public static String formatFileSize(long fileSize, boolean isUseFormat) {
        // Defaults isShow2Value to true, so formatted megabyte values keep two decimals.
        return formatFileSize(fileSize, isUseFormat, true);
    }

    /**
     * 功能:将文件大小的长整型数转换成带单位的字符串，不使用格式化
     *
     * @param fileSize 文件大小
     */
    public static String formatFileSize(long fileSize) {
        // Plain float rendering with no DecimalFormat applied.
        return formatFileSize(fileSize, false);
    }

    /**
     * 获取App版本号
     *
     * @param context 上下文
     * @return App版本号
     */
    public static int getAppVersionCode(Context context) {
        // Returns 0 when the package lookup throws NameNotFoundException. The GET_CONFIGURATIONS
        // flag does not affect versionCode.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        int versionCode = 0;
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取App版本name
     *
     * @param context 上下文
     * @return App版本号
     */
    public static String getAppVersionName(Context context) {
        // Returns "" only when the lookup throws; otherwise it returns the manifest versionName as
        // reported.
        PackageManager pm = context.getPackageManager();
        PackageInfo packageInfo = null;
        String versionName = "";
        try {
            packageInfo = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Bit flags so getABI can OR the two ABI properties into one int.
     */
    public static final int ABI_ARMEABI = 0x01;
    public static final int ABI_ARMEABI_V7A = 0x02;
    public static final int ABI_X86 = 0x04;
    public static final int ABI_MIPS = 0x08;

    /**
     * SDK version constants, returned by getVersion and getVersionName; they do not come from the
     * host app's manifest.
     */
    public static final int VERSIONCODE = 3200;
    public static final String VERSION = "3.2";
    public static final String EX_VER = "1";
    public static final int SUPPORT_VER = 1;
    public static final int INNER_VER = 3;

    public static int getVersion() {
        return VERSIONCODE;
    }

    public static String getVersionName() {
        return VERSION;
    }

    /**
     * Always returns an empty string, whatever the context.
     */
    public static String getSecondChannel(Context context) {
        return "";
    }

    /**
     * 获取设备唯一标示
     */
    public static String getIMEI(Context ctx) {
        // Order of sources: the telephony device ID first, then an ID stored earlier in
        // PREFS_NAME, and only then a new ID built from the prefix plus the MAC with colons
        // removed. The new ID is committed, so later calls return the same value even if the MAC
        // later reads differently.
        String IMEI = "";
        String DEVICE_ID = "deviceId";
        String DEVICE_IMEI_PERFIX = "anz";
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Any exception, such as a SecurityException when the phone permission is missing, is
        // logged. IMEI then keeps whatever it held when the exception was thrown.
        try {
            IMEI = tm.getDeviceId();// 获取唯一标示
            if (TextUtils.isEmpty(IMEI)) {
                SharedPreferences infoPref = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                IMEI = infoPref.getString(DEVICE_ID, "");
                if (TextUtils.isEmpty(IMEI)) {
                    // getMAC returns "" on failure, so the generated ID can be the bare prefix.
                    // That value is still stored and reused.
                    IMEI = DEVICE_IMEI_PERFIX + getMAC(ctx).replace(":", "");
                    infoPref.edit().putString(DEVICE_ID, IMEI).commit();
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return IMEI;
    }

    /**
     * 获取IMSI
     *
     * @param ctx 上下文
     */
    public static String getIMSI(Context ctx) {
        // An exception or a null/empty subscriber ID both yield "", so callers can rely on a
        // non-null result.
        String IMSI = null;
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            IMSI = tm.getSubscriberId();
        } catch (Exception e) {
            Logger.e("", e);
            return "";
        }

        if (TextUtils.isEmpty(IMSI)) {
            return "";
        }
        return IMSI;
    }

    /**
     * 获取市场方IMEI
     */
    public static String getMarketDeviceID(Context context) {

        // Fallback chain IMEI, then MAC, then IMSI, then a fixed fifteen-zero string. The result
        // is never null or empty.
        String IMEI = getIMEI(context);
        if (!TextUtils.isEmpty(IMEI)) {

            return IMEI;
        }

        String MAC = getMAC(context);
        if (!TextUtils.isEmpty(MAC)) {
            return MAC;
        }

        String IMSI = getIMSI(context);
        if (!TextUtils.isEmpty(IMSI)) {
            return IMSI;
        }

        return "000000000000000";

    }

    /**
     * 获取设备的MAC
     *
     * @param ctx 上下文
     */
    public static String getMAC(Context ctx) {
        // Returns "" when the WifiManager call throws or reports no address; otherwise it returns
        // the colon-separated string as the platform reports it.
        String MAC = "";
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        try {
            @SuppressWarnings("deprecation")
            WifiInfo info = wifi.getConnectionInfo();
            MAC = info.getMacAddress();
        } catch (Exception e) {
            Logger.e("", e);
            return "";
        }
        if (TextUtils.isEmpty(MAC)) {
            return "";
        }
        return MAC;
    }

    /**
     * 获取网络类型
     *
     * @param ctx 上下文
     */
    public static int getNetType(Context ctx) {
        // Returns 0 (MOB_TYPE_NULL) when there is no active network, when it is unavailable, or
        // when its type is neither mobile nor Wi-Fi.
        int netType = MOB_TYPE_NULL;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {// 判断网络类型
                netType = NET_TYPE_MOBILE;
            } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                netType = NET_TYPE_WIFI;
            }
        }
        return netType;
    }

    /**
     * 根据IMSI获取运营商类型
     */
    public static int getNetOP(Context ctx) {
        // Matches the start of the IMSI against fixed prefixes and maps them to the MOB_TYPE_*
        // constants. Two prefixes map to the same type, and an empty IMSI or any other prefix
        // gives MOB_TYPE_NULL.
        String IMSI = getIMSI(ctx);
        if (!TextUtils.isEmpty(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                return MOB_TYPE_YIDONG;
            } else if (IMSI.startsWith("46001")) {
                return MOB_TYPE_LIANTONG;
            } else if (IMSI.startsWith("46003")) {
                return MOB_TYPE_DIANXIN;
            }
        }
        return MOB_TYPE_NULL;
    }

    /**
     * 获取缓存文件夹
     *
     * @param ctx 上下文
     */
    public static String Cache(Context ctx) {
        // Path of the app's internal cache directory.
        File file = ctx.getCacheDir();
        String Cache = "";
        Cache = file.getPath();
        return Cache;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context 上下文
     * @return 返回屏幕的宽度像素值
     */
    @SuppressWarnings("deprecation")
    public static int getScreenWidth(Context context) {

        // Uses the deprecated Display.getWidth, which reports the current orientation's width in
        // pixels.
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth = display.getWidth();
        return screenWidth;
    }

    /**
     * 获取屏幕的高度
     *
     * @param context 上下文
     * @return 返回屏幕的高度像素值
     */
    @SuppressWarnings("deprecation")
    public static int getScreenHeight(Context context) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenHeight = display.getHeight();
        return screenHeight;
    }

    public static String getScreenSize(Context context) {
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        // Putting the smaller side first makes the string independent of orientation. For example,
        // 1920x1080 in landscape and 1080x1920 in portrait both give "1080*1920".
        int minValue = Math.min(width, height);
        int maxValue = Math.max(width, height);
        String screenSize = minValue + "*" + maxValue;
        return screenSize;
    }

    /**
     * True only when external storage is mounted read-write.
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState());
    }

    /**
     * Check for the availability of an external SD card.
     *
     * @return true if external storage is available.
     */
    public static boolean isExistSDCard() {
        // Same check as isSDCardAvailable, with the equals call reversed.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取本机ip
     */
    public static String getIP(Context context) {
        // Returns an IP only while Wi-Fi is enabled and reports connection info; otherwise it
        // returns "".
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED) {
            // Wifi is on
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                int ipAddress = wifiInfo.getIpAddress();
                return intToIp(ipAddress);
            }
        }
        return "";
    }

    private static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }

    /**
     * 功能:将dip值转换成对应的px值
     *
     * @param context
     * @param dipValue dip值
     */
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds half up for positive values. For example, 3 dip at
        // density 1.5 gives 4.5+0.5 = 5.0, so 5.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * 功能:将px转换成对应的dip值
     *
     * @param context
     * @param pxValue 像素值
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Example: 5 px at density 1.5 gives 3.33+0.5 = 3.83, then truncates to 3.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 启动市场的处理服务，按类名启动失败时改用Uri方式启动
     */
    public static void startmarket(Context context) {
        // startService returns null when no service matches the explicit class name. In that case
        // a second Intent with a custom-scheme Uri, limited to the same package, is tried.
        ComponentName localComponentName = null;

        try {
            localComponentName = context
                    .startService(new Intent()
                            .setClassName("cn.goapk.market",
                                    "cn.goapk.market.HandleService"));
            if (localComponentName == null) {
                Intent intent = new Intent();
                intent.setData(Uri.parse("anzhimarket://handle"));
                intent.setPackage("cn.goapk.market");
                context.startService(intent);
            }
        } catch (Throwable e) {
            Logger.e(e);
        }

    }

    /**
     * 获取CPU支持ABI
     */
    @SuppressWarnings("deprecation")
    public static int getABI() {
        // Each of the two properties adds at most one flag. For example, "armeabi-v7a" plus
        // "armeabi" gives 0x02|0x01 = 3, and missing or unknown values add 0.
        int abiFlag = 0;
        {
            String abistr = getSystemProperty("ro.product.cpu.abi");
            abiFlag |= abiFlag(abistr);
        }
        {
            String abistr = getSystemProperty("ro.product.cpu.abi2");
            abiFlag |= abiFlag(abistr);
        }
        return abiFlag;
    }

    /**
     * Exact, case-sensitive match. Null, empty or unlisted strings give 0.
     */
    private static int abiFlag(String abistr) {
        if (TextUtils.isEmpty(abistr)) {
            return 0;
        } else if ("armeabi".equals(abistr)) {
            return ABI_ARMEABI;
        } else if ("armeabi-v7a".equals(abistr)) {
            return ABI_ARMEABI_V7A;
        } else if ("x86".equals(abistr)) {
            return ABI_X86;
        } else if ("mips".equals(abistr)) {
            return ABI_MIPS;
        }
        return 0;
    }

    /**
     * 判断当前网络是否可用
     *
     * @return false：连接正常，可用状态 true：不可用，无权限/无网络...
     */
    public static boolean isNetworkDisabled(Context context) {
        // Note the inverted meaning: true means no usable connection. That covers a missing
        // ConnectivityManager, an exception while reading it, and a network that exists but is not
        // connected.
        NetworkInfo info = null;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != conn) {
                info = conn.getActiveNetworkInfo();
            }
        } catch (Exception e) {
            // 无法获取网络信息时按不可用处理
        }
        // Stricter than IsActiveNetwork, which accepts any active NetworkInfo even when it is not
        // connected.
        return (null == info || !info.isConnected());
    }

    /**
     * Null when the context is null, when the call throws (the exception is logged), or when the
     * platform has no serial to report.
     */
    public static String getSimSN(Context ctx) {
        if (null == ctx) {
            return null;
        }

        String simSN = null;
        try {
            TelephonyManager tm = (TelephonyManager) ctx
                    .getSystemService(Context.TELEPHONY_SERVICE);
            simSN = tm.getSimSerialNumber();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return simSN;
    }

    @SuppressLint("NewApi")
    public static List<String> getSystemLibs(Context ctx) {
        if (null == ctx) {
            return null;
        }
        PackageManager pm = ctx.getPackageManager();
        String[] libs = pm.getSystemSharedLibraryNames();
        // Arrays.asList gives a fixed-size list backed by the returned array; callers cannot add
        // or remove elements.
        List<String> systemLibs = Arrays.asList(libs);
        Logger.d("SystemLibs: " + systemLibs);
        return systemLibs;
    }

    public static PackageInfo getPackageInfo(Context ctx, String pkgName) {
        if (null == ctx) {
            return null;
        }

        PackageInfo packageInfo = null;
        PackageManager pm = ctx.getPackageManager();

        try {
            // GET_UNINSTALLED_PACKAGES also matches packages uninstalled with their data kept.
            // Null is returned when the name is not found.
            packageInfo = pm.getPackageInfo(pkgName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(TAG, e);
        }

        return packageInfo;
    }

    /**
     * Reads the archive's META-INF signature blocks and reduces the certificate data to two
     * 31-based hash ints joined as "keyHash,signatureHash". Opening the ZipFile and reading
     * entries can throw to the caller. Null is returned for a null path, or when no X.509 key and
     * signature bytes were gathered.
     */
    public static String getJarSignature(String strJarPath) throws Exception {
        if (null == strJarPath) {
            return null;
        }

        String jarSignature = "";
        String hashKey = "";
        String hashValue = "";

        ArrayList<ZipEntry> arrayList = new ArrayList<ZipEntry>();
        ZipFile zipFile = new ZipFile(strJarPath);
        try {
            Enumeration<?> eForComparator = zipFile.entries();
            while (eForComparator.hasMoreElements()) {
                ZipEntry zipEntry = (ZipEntry) eForComparator.nextElement();
                String strComparator = zipEntry.getName();

                // Only .RSA and .DSA blocks under META-INF/ are read; other entries are ignored.
                if (strComparator.startsWith("META-INF/")
                        && (strComparator.endsWith(".RSA") || strComparator
                        .endsWith(".DSA"))) {
                    arrayList.add(zipEntry);
                }
            }
            // Sorting by upper-cased name fixes the order in which certificate data is
            // concatenated, so the same archive always gives the same hash whatever order the zip
            // lists its entries.
            Collections.sort(arrayList, new Comparator<ZipEntry>() {
                @Override
                public int compare(ZipEntry lhs, ZipEntry rhs) {
                    if ((null == lhs) || (null == rhs)) {
                        return 0;
                    }

                    return lhs.getName().toUpperCase()
                            .compareTo(rhs.getName().toUpperCase());
                }
            });

            for (ZipEntry zipEntry : arrayList) {
                InputStream inputStream = zipFile.getInputStream(zipEntry);
                try {
                    // A block that fails to parse as a PKCS7 cert path is logged and skipped. The
                    // hashes are then built from the remaining blocks.
                    CertificateFactory certificateFactory = CertificateFactory
                            .getInstance("X.509");
                    CertPath certPath = certificateFactory.generateCertPath(
                            inputStream, "PKCS7");
                    List<?> certificates = certPath.getCertificates();
                    for (Object certificate : certificates) {
                        if (certificate instanceof X509Certificate) {
                            X509Certificate x509Certificate = (X509Certificate) certificate;

                            StringBuffer hexString = new StringBuffer();
                            hexString.setLength(0);
                            // Public key bytes are the RSA modulus or the DSA Y value in
                            // BigInteger two's-complement form, which can include a leading zero
                            // byte. The hex of every certificate in every block is appended to the
                            // same running strings.
                            for (byte b : getPublicKeyBytes(x509Certificate
                                    .getPublicKey())) {
                                // "%02X" on a Byte prints its unsigned value as two digits. For
                                // example, -1 becomes "FF".
                                hexString.append(String.format("%02X", b));
                            }
                            hashKey = hashKey + hexString.toString();

                            hexString.setLength(0);
                            for (byte b : x509Certificate.getSignature()) {
                                hexString.append(String.format("%02X", b));
                            }
                            hashValue = hashValue + hexString.toString();
                        } else {
                            continue;
                        }
                    }
                } catch (CertificateException e) {
                    Logger.e(TAG, e);
                }
                inputStream.close();
            }

            if (TextUtils.isEmpty(hashKey) || TextUtils.isEmpty(hashValue)) {
                return null;
            }
            // Each long hex string collapses to one int through hashCode below, giving for example
            // "12345,-678".
            jarSignature = hashCode(hashKey) + "," + hashCode(hashValue);

            return jarSignature;
        } finally {
            zipFile.close();
        }
    }

    /**
     * Returns the RSA modulus or the DSA Y value as bytes; any other key type gives null.
     */
    private static byte[] getPublicKeyBytes(PublicKey publickKey) {
        if (publickKey instanceof RSAPublicKey) {
            return ((RSAPublicKey) publickKey).getModulus().toByteArray();
        } else if (publickKey instanceof DSAPublicKey) {
            return ((DSAPublicKey) publickKey).getY().toByteArray();
        } else {
            return null;
        }
    }

    /**
     * Walks the string from its last char to its first, multiplying the weight by 31 each step,
     * with int overflow wrapping. This yields the same value as String.hashCode. Example: "AB"
     * gives 66*1 + 65*31 = 2081. Null and "" both give 0.
     */
    public static int hashCode(String str) {
        int hash = 0;

        if (str != null) {
            int off = 0;
            int len = str.length();
            char val[] = new char[len];
            str.getChars(off, len, val, 0);

            int h = hash, multi = 1;
            for (int offset = off + len - 1; offset >= off; offset--) {
                h += val[offset] * multi;
                // (m<<5)-m equals m*31 without a multiply.
                multi = (multi << 5) - multi;
            }
            hash = h;
        }

        return hash;
    }

    /**
     * Returns -1 when reading storage stats throws (the exception is logged).
     */
    public static long getExternalSpace() {
        long space = -1;
        try {
            String path = Environment.getExternalStorageDirectory().getPath();

            if (statFs == null) {
                statFs = new StatFs(path);
            } else {
                statFs.restat(path);
            }

            // The cast to long comes before the multiply so large volumes don't overflow int. For
            // example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above the int
            // maximum.
            space = ((long) statFs.getAvailableBlocks())
                    * statFs.getBlockSize();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return space;
    }

    /**
     * Same computation as getExternalSpace for any path. A null path returns -1 without touching
     * statFs.
     */
    public static long getAvailableSpace(String path) {
        long space = -1;
        if (path == null) {
            return space;
        }
        try {
            if (statFs == null) {
                statFs = new StatFs(path);
            } else {
                statFs.restat(path);
            }

            space = ((long) statFs.getAvailableBlocks())
                    * statFs.getBlockSize();
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return space;
    }

    /**
     * Width and height in the current orientation, unlike getScreenSize, which orders the two by
     * size.
     */
    public static int[] getResolution(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int[] resolution = new int[2];
        resolution[0] = windowManager.getDefaultDisplay().getWidth();
        resolution[1] = windowManager.getDefaultDisplay().getHeight();
        return resolution;
    }

    /**
     * When both properties are non-empty, ro.build.display.id wins because it is checked last. If
     * both are null or empty the result is "".
     */
    public static String getRomversion() {
        String romversion = "";
        try {
            String property_romversion = "ro.modversion";
            String property_version = "ro.build.display.id";
            String v1 = getSystemProperty(property_romversion);
            String v2 = getSystemProperty(property_version);
            if (v1 != null && !v1.equals("")) {
                romversion = v1;
            }
            if (v2 != null && !v2.equals("")) {
                romversion = v2;
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }

        return romversion;
    }

    /**
     * 利用反射获取apk中的Resources
     *
     * @param context
     * @param apkPath
     * @throws Exception
     */
    @SuppressWarnings("unchecked")
    public static Resources getAPKResources(Context context, String apkPath)
            throws Exception {
        // Builds a new AssetManager through reflection and points it at the apk with addAssetPath.
        // It then builds Resources with the caller's display metrics and configuration, so the
        // apk's resources resolve as for this device. Reflection failures are thrown to the
        // caller.
        Class<?> assetMagCls = Class.forName("android.content.res.AssetManager");
        Constructor<?> assetMagCstr = assetMagCls.getConstructor(new Class[]{});
        Object assetMag = assetMagCstr.newInstance(new Object[]{});
        Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod("addAssetPath",
                new Class[]{String.class});
        assetMag_addAssetPathMtd.invoke(assetMag, new Object[]{apkPath});
        Resources res = context.getResources();
        Constructor<Resources> resCstr = Resources.class.getConstructor(new Class[]{
                assetMag.getClass(), res.getDisplayMetrics().getClass(),
                res.getConfiguration().getClass()});
        res = (Resources) resCstr.newInstance(new Object[]{assetMag,
                res.getDisplayMetrics(), res.getConfiguration()});
        return res;
    }

    /**
     * 获取cpu的内核数
     */
    public static int getNumCores() {
        // Counts entries named "cpu" followed by digits, so cpu0..cpu7 gives 8 and entries such as
        // cpufreq or cpuidle are excluded. If listFiles returns null, for example on an unreadable
        // directory, the length access throws and the catch returns 1.
        try {
            // Get directory containing CPU info
            File dir = new File("/sys/devices/system/cpu/");

            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {
                    // Check if filename is "cpu", followed by a number
                    if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuFilter());

            // Return the number of cores (virtual CPU devices)
            return files.length;
        } catch (Exception e) {
            // Default to return 1 core
            return 1;
        }
    }

    /**
     * 获取SIM卡状态
     *
     * @param context
     */
    public static int readSimCard(Context context) {

        // Returns one of TelephonyManager's SIM_STATE_* values unchanged.
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState();

    }

    public static String getCpuFreq() {
        // Null when the file can't be read; otherwise it is the file's first line as raw text.
        String cpu_freq = readFileLine("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq");
        return cpu_freq;
    }

    /**
     * Returns the first line, or null on a missing file, on an IO error, or when the file is
     * empty.
     */
    private static String readFileLine(String filename) {
        FileReader fr = null;
        BufferedReader br = null;
        String line = null;
        try {
            fr = new FileReader(filename);
            br = new BufferedReader(fr, 1024);
            line = br.readLine();
            // For /proc/version only, the line is split on whitespace and the third token is kept.
            // With fewer than three tokens the whole line is returned.
            if (filename.equals("/proc/version")) {
                // format: Linux version <kernel version> ...，取第三段作为内核版本
                String[] array = line.split("\\s+");
                if (array.length >= 3) {
                    line = array[2];
                }
            }
        } catch (FileNotFoundException e) {
            Logger.e(TAG, e);
        } catch (IOException e) {
            Logger.e(TAG, e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        return line;
    }

    /**
     * 获取系统ram总量
     */
    public static long getRAM() {
        // Assumes the first line of /proc/meminfo is the MemTotal line with a value in kB. Token 1
        // is the number, and dividing by 1024 gives MiB; for example "MemTotal: 2048000 kB" gives
        // 2000. Any failure, including a parse error, is logged and 0 is returned.
        long RAM = 0;
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/proc/meminfo");
            br = new BufferedReader(fr, 1024);
            RAM = Math.round(Integer.valueOf(br.readLine().split("\\s+")[1]) / 1024.0f);
        } catch (Throwable ex) {
            Logger.e(TAG, ex);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (fr != null) {
                    fr.close();
                }
            } catch (IOException e) {
                Logger.e(TAG, e);
            }
        }
        return RAM;
    }

    /**
     * 获取设备配置信息
     *
     * @param context
     */
    @SuppressLint("NewApi")
    public static JSONArray getDeviceInfo(Context context) {
        // Computed once and cached in the default SharedPreferences under "key_deviceinfo". Later
        // calls parse the cached string and never refresh it. A cached string that fails to parse
        // is logged and the method returns null.
        SharedPreferences pref = PreferenceManager
                .getDefaultSharedPreferences(context);
        String deviceInfo = pref.getString("key_deviceinfo", null);

        if (deviceInfo == null || deviceInfo.trim().length() == 0) {
            String platform = getSystemProperty("ro.board.platform"); // cpu类型
            int cpu_num = getNumCores(); // cpu核数
            String cpu_freq = getCpuFreq(); // cpu主频
            long ram = getRAM(); // 内存总量

            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // Large and extra-large screen layouts both count as a tablet.
            boolean isLarge1 = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
            boolean isLarge2 = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
            boolean isTablet = isLarge1 || isLarge2;
            // Element order is fixed: platform, core count, max CPU frequency, RAM in MiB, density
            // as a string, tablet flag. Null strings are stored as "".
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(null != platform ? platform : "");
            jsonArray.put(cpu_num);
            jsonArray.put(null != cpu_freq ? cpu_freq : "");
            jsonArray.put(ram);
            jsonArray.put(String.valueOf(metrics.density));
            jsonArray.put(isTablet);

            SharedPreferences.Editor editor = pref.edit();
            editor.putString("key_deviceinfo", jsonArray.toString());
            editor.commit();
            return jsonArray;
        } else {
            try {
                return new JSONArray(deviceInfo);
            } catch (JSONException e) {
                Logger.e(TAG, e);
            }
        }

        return null;

    }

    /**
     * Whole days since the Unix epoch, using integer division. For example, 1,000,000,000,000 ms
     * gives 1,000,000,000 s, then 11574 days.
     */
    public static int getdays() {
        long currentTime = System.currentTimeMillis();
        // 转换为秒
        currentTime = currentTime / 1000;
        String strTime = "";
        strTime = String.valueOf(currentTime / 60 / 60 / 24);
        int dayInt = Integer.parseInt(strTime);
        return dayInt;
    }

    /**
     * Builds a path under the app's internal files directory; the directory is not created here.
     */
    public static String getInside(Context context) {
        String dbPath = context.getFilesDir().getAbsolutePath()
                + "/anzhi_usercenter";
        return dbPath;

    }

    /**
     * Reads a string value from the application's manifest meta-data. Null is returned when there
     * is no meta-data, when the key is absent or not a string, or when the package lookup fails.
     */
    public static String getmateString(Context context, String name) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                value = appInfo.metaData.getString(name);
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (value != null) {
            return value;
        }
        return null;

    }

    /**
     * 获取广告显示文件存放的文件夹路径
     */
    public static String getDir(Context context) {
        // Uses external storage when it is mounted; otherwise it uses the internal cache dir.
        // mkdir creates only the last path level, and its result is not checked.
        String adDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment
                .getExternalStorageState())) {
            adDir = Environment.getExternalStorageDirectory() + "/usercenter";
        } else {
            adDir = context.getCacheDir() + "/usercenter";
        }

        File dir = new File(adDir);
        if (!dir.exists()) {
            dir.mkdir();// 创建文件夹
        }
        Logger.e("adDir:" + adDir);
        return adDir;
    }

    /**
     * Reads a property through the non-public android.os.SystemProperties.get(String) via
     * reflection. Any failure is logged and returns null, so callers must handle null as well as
     * "".
     */
    public static final String getSystemProperty(String propName) {
        String value = null;
        Class<?> cls;
        try {
            cls = Class.forName("android.os.SystemProperties");
            Method get = cls.getMethod("get", new Class[]{String.class});
            value = get.invoke(null, new Object[]{propName}).toString();

        } catch (ClassNotFoundException e) {
            Logger.e(TAG, e);
        } catch (SecurityException e) {
            Logger.e(TAG, e);
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
        return value;
    }

    /**
     * 判断是否有活动的网络连接
     *
     * @param context
     */
    public static boolean IsActiveNetwork(Context context) {
        // True whenever an active NetworkInfo exists, even if it is not connected; see
        // isNetworkDisabled for the connected check.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            return false;
        } else {
            return true;
        }

    }
}
