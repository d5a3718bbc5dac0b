/*
 * Keeps the message type from byte 0 and decodes everything after the 5-byte header as text.
 */
package com.sydatro.consignee.struct.receive;

import com.sydatro.utils.TypeConverter;

import java.io.Serializable;

/**
 * 变长应答：消息头 5 字节之后是 JSON 文本
 */
public class JsonStruct implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte msgType;
	private String json;

	public JsonStruct(byte[] b) {
		// A byte is signed, so type codes such as -65 are compared directly as negative values.
		msgType = b[0];
		// A 5-byte message gives an empty string. A shorter one makes the length negative, and the
		// String constructor throws.
		json = new String(b, 5, b.length - 5, TypeConverter.CHARSET);
	}

	public byte getMsgType() {
		return msgType;
	}

	public String getJson() {
		return json;
	}
}
