/*
 * Holds an amount split into gold, silver and copper counts, where ten copper make one silver and
 * ten silver make one gold. setValues reads the counts from JSON and carries overflow upward, and
 * toJsonString writes them back under the same keys.
 */
package com.evdazo.huilin.yiye.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MyWealthBean implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int goldAmount;
    private int silverAmount;
    private int copperAmount;

    public double getWealth()
    {
        // Converts to gold units, e.g. 25 gold, 9 silver and 7 copper give 25.97; the result is a
        // double, so it may not be an exact decimal.
        return goldAmount + silverAmount * 0.1 + copperAmount * 0.01;
    }

    public MyWealthBean()
    {
    }

    public String toJsonString()
    {
        // {"amountgold":21,"amountsilver":46,"amountcopper":37}
        JSONObject jObj = new JSONObject();
        try
        {
            jObj.put("amountgold", goldAmount);
            jObj.put("amountsilver", silverAmount);
            jObj.put("amountcopper", copperAmount);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return jObj.toString();
    }

    public MyWealthBean(JSONObject jObj)
    {
        setValues(jObj);
    }

    public void setValues(JSONObject jObj)
    {
        this.goldAmount = jObj.optInt("amountgold");
        this.silverAmount = jObj.optInt("amountsilver");
        this.copperAmount = jObj.optInt("amountcopper");

        // Copper is carried first so that its carry can push silver past 10 before silver is
        // carried: 21/46/37 becomes 21/49/7, then 25/9/7. Negative counts are left as read.
        if (copperAmount >= 10)
        {
            silverAmount = silverAmount + copperAmount / 10;
            copperAmount = copperAmount % 10;
        }

        if (silverAmount >= 10)
        {
            goldAmount = goldAmount + silverAmount / 10;
            silverAmount = silverAmount % 10;
        }

    }

    public int getGoldAmount()
    {
        return goldAmount;
    }

    public void setGoldAmount(int goldAmount)
    {
        this.goldAmount = goldAmount;
    }

    public int getSilverAmount()
    {
        return silverAmount;
    }

    public void setSilverAmount(int silverAmount)
    {
        this.silverAmount = silverAmount;
    }

    public int getCopperAmount()
    {
        return copperAmount;
    }

    public void setCopperAmount(int copperAmount)
    {
        this.copperAmount = copperAmount;
    }

}
