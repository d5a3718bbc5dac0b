/*
 * A separate type for the detail reply, so BaseActivity can route it to doOrderDetaiInfo. All
 * parsing is inherited from JsonStruct.
 */
package com.sydatro.consignee.struct.receive;

/**
 * 订单详情（-73），JSON：ordCode、sendCompany、startStation、endStation、ordStatus、totalPiece、weight、volume
 */
public class OrderDetaiInfo extends JsonStruct {
	private static final long serialVersionUID = 1L;

	public OrderDetaiInfo(byte[] b) {
		super(b);
	}
}
