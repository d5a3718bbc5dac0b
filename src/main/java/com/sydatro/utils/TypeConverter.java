/*
 * Builds and reads the fixed-layout binary messages. header allocates a buffer sized exactly for
 * the type byte, length int and body; putString appends fixed-width text fields to it; getString
 * reads them back. Two small helpers convert a 4-byte int and round a float for display.
 */
package com.sydatro.utils;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * 字节与数值、文本的转换。消息的数值按大端序，文本按 UTF-8 定长存放，不足以 0 补齐。
 */
public class TypeConverter {
	public static final Charset CHARSET = Charset.forName("UTF-8");

	/** 4 字节转 int */
	public static int hexByteToInt(byte[] b) {
		// Reads the first four bytes big-endian; fewer than four throws.
		return ByteBuffer.wrap(b).getInt();
	}

	/** 保留 scale 位小数（四舍五入） */
	public static String floatScaleDecimaltoString(float f, int scale) {
		// Float.toString gives the shortest decimal form, so 2.675f rounds from "2.675" to 2.68
		// rather than from its binary value.
		return new BigDecimal(Float.toString(f)).setScale(scale, BigDecimal.ROUND_HALF_UP).toString();
	}

	/** 新消息：类型字节与 4 字节消息体长度，消息体由调用者写入 */
	public static ByteBuffer header(int type, int bodyLength) {
		// The buffer is exactly 5 + bodyLength bytes, so writing more body bytes throws
		// BufferOverflowException and writing fewer leaves trailing zeros in array().
		return ByteBuffer.allocate(5 + bodyLength).put((byte) type).putInt(bodyLength);
	}

	/** 写定长文本，过长时在字符边界截断，不足补 0 */
	public static ByteBuffer putString(ByteBuffer b, String s, int width) {
		byte[] bytes = (s == null ? "" : s).getBytes(CHARSET);
		int end = Math.min(bytes.length, width);
		// Steps back over UTF-8 continuation bytes so the cut never splits a character. For five
		// 3-byte characters, width 10 backs off to 9 and keeps three; width 12 keeps four.
		while (end < bytes.length && (bytes[end] & 0xC0) == 0x80) {
			end--;
		}
		// The inner copy truncates to end, and the outer copy pads with zeros back to width, so
		// exactly width bytes are written.
		return b.put(Arrays.copyOf(Arrays.copyOf(bytes, end), width));
	}

	/** 读定长文本，去掉补位的 0 */
	public static String getString(byte[] b, int offset, int width) {
		int end = offset;
		// Stops at the first zero byte or after width bytes, so a field with no padding is read in
		// full.
		while (end < offset + width && b[end] != 0) {
			end++;
		}
		return new String(b, offset, end - offset, CHARSET);
	}
}
