/*
 * Encodes a type-6 order-stage query as the phone field and the order id, a 20-byte body (12 + 8).
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 订单阶段查询（请求 6）：手机号 12，ordIdSeq long
 */
public class OrderNodeTrack {
	private String phoneNo;
	private long ordIdSeq;

	public OrderNodeTrack(String phoneNo, long ordIdSeq) {
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
	}

	public byte[] writeObject() {
		return TypeConverter.putString(TypeConverter.header(6, 20), phoneNo, 12).putLong(ordIdSeq).array();
	}
}
