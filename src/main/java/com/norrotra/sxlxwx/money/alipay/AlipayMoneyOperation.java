package com.norrotra.sxlxwx.money.alipay;

import android.app.Activity;

import com.norrotra.sxlxwx.money.MoneyOperation;

/**
 * 支付宝支付的替身（stand-in）：这里没有支付宝支付服务，不发生任何支付，结果总是"未支付"。
 * 只有测试自己可以通过paidForTest把结果设为已支付，程序里的设置、启动和数据都不会改动它。
 */
public class AlipayMoneyOperation implements MoneyOperation {

	/**
	 * 仅供测试调用：为true时支付结果为成功
	 */
	static volatile boolean paidForTest = false;

	private boolean defraySuccess = false;

	@Override
	public void saveMoney(Activity activity, String notifyUrl, String appId, String appVersion, String subject,
			Object totalFee, String body, Object reserved1, Object reserved2) {
		defraySuccess = paidForTest;
	}

	@Override
	public boolean isDefraySuccess() {
		return defraySuccess;
	}

	@Override
	public String defrayStatusExplanation(String defaultExplanation) {
		if (defraySuccess) {
			return "支付成功";
		}
		return defaultExplanation == null ? "在线支付暂不可用" : defaultExplanation;
	}
}
