/*
 * Public entry point for the game: a lazily created singleton whose methods mostly pass straight
 * to the inherited ...Inner methods. init also reads a debug flag from the manifest. When the
 * superclass reports that initialization is done, init hands a held payment to the user-center
 * plugin. That hand-off happens only if uconfig is non-null at that moment, and it uses the
 * uconfig and pendingPayInfo fields together. closeSDKActivity acts on the plugin activity
 * directly. The on...Invoked lifecycle hooks only write log lines.
 */
package com.priravan.sdk.middle.manage;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.priravan.sdk.middle.util.LogUtils;

/**
 *
 * <br>
 * <b>功能：</b>AnzhiSDK UCCP 管理类<br>
 * <b>用法：</b><br>
 *        1、实现GameCallBack接口的回调
 *        2、调用AnzhiSDK.getInstance().init()方法进行初始化<br>
 *        3、调用AnzhiSDK.getInstance().addPop()添加浮动中心 <br>
 *        3、调用AnzhiSDK.getInstance().removePop()移除浮动UI<br>
 *        4、调用AnzhiSDK.getInstance().login()进行登录<br>
 *        5、调用AnzhiSDK.getInstance().logout()进行注销<br>
 *        6、调用AnzhiSDK.getInstance().pay()进行充值<br>
 *        7、调用AnzhiSDK.getInstance().subGameInfo()提交游戏区服信息<br>
 *        8、调用AnzhiSDK.getInstance().exitGame()退出游戏并弹出退出框 <br>
 * <br>
 */
public class AnzhiSDK extends AnzhiUcenterInner {

    /**
     * userRole：表示创建角色
     * gameLevel：表示角色升级
     */
    public static final String USER_ROLE = "userRole";
    public static final String GAME_LEVEL = "gameLevel";
    /**
     * 角色信息浮动UI显示内容
     * gameArea,gameAreaID(区服信息可以不填)
     * roleId(区服角色的上传，在用户信息浮动窗里展示)
     */
    public static final String GAME_AREA = "gameArea";
    public static final String GAME_AREAID = "gameAreaID";
    public static final String ROLE_ID = "roleId";
    /**
     * 单例模式实例化AnzhiSDK
     */
    private static AnzhiSDK sInstance;

    /**
     * A payment held back until init has finished, handed to the plugin then.
     */
    UconfigRet uconfig;

    /**
     * Paired with uconfig: it is passed as the third argument of the plugin's toPay and cleared
     * together with uconfig, so a held payment is delivered at most once.
     */
    PayInfo pendingPayInfo;

    /**
     * Private, so getInstance is the only way to get the object.
     */
    private AnzhiSDK() {

    }

    /**
     * Synchronized lazy creation: the first call builds the instance, and every later call returns
     * that same object, along with its held payment fields. This includes the calls made by the
     * services and the receiver.
     */
    public static synchronized AnzhiSDK getInstance() {
        if (sInstance == null) {
            sInstance = new AnzhiSDK();
        }

        return sInstance;
    }

    /**
     * 返回GameCallBack
     */
    public GameCallBack getCallBack() {
        return super.getCallBackInner();
    }

    /**
     * 设置CPInfo
     */
    public void setCpInfo(CPInfo mCpInfo) {
        super.setCpInfoInner(mCpInfo);
    }

    /**
     * SDK 初始化方法
     *
     * @param activity 用于整个SDK的上下文
     * @param appkey   应用的appkey
     * @param appSecret   应用的secret
     * @param callBack 用于返回SDK的回调
     */
    @SuppressWarnings("deprecation")
    public void init(final Activity activity, String appkey, String appSecret, GameCallBack callBack) {
        // Only the key and secret are filled in; channel, gameName and both flags keep their
        // CPInfo defaults.
        CPInfo info = new CPInfo();
        info.setAppKey(appkey);
        info.setSecret(appSecret);
        try {
            // The manifest meta-data only drives the debug toast. Any failure to read it is
            // logged, and init still goes on to initInner.
            PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle bundle = pkgInfo.applicationInfo.metaData;
            if (bundle != null) {
                // Bundle.getBoolean gives false when ANZHI_DEBUG is absent, so no toast is shown
                // by default. Posting through runOnUiThread lets the toast show even when init is
                // called from another thread.
                boolean isDebug = bundle.getBoolean("ANZHI_DEBUG");
                if (isDebug) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "当前为调试模式",
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        // The UinitCb passed here is where any held payment is handed to the plugin. Its cb()
        // reads uconfig and pendingPayInfo at the time it runs, not when init was called.
        super.initInner(activity, info, callBack, new UinitCb() {
            @Override
            public void cb() {
                // With no plugin manager there is nothing to hand the payment to, so both held
                // fields are left as they are.
                if(mPluginMgr==null) return;

                // The hand-off needs all three conditions: the plugin package present in the
                // container, a held uconfig, and a game callback whose hasMidPay() returns false.
                if(mPluginMgr.isContainer(PLUGIN_PKG_NAME) && uconfig!=null && !mCallBack.hasMidPay()){
                    PaymentCallBack cb=new PaymentCallBack() {
                        @Override
                        public void pay(String payData, String payKey) {
                            // Pay requests from the plugin loop back into this singleton's pay,
                            // and so into payInner.
                            AnzhiSDK.this.pay(payData, payKey);
                        }
                        @Override
                        public void closePayView(){
                            // Skipped while the game activity is missing or finishing, so the
                            // plugin is never asked to close its view over an activity that is
                            // going away.
                            if(mGameActivity!=null && !mGameActivity.isFinishing()){
                                invoke("closePayView",new Class[]{},new Object[]{});
                            }
                        }
                    };

                    // The callback is set before toPay, so it is already in place when the plugin
                    // starts paying.
                    invoke("setPaymentCallBack", new Class[]{PaymentCallBack.class},new Object[]{cb});
                    invoke("toPay", new Class[]{Activity.class,UconfigRet.class,PayInfo.class},new Object[]{getPluginActivity(),uconfig,pendingPayInfo});
                    // Clearing both fields makes the hand-off happen once; a later cb() with
                    // nothing held does nothing.
                    uconfig=null;
                    pendingPayInfo=null;
                }
            }
        });

    }



    /**
     * 在Activity的OnResume方法中调用添加浮动中心接口
     * @param activity 当前Activity
     */
    public void addPop(Activity activity) {
        super.addPopInner(activity);
    }

    /**
     * 隐藏和显示浮动中心接口
     * @param activity 当前Activity
     * @param isVisible 是否显示
     */
    public void setPopVisible(Activity activity, boolean isVisible) {
        super.setPopVisibleInner(activity, isVisible);
    }

    /**
     * 实名认证
     */
    public final void realNameAuth(String name) {
        super.realNameInner(name);
    }

    /**
     * 在Activity的OnPause方法中调用移除浮动中心接口
     * @param activity 当前Activity
     */
    public void removePop(Activity activity) {
        super.removePopInner(activity);
    }

    /**
     * 调用退出游戏开关的接口
     * @param activity 当前Activity
     */
    public void exitGame(Activity activity) {
        super.exitGameInner(activity);
    }

    /**
     * 登录接口
     * @param activity 当前Activity
     */
    public void login(Activity activity) {
        super.loginInner(activity);
    }

    /**
     * 用户注销，本地调用注销接口
     */
    public void logout() {
        super.logoutInner();
    }

    /**
     * 支付接口
     *
     * @param data 支付数据
     * @param md5  数据校验值
     */
    public void pay(String data, String md5) {
        super.payInner(data, md5);
    }


    /**
     * 提交游戏区服信息接口
     * @param st 区服信息
     */
    public void subGameInfo(String st) {
        super.subGameInfoInner(st);
    }

    /**
     * Finishes the plugin activity, only when it exists and is not already finishing; otherwise
     * does nothing.
     */
    public void closeSDKActivity() {
        if (getPluginActivity() != null && !getPluginActivity().isFinishing()) {
            getPluginActivity().finish();
        }
    }

    /**
     * 在Activity的OnNewIntent方法中，调用此方法处理相应事件
     * @param intent 传递的数据以及信息
     */
    public void onNewIntentInvoked(Intent intent) {
        // Like every other on...Invoked hook below, this only writes a log line; nothing is passed
        // to the superclass or the plugin.
        Log.i("Anzhi_sdk_lib", "sdk onNewIntent被调用");
    }

    /**
     * 在Activity的OnResume方法中，调用此方法处理相应事件
     */
    public void onResumeInvoked() {
        Log.i("Anzhi_sdk_lib", "sdk onResume被调用");
    }

    /**
     * 在Activity的OnStart方法中，调用此方法处理相应事件
     */
    public void onStartInvoked() {
        Log.i("Anzhi_sdk_lib", "sdk onStart被调用");
    }

    /**
     * 在Activity的OnPause方法中调用此方法处理相应事件
     */
    public void onPauseInvoked() {
        Log.i("Anzhi_sdk_lib", "sdk onPause被调用");
    }

    /**
     * 在Activity的OnStop方法中，调用此方法处理相应事件
     */
    public void onStopInvoked() {
        Log.i("Anzhi_sdk_lib", "sdk onStop被调用");
    }

    /**
     * 在Activity的OnActivityResult方法中，调用此方法处理相应事件
     * @param requestCode 请求码
     * @param resultCode  执行结果
     * @param data        传递的参数
     */
    public void onActivityResultInvoked(int requestCode, int resultCode, Intent data) {
        Log.i("Anzhi_sdk_lib", "sdk onActivityResult被调用");
    }

    public void onConfigurationChangedInvoked(Configuration newConfig) {
        Log.i("Anzhi_sdk_lib", "sdk onConfigurationChanged被调用");
    }

    public void onDestoryInvoked() {
        Log.i("Anzhi_sdk_lib", "sdk onDestory被调用");
    }

}
