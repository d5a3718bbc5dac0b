/*
 * Decodes one received order track point from its fixed byte layout into latitude, longitude,
 * order status and a last-point flag, each read once in the constructor and then exposed through
 * getters.
 */
package com.sydatro.consignee.struct.receive;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 订单轨迹点（-47），共 48 字节：消息头 5 字节，纬度 double，经度 double，订单状态 1 字节，是否最后一点 1 字节，保留 25 字节
 */
public class OrderTrackBak implements Serializable {
	private static final long serialVersionUID = 1L;
	private double gpsLat;
	private double gpsLon;
	private int ordStatus;
	private boolean last;

	public OrderTrackBak(byte[] b) {
		ByteBuffer buffer = ByteBuffer.wrap(b);
		// Absolute reads at 5 and 13 skip the 5-byte header, and ByteBuffer.wrap reads them
		// big-endian. An array shorter than 23 bytes makes the constructor throw.
		gpsLat = buffer.getDouble(5);
		gpsLon = buffer.getDouble(13);
		// The byte is widened with its sign, so a status byte above 127 reads as negative.
		ordStatus = b[21];
		// Only the value 1 counts as the last point; any other byte gives false.
		last = b[22] == 1;
	}

	public double getGpsLat() {
		return gpsLat;
	}

	public double getGpsLon() {
		return gpsLon;
	}

	public int getOrdStatus() {
		return ordStatus;
	}

	public boolean isLast() {
		return last;
	}
}
