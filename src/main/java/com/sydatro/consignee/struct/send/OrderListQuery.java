/*
 * Encodes a type-2 paged order-list query: phone, page number, page size, an order-code filter and
 * a one-byte list type.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 订单列表查询（请求 2）：手机号 12，页码 int，每页条数 int，订单编号 32，类型 1 字节（1 在途，2 异常，0 全部）
 */
public class OrderListQuery {
	private String phoneNo;
	private int page;
	private int rows;
	private String ordCode;
	private int operateType;

	public OrderListQuery(String phoneNo, int page, int rows, String ordCode, int operateType) {
		this.phoneNo = phoneNo;
		this.page = page;
		this.rows = rows;
		this.ordCode = ordCode;
		this.operateType = operateType;
	}

	public byte[] writeObject() {
		// 53 is 12 + 4 + 4 + 32 + 1; the cast keeps only the low 8 bits of operateType, so 0, 1
		// and 2 pass through unchanged.
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.header(2, 53), phoneNo, 12).putInt(page).putInt(rows), ordCode, 32)
				.put((byte) operateType).array();
	}
}
