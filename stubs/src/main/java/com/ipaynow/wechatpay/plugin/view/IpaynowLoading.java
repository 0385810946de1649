// Stand-in for the ipaynow WeChat-pay SDK's loading-dialog interface, which a game may implement to
// show its own progress dialog while a payment runs.
package com.ipaynow.wechatpay.plugin.view;

public interface IpaynowLoading {

	void setLoadingMsg(String msg);

	Object show();

	void dismiss();

	boolean isShowing();
}
