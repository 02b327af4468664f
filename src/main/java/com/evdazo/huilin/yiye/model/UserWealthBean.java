/*
 * Holds an amount in gold, silver and copper units, where ten copper make a silver and ten silver
 * make a gold. setValues reads the three counts from JSON and carries overflow upward. getWealth
 * folds them into one value in gold units. The setters store values as given, without carrying.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWealthBean  {

	public double getWealth(){
		// With gold 2, silver 7 and copper 7 this gives 2 + 0.7 + 0.07 ≈ 2.77; as a double it may
		// show small binary rounding errors.
		return this.goldAmount + 0.1 * this.silverAmount + 0.01 * this.copperAmount;
	}
	
	public UserWealthBean() {
	}

	public String toJsonString() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("amountgold", this.goldAmount);
			jObj.put("amountsilver", this.silverAmount);
			jObj.put("amountcopper", this.copperAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jObj.toString();
	}

	public UserWealthBean(JSONObject jObj) throws JSONException{
		setValues(jObj);
	}
	
	public void setValues(JSONObject jObj){
		// Missing or non-numeric keys become 0.
		this.goldAmount = jObj.optInt("amountgold");
		this.silverAmount = jObj.optInt("amountsilver");
		this.copperAmount = jObj.optInt("amountcopper");
		
		// 逢十进位：铜 -> 银 -> 金
		if(this.copperAmount >= 10) {
			// Example: copper 27, silver 15, gold 1 becomes silver 17 and copper 7, then gold 2
			// and silver 7. Copper goes first because its carry can push silver past 9, and
			// negative counts skip both steps.
			this.silverAmount += this.copperAmount/10;
			this.copperAmount = this.copperAmount%10;
		}
		
		if(this.silverAmount >= 10) {
			this.goldAmount += this.silverAmount/10;
			this.silverAmount = this.silverAmount%10;
		}
	}

	private int goldAmount;
	private int silverAmount;
	private int copperAmount;

	public int getGoldAmount() {
		return goldAmount;
	}

	public void setGoldAmount(int goldAmount) {
		this.goldAmount = goldAmount;
	}

	public int getSilverAmount() {
		return silverAmount;
	}

	public void setSilverAmount(int silverAmount) {
		this.silverAmount = silverAmount;
	}

	public int getCopperAmount() {
		return copperAmount;
	}

	public void setCopperAmount(int copperAmount) {
		this.copperAmount = copperAmount;
	}
}
