/*
 * Builds Apache HttpClient instances set up for the device's current network and runs requests in
 * a bounded retry loop. The factory methods first build shared parameters (timeouts, buffer size,
 * redirects). They then set or clear a default proxy from an ApnInfo, taking the current one from
 * NetworkInfoManager when none is passed, and store that ApnInfo on the client. The SSL variant
 * adds a scheme registry whose https sockets come from a TLS context and are checked against the
 * host name. executeWithRetry sets the User-Agent and repeats execute until it gets a response,
 * reaches the retry limit or sees shutdownRetry.
 */
package com.priravan.sdk.ad.http;

import android.content.Context;
import android.text.TextUtils;

import com.priravan.sdk.ad.util.Logger;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

/** 通用带重试机制的HttpClient
 */
public class RetryHttpExecutor extends DefaultHttpClient {
    /**
     * Written by shutdownRetry and read before every attempt in executeWithRetry; it is volatile
     * so that a call from another thread is seen. It is never reset, so once it is set,
     * executeWithRetry makes no further requests on this client.
     */
    private volatile boolean retryStopped = false;
    
    /**
     * Set only by the factory methods; a client built directly with a constructor keeps null here.
     */
    private ApnInfo apnInfo;
    
    public static class HttpClientException extends Exception {
        public HttpClientException(String s) {
            super(s);
        }
    }

    public RetryHttpExecutor(ClientConnectionManager conman, HttpParams params) {
        super(conman, params);
    }

    public RetryHttpExecutor(HttpParams params) {
        super(params);
    }

    public RetryHttpExecutor() {
        super();
    }
    
    /**
     * Reads the default-proxy parameter that the factories set from the APN. Returns its string
     * form, or null on Wi-Fi, with no network, or whenever no proxy was set.
     */
    public String getProxyParam() {
        Object proxy = this.getParams().getParameter(ConnRoutePNames.DEFAULT_PROXY);
        
        if (null == proxy)
            return null;
        
        return proxy.toString();
    }
    
    public ApnInfo getAPNInfo() {
    	return this.apnInfo;
    }

    public void shutdownRetry() {
        this.retryStopped = true;
    }
    
    /**
     * Uses the APN that is current now and follows redirects.
     */
    public static RetryHttpExecutor createDefaultClient(Context context) throws HttpClientException {
        return createDefaultClient(context, null, true);
    }
    
    public static RetryHttpExecutor createDefaultClient(Context context, ApnInfo apn) throws HttpClientException {
        return createDefaultClient(context, apn, true);
    }
    
    /**
     * 生成默认的HttpClient类
     *
     * @param context 上下文
     * @param apn 指定使用的APN, 若apn为null则使用当前默认apn
     * @param redirecting 是否重定向
     * @return HttpClient类
     */
    public static RetryHttpExecutor createDefaultClient(Context context, ApnInfo apn, boolean redirecting) throws HttpClientException {
        HttpParams params = createDefaultHttpParams(redirecting);

        String proxyStr = null;
        // The port defaults to 80, and an APN port of -1 is also mapped to 80, so a proxy host
        // given with port -1 is reached on port 80.
        int port = 80;
        
        if (null == apn) {
            // The APN is read when the client is created, so the proxy matches the network at that
            // moment, not at request time.
            apn = NetworkInfoManager.getInstance(context).getCurrentApnInfo();
        }
        Logger.v("netType = " + apn.getNetType());
        // Wi-Fi and no network both clear the proxy; any other type uses the APN's proxy only if
        // it has a host.
        if (apn.getNetType() == NetworkInfoManager.NetworkType.WIFI || apn.getNetType() == NetworkInfoManager.NetworkType.NONE) { 
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        else {
            proxyStr = apn.getProxy();
            port = apn.getPort();
            if (!TextUtils.isEmpty(proxyStr)) {
                if (port == -1)
                    port = 80;
                // http.route.default-proxy
                Logger.i("proxyStr = " + proxyStr + ", port " + port);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyStr, port));
            }
            else {
                params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        }
        
        RetryHttpExecutor client = new RetryHttpExecutor(params);
        client.apnInfo = apn;
        return client;
    }

    /**
     * This overload turns redirects off, while createDefaultClient(context) and
     * createSSLHttpClient(context) pass true.
     */
    public final static HttpParams createDefaultHttpParams() {
        return createDefaultHttpParams(false);
    }

    public final static HttpParams createDefaultHttpParams(boolean redirecting) {
        BasicHttpParams params = new BasicHttpParams();
        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        // Connection and socket timeout of 60 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 60 * 1000);
        HttpConnectionParams.setSoTimeout(params, 60 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 16384);
        
        HttpClientParams.setRedirecting(params, redirecting);

        return params;
    }
    
    public static RetryHttpExecutor createSSLHttpClient(Context context) {
    	return createSSLHttpClient(context, null, true);
    }
    public static RetryHttpExecutor createSSLHttpClient(Context context, ApnInfo apn) {
    	return createSSLHttpClient(context, apn, true);
    }
    
    /**
     * 生成SSL的HttpClient类
     *
     * @param context 上下文
     * @param apn 指定使用的APN, 若apn为null则使用当前默认apn
     * @param redirecting 是否重定向
     * @return Https的HttpClient类
     */
    public static RetryHttpExecutor createSSLHttpClient(Context context, ApnInfo apn, boolean redirecting) {
    	
    	// Proxy selection below is the same as in createDefaultClient.
    	HttpParams params = createDefaultHttpParams(redirecting);

        String proxyStr = null;
        int port = 80;
        
        if (null == apn) {
            apn = NetworkInfoManager.getInstance(context).getCurrentApnInfo();
        }
        Logger.v("netType = " + apn.getNetType());
        if (apn.getNetType() == NetworkInfoManager.NetworkType.WIFI || apn.getNetType() == NetworkInfoManager.NetworkType.NONE) { 
            params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
        else {
            proxyStr = apn.getProxy();
            port = apn.getPort();
            if (!TextUtils.isEmpty(proxyStr)) {
                if (port == -1)
                    port = 80;
                // http.route.default-proxy
                Logger.i("proxyStr = " + proxyStr + ", port " + port);
                params.setParameter(ConnRoutePNames.DEFAULT_PROXY, new HttpHost(proxyStr, port));
            }
            else {
                params.removeParameter(ConnRoutePNames.DEFAULT_PROXY);
            }
        }
    	
		SSLSocketFactory sslSocketFactory = null;
		RetryHttpExecutor client = null;
		try {
			// The key store is loaded empty with a null stream and password. It only satisfies the
			// SSLSocketFactory constructor, since both createSocket overrides take their sockets
			// from the factory's own TLS context.
			KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
			trustStore.load(null, null);
			sslSocketFactory = new SystemTrustSocketFactory(trustStore);
			// This is the verifier that createSocket checks each wrapped socket against.
			sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
			
			// HTTP/1.1 and a UTF-8 content charset are set only for SSL clients;
			// createDefaultClient leaves the library defaults.
			HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
			
			SchemeRegistry schemeRegis = new SchemeRegistry();
			schemeRegis.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			schemeRegis.register(new Scheme("https", sslSocketFactory, 443));
			
			// A thread-safe connection manager lets one SSL client serve requests from several
			// threads at once.
			ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, schemeRegis);
			client = new RetryHttpExecutor(cm, params);
			client.apnInfo = apn;
			return client;
		} catch (Exception e) {
			// Any setup failure is logged and null is returned, so callers must check for null.
			Logger.e("maraket", e);
		} 
		
		return null;
    }
    
    /**
     * SSLSocketFactory whose sockets come from its own TLS context rather than from the trust
     * store passed to the constructor.
     */
    private static class SystemTrustSocketFactory extends SSLSocketFactory{
		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SystemTrustSocketFactory(KeyStore truststore)
				throws NoSuchAlgorithmException, KeyManagementException,
						KeyStoreException, UnrecoverableKeyException {
			super(truststore);
			
			// null trust managers: the platform's default certificate checks apply
			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			try {
				getHostnameVerifier().verify(host, sslSocket);
			} catch (IOException e) {
				try {
					sslSocket.close();
				} catch (IOException ignored) {
				}
				throw e;
			}
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
    }
    
    /**
     * 带重试操作的execute
     */
    public HttpResponse executeWithRetry(HttpUriRequest request) throws IOException {
        // Defaults to 10 attempts.
        return executeWithRetry(request, 10);
    }

    /**
     * 带重试操作的execute, 最多尝试retry次
     */
    public HttpResponse executeWithRetry(HttpUriRequest request, int retry) throws IOException {
        HttpResponse response = null;
        String phoneUa = System.getProperty("http.agent");// 系统
		Logger.e("---手机UA---" + phoneUa);
		// Every request gets the device's default agent from the http.agent system property, which
		// replaces any User-Agent the caller set.
		request.setHeader("User-Agent", phoneUa);
        
        // Makes up to retry attempts. Only NullPointerException and IllegalStateException are
        // retried; an IOException propagates at once. Returns null when every attempt fails or
        // when shutdownRetry was called before the first attempt.
        for (int i = 0; i < retry; i++) {
            try {
                // Checked before each attempt, so a shutdownRetry call from another thread also
                // stops the remaining attempts, not only the first one.
                if (retryStopped)
                    break;
                

                response = execute(request);
            } catch (NullPointerException e) {
                Logger.e("maraket", e);
            } catch (IllegalStateException e) {
                Logger.w("maraket", e);
            }
            // Any non-null response ends the loop whatever its status code, so a 500 reply, for
            // example, is returned rather than retried. With a retry of 0 or less, no request is
            // made and null is returned.
            if (null != response)
                break;
        }
        return response;
    }
}
