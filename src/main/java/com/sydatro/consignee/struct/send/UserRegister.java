/*
 * Encodes a type-8 registration request with the same 12 + 20 byte layout as login.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 注册（请求 8）：手机号 12，密码 20
 */
public class UserRegister {
	private String phoneNo;
	private String password;

	public UserRegister(String phoneNo, String password) {
		this.phoneNo = phoneNo;
		this.password = password;
	}

	public byte[] writeObject() {
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.header(8, 32), phoneNo, 12), password, 20).array();
	}
}
