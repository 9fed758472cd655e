package com.norrotra.sxlxwx.entity;

public class BorrowingDirectionEntity {
	
	private int direction;
	private String accounts;
	private float money;
	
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
	public void setMoney(float money) {
		this.money = money;
	}
	
	/**
	 * Zero gives an empty string and whole values drop the decimal, e.g. 12.0f gives "12" and
	 * 12.5f gives "12.5".
	 */
	public String moneyToString() {
		if(money==0) {
			return "";
		}
		return 	money==(int)money?String.valueOf((int)money):String.valueOf(money);	
	}
	
}
