/*
 * Decodes one order record by absolute big-endian ByteBuffer reads and TypeConverter strings at
 * fixed offsets that follow the listed field sizes. The header's first 5 bytes are skipped, and
 * the 36 reserved bytes at the end are never read.
 */
package com.sydatro.consignee.struct.receive;

import com.sydatro.utils.TypeConverter;

import java.io.Serializable;
import java.nio.ByteBuffer;

/**
 * 订单列表的一条（-25），共 336 字节：消息头 5 字节，ordIdSeq long，originalIdSeq long，订单编号 32，站点 64，
 * 发货单位 128，异常类型、订单状态、发运状态各 1 字节，件数 int，重量 float，体积 float，收货起止时间各 20，保留 36。
 * 一批的结尾是订单编号为空、站点为 "\r\n" 的一条。
 */
public class OrderListQueryBak implements Serializable {
	private static final long serialVersionUID = 1L;
	private long ordIdSeq;
	private long originalIdSeq;
	private String ordCode;
	private String station;
	private String sendCompany;
	private int isAbnormal;
	private int ordStatus;
	private int orderSendStatus;
	private int totalPiece;
	private float weight;
	private float volume;
	private String rec_starttime_time;
	private String rec_endtime_time;

	public OrderListQueryBak(byte[] b) {
		ByteBuffer buffer = ByteBuffer.wrap(b);
		// The two longs fill bytes 5 to 12 and 13 to 20. Then ordCode runs from 21 to 52, station
		// from 53 to 116, and sendCompany from 117 to 244.
		ordIdSeq = buffer.getLong(5);
		originalIdSeq = buffer.getLong(13);
		ordCode = TypeConverter.getString(b, 21, 32);
		station = TypeConverter.getString(b, 53, 64);
		sendCompany = TypeConverter.getString(b, 117, 128);
		// Single bytes are signed, so a value above 127 would come out negative. Status 99 still
		// fits.
		isAbnormal = b[245];
		ordStatus = b[246];
		orderSendStatus = b[247];
		// The int uses bytes 248 to 251, and the floats use 252 to 255 and 256 to 259. The two
		// 20-byte times then end at 279 and 299.
		totalPiece = buffer.getInt(248);
		weight = buffer.getFloat(252);
		volume = buffer.getFloat(256);
		rec_starttime_time = TypeConverter.getString(b, 260, 20);
		rec_endtime_time = TypeConverter.getString(b, 280, 20);
	}

	public long getOrdIdSeq() {
		return ordIdSeq;
	}

	public long getOriginalIdSeq() {
		return originalIdSeq;
	}

	public String getOrdCode() {
		return ordCode;
	}

	public String getStation() {
		return station;
	}

	public String getSendCompany() {
		return sendCompany;
	}

	/** 0 无异常，1 提货异常，2 送达异常，3 在途异常 */
	public int getIsAbnormal() {
		return isAbnormal;
	}

	/** 1 未提货，2 已提货，3 已送到，4 回单，99 作废 */
	public int getOrdStatus() {
		return ordStatus;
	}

	/** 9、11 已签收 */
	public int getOrderSendStatus() {
		return orderSendStatus;
	}

	public int getTotalPiece() {
		return totalPiece;
	}

	public float getWeight() {
		return weight;
	}

	public float getVolume() {
		return volume;
	}

	public String getRec_starttime_time() {
		return rec_starttime_time;
	}

	public String getRec_endtime_time() {
		return rec_endtime_time;
	}
}
