package com.evdazo.huilin.yiye.model;

import org.json.JSONObject;

/**
 * Answer of createorder: the shared status fields plus the new order ids.
 */
public class CreateOrderBean extends ResponseStatus
{
    private String orderId;
    private String orderGroupId;

    public CreateOrderBean(JSONObject jObj)
    {
        super(jObj);
        // Missing keys yield empty strings, not null.
        this.orderId = jObj.optString("orderid");
        this.orderGroupId = jObj.optString("ordergroupid");
    }

    public String getOrderId()
    {
        return orderId;
    }

    public String getOrderGroupId()
    {
        return orderGroupId;
    }

}
