/*
 * Holds a response list of categories on top of BaseResponse, each item pairing an int id with a
 * name that toString prints together.
 */
package com.evdazo.huilin.yiye.model.obj;

import java.util.ArrayList;
import java.util.List;

public class CategoryService extends BaseResponse {
	private List<CategoryItem> info;

	public List<CategoryItem> getInfo() {
		// Null-safe read: an unset list gives a new empty list that is not kept, so changes made
		// to it never reach info.
		return info == null ? new ArrayList<CategoryItem>() : info;
	}

	public void setInfo(List<CategoryItem> info) {
		this.info = info;
	}

	/**
	 * Non-static inner class, so each item is bound to an enclosing CategoryService instance.
	 */
	public class CategoryItem {

		private int zzmfcategoryid;
		private String zzmfcategoryname;

		public int getZzmfcategoryid() {
			return zzmfcategoryid;
		}

		public void setZzmfcategoryid(int zzmfcategoryid) {
			this.zzmfcategoryid = zzmfcategoryid;
		}

		public String getZzmfcategoryname() {
			return zzmfcategoryname;
		}

		public void setZzmfcategoryname(String zzmfcategoryname) {
			this.zzmfcategoryname = zzmfcategoryname;
		}

		@Override
		public String toString() {
			return "CategoryItem [zzmfcategoryid=" + zzmfcategoryid + ", zzmfcategoryname=" + zzmfcategoryname + "]";
		}

	}
}
