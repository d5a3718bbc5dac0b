/*
 * Encodes a type-1 login request from a phone number and password written into fixed-width fields.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

import java.io.Serializable;

/**
 * 登录（请求 1）：手机号 12，密码 20
 */
public class LongInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String phoneNo;
	private String password;

	public LongInfo(String phoneNo, String password) {
		this.phoneNo = phoneNo;
		this.password = password;
	}

	public byte[] writeObject() {
		// 32 is 12 + 20; a password longer than 20 UTF-8 bytes is cut, not rejected, so the server
		// sees only its first part.
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.header(1, 32), phoneNo, 12), password, 20).array();
	}
}
