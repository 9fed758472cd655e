package com.norrotra.sxlxwx.entity;

import java.math.BigDecimal;

public class BorrowingDirectionEntity {
	
	private int direction;
	private String accounts;
	private double money;
	
	public int getDirection() {
		return direction;
	}
	public void setDirection(int direction) {
		this.direction = direction;
	}
	public String getAccounts() {
		return accounts;
	}
	public void setAccounts(String accounts) {
		this.accounts = accounts;
	}
	public void setMoney(double money) {
		this.money = money;
	}
	
	/**
	 * Zero gives an empty string and whole values drop the decimal, e.g. 12.0 gives "12" and
	 * 12345678.12 gives "12345678.12".
	 */
	public String moneyToString() {
		if(money==0) {
			return "";
		}
		return 	money==(long)money?String.valueOf((long)money):BigDecimal.valueOf(money).toPlainString();	
	}
	
}
