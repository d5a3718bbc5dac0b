/*
 * Encodes a type-5 paged work-sheet query.
 */
package com.sydatro.consignee.struct.send;

import com.sydatro.utils.TypeConverter;

/**
 * 工作单查询（请求 5）：手机号 12，工作单号 32，页码 int，每页条数 int
 */
public class WorkOrderListQuery {
	private String phoneNo;
	private String workSheetCode;
	private int page;
	private int rows;

	public WorkOrderListQuery(String phoneNo, String workSheetCode, int page, int rows) {
		this.phoneNo = phoneNo;
		this.workSheetCode = workSheetCode;
		this.page = page;
		this.rows = rows;
	}

	public byte[] writeObject() {
		// 52 is 12 + 32 + 4 + 4; here the page ints come after both text fields, unlike the
		// order-list query.
		return TypeConverter.putString(TypeConverter.putString(TypeConverter.header(5, 52), phoneNo, 12), workSheetCode, 32).putInt(page).putInt(rows).array();
	}
}
