package com.evdazo.huilin.yiye.model.obj;

import java.util.ArrayList;
import java.util.List;

public class CategoryJobLevel extends BaseResponse {
	private List<CategoryJob> info;

	/**
	 * Never returns null. A missing list yields a new empty list each call.
	 */
	public List<CategoryJob> getInfo() {
		return info == null ? new ArrayList<CategoryJob>() : info;
	}

	public void setInfo(List<CategoryJob> info) {
		this.info = info;
	}

	/**
	 * This is an inner, non-static class, so every instance needs an enclosing CategoryJobLevel.
	 */
	public class CategoryJob {

		private int positionid;
		private String positionname;

		public int getPositionid() {
			return positionid;
		}

		public void setPositionid(int positionid) {
			this.positionid = positionid;
		}

		public String getPositionname() {
			return positionname;
		}

		public void setPositionname(String positionname) {
			this.positionname = positionname;
		}
	}

}
