/*
 * Implements the payment interface without contacting any payment service. saveMoney returns at
 * once, the result is always unpaid, and the explanation is always the caller's default.
 */
package com.norrotra.sxlxwx.money.alipay;

import android.app.Activity;

import com.norrotra.sxlxwx.money.MoneyOperation;

/**
 * 支付宝支付的替身（stand-in）：这里没有支付宝支付服务，不发生任何支付，结果总是"未支付"。
 */
public class AlipayMoneyOperation implements MoneyOperation {

	@Override
	public void saveMoney(Activity activity, String notifyUrl, String appId, String appVersion, String subject,
			Object totalFee, String body, Object reserved1, Object reserved2) {
	}

	@Override
	public boolean isDefraySuccess() {
		return false;
	}

	@Override
	public String defrayStatusExplanation(String defaultExplanation) {
		return defaultExplanation;
	}
}
