/*
 * Holds one address record parsed from a JSON object: region codes, zip code, street, buyer name
 * and phone, send address and a status. Every key is read with optString or optInt, so a missing
 * key gives an empty string or 0 instead of an exception. Only status can be changed after
 * construction.
 */
package com.evdazo.huilin.yiye.model;

import java.io.Serializable;

import org.json.JSONObject;

public class MyAddressListBean implements Serializable
{
    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable while the field layout
     * stays compatible.
     */
    private static final long serialVersionUID = -4631564070638986641L;
    private String cityCode;
    private String districtCode;
    private int customerId;
    private int addressId;
    private String provinceCode;
    private String zipCode;
    private String street;
    private String buyTelphone;
    private String sendAddress;
    private String buyName;
    private int status;

    public MyAddressListBean(JSONObject json)
    {
        cityCode = json.optString("citycode");
        districtCode = json.optString("districtcode");
        customerId = json.optInt("customerid");
        addressId = json.optInt("addressid");
        provinceCode = json.optString("provincecode");
        zipCode = json.optString("zipcode");
        street = json.optString("street");
        // The JSON keys are shorter than the field names: buytel fills buyTelphone and sendaddr
        // fills sendAddress.
        buyTelphone = json.optString("buytel");
        sendAddress = json.optString("sendaddr");
        buyName = json.optString("buyname");
        status = json.optInt("status");
    }

    public String getCityCode()
    {
        return cityCode;
    }

    public String getDistrictCode()
    {
        return districtCode;
    }

    public int getCustomerId()
    {
        return customerId;
    }

    public int getAddressId()
    {
        return addressId;
    }

    public String getProvinceCode()
    {
        return provinceCode;
    }

    public String getZipCode()
    {
        return zipCode;
    }

    public String getStreet()
    {
        return street;
    }

    public String getBuyTelphone()
    {
        return buyTelphone;
    }

    public String getSendAddress()
    {
        return sendAddress;
    }

    public String getBuyName()
    {
        return buyName;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

}
