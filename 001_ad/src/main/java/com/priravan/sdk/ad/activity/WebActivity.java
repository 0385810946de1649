/*
 * Hosts a WebView inside a WebContentView to show a page whose URL comes from the LOAD_URL intent
 * extra. onCreate wires the chrome client, the view client and an APK download listener, applies
 * settingWeb and then loads the page. The clients update a progress bar and the title, and they
 * send links with non-web schemes to other apps. Page errors and file-chooser requests travel
 * through BaseActivity's handler as messages. Subclasses extend the screen through the empty hooks
 * at the end: a JavaScript bridge object, extra redirect parameters, JS dialog handling and
 * reload-on-request.
 */
package com.priravan.sdk.ad.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.priravan.sdk.ad.control.AppDownloader;
import com.priravan.sdk.ad.util.Logger;
import com.priravan.sdk.ad.widget.WebContentView;

public class WebActivity extends BaseActivity {

    private String url;
    protected int errorCode = 0;
    protected ProgressBar progressBar;
    private WebContentView webPageView;
    public boolean webError;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	url = getIntent().getStringExtra("LOAD_URL");

	webPageView = new WebContentView(this);
	progressBar = webPageView.getProgressBar();

	webView = webPageView.getWebView();
	webPageView.setTvTitle("详情");
	setContentView(webPageView);
	// The bridge object is registered under the name anzhiSDk only when a subclass supplies one.
	if (getJsCallJavaInterface() != null) {
	    webView.addJavascriptInterface(getJsCallJavaInterface(), "anzhiSDk");
	}

	webView.setWebViewClient(webViewClient);
	webView.setWebChromeClient(chromeClient);
	webView.setDownloadListener(new ApkDownloadListener());
	webView.setVerticalScrollBarEnabled(false);
	webView.setHorizontalScrollBarEnabled(false);

	settingWeb(webView.getSettings());
	loadPage();
    }

    protected void loadPage() {
	Logger.i("webview load url: " + url);
	// Cleared before each load so errorCode reflects only failures of this load; onReceivedError
	// sets it.
	errorCode = 0;
	webView.loadUrl(url);
    }

    /**
     * Public so subclasses can change the settings. The cache is bypassed, so each load fetches
     * from the network.
     */
    public void settingWeb(WebSettings setting) {
	setting.setJavaScriptEnabled(true);
	setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
	setting.setJavaScriptCanOpenWindowsAutomatically(true);
	setting.setDefaultTextEncodingName("UTF-8");
	setting.setDomStorageEnabled(true);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back steps through the page history while there is one. When history is empty or the
        // WebView is hidden, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.getVisibility() == View.VISIBLE && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        
    	return super.onKeyUp(keyCode, event);
    }
    
    // Hands APK downloads over to the app downloader
    private class ApkDownloadListener implements DownloadListener {
	@Override
	public void onDownloadStart(String url, String userAgent,
		String contentDisposition, String mimetype, long contentLength) {
	    // Only this exact MIME type starts AppDownloader; other downloads are ignored.
	    if("application/vnd.android.package-archive".equals(mimetype)) {
		new AppDownloader(WebActivity.this).checkAndDown(url);
	    }
	}
    }
    
    @Override
    public void onHandlerMessage(Message msg) {
	// Code 2 is sent by openFileChooser. Code 0, which onLoadError sends with the failing URL, is
	// not handled here.
	if(msg.what == ANZHI_SHOW_FILE_CHOOSER) {
	    onReloadRequested();
	}
    }
    
    /**
     * Handler message code shared by openFileChooser and onHandlerMessage.
     */
    protected static final int ANZHI_SHOW_FILE_CHOOSER = 2;
    protected void onReloadRequested() {
    }
    
    /**
     * Set by openFileChooser so a subclass can answer it once it has a file.
     */
    ValueCallback<Uri> filePathCallback;
    protected WebChromeClient chromeClient = new WebChromeClient() {
	boolean firstProgress = true;

	// These overloads carry no @Override. The one- and three-argument forms both funnel into this
	// one, which stores the callback and queues the message.
	public void openFileChooser(ValueCallback<Uri> filePathCallback,
		String acceptType) {
	    WebActivity.this.filePathCallback = filePathCallback;
	    WebActivity.this.sendMessage(ANZHI_SHOW_FILE_CHOOSER);
	}

	public void openFileChooser(ValueCallback<Uri> filePathCallback) {
	    openFileChooser(filePathCallback, "");
	}

	public void openFileChooser(ValueCallback<Uri> filePathCallback,
		String acceptType, String capture) {
	    openFileChooser(filePathCallback, acceptType);
	}

	@Override
	public void onProgressChanged(WebView view, int inPercent) {
	    // Progress is drawn only while the bar is showing and the page is not complete.
	    if (inPercent < 100
		    && progressBar.getVisibility() == View.VISIBLE) {
		progressBar.setProgress(inPercent);
	    }
	    // From 70 percent on, every progress callback schedules hiding the bar 100 ms later, so a
	    // page reporting 70, 85 and 100 queues three hide tasks.
	    if (inPercent >= 70) {
		postDelayed(new Runnable() {

		    @Override
		    public void run() {
			progressBar.setVisibility(View.GONE);
			if (firstProgress) {
			    firstProgress = false;
			}
		    }
		}, 100);
	    }
	}

	@Override
	public void onReceivedTitle(WebView view, String title) {
	    super.onReceivedTitle(view, title);
	}
	
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
		JsResult result) {
	    // If a subclass returns true it has handled the dialog itself; otherwise the default
	    // WebChromeClient behaviour applies. The alert and prompt overrides below follow the same
	    // rule.
	    if(onJsCallConfirm(view, url, message, result)) return true;
	    return super.onJsConfirm(view, url, message, result);
	}
	
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
		JsResult result) {
	    if(onJsCallAlert(view, url, message, result)) return true;
	    return super.onJsAlert(view, url, message, result);
	}
	
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
		String defaultValue, JsPromptResult result) {
	    if(onJsCallPrompt(view, url, message, defaultValue, result)) return true;
	    return super.onJsPrompt(view, url, message, defaultValue, result);
	}
    };

    protected WebViewClient webViewClient = new WebViewClient() {

	public void onPageStarted(WebView view, String url, Bitmap favicon) {
	    // webError becomes true when a load starts and false in onReceivedError.
	    webError = true;
	    progressBar.setVisibility(View.VISIBLE);
	};

	@Override
	public void onPageFinished(WebView view, String url) {
	    super.onPageFinished(view, url);
	    Logger.e("onPageFinished url  " + url);
	    progressBar.setVisibility(View.GONE);
	    // Once loading finishes, the header title is replaced by the page's own title.
	    webPageView.setTvTitle(webView.getTitle());
	}

	@Override
	public void onLoadResource(WebView view, String url) {
	    super.onLoadResource(view, url);
	}

	
	@Override
	public void onReceivedError(WebView view, int errorCode,
		String description, String failingUrl) {

	    Logger.e("onReceivedError:" + errorCode + "," + description + ","
		    + failingUrl);
	    // onLoadError then forwards the failing URL as message code 0.
	    webError = false;
	    WebActivity.this.errorCode = errorCode;
	    onLoadError(failingUrl);
	};
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	    Logger.e("https onReceivedSslError, invoked handler.cancel()");
	    // Cancelling stops loading any page that has a certificate error instead of proceeding.
	    handler.cancel();
	};
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String weburl) {
	    Logger.i("WebView shouldOverrideUrlLoading "+weburl);
	    // Web links load in this same WebView with any suffix from addRedirectParams appended. The
	    // default hook returns null, so the URL stays unchanged.
	    if (weburl.startsWith("http://") || weburl.startsWith("https://")) {
		    String str = addRedirectParams(weburl);
		    if (!TextUtils.isEmpty(str)) {
			    weburl += str;
		    }
		    if (webView != null) {
			    webView.loadUrl(weburl);
			    Logger.i("WebView shouldOverrideUrlLoading_1 "+weburl);
		    }
	    } else if (weburl.startsWith("intent://")) {
		    // intent://host#Intent;scheme=...;package=...;end, the parameters in any order
		    try {
			    String[] urlArray = weburl.split("#");
			    String[] paramsArray = urlArray[1].split(";");
			    String schemeParams = null;
			    String packageName = null;
			    for (String param : paramsArray) {
				    if (param.startsWith("scheme=")) {
					    schemeParams = param.substring(7);
				    } else if (param.startsWith("package=")) {
					    packageName = param.substring(8);
				    }
			    }
			    Intent intent = new Intent();
			    weburl = urlArray[0].replace("intent://", schemeParams + "://");
			    Logger.e("pkg= " + packageName + ", uriStr= " + weburl);
			    intent.setData(Uri.parse(weburl));
			    intent.setPackage(packageName);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    startActivity(intent);
		    } catch (Exception e) {
			    Logger.e("", e);
		    }
	    } else {
		    // Other schemes open through ACTION_VIEW. If that fails, the start is retried once
		    // with FLAG_ACTIVITY_NEW_TASK, and a second failure is only logged.
		    Uri uri =Uri.parse(weburl);
		    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		    try {
			    startActivity(intent);
		    } catch (Throwable e) {
			    Logger.e("", e);
			    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    try {
				    startActivity(intent);
			    }  catch (Throwable e1) {
				    Logger.e("", e1);
			    }
		    }
	    }
	    // Returning true for every URL means the WebView never navigates on its own; all loading
	    // goes through the branches above.
	    return true;
	}
    };
    
    

    /**
     * Message code 0 carries the failing URL to onHandlerMessage, which ignores it in this class.
     */
    protected void onLoadError(String errorUrl) {
	Logger.e("berRollbackfailingUrl----" + errorUrl);
	sendMessage(0, errorUrl);
    }
    
    /**
     * These hooks return null or false by default. The base activity therefore has no bridge, adds
     * no redirect parameters and leaves JavaScript dialogs to the default client.
     */
    public Object getJsCallJavaInterface() {
	return null;
    }
    
    public String addRedirectParams(String url) {
	return null;
    }
    
    public boolean onJsCallConfirm(WebView view, String url, String message,JsResult result) {
	return false;
    }
    
    public boolean onJsCallAlert(WebView view, String url, String message, JsResult result) {
	return false;
    }

    public boolean onJsCallPrompt(WebView view, String url, String message,String defaultValue, JsPromptResult result) {
	return false;
    }

}
