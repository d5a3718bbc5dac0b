/*
 * Encodes a type-10 order-detail query: the phone field followed by the order id and the original
 * id as big-endian longs.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 订单详情查询（请求 10）：手机号 12，ordIdSeq long，originalIdSeq long
 */
public class OrderDetailQuery {
	private String phoneNo;
	private long ordIdSeq;
	private long originalIdSeq;

	public OrderDetailQuery(String phoneNo, long ordIdSeq, long originalIdSeq) {
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
		this.originalIdSeq = originalIdSeq;
	}

	public byte[] writeObject() {
		// 28 is 12 + 8 + 8; the two ids are written in this order, so swapping them changes the
		// request.
		return TypeConverter.putString(TypeConverter.header(10, 28), phoneNo, 12).putLong(ordIdSeq).putLong(originalIdSeq).array();
	}
}
