/*
 * Mutable bean for one work order row, filled through setters. WorkOrderAdapter reads its code,
 * driver, plate, totals and status. realNum and workSheetSeq have setters but no getters in this
 * class.
 */
package com.sydatro.consignee.entity;

/**
 * 工作单
 */
public class WorkOrderListInfo {
	private int realNum;
	private String workSheetSeq;
	private String workSheetCode;
	private String driverPhone;
	private String driverName;
	private String plateNo;
	private int totalOrderNumb;
	/**
	 * The totals are ints, so weight and volume are shown as whole numbers, for example "350kg".
	 */
	private int totalWeight;
	private int totalVolume;
	/**
	 * A raw status code that the adapter shows as a plain number, not a name.
	 */
	private int workSheetSatus;

	public void setRealNum(int realNum) {
		this.realNum = realNum;
	}

	public void setWorkSheetSeq(String workSheetSeq) {
		this.workSheetSeq = workSheetSeq;
	}

	public String getWorkSheetCode() {
		return workSheetCode;
	}

	public void setWorkSheetCode(String workSheetCode) {
		this.workSheetCode = workSheetCode;
	}

	public String getDriverPhone() {
		return driverPhone;
	}

	public void setDriverPhone(String driverPhone) {
		this.driverPhone = driverPhone;
	}

	public String getDriverName() {
		return driverName;
	}

	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}

	public String getPlateNo() {
		return plateNo;
	}

	public void setPlateNo(String plateNo) {
		this.plateNo = plateNo;
	}

	public int getTotalOrderNumb() {
		return totalOrderNumb;
	}

	public void setTotalOrderNumb(int totalOrderNumb) {
		this.totalOrderNumb = totalOrderNumb;
	}

	public int getTotalWeight() {
		return totalWeight;
	}

	public void setTotalWeight(int totalWeight) {
		this.totalWeight = totalWeight;
	}

	public int getTotalVolume() {
		return totalVolume;
	}

	public void setTotalVolume(int totalVolume) {
		this.totalVolume = totalVolume;
	}

	public int getWorkSheetSatus() {
		return workSheetSatus;
	}

	public void setWorkSheetSatus(int workSheetSatus) {
		this.workSheetSatus = workSheetSatus;
	}
}
