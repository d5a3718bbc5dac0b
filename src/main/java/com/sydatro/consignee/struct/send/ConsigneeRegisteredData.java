/*
 * Encodes a type-4 profile update as three zero-padded text fields (name, phone, remark) after the
 * header.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 修改收货人资料（请求 4）：姓名 40，手机号 12，备注 300
 */
public class ConsigneeRegisteredData {
	private String name;
	private String phoneNo;
	private String remark;

	public ConsigneeRegisteredData(String name, String phoneNo, String remark) {
		this.name = name;
		this.phoneNo = phoneNo;
		this.remark = remark;
	}

	public byte[] writeObject() {
		// 352 is 40 + 12 + 300; a name longer than 40 UTF-8 bytes is cut at a character boundary,
		// not rejected.
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.putString(TypeConverter.header(4, 352), name, 40), phoneNo, 12), remark, 300).array();
	}
}
