/*
 * Immutable record of one goods item with its total pieces and its damaged and lost counts, all
 * set only in the constructor. AnomalyInfoActivity uses the two counts to decide which list the
 * item goes into.
 */
package com.sydatro.consignee.entity;

import java.io.Serializable;

/**
 * 货物的破损、丢失情况
 */
public class GoodsInventory implements Serializable {
	private static final long serialVersionUID = 1L;
	private String goodsName;
	private String goodsCode;
	private int totalPiece;
	private int damagedCount;
	private int loseCount;

	/**
	 * Does not check that damagedCount plus loseCount stays within totalPiece.
	 */
	public GoodsInventory(String goodsName, String goodsCode, int totalPiece, int damagedCount, int loseCount) {
		this.goodsName = goodsName;
		this.goodsCode = goodsCode;
		this.totalPiece = totalPiece;
		this.damagedCount = damagedCount;
		this.loseCount = loseCount;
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

	public int getDamagedCount() {
		return damagedCount;
	}

	public int getLoseCount() {
		return loseCount;
	}
}
