/*
 * Builds the type-3 request that asks for a consignee's profile. The message is a 5-byte header
 * followed by the phone number, zero-padded into a 12-byte field.
 */
package com.sydatro.consignee.struct.receive;

import com.sydatro.utils.TypeConverter;

/**
 * 查询收货人资料（请求 3）：手机号 12
 */
public class QueryConsigneeData {
	private String phoneNo;

	public QueryConsigneeData(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	public byte[] writeObject() {
		return TypeConverter.putString(TypeConverter.header(3, 12), phoneNo, 12).array();
	}
}
