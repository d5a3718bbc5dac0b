/*
 * Reads the consignee name and remark from fixed offsets and skips the phone number at bytes 5 to
 * 16. The offsets add up as 5 + 12 = 17 for the name, 17 + 40 = 57 for the remark, and 57 + 300 =
 * 357 for the total length.
 */
package com.sydatro.consignee.struct.receive;

import com.sydatro.utils.TypeConverter;

import java.io.Serializable;

/**
 * 收货人资料（-58），共 357 字节：消息头 5 字节，手机号 12，姓名 40，备注 300
 */
public class ConsigneeRegisteredData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String consigneeName;
	private String remark;

	public ConsigneeRegisteredData(byte[] b) {
		consigneeName = TypeConverter.getString(b, 17, 40);
		remark = TypeConverter.getString(b, 57, 300);
	}

	public String getConsigneeName() {
		return consigneeName;
	}

	public String getRemark() {
		return remark;
	}
}
