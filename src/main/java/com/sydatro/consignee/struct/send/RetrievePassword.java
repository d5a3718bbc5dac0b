/*
 * Encodes a type-9 password reset request as a 12-byte phone field and a 20-byte new-password
 * field.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 找回密码（请求 9）：手机号 12，新密码 20
 */
public class RetrievePassword {
	private String phoneNo;
	private String password;

	public RetrievePassword(String phoneNo, String password) {
		this.phoneNo = phoneNo;
		this.password = password;
	}

	public byte[] writeObject() {
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.header(9, 32), phoneNo, 12), password, 20).array();
	}
}
