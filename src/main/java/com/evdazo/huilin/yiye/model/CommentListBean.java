/*
 * Turns one comment record from a JSON object into a bean with the author, partner, product,
 * scores, price, text, add time, type, a star rating and a list of photos. The constructor does
 * all parsing in one pass: the scalar keys are required and throw JSONException when absent, while
 * the star rating and the photo list are optional. Getters and setters then expose the parsed
 * values, and the photo list has only a getter, which returns the list object itself.
 */
package com.evdazo.huilin.yiye.model;

import android.text.TextUtils;

import com.evdazo.huilin.yiye.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentListBean
{
    private int customerId;
    private String customerNickName;
    private int partnerId;
    private String partnerName;
    private int productId;
    private String productName;
    private int overallScore;
    private double averagePrice;
    private String commentText;
    private Date addTime;
    private int commentType;
    private float overallAssess;// 星级
    /**
     * Created empty at declaration, so a comment without photos yields an empty list rather than
     * null; the constructor appends to this same instance.
     */
    private List<CommentBean.CommentPhotoList> photoList = new ArrayList<CommentBean.CommentPhotoList>();

    // 评论图片
    public List<CommentBean.CommentPhotoList> getPhotoList()
    {
        // Returns the list object itself, so a caller that adds or removes photos changes this
        // bean's contents.
        return photoList;
    }

    public float getOverallAssess()
    {
        return overallAssess;
    }

    public void setOverallAssess(float overallAssess)
    {
        this.overallAssess = overallAssess;
    }

    public CommentListBean(JSONObject jObj) throws JSONException
    {
        // Required keys are read with get* calls, so a missing key or an unconvertible value stops
        // construction with JSONException before the optional fields are looked at.
        this.customerId = jObj.getInt("customerid");
        this.customerNickName = jObj.getString("customernickname");
        this.partnerId = jObj.getInt("partnerid");
        this.partnerName = jObj.getString("partnername");
        this.productId = jObj.getInt("productid");
        this.productName = jObj.getString("productname");
        this.overallScore = jObj.getInt("overallscore");
        this.averagePrice = jObj.getDouble("avgprice");
        this.commentText = jObj.getString("commenttext");
        // The raw text is read with getString, so the addtime key must be present before TimeUtil
        // parses it.
        this.addTime = TimeUtil.getDateFromDateString(jObj.getString("addtime"));
        this.commentType = jObj.getInt("commenttype");

        // isNull is true both when the key is missing and when it holds JSON null; in either case,
        // and when the text is empty, overallAssess keeps its default of 0.
        if (!jObj.isNull("overallassess"))
        {
            String value = jObj.optString("overallassess", "3.5");
            // The rating may arrive as a number or as text; optString gives its text form either
            // way, e.g. 4.5 becomes "4.5" and parses to 4.5f. Non-numeric text makes
            // Float.parseFloat throw NumberFormatException out of the constructor.
            if (!TextUtils.isEmpty(value))
                this.overallAssess = Float.parseFloat(value);
        }

        // Photos are kept in the reverse order of the JSON array; no photos leaves the list empty.
        if (!jObj.isNull("commentphotolist"))
        {
            JSONArray arrays = jObj.optJSONArray("commentphotolist");

            for (int i = 0; i < arrays.length(); i++)
            {
                // CommentPhotoList is an inner class of CommentBean, so a new CommentBean is
                // created only to act as the enclosing instance for each photo.
                photoList.add(new CommentBean().new CommentPhotoList(
                        arrays.getJSONObject(i)));
            }
            Collections.reverse(photoList); // 倒序排列
        }
    }

    public int getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(int customerId)
    {
        this.customerId = customerId;
    }

    public String getCustomerNickName()
    {
        return customerNickName;
    }

    public void setCustomerNickName(String customerNickName)
    {
        this.customerNickName = customerNickName;
    }

    public int getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(int partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getPartnerName()
    {
        return partnerName;
    }

    public void setPartnerName(String partnerName)
    {
        this.partnerName = partnerName;
    }

    public int getProductId()
    {
        return productId;
    }

    public void setProductId(int productId)
    {
        this.productId = productId;
    }

    public String getProductName()
    {
        return productName;
    }

    public void setProductName(String productName)
    {
        this.productName = productName;
    }

    public int getOverallScore()
    {
        return overallScore;
    }

    public void setOverallScore(int overallScore)
    {
        this.overallScore = overallScore;
    }

    public double getAveragePrice()
    {
        return averagePrice;
    }

    public void setAveragePrice(double averagePrice)
    {
        this.averagePrice = averagePrice;
    }

    public String getCommentText()
    {
        return commentText;
    }

    public void setCommentText(String commentText)
    {
        this.commentText = commentText;
    }

    public Date getAddTime()
    {
        return addTime;
    }

    public void setAddTime(Date addTime)
    {
        this.addTime = addTime;
    }

    public int getCommentType()
    {
        return commentType;
    }

    public void setCommentType(int commentType)
    {
        this.commentType = commentType;
    }

    @Override
    public String toString()
    {
        return "CommentListBean [customerId=" + customerId
                + ", customerNickName=" + customerNickName + ", partnerId="
                + partnerId + ", partnerName=" + partnerName + ", productId="
                + productId + ", productName=" + productName
                + ", overallScore=" + overallScore + ", averagePrice="
                + averagePrice + ", commentText=" + commentText + ", addTime="
                + addTime + ", commentType=" + commentType + ", overallAssess="
                + overallAssess + "]";
    }

}
