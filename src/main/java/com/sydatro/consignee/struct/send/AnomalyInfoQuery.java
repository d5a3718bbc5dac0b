/*
 * Encodes a type-12 cargo-anomaly query: the header, a 12-byte phone field, then the 8-byte order
 * id, exactly filling the 20-byte body the header declares.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 货物异常查询（请求 12）：手机号 12，ordIdSeq long
 */
public class AnomalyInfoQuery {
	private String phoneNo;
	private long ordIdSeq;

	public AnomalyInfoQuery(String phoneNo, long ordIdSeq) {
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
	}

	public byte[] writeObject() {
		return TypeConverter.putString(TypeConverter.header(12, 20), phoneNo, 12).putLong(ordIdSeq).array();
	}
}
