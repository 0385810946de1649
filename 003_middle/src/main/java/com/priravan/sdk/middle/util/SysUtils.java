/*
 * Static helpers that read device, app and network facts from Android services, system files and
 * system properties, and return them as plain strings, numbers or JSON. Identifier lookups chain
 * together: getMarketDeviceID tries getIMEI, then getMAC, then getIMSI, and getIMEI itself falls
 * back to an id built from the MAC and kept in the "login_info" preferences. Hidden system
 * properties are read through getSystemProperty by reflection and feed getABI, getRomversion and
 * getDeviceInfo. The two free-space methods share one cached StatFs, and getDeviceInfo caches its
 * result in the default preferences. Most methods catch their failures and return "", null, 0 or
 * -1 instead of throwing.
 */
package com.priravan.sdk.middle.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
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
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;

public class SysUtils
{
  public static final String TAG = "SysUtils";
  /**
   * Codes returned by getNetType; 0 there means no usable network.
   */
  public static final int NET_TYPE_MOBILE = 1;
  public static final int NET_TYPE_WIFI = 2;
  /**
   * Codes returned by getNetOP, chosen from the IMSI prefix.
   */
  public static final int MOB_TYPE_NULL = 0;
  public static final int MOB_TYPE_YIDONG = 1;
  public static final int MOB_TYPE_LIANTONG = 2;
  public static final int MOB_TYPE_DIANXIN = 3;
  /**
   * Preferences file where getIMEI stores its MAC-derived fallback id under "deviceId".
   */
  public static final String PREFS_NAME = "login_info";
  /**
   * Shared by getExternalSpace and getAvailableSpace: made on first use, then re-pointed with
   * restat on each later call.
   */
  private static StatFs sStatFs = null;

  private static final String KEY_PROP_ABI = "ro.product.cpu.abi";
  private static final String KEY_PROP_ABI2 = "ro.product.cpu.abi2";

  /**
   * Key in the default SharedPreferences under which getDeviceInfo caches its JSON array.
   */
  private static final String KEY_DEVICEINFO = "key_deviceinfo";

  private static final String STR_ABI_ARMEABI = "armeabi";
  private static final String STR_ABI_ARMEABI_V7A = "armeabi-v7a";
  private static final String STR_ABI_X86 = "x86";
  private static final String STR_ABI_MIPS = "mips";

  private static final String KERNEL_PATH = "/proc/version";
  private static final String CPU_MAX_FREQ_PATH = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
  
  /**
   * Distinct bit flags so getABI can OR two ABI values into one mask.
   */
  public static final int ABI_ARMEABI = 1 << 0;
  public static final int ABI_ARMEABI_V7A = 1 << 1;
  public static final int ABI_X86 = 1 << 2;
  public static final int ABI_MIPS = 1 << 3;

  public static String formatFileSize(long total) {
    return formatFileSize(total, false, true);
  }

  public static String formatFileSize(long total, boolean formatChineseDigit) {
    return formatFileSize(total, formatChineseDigit, true);
  }

  /**
   * Picks a unit by size band and truncates, never rounds, inside each band. For example, 5000
   * gives 5000*100/1024 = 488, so "4.88K". 5,000,000 gives 5,000,000*100/1024/1024 = 476, so
   * "4.76M". formatChineseDigit only changes the two M bands below 100M: the DecimalFormat output
   * is used there instead of the raw float. roundingMode false makes both patterns "#", so 4.76
   * becomes "5".
   */
  public static String formatFileSize(long total, boolean formatChineseDigit, boolean roundingMode) {
    DecimalFormat df100 = new DecimalFormat(roundingMode ? "#.00" : "#");
    DecimalFormat df10 = new DecimalFormat(roundingMode ? "#.0" : "#");

    String strSize = "0M";

    // Zero reports "0M", not "0B".
    if (total == 0L)
    {
      strSize = String.valueOf(total) + "M";
    }
    // < 1K ===> B
    else if (total < 1024L)
    {
        strSize = String.valueOf(total) + "B";
    }
    // 1K <= size < 10K ===> x.xxK
    else if (total < 1024 * 10L)
    {
        long tempValue;
        tempValue = total * 100L / 1024L;

        float finalValue = ((float)tempValue / 100);
        strSize = String.valueOf(finalValue) + "K";
    }
    // 10K <= size < 100K ===> xx.xK
    else if (total < 1024 * 100L)
    {
        long tempValue;
        tempValue = total * 10L / 1024L;

        float finalValue = ((float)tempValue / 10);
        strSize = String.valueOf(finalValue) + "K";
    }
    // 100K <= size < 1M ===> xxxK
    else if (total < 1024 * 1024L)
    {
      strSize = String.valueOf(total / 1024L) + "K";
    }
    // 1M <= size < 10M ===> x.xxM
    else if (total < 1024 * 1024 * 10L)
    {
        // The long division runs before the float conversion, so the two decimals are already cut
        // off here.
        float  tempFloatValue = total * 100L / 1024L / 1024L;
        if(formatChineseDigit)
        {
        	strSize = String.valueOf(df100.format(tempFloatValue / 100)) + "M";
        }
        else
        {
        	strSize = String.valueOf(tempFloatValue / 100) + "M";
        }
    }
    // 10M <= size < 100M ===> xx.xM
    else if (total < 1024 * 1024 * 100L)
    {
        float  tempFloatValue = total * 10L / 1024L / 1024L;
        if(formatChineseDigit)
        {
        	strSize = String.valueOf(df10.format(tempFloatValue / 10)) + "M";
        }
        else
        {
        	strSize = String.valueOf(tempFloatValue / 10) + "M";
        }
    }
    // 100M <= size < 1G ===> xxxM
    else if (total < 1024 * 1024 * 1024L)
    {
      strSize = String.valueOf(total / (1024L * 1024L)) + "M";
    }
    // size >= 1G ===> x.xxG
    else
    {
        // For example, 2,147,483,648 gives 200, so "2.0G".
        long tempFloatValue = total * 100L / 1024 / 1024 / 1024;
        strSize = String.valueOf(tempFloatValue / 100F) + "G";
    }

    return strSize;
  }

  /** 获取版本号 */
  public static int getAppVersionCode(Context context) {
    // Stays 0 if the package manager cannot find this app's own package.
    int verCode = 0;
    // 获取packagemanager的实例
    PackageManager packageManager = context.getPackageManager();
    // getPackageName()是你当前类的包名
    try {
      PackageInfo packInfo = packageManager.getPackageInfo(
          context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
      verCode = packInfo.versionCode;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return verCode;
  }

  /** 获取版本号名字 */
  public static String getAppVersionName(Context context) {
    // Stays "" if the package lookup fails; the versionName may still be null when the manifest
    // sets none.
    String verName = "";
    // 获取packagemanager的实例
    PackageManager packageManager = context.getPackageManager();
    // getPackageName()是你当前类的包名
    try {
      PackageInfo packInfo = packageManager.getPackageInfo(
          context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
      verName = packInfo.versionName;
    } catch (NameNotFoundException e) {
      e.printStackTrace();
    }
    return verName;
  }
  /**读取版本号*/
  public static int getVersion(){
	  // Returns the constant VERSIONCODE, not the host app's version code; getAppVersionCode reads
	  // that one.
	  return VERSIONCODE;
  }
  /**读取版本号名字*/
  public static String getVersionName() {
		return VERSION;
	}
  
  /**
   * Version values reported by getVersion and getVersionName, fixed at build time.
   */
  public static final int VERSIONCODE = 4000;
  public static final String VERSION = "4.0";
  public static final int SUPPORT_VER = 1;
  
  public static String getSecondChannel(Context context) {
	    // Always returns an empty string.
	    return "";
  }

/**获取IMEI*/
  public static String getIMEI(Context context) {
    // Stays "" if getDeviceId throws, for example without phone-state permission.
    String imei = "";
    TelephonyManager tm = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    try {
      imei = tm.getDeviceId();

      // Without a device id, the fallback is "anz" plus the Wi-Fi MAC with colons removed. It is
      // written once and reused, so it stays stable even if the MAC later reads differently.
      if (TextUtils.isEmpty(imei)) {
        SharedPreferences sharedPreferences = context
            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(sharedPreferences.getString("deviceId", ""))) {
          String localMac = getMAC(context);
          imei = "anz" + localMac.replace(":", "");
          sharedPreferences.edit().putString("deviceId", imei).commit();
        } else {
          imei = sharedPreferences.getString("deviceId", "");
        }
      }

    } catch (Exception e) {
      LogUtils.e(TAG, e);
    }
    return imei;
  }
/*获取 IMSi*/
  public static String getIMSI(Context context) {
    // Empty or failed subscriber id lookups both come back as "".
    String str = "";
    TelephonyManager tm = (TelephonyManager) context
        .getSystemService(Context.TELEPHONY_SERVICE);
    try {

      str = tm.getSubscriberId();

      if (TextUtils.isEmpty(str)) {
        str = "";
      }
    } catch (Exception e) {
      LogUtils.e("", e);
      str = "";
    }
    return str;
  }
 /*获取设备标识*/
  public static String getMarketDeviceID(Context context) {
    String str = "";
    // Tries each source in turn and keeps the first that is not empty; the fixed fifteen-zero
    // string is returned only when all three are empty.
    if (TextUtils.isEmpty(str = getIMEI(context))) {
      if (TextUtils.isEmpty(str = getMAC(context))) {
        if (TextUtils.isEmpty(str = getIMSI(context))) {
          str = "000000000000000";
        }
      }
    }
    return str;
  }

  /**获取mac地址*/
  public static String getMAC(Context context) {
    // Any failure, including a null WifiInfo, yields "" rather than null.
    String mac = "";
    WifiManager wifiManager = (WifiManager) context
        .getSystemService(Context.WIFI_SERVICE);
    try {
      WifiInfo info = wifiManager.getConnectionInfo();
      mac = info.getMacAddress();

      if (TextUtils.isEmpty(mac)) {
        mac = "";
      }
    } catch (Exception e) {
      LogUtils.e("", e);
      mac = "";
    }
    return mac;
  }

/**获取网络状况 0 无网路  1 2g 3g  2 wifi*/
  public static int getNetType(Context context) {
    int netType = 0;
    ConnectivityManager cm = (ConnectivityManager) context
        .getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = cm.getActiveNetworkInfo();
    // No active network, or one that is not available, gives 0.
    if (networkInfo == null || !networkInfo.isAvailable()) {
      return netType;
    }
    // Network types other than mobile and Wi-Fi also fall through to 0.
    if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
      netType = NET_TYPE_MOBILE;
    } else if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
      netType = NET_TYPE_WIFI;
    }
    return netType;
  }

  /**获取网络运营商  0 无   1 移动  2 联通 3电信 */
  public static int getNetOP(Context context) {
    int mobType = MOB_TYPE_NULL;
    String IMSI = getIMSI(context);
    // Matches on the first five IMSI digits; an empty IMSI or an unlisted prefix gives
    // MOB_TYPE_NULL.
    if ((!TextUtils.isEmpty(IMSI))) {
      if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
        mobType = MOB_TYPE_YIDONG;
      } else if (IMSI.startsWith("46001")) {
        mobType = MOB_TYPE_LIANTONG;
      } else if (IMSI.startsWith("46003")) {
        mobType = MOB_TYPE_DIANXIN;
      }
    }
    return mobType;
  }
/*获取缓存目录路径*/
  public static  String Cache(Context context){
	  // Path of the app's private cache directory.
	  return context.getCacheDir().getPath();
	  
	  
  }
  /**
   * 获取手机屏幕宽度
   * @param ctx  Context 
   * @return 手机屏幕宽度
   */
  public static int getScreenWidth(Context ctx) {
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    // Uses the default display's width in its current orientation.
    return wm.getDefaultDisplay().getWidth();
  }

  /**
   * 获取手机屏幕高度
   * @param ctx Context
   * @return 手机屏幕高度
   */
  public static int getScreenHeight(Context ctx) {
    WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
    // Uses the default display's height in its current orientation.
    return wm.getDefaultDisplay().getHeight();
  }
  /**获取手机分辨率*/
  public static String getScreenSize(Context context){
	  String size = null;
	  int w = getScreenWidth(context);
	  int h = getScreenHeight(context);
	  // Sorting the sides makes the result independent of rotation: 1920x1080 in landscape still
	  // gives "1080*1920".
	  int shortSide =  Math.min(w, h);
	  int longSide =  Math.max(w, h);
	  size = shortSide + "*" + longSide;
	  return size;
  }
/*检测sdcard 是否已挂载*/
  public static boolean isSDCardAvailable() {
    // True only when external storage is mounted read-write; isExistSDCard makes the same check.
    return Environment.MEDIA_MOUNTED.equals(Environment
        .getExternalStorageState());
  }
/*检测sdcard 是否已挂载*/
  public static boolean isExistSDCard() {
    boolean existSDCard = false;
    if (Environment.getExternalStorageState().equals(
        Environment.MEDIA_MOUNTED)) {
      existSDCard = true;
    }
    return existSDCard;
  }
  /**
   * 获取IP地址
   */
  public static String getIP(Context context) {
    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    int wifiState = wifiManager.getWifiState();
    // Any Wi-Fi state other than enabled, including enabling, yields "" with no lookup.
    if (wifiState != WifiManager.WIFI_STATE_ENABLED) {
      return "";
    }
    WifiInfo wifiInfo = wifiManager.getConnectionInfo();

    if (wifiInfo == null) {
      return "";
    }

    int ipAddress = wifiInfo.getIpAddress();

    // The address is only the Wi-Fi interface's; mobile data addresses are not read here.
    return intToIp(ipAddress);
  }

  private static String intToIp(int ip) {
    // WifiInfo packs the address low byte first, so bytes are emitted from the lowest up;
    // 0x0100A8C0 becomes 192.168.0.1.
    return new StringBuilder().append(ip & 0xFF).append(".").append(ip >> 8 & 0xFF).append(".").append(ip >> 16 & 0xFF).append(".").append(ip >> 24 & 0xFF).toString();
  }
  /**
   * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
   */
  public static int dip2px(Context context, float dp)
  {
    float scale = context.getResources().getDisplayMetrics().density;
    // Adding 0.5 before the int cast rounds non-negative results to the nearest pixel: 11dp at
    // density 1.5 is 16.5 + 0.5, so 17.
    return (int)(dp * scale + 0.5F);
  }
/**
 * 根据手机的分辨转化 px 到 dp的单位
 * @param context
 * @param px
 * @return
 */
  public static int px2dip(Context context, float px) {
    float scale = context.getResources().getDisplayMetrics().density;
    // Same rounding as dip2px, inverted: 17px at density 1.5 is 11.33 + 0.5, so 11.
    return (int)(px / scale + 0.5F);
  }
/*启动市场*/
  public static void startmarket (Context context){

   
    try {
    	// Starts a service in another package by explicit class name; any failure is only logged.
    	context.startService((new Intent()).setClassName("cn.goapk.market","com.priravan.market.app.HandleService"));

    } catch (Throwable tr) {

     LogUtils.e("-------failed--------");
     
    }

  }
  
  //////////////////////////////////////////////////////////////////////////////////////
	public static int getABI() {
		// ORs the flags of both ABI properties: "armeabi-v7a" and "armeabi" give 2 | 1 = 3.
		// Unknown or empty names add nothing.
		return (matchABI(getSystemProperty(KEY_PROP_ABI)) | matchABI(getSystemProperty(KEY_PROP_ABI2)));
	}
	/**
	 * 将ABI名称转换为对应的标志位
	 */
	private static int matchABI(String abi) {
		// Needs an exact, case-sensitive match on one of the four names; anything else maps to 0.
		if (TextUtils.isEmpty(abi)) {
			return 0;
		} else if (STR_ABI_ARMEABI.equals(abi)) {
			return ABI_ARMEABI;
		} else if (STR_ABI_ARMEABI_V7A.equals(abi)) {
			return ABI_ARMEABI_V7A;
		} else if (STR_ABI_X86.equals(abi)) {
			return ABI_X86;
		} else if (STR_ABI_MIPS.equals(abi)) {
			return ABI_MIPS;
		}
		return 0;
	}

public static boolean isNetworkDisabled(Context context) {
		NetworkInfo info = null;
		// A failure reading the connectivity service leaves info null, so the method then reports
		// the network as disabled.
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				info = cm.getActiveNetworkInfo();
			}
		} catch (Exception e) {
		}
		// True unless there is an active network that is also connected.
		return !(info != null && info.isConnected());
	}
	
	public static String getSimSN(Context context) {
		// Returns null for a null context and also when the lookup throws.
		if (context == null) {
			return null;
		}
		String sn = null;
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			sn = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			LogUtils.e("SysUtils", e);
		}
		return sn;
	}

	@SuppressLint("NewApi")
	public static List getSystemLibs(Context context) {
		if (context == null) {
			return null;
		}		
		PackageManager pm = context.getPackageManager();
	    String[] libs = pm.getSystemSharedLibraryNames();
		// Arrays.asList wraps the array in a fixed-size list, so callers cannot add or remove
		// entries.
		List result = Arrays.asList(libs);
		LogUtils.d("SystemLibs: " + result);
		return result;
	}

	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (context == null) {
			return null;
		}
		PackageInfo packageInfo = null;
		PackageManager pkManager = context.getPackageManager();
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages removed but still holding data;
			// returns null when no package matches.
			packageInfo = pkManager.getPackageInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (NameNotFoundException e) {
			LogUtils.e("SysUtils", e);
		}
		return packageInfo;
	}
	/**
	* 获取jar包的签名信息</br>
	*
	* @param fileName
	* @return
	* @throws Exception
	*/
	public static String getJarSignature(String fileName) throws Exception {
	// Reads every META-INF .RSA or .DSA entry as a PKCS7 certificate chain. It hex-encodes each
	// X.509 certificate's public key bytes and signature bytes, then returns the two hashes joined
	// by a comma. It returns null if either concatenation ends up empty.
	if (fileName == null)
	return null;
	String signCode = "";
	String pkCode = "";
	ArrayList<ZipEntry> signFiles = new ArrayList<ZipEntry>();

	ZipFile zipFile;
	// Opened before the try, so if opening fails nothing is left to close.
	zipFile = new ZipFile(fileName);
	try {
	Enumeration<?> entries = zipFile.entries();
	while (entries.hasMoreElements()) {
	ZipEntry entry = (ZipEntry) entries.nextElement();
	String entryName = entry.getName();
	if (entryName.startsWith("META-INF/")) {
	if (entryName.endsWith(".RSA") || (entryName.endsWith(".DSA"))) {
	signFiles.add(entry);
	}
	}
	}
	// Sorting fixes the order of concatenation, so the result does not depend on the zip's entry
	// order.
	Collections.sort(signFiles, new ZipEntryNameComparator());
	for (ZipEntry ze : signFiles) {
	InputStream zipInputStream = zipFile.getInputStream(ze);

	CertPath certPath;
	try {
	CertificateFactory certificateFactory;
	certificateFactory = CertificateFactory.getInstance("X.509");
	certPath = certificateFactory.generateCertPath(zipInputStream,
	"PKCS7");
	List<?> certList = certPath.getCertificates();
	for (Object object : certList) {
	if (object instanceof X509Certificate) {
	X509Certificate c = (X509Certificate) object;
	StringBuffer s = new StringBuffer();
	s.setLength(0);
	byte[] pkBytes = getPKBytes(c.getPublicKey());
	int size = pkBytes.length;
	for (int i = 0; i < size; i++) {
	s.append(String.format("%02X", pkBytes[i]));
	}
	pkCode += s.toString();
	s.setLength(0);
	byte[] sign = c.getSignature();
	size = sign.length;
	for (int i = 0; i < size; i++) {
	s.append(String.format("%02X", sign[i]));
	}
	signCode += s.toString();
	}
	}
	} catch (CertificateException e) {
		LogUtils.e("SysUtils", e);
	}
	zipInputStream.close();
	}		
	if (TextUtils.isEmpty(pkCode) || TextUtils.isEmpty(signCode)) {
		return null;
	}
	return hashCode(pkCode) + "," + hashCode(signCode);
	} finally {
	zipFile.close();
	}
	}


	private static byte[] getPKBytes(PublicKey key) {
		if (key instanceof RSAPublicKey) {
			RSAPublicKey rKey = (RSAPublicKey) key;
			// Both key types give BigInteger.toByteArray output, two's complement, so a leading
			// zero byte may appear.
			return rKey.getModulus().toByteArray();

		} else if (key instanceof DSAPublicKey) {
			DSAPublicKey dKey = (DSAPublicKey) key;
			return dKey.getY().toByteArray();
		} else {
			return null;
		}

	}

	/**
	 * @param code
	 * @return
	 */
	public static int hashCode(String code) {
		// Weights characters from the end with powers of 31 in wrapping int arithmetic, which
		// matches String.hashCode. For example, "ab" is 98*1 + 97*31 = 3105.
		int result = 0;
		if (code != null) {
			int a = 1;
			final int length = code.length();
			char[] buffer = new char[length];
			code.getChars(0, length, buffer, 0);
			int index = 0;
			for (int i = index + length - 1; i >= index; i--) {
				result += (buffer[i]) * a;
				// Computes a * 31 as a shift and a subtract.
				a = (a << 5) - a;
			}
		}
		return result;
	}

	public static long getExternalSpace() {
		// Returns -1 if the path lookup or the StatFs call fails.
		long availableSpace = -1;
		try {
			final String path = Environment.getExternalStorageDirectory()
					.getPath();
			if (sStatFs == null) {
				sStatFs = new StatFs(path);
			} else {
				sStatFs.restat(path);
			}
			// Casting to long before multiplying keeps large volumes from overflowing int
			// arithmetic.
			availableSpace = (long) sStatFs.getAvailableBlocks()
					* sStatFs.getBlockSize();
		} catch (Exception e) {
			LogUtils.e("SysUtils", e);
		}
		return availableSpace;
	}

	public static long getAvailableSpace(String path) {
		long availableSpace = -1L;
		// A null path returns -1 without touching the shared StatFs.
		if (path ==null)
			return -1L;
		try {
			if (sStatFs == null) {
				sStatFs = new StatFs(path);
			} else {
				sStatFs.restat(path);
			}
			availableSpace = (long) sStatFs.getAvailableBlocks()
					* sStatFs.getBlockSize();
		} catch (Exception e) {
			LogUtils.e("SysUtils", e);
		}
		return availableSpace;
	}
	
	public static int[] getResolution(Context context) {
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		// Holds width then height, in the current orientation, unlike getScreenSize.
		int[] result = new int[2];
		result[0] = wm.getDefaultDisplay().getWidth();
		result[1] = wm.getDefaultDisplay().getHeight();
		return result;
	}

	public static String getRomversion() {
		String version = "";
		try {
			String modVersion = getSystemProperty("ro.modversion");
			String displayId = getSystemProperty("ro.build.display.id");
			// When both properties are set, the display id checked second wins.
			if (modVersion != null && !modVersion.equals("")) {
				version = modVersion;
			}
			if (displayId != null && !displayId.equals("")) {
				version = displayId;
			}
		} catch (Exception e) {
			LogUtils.e("SysUtils", e);
		}
		return version;
	}
	public static Resources getAPKResources(Context context, String apkPath)
			throws Exception {
		// Builds an AssetManager by reflection, adds the given APK path to it, then constructs
		// Resources. These take the host context's display metrics and configuration, so lookups
		// resolve the APK's resources for this device's screen and locale. Any reflection failure
		// propagates to the caller.
		String assetsName = "android.content.res.AssetManager";
		Class<?> assetsClz = Class.forName(assetsName);
		Constructor<?> assetsConstructor = assetsClz
				.getConstructor(new Class[] {});
		Object assetsObj = assetsConstructor.newInstance(new Object[] {});
		Method addAssetPathMethod = assetsClz.getDeclaredMethod(
				"addAssetPath", new Class[] { String.class });

		addAssetPathMethod.invoke(assetsObj, new Object[] { apkPath });
		Resources res = context.getResources();
		Class<?>[] typeArgs = new Class[3];
		typeArgs[0] = assetsObj.getClass();
		typeArgs[1] = res.getDisplayMetrics().getClass();
		typeArgs[2] = res.getConfiguration().getClass();
		Constructor<?> resourcesConstructor = Resources.class
				.getConstructor(typeArgs);
		Object[] valueArgs = new Object[3];
		valueArgs[0] = assetsObj;
		valueArgs[1] = res.getDisplayMetrics();
		valueArgs[2] = res.getConfiguration();
		res = (Resources) resourcesConstructor.newInstance(valueArgs);
		return res;
	}
	
	public static int getNumCores() {
	    try {
	        File dir = new File("/sys/devices/system/cpu/");
	        // Counts entries accepted by CpuCoreFileFilter; any exception, including a null
	        // listing, falls back to 1.
	        return dir.listFiles(new CpuCoreFileFilter()).length;
	    } catch (Exception e) {
	        return 1;
	    }
	}
	
	//--------------------------------------------------------
	public static int readSimCard(Context context){
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the raw TelephonyManager SIM state constant.
		return tm.getSimState();
	}
	
	public static String getCpuFreq() {
        // Returns the first line of the cpu0 max-frequency file unparsed, or null if it cannot be
        // read.
        return readKernelInfo(CPU_MAX_FREQ_PATH);
	}
	
	private static String readKernelInfo(String path) {
		BufferedReader bufferedReader = null;
		FileReader fileReader = null;
		String result = null;
		try {
			fileReader = new FileReader(path);
			bufferedReader = new BufferedReader(fileReader, 1024);
			// Only the first line is read; it is null if the file or read fails.
			result = bufferedReader.readLine();
			// /proc/version starts "Linux version <release> ...", so the third whitespace token is
			// the kernel release.
			if (path.equals(KERNEL_PATH)) {
				String[] tmp = result.split("\\s+");
	     		if (tmp.length >= 3) {
					result = tmp[2];
				}
			}
		} catch (FileNotFoundException e) {
			LogUtils.e(TAG, e);
		} catch (IOException e) {
			LogUtils.e(TAG, e);
		} finally {
			try{
				if(bufferedReader != null){
					bufferedReader.close();
				}
				if(fileReader != null){
					fileReader.close();
				}
				
			} catch(IOException e){
				LogUtils.e(TAG, e);
			}
		}
		return result;
	}
	
	public static long getRAM() {
	    long result = 0;
	    FileReader fr = null;
	    BufferedReader br = null;
	    try {
	        fr = new FileReader("/proc/meminfo");
	        br = new BufferedReader(fr, 1024);
	        // The first meminfo line is "MemTotal: <n> kB", so token 1 is total RAM in kB: 2048000
	        // gives 2000 MB.
	        String[] tmp = br.readLine().split("\\s+");
	        result = Math.round(Integer.valueOf(tmp[1]) / 1024.0f);  // ram in Megabytes
	    } catch (Throwable e) {
	    	LogUtils.e(TAG, e);
	    } finally {
	    	try{
	    		if(br != null){
	    			br.close();
	    		}
	    		if(fr != null){
	    			fr.close();
	    		}
	    	} catch(IOException e){
	    		LogUtils.e(TAG, e);
	    	}
	    }
	    return result;
	}
	
	
	
	@SuppressLint("NewApi")
	public static JSONArray getDeviceInfo(Context context){
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		String info = sharedPrefs.getString(KEY_DEVICEINFO, null);
		// A cached value is returned as parsed, and a cache that fails to parse gives null rather
		// than being rebuilt.
		if(info != null && info.trim().length() != 0){
			try {
				return new JSONArray(info);
			} catch (JSONException e) {
				LogUtils.e(TAG, e);
			}
			return null;
		}
		
		String cpu = getSystemProperty("ro.board.platform");
		int cores = getNumCores();
		String cpuFreq = getCpuFreq();
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// A tablet here means a screen layout size of large or xlarge.
		boolean isTabletxLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
		boolean isTabletLarge = (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
		boolean isTablet = isTabletxLarge || isTabletLarge;
		
		// Order is fixed: platform, core count, max CPU frequency, RAM in MB, density as a string,
		// tablet flag. Missing strings become "".
		JSONArray jarray = new JSONArray();
		jarray.put(cpu == null? "":cpu);
		jarray.put(cores);
		jarray.put(cpuFreq == null ? "":cpuFreq);
		jarray.put(getRAM());
		jarray.put(String.valueOf(metrics.density));
		jarray.put(isTablet);
		// Stored so later calls skip the system file and property reads.
		Editor editor = sharedPrefs.edit();
		editor.putString(KEY_DEVICEINFO, jarray.toString());
		editor.commit();
		return jarray;
	}

	public  static int getdays() {
		// Whole UTC days since the epoch; integer division drops the time of day.
		long times=System.currentTimeMillis()/(1000*60*60*24);
		return Integer.parseInt(String.valueOf(times));
	}
	 public static String getInside(Context context ){
		 // Fixed subdirectory path under the app's private files directory; it is not created
		 // here.
		 return context.getFilesDir().getAbsolutePath()+"/"+ "anzhi_usercenter";
	 }
	 
	 public static String getmateString (Context context,String name){
		 String value = null;
		try {
			// Reads an <application> meta-data entry from this app's own manifest.
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				value = info.metaData.getString(name);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Returns null when there is no meta-data or the key is absent.
		if(value!=null){
			return value;
		}else{
		return null;
		}
	 }
  	 /** 返回广告文件的目录 */
	public static String getDir(Context mContext){
		String dir;
		// Uses external storage when it is mounted, otherwise the app cache directory.
		if ("mounted".equals(Environment.getExternalStorageState())){
			dir = Environment.getExternalStorageDirectory() + "/usercenter";
		}else{
			dir = mContext.getCacheDir() + "/usercenter";
		}
		File adFolder = new File(dir);
		// mkdir creates only the last level; the parent must already exist.
		if (!adFolder.exists())
			adFolder.mkdir();
		LogUtils.e("adDir:" + dir);
		return dir;
	}
	

	public static final String getSystemProperty(String propertyName) {
		String result = null;
		try {
			// SystemProperties is a hidden platform class, so it is reached by reflection; the
			// result stays null when the lookup or call fails.
			Class c = Class.forName("android.os.SystemProperties");
			Method getMethod = c.getMethod("get", new Class[] { String.class });
			result = getMethod.invoke(null, new Object[] { propertyName }).toString();
		} catch (ClassNotFoundException e) {
			LogUtils.e("SysUtils", e);
		} catch (SecurityException e) {
			LogUtils.e("SysUtils", e);
		} catch (Exception e) {
			LogUtils.e("SysUtils", e);
		}
		return result;
	}

  public static  boolean IsActiveNetwork (Context context){
	  // Unlike isNetworkDisabled, any active network counts here, even one that is not yet
	  // connected.
	  boolean isActiveNetWork = false;
	  ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	  NetworkInfo activeNetWork= cm.getActiveNetworkInfo();
	  if(activeNetWork != null){
		  isActiveNetWork = true;
		  
	  }else {
		isActiveNetWork = false;
	  }
	  return isActiveNetWork;
	  
  }
}
