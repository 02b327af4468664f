/*
 * Holds a response list of price entries on top of BaseResponse, each entry carrying a position
 * id, a price id and a start and end price as plain ints.
 */
package com.evdazo.huilin.yiye.model.obj;

import java.util.ArrayList;
import java.util.List;

public class CategoryPrices extends BaseResponse {
	private List<CategoryPrice> info;

	public List<CategoryPrice> getInfo() {
		// Never returns null: an unset list yields a fresh empty ArrayList that is not stored, so
		// adding to it leaves info unchanged.
		return info == null ? new ArrayList<CategoryPrice>() : info;
	}

	public void setInfo(List<CategoryPrice> info) {
		this.info = info;
	}

	/**
	 * Non-static inner class, so each entry needs an enclosing CategoryPrices instance to be
	 * created.
	 */
	public class CategoryPrice {

		private int positionid;
		private int priceid;
		private int startprice;
		private int endprice;

		public int getPositionid() {
			return positionid;
		}

		public void setPositionid(int positionid) {
			this.positionid = positionid;
		}

		public int getPriceid() {
			return priceid;
		}

		public void setPriceid(int priceid) {
			this.priceid = priceid;
		}

		public int getStartprice() {
			return startprice;
		}

		public void setStartprice(int startprice) {
			this.startprice = startprice;
		}

		public int getEndprice() {
			return endprice;
		}

		public void setEndprice(int endprice) {
			this.endprice = endprice;
		}
	}

}
