/*
 * Serializable holder for a saved login: the phone number, the password and whether the password
 * should be kept. The getters and setters are plain and do no validation.
 */
package com.sydatro.consignee.entity;

import java.io.Serializable;

/**
 * 保存的登录账号
 */
public class Account implements Serializable {
	private static final long serialVersionUID = 1L;
	private String driverTel;
	private String passWord;
	/**
	 * false by default until setSavePwd is called.
	 */
	private boolean savePwd;

	public String getDriverTel() {
		return driverTel;
	}

	public void setDriverTel(String driverTel) {
		this.driverTel = driverTel;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public boolean isSavePwd() {
		return savePwd;
	}

	public void setSavePwd(boolean savePwd) {
		this.savePwd = savePwd;
	}
}
