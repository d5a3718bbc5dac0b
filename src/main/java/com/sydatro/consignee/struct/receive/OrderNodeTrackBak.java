/*
 * Keeps a received order-stage message by passing its raw bytes unchanged to the JsonStruct
 * constructor.
 */
package com.sydatro.consignee.struct.receive;

/**
 * 订单阶段记录（-26），JSON 的键见 OrderNodeTrackBakFragment.getReceive
 */
public class OrderNodeTrackBak extends JsonStruct {
	private static final long serialVersionUID = 1L;

	public OrderNodeTrackBak(byte[] b) {
		super(b);
	}
}
