package com.priravan.sdk.middle.manage;

/**
 * 游戏回调接口<br>
 * 注意：请自行处理耗时任务的线程执行方式 <br>
 * <br>
 * <b>功能：</b>游戏回调接口<br>
 * <b>用法：</b><br>
 * <br>
 */
public interface GameCallBack {

    /**
     * 返回的参数类型，即 sDKType
     */
    int SDK_TYPE_LOGIN = 0;// 登录
    int SDK_TYPE_LOGOUT = 1;// 注销
    int SDK_TYPE_PAY = 2;// 支付
    int SDK_TYPE_INIT = 3;// 初始化

    int SDK_TYPE_EXIT_GAME = 4;// 退出游戏
    int SDK_TYPE_CANCEL_EXIT_GAME = 5;// 取消退出游戏
    int SDK_TYPE_CANCEL_PAY = 6;// 取消支付
    /**
     * Values 0 to 8 are the codes passed as sDKType to callBack.
     */
    int SDK_TYPE_CANCEL_LOGIN = 7;
    int SDK_TYPE_REALNAME = 8;
    /**
     * 实名认证成功，失败，取消
     */
    int REALNAME_SUCCESS = 1;
    int REALNAME_FAIL = 2;
    int REALNAME_CANCLE = 3;
    /**
     * 游戏方实现的接口方法
     *
     * @param sDKType 请参照本接口SDK_TYPE_XXX部分
     * @param data    回调数据
     */
    void callBack(int sDKType, String data);

    /**
     * 游戏是否有自己的支付流程；返回false时，SDK初始化完成后把暂存的支付交给用户中心插件
     *
     * @return true 游戏自己处理支付
     */
    boolean hasMidPay();


}
