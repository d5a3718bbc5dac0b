/*
 * Checks order-time formatting, half-up decimal strings, big-endian reading of 4-byte lengths, and
 * fixed-width text written and read back through TypeConverter.
 */
package com.sydatro.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilsTest {

	@Test
	public void orderTimeDropsTheSecondDateOnlyWithinOneDay() {
		assertEquals("12-01 08:00-18:00", TimeUtils.getOrderTimeFormatting("2026-12-01 08:00:00", "2026-12-01 18:00:00"));
		assertEquals("12-05 09:00-12-06 17:30", TimeUtils.getOrderTimeFormatting("2026-12-05 09:00:00", "2026-12-06 17:30:00"));
		// Two empty times give "-".
		assertEquals("-", TimeUtils.getOrderTimeFormatting("", ""));
	}

	@Test
	public void numbersAreRoundedHalfUpAndLengthsReadBigEndian() {
		assertEquals("2.01", TypeConverter.floatScaleDecimaltoString(2.005f, 2));
		assertEquals("120.50", TypeConverter.floatScaleDecimaltoString(120.5f, 2));
		assertEquals(0x01020304, TypeConverter.hexByteToInt(new byte[] { 1, 2, 3, 4 }));
		// 0·2^24 + 0·2^16 + 1·256 + 96 = 352.
		assertEquals(352, TypeConverter.hexByteToInt(new byte[] { 0, 0, 1, 96 }));
	}

	@Test
	public void fixedWidthTextIsCutOrPaddedAndReadBackWithoutPadding() {
		// header(2, 8) takes 5 bytes and the two 4-byte fields follow, 13 bytes in all; "收货" needs
		// 6 UTF-8 bytes, so it is cut to 4 bytes, and reading that field gives back only "收".
		byte[] b = TypeConverter.putString(TypeConverter.putString(TypeConverter.header(2, 8), "收货", 4), "ab", 4).array();
		assertEquals(13, b.length);
		assertEquals("收", TypeConverter.getString(b, 5, 4));
		assertEquals("ab", TypeConverter.getString(b, 9, 4));
		// Zero padding after the text is dropped on reading, while the CRLF itself is kept.
		assertEquals("\r\n", TypeConverter.getString("\r\n\0\0".getBytes(), 0, 4));
	}
}
