/*
 * Adds one value, the integral order id, to the response data handled by ResponseStatus; optString
 * leaves it as an empty string when the key is missing.
 */
package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

public class CreatePointOrderBean extends ResponseStatus
{
    private String integralOrderId;

    public CreatePointOrderBean(JSONObject jObj)
    {
        super(jObj);
        this.integralOrderId = jObj.optString("integralorderid");
    }

    public String getIntegralOrderId()
    {
        return integralOrderId;
    }

    public void setIntegralOrderId(String integralOrderId)
    {
        this.integralOrderId = integralOrderId;
    }

}
