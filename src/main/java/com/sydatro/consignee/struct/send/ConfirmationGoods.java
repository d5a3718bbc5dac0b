/*
 * Encodes a type-11 delivery confirmation: the phone field, two 8-byte ids and a 300-byte remark
 * field, in that order, after the header.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 确认收货（请求 11）：手机号 12，ordIdSeq long，originalIdSeq long，备注 300
 */
public class ConfirmationGoods {
	private String phoneNo;
	private long ordIdSeq;
	private long originalIdSeq;
	private String remark;

	public ConfirmationGoods(String phoneNo, long ordIdSeq, long originalIdSeq, String remark) {
		this.phoneNo = phoneNo;
		this.ordIdSeq = ordIdSeq;
		this.originalIdSeq = originalIdSeq;
		this.remark = remark;
	}

	public byte[] writeObject() {
		// 328 is 12 + 8 + 8 + 300, so the buffer ends exactly full; changing any field width means
		// changing this number too.
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.header(11, 328), phoneNo, 12).putLong(ordIdSeq)
				.putLong(originalIdSeq), remark, 300).array();
	}
}
