/*
 * Encodes a type-7 order track query.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 订单轨迹查询（请求 7）：查询类型 1 字节，手机号 12，ordIdSeq long
 */
public class OrderTrackQuery {
	private byte queryType;
	private String phoneNo;
	private long ordIdSeq;

	public OrderTrackQuery(byte queryType, String phoneNo, long ordIdSeq) {
		this.queryType = queryType;
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
	}

	public byte[] writeObject() {
		// The query type byte goes right after the header, before the phone field; the body is 1 +
		// 12 + 8 = 21 bytes.
		return TypeConverter.putString(TypeConverter.header(7, 21).put(queryType), phoneNo, 12).putLong(ordIdSeq).array();
	}
}
