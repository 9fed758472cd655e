/*
 * Handles card and Alipay recharge results on the UI thread, reached through BaseHandler's
 * method-name dispatch. Both success paths set a result for the caller and replace the activity's
 * content with the success layout. They then relabel its header and tell the activity the account
 * update is over. The error paths only show a message.
 */
package com.norrotra.sxlxwx.view.handle;

import android.os.Message;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.view.AccountRechargeActivity;

public class AccountRechargeHandler extends BaseHandler {

    public AccountRechargeActivity getAccountRechargeActivity() {
        return (AccountRechargeActivity) baseActivity;
    }

    public AccountRechargeHandler(AccountRechargeActivity accountRechargeActivit) {
        super(accountRechargeActivit);
    }

    /**
     * Reads "message" and "resultMoney" from the data bundle. The money is stored in the intent
     * before setResult, so the returned intent carries it.
     */
    public void cardRechargeSuccess(Message msg) {
        cancelProgressDialog();
        baseActivity.showMess(msg.getData().getString("message"));
        String money = msg.getData().getString("resultMoney");
        baseActivity.setIntentString("rechargeMoney", money);
        // result code 4 (MemberCenterActivity.RECHARGE_RESULTCODE): card recharge succeeded
        baseActivity.setResult(4,
                baseActivity.getIntent());
        // The ids set below refer to views in recharge_success, which now replaces the current
        // content.
        baseActivity.setContentView(R.layout.recharge_success);
        baseActivity.setTextViewText(R.id.title, R.string.cardRechargeStr);
        baseActivity
                .setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
        baseActivity.setTextViewText(R.id.meifeitiyanText,
                R.string.comeBackStr);
        baseActivity.setViewBackground(R.id.meifeitiyanImg1,
                R.drawable.upper);

        getAccountRechargeActivity().updateAccountOver();
    }

    public void cardRechargeError(Message msg) {
        cancelProgressDialog();
        getAccountRechargeActivity().showMess(
                msg.getData().getString("message"));
    }

    /**
     * Unlike the card path, the message comes from msg.obj, no amount is stored and no progress
     * dialog is cancelled.
     */
    public void alipayrechargeSuccess(Message msg) {
        baseActivity.showMess(msg.obj.toString());
        // result code 4: Alipay recharge succeeded
        baseActivity.setResult(4,
                baseActivity.getIntent());
        baseActivity.setContentView(R.layout.recharge_success);
        baseActivity.setTextViewText(R.id.title, R.string.paypalRechargeStr);
        baseActivity
                .setViewBackground(R.id.wodewangxiaoLayout, R.drawable.tengseback);
        baseActivity.setTextViewText(R.id.meifeitiyanText,
                R.string.comeBackStr);
        baseActivity.setViewBackground(R.id.meifeitiyanImg1,
                R.drawable.upper);
        getAccountRechargeActivity().updateAccountOver();
    }

    public void alipayrechargeError(Message msg) {
        baseActivity.showMess(msg.obj.toString());
    }
}
