/*
 * Screen for topping up an account, either with a card number and password or with an entered
 * money amount; the intent's layout id picks which form is shown. onCreate installs the handler,
 * sets the layout, then runs the init step for that form. Each confirm method checks network,
 * login and input in turn, stores the inputs with setIntentString, and starts a background task
 * named by a run-method string on one shared service object. updateAccountOver adds the recharged
 * amount to the stored balance.
 */
package com.norrotra.sxlxwx.view;

import android.os.Bundle;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.service.threads.AccountRechargeThreadService;
import com.norrotra.sxlxwx.utils.ControlsUtils;
import com.norrotra.sxlxwx.utils.JudgeUtils;
import com.norrotra.sxlxwx.utils.StringUtils;
import com.norrotra.sxlxwx.view.handle.AccountRechargeHandler;

public class AccountRechargeActivity extends BaseActivity {

	/**
	 * The first call creates the service; later calls only change which method it runs, so
	 * "doCardRecharge" and "doAlipayRecharge" reuse the same instance.
	 */
	@Override
	public AccountRechargeThreadService getBaseThreadService(String runMethod) {
		if (runnable == null) {
			runnable = new AccountRechargeThreadService(runMethod, this);
		} else {
			runnable.setRunMethod(runMethod);
		}
		return (AccountRechargeThreadService) runnable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Falls back to the card layout when the intent has no "layoutResID"; a layout that is
		// neither card nor alipay gets no init step.
		int layoutResID = getIntent().getIntExtra("layoutResID",
				R.layout.card_recharge);

		super.handler = new AccountRechargeHandler(this);

		this.setContentView(layoutResID);

		this.setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);

		this.setTextViewText(R.id.meifeitiyanText, R.string.comeBackStr);
		this.setViewBackground(R.id.meifeitiyanImg1, R.drawable.upper);

		if (layoutResID == R.layout.card_recharge) {
			this.intiCardRecharge();
		} else if (layoutResID == R.layout.alipay_recharge) {
			this.initPaypalInputMoney();
		}
	}

	protected void intiCardRecharge() {
		this.setOnTouchListener(R.id.confirmRechargeImgId,
				R.drawable.confirm_recharge_up_img,
				R.drawable.confirm_recharge_img);
		this.setTextViewText(R.id.title, R.string.cardRechargeStr);
	}

	protected void initPaypalInputMoney() {
		this.setTextViewText(R.id.title, R.string.paypalRechargeStr);
	}

	/**
	 * 充卡
	 */
	public void cardConfirmRecharge() {

		// Only the first failing check shows its message, and the task starts only when every
		// check passes.
		if (!JudgeUtils.isNetworkAvailable(this)) {
			ControlsUtils.openNetworkConnect(this);

		} else if (!this.isLogin()) {
			this.showMesslong(this.getString(R.string.notLoginErrorNotUseFunStr));
		} else if ("".equals(this.getEditViewText(R.id.inputCardEditId)
				.trim())) {
			this.showMess(this.getString(R.string.memberUserLoginNameErrorStr));
		} else if ("".equals(this.getEditViewText(R.id.inputPassWordEditId)
				.trim())) {
			this.showMess(this.getString(R.string.memberUserLoginPassWrodErrorStr));
		} else {
			this.showProgressDialog(this.getString(R.string.rechargeInStr));

			this.setIntentString("inputCard",
					this.getEditViewText(R.id.inputCardEditId));

			this.setIntentString("inputPassWord",
					this.getEditViewText(R.id.inputPassWordEditId));

			this.startCurrTask(this.getBaseThreadService("doCardRecharge"));
		}
	}

	/**
	 * 点击paypal充值
	 */
	public void alipayConfirmRechargeclick() {
		if (!JudgeUtils.isNetworkAvailable(this)) {
			ControlsUtils.openNetworkConnect(this);

		} else if (!this.isLogin()) {
			this.showMesslong(this.getString(R.string.notLoginErrorNotUseFunStr));
		} else {

			String moneyStr = this.getEditViewText(R.id.inputMoneyEditId)
					.trim();
			/**
			 * 1.检查充值金额是否为空
			 */
			if ("".equals(moneyStr)) {
				this.showMess(this.getString(R.string.inputMoneyErrorStr));
			} else if (!StringUtils.isBigDecimal(moneyStr)) {

				this.showMess(this.getString(R.string.moneisNumberErrorStr));
			} else {

				this.setIntentString("rechargeMoney", moneyStr);

				this.startCurrTask(this.getBaseThreadService("doAlipayRecharge"));

			}
		}
	}

	/**
	 * 充值完成
	 */
	public void updateAccountOver() {
		// Both stored strings are parsed with Integer.parseInt, so they must be whole numbers; for
		// example, accountOver "50" plus rechargeMoney "20" gives "70".
		int accountOver = Integer.parseInt(this.getIntentString("accountOver"))
				+ Integer.parseInt(this.getIntentString("rechargeMoney"));

		this.updateAccountOver(accountOver + "");

	}

	/**
	 * 免费体验
	 */
	public void freeExperienceClick() {
		this.exit();
	}
}
