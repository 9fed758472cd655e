package com.norrotra.sxlxwx.money;

import android.app.Activity;

/**
 * 在线支付操作
 */
public interface MoneyOperation {

	/**
	 * 支付（等到有结果才返回）
	 * @param activity 当前页面
	 * @param notifyUrl 支付结果通知地址（已URL编码）
	 * @param appId 应用标识
	 * @param appVersion 应用版本
	 * @param subject 商品名称
	 * @param totalFee 金额（String或数字）
	 * @param body 商品描述
	 * @param reserved1 备用参数
	 * @param reserved2 备用参数
	 */
	void saveMoney(Activity activity, String notifyUrl, String appId, String appVersion, String subject,
			Object totalFee, String body, Object reserved1, Object reserved2);

	/**
	 * 是否支付成功
	 */
	boolean isDefraySuccess();

	/**
	 * 支付结果说明，没有说明时返回defaultExplanation
	 */
	String defrayStatusExplanation(String defaultExplanation);
}
