/*
 * Reads the goods name at offset 5 (5 + 64 = 69), the code at 69 (69 + 32 = 101), and the piece
 * count as a 4-byte int at 101 to 104. The 63 bytes after that are not read.
 */
package com.sydatro.consignee.struct.receive;

import com.sydatro.utils.TypeConverter;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 订单货物明细（-55），共 168 字节：消息头 5 字节，货物名称 64，货物编码 32，件数 int，保留 63 字节
 */
public class GoodsListDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goodsName;
	private String goodsCode;
	private int totalPiece;

	public GoodsListDetail(byte[] b) {
		goodsName = TypeConverter.getString(b, 5, 64);
		goodsCode = TypeConverter.getString(b, 69, 32);
		// An absolute read from a ByteBuffer, which is big-endian by default, so byte 101 is the
		// most significant byte.
		totalPiece = ByteBuffer.wrap(b).getInt(101);
	}

	public String getGoodsName() {
		return goodsName;
	}

	public String getGoodsCode() {
		return goodsCode;
	}

	public int getTotalPiece() {
		return totalPiece;
	}
}
