/*
 * Decodes the generic server reply and keeps only the big-endian int stored right after the 5-byte
 * header.
 */
package com.sydatro.consignee.struct.receive;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 通用应答（-13），共 12 字节：消息头 5 字节，结果 int，保留 3 字节
 */
public class ServerResultBak implements Serializable {
	private static final long serialVersionUID = 1L;
	private int result;

	public ServerResultBak(byte[] b) {
		// The array needs at least 9 bytes; with fewer, getInt throws.
		result = ByteBuffer.wrap(b).getInt(5);
	}

	/** 1 成功，0 失败 */
	public int getResult() {
		return result;
	}
}
