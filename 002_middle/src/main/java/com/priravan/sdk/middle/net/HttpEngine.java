/*
 * Sends text to a fixed server script as a gzip-compressed POST body and returns the gunzipped
 * UTF-8 reply, and opens GET streams for downloads. executePost builds the request, lets
 * detectProxy add the carrier proxy on mobile data, and loops over attempts bounded by
 * mRetryCount. It checks the flag set by cancel() before and after each send. zipData and
 * unZipData handle the body compression in both directions. downloadGet and download return a
 * two-element Object array of an open stream and its length, and the caller must read and close
 * the stream.
 */
package com.priravan.sdk.middle.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import com.priravan.sdk.ad.http.RetryHttpExecutor;
import com.priravan.sdk.middle.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;

/**
 * Each instance carries its own attempt budget, cancel flag and current POST, while the server
 * address is static and shared by all instances.
 */
public class HttpEngine {

    public final static boolean IS_TEST = false;

    private final static String PHP_FILE = "/ucsdk.php";

    private static String MAIN_URL = "http://api.appstore.example";
    private final static String PROP_HOST = "Host";
    private static final int TIMEOUT = 10;// 10秒超时

    /**
     * Each failed attempt in executePost decrements this and nothing restores it, so the count
     * limits attempts over the whole life of the instance, not per call.
     */
    private int mRetryCount = 1;// 连接重试次数
    private Context mContext;

    /**
     * The request is kept in a field so that cancel(), called while executePost is blocked, can
     * abort the request in flight.
     */
    private HttpPost httpPost;
    private boolean isCanceled = false;

    public HttpEngine(Context context) {
        mContext = context;
    }

    /**
     * Points every request at another market server address (scheme, host and port; PHP_FILE is
     * added), e.g. a local stand-in.
     */
    public static void setMainUrl(String url) {
        MAIN_URL = url;
    }

    /**
     * Returns the decoded reply on HTTP 200, or null if compression fails, the request is
     * cancelled, the attempts run out or the reply is not valid gzip.
     */
    public String executePost(String postData) {
        String result = null;
        String url = MAIN_URL + PHP_FILE;

        HttpResponse httpResponse;

        httpPost = new HttpPost(url);

        byte[] sendData;
        try {
            // A compression failure ends the call with null before any network use.
            sendData = zipData(postData);
        } catch (Exception e) {
            LogUtils.e(e);
            return null;
        }

        httpPost.addHeader(PROP_HOST, "market.appstore.example");// local
        // dns
        ByteArrayEntity byteEntity = new ByteArrayEntity(sendData);
        httpPost.setEntity(byteEntity);
        HttpParams params = new BasicHttpParams();
        // With stale checking off, a pooled connection is not probed before reuse, which saves a
        // round trip but can fail on a dropped connection and use up an attempt.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT * 1000);// 连接超时
        HttpConnectionParams.setSoTimeout(params, TIMEOUT * 1000);// 读取超时

        detectProxy(params);

        RetryHttpExecutor httpClient = new RetryHttpExecutor(params);

        while (mRetryCount > 0) {
            try {

                LogUtils.v("request ==================>> " + url);
                LogUtils.v(postData);
                LogUtils.v("request <<================== " + url);
                LogUtils.v(" ");
                // Checking here stops a request from being sent after cancel() has already run.
                if (isCanceled()) {
                    // 判断，如果本次http请求被取消了，则手动终止http请求的线程
                    LogUtils.w("http request canceled !!");
                    break;
                }

                httpResponse = httpClient.executeWithRetry(httpPost);
            } catch (Exception e) {
                LogUtils.e(e);
                // cancel() aborts the POST, which makes the execute call throw; this check keeps
                // that abort from being treated as a network failure and retried.
                if (isCanceled()) {
                    // 判断，如果本次http请求被取消了，则手动终止http请求的线程
                    LogUtils.w("http request canceled !!");
                    break;
                }
                mRetryCount--;
                LogUtils.e("connect fail retry to request");
                continue;
            }
            if (isCanceled()) {
                // 判断，如果本次http请求被取消了，则手动终止http请求的线程
                LogUtils.w("http request canceled !!");
                break;
            }
            // A missing response or status line uses up an attempt in the same way as a thrown
            // exception.
            if (httpResponse == null || httpResponse.getStatusLine() == null) {
                mRetryCount--;
                LogUtils.e("response/getStatusLine() is null retry to request");
                continue;
            }
            int httpCode = httpResponse.getStatusLine().getStatusCode();
            LogUtils.v("httpCode = " + httpCode + ", url = " + url);

            if (httpCode == HttpStatus.SC_OK) {
                try {
                    InputStream is = httpResponse.getEntity().getContent();

                    // The buffer starts at 1024 bytes and grows as chunks are appended, so the
                    // whole body is held in memory.
                    ByteArrayBuffer bab = new ByteArrayBuffer(1024);

                    int readCnt = -1;
                    byte[] buffer = new byte[1024];

                    while ((readCnt = is.read(buffer)) != -1) {
                        bab.append(buffer, 0, readCnt);
                    }

                    byte[] gzipData = bab.toByteArray();

                    byte[] tmp = null;

                    tmp = unZipData(gzipData, buffer, bab);

                    // A null here means the body was not valid gzip; result stays null and the
                    // method returns null without another attempt.
                    if (tmp != null) {
                        result = new String(tmp, "UTF-8");

                        LogUtils.v("response =================>> " + url);
                        LogUtils.v(result);
                        LogUtils.v("response <<================= " + url);
                    }

                    if (httpCode != HttpStatus.SC_OK) {
                        LogUtils.w("Real response data:\n" + new String(gzipData) + "\n");
                        LogUtils.w("bab length " + bab.length());
                    }
                    return result;

                } catch (Exception e) {
                    // A read or decode failure on a 200 reply uses up an attempt and the loop goes
                    // round again.
                    LogUtils.e(e);
                    mRetryCount--;
                }
            } else {
                // Any status other than 200 uses up an attempt.
                mRetryCount--;
                LogUtils.e("Retry to request!");
            }
        }
        return null;
    }

    /**
     * 判断wap联网代理
     *
     * @param params , HttpParams
     */
    private void detectProxy(HttpParams params) {
        try {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            // The carrier proxy is applied only on mobile connections, and only when the system
            // reports a default proxy host.
            if (ni != null && ni.isAvailable() && ni.getType() == ConnectivityManager.TYPE_MOBILE) {
                String proxyHost = Proxy.getDefaultHost();
                int port = Proxy.getDefaultPort();
                if (proxyHost != null) {
                    HttpHost host = new HttpHost(proxyHost, port);
                    // This is the parameter key that Apache HttpClient reads for the default proxy
                    // route, so later requests go through host:port.
                    params.setParameter("http.route.default-proxy", host);
                    LogUtils.e("Use proxy host= " + proxyHost + " port= " + port);
                }
            }
        } catch (Exception e) {
            // Any failure leaves params without a proxy, and the request goes out directly.
            LogUtils.e(e);
        }
    }

    /**
     * gzip压缩数据
     *
     * @param src
     * @return
     * @throws IOException
     */
    public static byte[] zipData(String src) throws IOException {
        if (src == null || src.length() <= 0) {
        } else {
            byte[] bytes = src.getBytes("UTF-8");

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            GZIPOutputStream gzipOutputStream = new GZIPOutputStream(outStream);

            gzipOutputStream.write(bytes);
            // close() writes the gzip trailer, so it must come before toByteArray; without it the
            // server would get a truncated stream.
            gzipOutputStream.close();

            return outStream.toByteArray();
        }
        return null;
    }

    /**
     * gzip解压数据
     *
     * @param srcBytes
     * @return
     * @throws IOException
     */
    private static byte[] unZipData(byte[] srcBytes, byte[] buffer, ByteArrayBuffer byteBuffer) throws IOException {
        // On entry the buffer still holds the raw compressed body, so it is cleared before the
        // decompressed bytes are appended.
        byteBuffer.clear();
        if (srcBytes == null || srcBytes.length <= 0) {
        } else {
            try {
                GZIPInputStream gzipInputStream = new GZIPInputStream(new ByteArrayInputStream(srcBytes));

                int readCnt = 0;

                while ((readCnt = gzipInputStream.read(buffer)) != -1) {
                    byteBuffer.append(buffer, 0, readCnt);
                }
                gzipInputStream.close();

                return byteBuffer.toByteArray();
            } catch (Exception e) {
                LogUtils.e(e);
                // A body that is not gzip or is corrupt gives null rather than an exception.
                return null;
            }
        }
        // Null input returns null, and a zero-length array returns itself, which the caller
        // decodes as an empty string.
        return srcBytes;
    }

    /**
     * http.GET获取流
     *
     * @param url
     * @return
     * @throws ClientProtocolException
     * @throws IOException
     */
    public static Object[] downloadGet(Context context, String url) throws ClientProtocolException, IOException {
        // Uses a new client with 60 s timeouts on each call; a non-200 reply or no network gives
        // null, and I/O errors are passed to the caller.
        LogUtils.e("downloadGet url:" + url);
        if (!hasNetwork(context)) {
            LogUtils.e("downloadGet net is unavailable!");
            return null;
        }
        InputStream is = null;
        long length = 0;
        DefaultHttpClient client = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        HttpParams params = client.getParams();
        HttpConnectionParams.setConnectionTimeout(params, 60000);
        HttpConnectionParams.setSoTimeout(params, 60000);

        HttpResponse response = client.execute(get);
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            is = response.getEntity().getContent();
            // HttpClient reports a negative length when the server sends no Content-Length, so
            // callers must allow for that.
            length = response.getEntity().getContentLength();
            LogUtils.e("downloadGet -->response  len:" + length);
            // Element 0 is the open InputStream and element 1 is the length boxed as a Long.
            return new Object[] {
                    is, length
            };
        }
        LogUtils.e("downloadGet -->response  code" + response.getStatusLine().getStatusCode());
        return null;
    }

    /**
     * 检查网络是否可用
     *
     * @return
     */
    public static boolean hasNetwork(Context context) {
        // 验证手机是否有网络
        ConnectivityManager con = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A network counts as present when it is available, even if it is not yet connected.
        NetworkInfo workinfo = con.getActiveNetworkInfo();
        if (workinfo == null || !workinfo.isAvailable()) {
            LogUtils.e("hasNetwork 网络异常");
            return false;
        }
        LogUtils.e("hasNetwork 网络良好");
        return true;
    }


    /**
     * 下载get请求
     *
     * @param url
     * @param retry
     * @return
     */
    public Object[] download(RetryHttpExecutor httpClient, String url, int retry) {
        // Makes up to retry + 1 GET attempts; for example, retry 2 runs the body at most three
        // times (2>0, 1>0, then 0>0 fails). The loop leaves early on success, on a null client or
        // on a null response. It always returns an array, whose stream is null on failure.
        InputStream is = null;
        Integer len = null;

        do {
            try {
                if (httpClient == null) {
                    break;
                }
                HttpGet httpGet = new HttpGet(url);
                HttpResponse httpResponse = httpClient.executeWithRetry(httpGet);

                if (httpResponse == null || httpResponse.getStatusLine() == null) {
                    break;
                } else {
                    int httpCode = httpResponse.getStatusLine().getStatusCode();
                    if (httpCode == HttpStatus.SC_OK) {
                        Header header = httpResponse.getFirstHeader("Content-Length");
                        if (header != null) {
                            String temp = header.getValue();
                            try {
                                // A missing header, or a value that will not parse (such as one
                                // above Integer.MAX_VALUE), leaves len null while the stream is
                                // still returned.
                                len = Integer.parseInt(temp);
                            } catch (Exception e) {
                                LogUtils.e("", e);
                            }
                        }

                        HttpEntity httpEntity = httpResponse.getEntity();
                        if (httpEntity != null) {
                            is = httpEntity.getContent();
                            break;
                        }
                    } else {
                        // A non-200 status does not break out of the loop, so it moves on to the
                        // next attempt.
                        LogUtils.w("Download httpCode = " + httpCode);
                    }
                }
            } catch (Exception e) {
                LogUtils.e("", e);
            }
        } while (retry-- > 0);

        return new Object[] {
                is, len
        };
    }

    public void cancel() {
        // The flag is set before aborting, so the exception that abort() causes is seen as a
        // cancel by the checks in executePost.
        isCanceled = true;
        if (httpPost != null) {
            httpPost.abort();
        }
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
