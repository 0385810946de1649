/*
 * Wraps Apache HttpClient for the SDK. It can post a UTF-8 string body and read the reply as a
 * string, open download streams, and fetch small images with a file cache on external storage.
 * executePost sets up connection params and, on mobile networks, routes through the system proxy
 * via applyProxy. It then loops through a RetryHttpExecutor, checking the canceled flag that
 * cancel() sets between steps. The download helpers return a two-element array of input stream and
 * length, leaving the stream open for the caller to read and close.
 */
package com.priravan.sdk.ad.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

import com.priravan.sdk.ad.util.Logger;

public class HttpRequestHelper {
	
    public static final String MAIN_URL = "https://u.market.example";
	
    private Context context;

	/**
	 * Total attempts executePost makes: each failed attempt decrements it and the loop stops at
	 * zero. Being a field, the decrements persist across calls on the same instance.
	 */
	private int retryCount = 1;

	/**
	 * Kept in a field so cancel() can abort the request currently being executed.
	 */
	private HttpPost httpPost;

	/**
	 * Set only by cancel() and never cleared, so once set every later executePost returns null at
	 * its first check.
	 */
	private boolean canceled = false;

	public HttpRequestHelper(Context context) {
		this.context = context;
	}
	
	/**
	 * post 请求网络数据
	 */
	public String executePost(String body, String url) {
		httpPost = new HttpPost(url);
        
		// If building the entity throws, entity stays null and the post is sent with that null
		// entity.
		StringEntity entity = null;
		try {
		    entity = new StringEntity(body, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
	    
	    httpPost.setEntity(entity);
		
		BasicHttpParams params = new BasicHttpParams();
		// 关闭默认的stalecheck
		HttpConnectionParams.setStaleCheckingEnabled(params, false);
		// Connect and read both time out after 10000 ms, that is 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 10000);
		HttpConnectionParams.setSoTimeout(params, 10000);
		applyProxy(params);

		RetryHttpExecutor executor = new RetryHttpExecutor(params);
		HttpResponse response = null;
		// With the starting value 1, an exception, a non-200 code, an unreadable body or a missing
		// status line each drop the count to 0, so the method returns null after one attempt.
		while (retryCount > 0) {
			try {
				Logger.v("request ==================>> "  + url);
				Logger.v(body);
				// Cancellation is checked before sending, after a failed send and after a
				// response, so an abort from cancel() yields null instead of being counted as a
				// retry.
				if (isCanceled()) {
					Logger.w("http request canceled !!");
					return null;
				}
				response = executor.executeWithRetry(httpPost);
			} catch (Exception e) {
				Logger.e(e);
				if (isCanceled()) {
					Logger.w("http request canceled !!");
					return null;
				}
				retryCount--;
				Logger.e("connect fail retry to request");
				continue;
			}
			if (isCanceled()) {
				Logger.w("http request canceled !!");
				return null;
			}
			if (null != response && null != response.getStatusLine()) {
				int code = response.getStatusLine().getStatusCode();
				Logger.v("httpCode = " + code + ", url = " + url);
				if (code == HttpStatus.SC_OK) { // 代表请求成功
					try {
						InputStream is = response.getEntity().getContent();
						// The body is gathered in 1024-byte chunks and decoded as UTF-8 only once
						// at the end, so multibyte characters split across chunks stay intact.
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						byte[] buf = new byte[1024];
						int current = -1;
						while ((current = is.read(buf)) != -1) {
							baf.append(buf, 0, current);
						}
						byte[] buff = baf.toByteArray();
						String result = new String(buff, "utf-8");
						Logger.v("result <<================= " + url);
						Logger.v(result);
						return result;
					} catch (Exception e) {
						Logger.e(e);
					}
					// A 200 response whose body could not be read counts as a failed attempt.
					retryCount--;
					continue;
				}
				retryCount--;
				Logger.e("Retry to request!");
				Logger.e("httpcode == " + code);
			} else {
				retryCount--;
				Logger.e("response/getStatusLine() is null retry to request");
			}
		}
		return null;
	}

	/**
	 * 配置代理信息
	 */
	private void applyProxy(HttpParams params) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// The proxy is applied only when the active network is available and of mobile type,
			// and only when a default host is reported; otherwise the route stays direct.
			if (null != info && info.isAvailable()
					&& info.getType() == ConnectivityManager.TYPE_MOBILE) {
				String proxyHost = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (null != proxyHost) {
					HttpHost proxy = new HttpHost(proxyHost, port);
					params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
					Logger.e("Use proxy host= " + proxyHost + " port= " + port);
				}
			}
		} catch (Exception e) {
			// Any failure here leaves params without a proxy, and the request still proceeds.
			Logger.e(e);
		}
	}

	/*
	 * 下载文件
	 */
	public static Object[] downloadGet(Context context, String url)
			throws IOException {
		Logger.e("downloadGet url:" + url);
		// Returns null without a usable network, and also on a non-200 status; an IOException from
		// execute propagates to the caller.
		if (!hasNetwork(context)) {
			Logger.e("downloadGet net is unavailable!");
			return null;
		}
		Object[] downloadObj = null;
		DefaultHttpClient client;
		HttpGet get;
		long len = 0;
		client = new DefaultHttpClient();
		get = new HttpGet(url);
		HttpParams httpParams = client.getParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, 60000);
		HttpConnectionParams.setSoTimeout(httpParams, 60000);
		HttpResponse response = client.execute(get);
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			InputStream in = response.getEntity().getContent();
			// HttpEntity reports -1 when the length is unknown; the returned stream is still open
			// and must be closed by the caller.
			len = response.getEntity().getContentLength();
			Logger.e("downloadGet -->response  len:" + len);
			downloadObj = new Object[2];
			downloadObj[0] = in;
			downloadObj[1] = len;
		} else {
			Logger.e("downloadGet -->response  code"
					+ response.getStatusLine().getStatusCode());

		}
		return downloadObj;

	}

	/**
	 * Returns true for any available active network, whatever its type.
	 */
	public static boolean hasNetwork(Context ctx) {// 获取网络状态
		ConnectivityManager manager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = manager.getActiveNetworkInfo();
		/* 当前网络是否可用 */
		if (info != null && info.isAvailable()) {
			Logger.e("hasNetwork 网络良好");
			return true;
		}
		Logger.e("hasNetwork 网络异常");
		return false;
	}

	public Object[] download(RetryHttpExecutor executor, String url,
			int retryCount) {
		Object[] downloadObj = null;
		InputStream inputStream = null;
		Integer len = null;
		// The do-while always makes one attempt, and the post-decrement allows retryCount more.
		// For example, retryCount 2 allows up to 3 attempts, checking 2>0, then 1>0, then stopping
		// at 0>0.
		do {
			try {
				if (executor == null) {
					// A null executor, a null response or a missing status line end the loop at
					// once. Non-200 codes and exceptions go on to the next attempt.
					break;
				}
				HttpResponse response = executor.executeWithRetry(new HttpGet(
						url));
				if (response != null && response.getStatusLine() != null) {
					int code = response.getStatusLine().getStatusCode();
					if (code == HttpStatus.SC_OK) {
						// The length comes from the raw Content-Length header; a missing header or
						// a value that does not parse as an int, such as one above
						// Integer.MAX_VALUE, leaves len null.
						Header header = response.getFirstHeader("Content-Length");
						if (header != null) {
							String lenStr = header.getValue();
							try {
								len = Integer.parseInt(lenStr);
							} catch (Exception e) {
								Logger.e("", e);
							}
						}
						HttpEntity entity = response.getEntity();
						if (entity != null) {
							inputStream = entity.getContent();
							break;
						}
					} else {
						Logger.w("Download httpCode = " + code);
					}
				} else {
					break;
				}
			} catch (Exception e) {
				Logger.e("", e);
			}
		} while (retryCount-- > 0);
		// An array is returned even after failure, with a null stream in slot 0.
		downloadObj = new Object[2];
		downloadObj[0] = inputStream;
		downloadObj[1] = len;

		return downloadObj;
	}

	/**
	 * 取消网络请求
	 */
	public void cancel() {
		// The flag is set before abort so that executePost, seeing the resulting exception, finds
		// it canceled and returns null.
		canceled = true;
		if (null != httpPost) {
			httpPost.abort();
		}
	}

	/**
	 * 判断是否在请求中取消了
	 */
	public boolean isCanceled() {
		return canceled;
	}
	
	/**
     * 从网络上下载图片小图
     */
    public Bitmap downloadImage(String imageUrl) {
        Logger.e("downloadImage:" + imageUrl);
        if(TextUtils.isEmpty(imageUrl))
        {
            return null;
        }
        InputStream inputStream = null;
        OutputStream output = null;
        File file = null;
        Bitmap bitmap = null;
        HttpGet get = new HttpGet(imageUrl);
        HttpClient client = new DefaultHttpClient();
        try {
            HttpResponse resp = client.execute(get);
            if (null != resp && null != resp.getStatusLine()) {
                int code = resp.getStatusLine().getStatusCode();
                if (code == HttpStatus.SC_OK) { // 代表请求成功
                    InputStream is = resp.getEntity().getContent();
                    // mkdir creates only this last directory level under the external storage
                    // root.
                    File dir = new File(Environment.getExternalStorageDirectory(), "anzhiusercenter_cache");
                    if(!dir.exists()){
                        dir.mkdir();
                    }
                    // The cache file name is the decimal form of the URL's hashCode, so two URLs
                    // with equal hash codes map to the same file.
                    String fileName = imageUrl.hashCode() + "";
                    String path = dir + "/" + fileName;
                    file = new File(path);
                    // The cache is consulted only after the network request has already returned
                    // 200.
                    if (file.exists()) {
                        Logger.i("加载从SD卡中....");
                        bitmap = BitmapFactory.decodeFile(path);
                    } else {
                        Logger.i("加载从网络中....");
                        // The bitmap is decoded from the response stream, while the cache file is
                        // written from a second fetch opened through URL.getContent.
                        bitmap = BitmapFactory.decodeStream(is);
                        URL url = new URL(imageUrl);
                        inputStream = (InputStream) url.getContent();
                        // 下载完成将数据保持到SD卡中
                        output = new FileOutputStream(file);
                        byte[] buffer = new byte[1024];
                        int len = 0;
                        while ((len = inputStream.read(buffer)) != -1) {
                            output.write(buffer, 0, len);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(e);
            // A cache file whose saving failed is removed, so it is not read as an image later.
            if (output != null) {
                file.delete();
            }
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                Logger.e(e);
            }
            // Shutting down the connection manager in every path releases the client's
            // connections, including an unread response stream after a cache hit.
            client.getConnectionManager().shutdown();
        }
        // Null when the URL is empty, the status is not 200, or decoding fails.
        return bitmap;
    }
}
