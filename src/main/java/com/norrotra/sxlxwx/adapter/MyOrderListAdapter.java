/*
 * Binds a list of order rows to recycled views, each row being a List read by index, and lets the
 * user start payment for an unpaid order. getView fills four labelled texts and hides or shows the
 * payment button by the row's status. The button carries its row's list as a tag, so onClick
 * passes elements 0 and 2 on as intent strings and starts the "myOrdersPayments" service on a new
 * thread.
 */
package com.norrotra.sxlxwx.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norrotra.sxlxwx.R;
import com.norrotra.sxlxwx.utils.TypeUtils;
import com.norrotra.sxlxwx.view.BaseActivity;

import java.util.List;

public class MyOrderListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Each element is a List: 0 follows the orderNumberStr label and becomes orderId, 2 is the
	 * money and becomes total_fee, 3 is the status and 4 the date.
	 */
	private List dataList;
	private BaseActivity baseActivity;

	public MyOrderListAdapter(List dataList, BaseActivity baseActivity) {
		super();
		this.dataList = dataList;
		this.baseActivity = baseActivity;
	}

	@Override
	public int getCount() {
		return TypeUtils.getListSize(dataList);
	}

	@Override
	public Object getItem(int position) {
		return TypeUtils.findObjectbyIndex(dataList, position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates only when no recycled view is given. The holder and the button's click listener are
	 * attached once here, with this adapter as the one listener for every row's button.
	 */
	public View initConvertView(View convertView) {
		if (convertView == null) {
			convertView = baseActivity.getLayoutInflater().inflate(
					R.layout.myorders_item, null);
			MyOrderListHolder myOrderListHolder = new MyOrderListHolder();
			myOrderListHolder.myorders_orderTextId = (TextView) convertView
					.findViewById(R.id.myorders_orderTextId);
			myOrderListHolder.myorders_orderPriceText = (TextView) convertView
					.findViewById(R.id.myorders_orderPriceText);
			myOrderListHolder.myorders_orderStatusText = (TextView) convertView
					.findViewById(R.id.myorders_orderStatusText);
			myOrderListHolder.myorders_orderOrderdateText = (TextView) convertView
					.findViewById(R.id.myorders_orderOrderdateText);
			myOrderListHolder.payment = (Button) convertView
					.findViewById(R.id.myordersPayment);
			myOrderListHolder.payment.setOnClickListener(this);
			convertView.setTag(myOrderListHolder);
		}
		return convertView;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		List data = (List) TypeUtils.findObjectbyIndex(dataList, position);
		convertView = initConvertView(convertView);
		MyOrderListHolder myOrderListHolder = (MyOrderListHolder) convertView
				.getTag();
		myOrderListHolder.myorders_orderTextId
				.setText(baseActivity.getString(R.string.orderNumberStr)
						+ TypeUtils.findStringbyIndex(data, 0));
		myOrderListHolder.myorders_orderPriceText
				.setText(baseActivity.getString(R.string.orderMoney)
						+ TypeUtils.findStringbyIndex(data, 2));
		myOrderListHolder.myorders_orderStatusText
				.setText(baseActivity.getString(R.string.orderStatusStr)
						+ TypeUtils.findStringbyIndex(data, 3));
		myOrderListHolder.myorders_orderOrderdateText
				.setText(baseActivity.getString(R.string.orderData)
						+ TypeUtils.findStringbyIndex(data, 4));
		// The button's tag is updated on every bind, so a recycled button always points at the row
		// it currently shows.
		myOrderListHolder.payment.setTag(data);
		// Visibility is set in both branches because a recycled row keeps the previous row's
		// state. The status is trimmed, so surrounding spaces in element 3 still match unpaidStr.
		if (!baseActivity.getString(R.string.unpaidStr).equals(
				TypeUtils.findStringbyIndex(data, 3, "").trim())) {
			myOrderListHolder.payment.setVisibility(View.GONE);
		} else {
			myOrderListHolder.payment.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	class MyOrderListHolder {
		TextView myorders_orderTextId;
		TextView myorders_orderPriceText;
		TextView myorders_orderStatusText;
		TextView myorders_orderOrderdateText;
		Button payment;
	}

	@Override
	public void onClick(View v) {
		List data = (List) v.getTag();
		baseActivity.showProgressDialog(baseActivity
				.getString(R.string.orderProductStr));
		// Both intent strings and the progress dialog are set before the payment thread is
		// started.
		baseActivity.setIntentString("total_fee",
				TypeUtils.findStringbyIndex(data, 2));
		baseActivity.setIntentString("orderId",
				TypeUtils.findStringbyIndex(data, 0));
		new Thread(baseActivity.getBaseThreadService("myOrdersPayments"))
				.start();
	}
}
