/*
 * Parses one partner's detail JSON into a bean with contact data, a score object, comments,
 * property entries, either products or group-purchase and coupon data, recent products, location
 * and category values. The JSON constructor reads keys in a fixed sequence: keys read with get*
 * are required and abort construction with JSONException when absent, while keys guarded by isNull
 * are optional. The inner classes Property, Product and RecentProductList parse the elements of
 * their arrays; being non-static, each instance is bound to the PartnerDetailBean that created it.
 * Every list starts empty at its declaration, and the getters return the lists themselves.
 */
package com.evdazo.huilin.yiye.model;

import com.evdazo.huilin.yiye.util.LogUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PartnerDetailBean implements Serializable
{

    private static final long serialVersionUID = 1L;
    private String partnerId;
    private String parterName;
    private String iconUrl;
    private String address;
    private String phoneNumber;
    // 团购
    private String groupPurchaseId;
    private String groupPurchaseTitle;

    // 优惠券
    private String couponTitle;
    private String couponId;

    /**
     * Created with the no-argument constructor so it exists even when the JSON has no
     * partnerscore; the JSON constructor fills it in place rather than replacing it.
     */
    private PartnerListBean.PartnerScore partnerScore = new PartnerListBean.PartnerScore();

    /**
     * Starts empty, so a missing comment array leaves an empty list; the JSON constructor appends
     * one CommentBean per element in array order.
     */
    private List<CommentBean> commentList = new ArrayList<CommentBean>();

    private int chainStoreCount;
    private String groupId;
    private String others;

    /**
     * Filled from the property array; stays empty when that key is absent or null.
     */
    private List<Property> propertys = new ArrayList<Property>();

    /**
     * The constructor fills either this list or the group purchase and coupon strings: products
     * only when the product key is present and non-null, and the group and coupon fields only
     * otherwise.
     */
    private List<Product> products = new ArrayList<Product>();
    /**
     * Filled from recentproductlist independently of the product branch, so it can be non-empty
     * either way.
     */
    private List<RecentProductList> recentProductLists = new ArrayList<RecentProductList>();

    /**
     * Each defaults to 0.0 when its key is missing or null; the two are read independently, so one
     * may be set while the other stays 0.0.
     */
    private double longitude;
    private double latitude;

    private int category;

    private int subCategory;

    private String partnerShow;

    /**
     * Read with getBoolean, so the key must be present and convertible to a boolean.
     */
    private boolean partnerLevel;
    private String description;

    /**
     * Leaves strings null and numbers 0, while the lists and the score object stay as created at
     * their declarations.
     */
    public PartnerDetailBean()
    {
    }

    /**
     * The keys partnerid, partnername, iconurl, chainstorecount, groupid, others, category,
     * subcategory, partnershow and partnerlevel are required; any missing one throws JSONException
     * and no bean is produced, even if earlier keys parsed. An array element that is not an object
     * also throws from getJSONObject.
     */
    public PartnerDetailBean(JSONObject jsonObject) throws JSONException
    {
        this.partnerId = jsonObject.getString("partnerid");
        this.parterName = jsonObject.getString("partnername");
        this.iconUrl = jsonObject.getString("iconurl");

        // An absent or null address or phone becomes an empty string, so right after this
        // constructor these two fields are never null.
        if (false == jsonObject.isNull("address"))
            this.address = jsonObject.getString("address");
        else
            this.address = "";

        if (false == jsonObject.isNull("phone"))
            this.phoneNumber = jsonObject.getString("phone");
        else
            this.phoneNumber = "";

        // Only updates the pre-created score object; a null partnerscore leaves its defaults, and
        // a value that is not an object throws JSONException.
        if (false == jsonObject.isNull("partnerscore"))
        {
            this.partnerScore.setValuesFromJson(jsonObject
                    .getJSONObject("partnerscore"));
        }
        JSONArray jArr;
        if (false == jsonObject.isNull("comment"))
        {
            // Each element is handed to CommentBean's JSON constructor and appended in array
            // order.
            jArr = jsonObject.getJSONArray("comment");
            int len = jArr.length();
            for (int i = 0; i < len; i++)
            {
                commentList.add(new CommentBean(jArr.getJSONObject(i)));
            }
        }

        this.chainStoreCount = jsonObject.getInt("chainstorecount");
        this.groupId = jsonObject.getString("groupid");
        this.others = jsonObject.getString("others");

        if (false == jsonObject.isNull("longitude"))
            this.longitude = jsonObject.getDouble("longitude");
        if (false == jsonObject.isNull("latitude"))
            this.latitude = jsonObject.getDouble("latitude");

        this.category = jsonObject.getInt("category");

        this.subCategory = jsonObject.getInt("subcategory");

        JSONArray jsonArray;
        if (false == jsonObject.isNull("property"))
        {
            jsonArray = jsonObject.getJSONArray("property");
            int length = jsonArray.length();
            for (int i = 0; i < length; i++)
            {
                JSONObject jsonObject_ = jsonArray.getJSONObject(i);
                // Property is an inner class, so this call passes this bean as its enclosing
                // instance; each element must carry all four Property keys.
                Property property = new Property(jsonObject_);
                propertys.add(property);
            }
        }

        this.partnerShow = jsonObject.getString("partnershow");

        this.partnerLevel = jsonObject.getBoolean("partnerlevel");

        // product
        if (false == jsonObject.isNull("product"))
        {
            // Reuses the jsonArray variable from the property block; each element becomes a
            // Product, whose missing keys fall back to defaults instead of throwing.
            jsonArray = jsonObject.getJSONArray("product");
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // Like Property, each Product is created bound to this bean.
                JSONObject jObj = jsonArray.getJSONObject(i);
                Product product = new Product(jObj);
                products.add(product);
            }
        } else
        {// get group info
            // Reached when product is absent or null: the group purchase and coupon ids default to
            // "0" and their titles to null when their keys are missing, and products stays empty.
            LogUtil.e("product key is null");
            this.groupPurchaseId = jsonObject.optString("grouppurchaseid", "0");
            this.groupPurchaseTitle = jsonObject.optString("grouppurchasetitle", null);

            this.couponTitle = jsonObject.optString("coupontitle", null);
            this.couponId = jsonObject.optString("couponid", "0");
        }

        // description stays null when absent, unlike address and phone, which become empty
        // strings.
        if (false == jsonObject.isNull("description"))
            this.description = jsonObject.getString("description");

        // recent list

        if (false == jsonObject.isNull("recentproductlist"))
        {
            // Each entry becomes a RecentProductList in array order; a null or missing
            // recentproductlist leaves the list empty.
            JSONArray array = jsonObject.getJSONArray("recentproductlist");

            for (int i = 0; i < array.length(); i++)
            {
                recentProductLists.add(new RecentProductList(array
                        .getJSONObject(i)));
            }
        }
    }

    public List<Property> getPropertys()
    {
        // Returns the list itself, like the other list getters, so changes made by the caller show
        // up in this bean.
        return propertys;
    }

    public void setPropertys(List<Property> propertys)
    {
        this.propertys = propertys;
    }

    public String getPartnerId()
    {
        return partnerId;
    }

    public void setPartnerId(String partnerId)
    {
        this.partnerId = partnerId;
    }

    public String getParterName()
    {
        return parterName;
    }

    public void setParterName(String parterName)
    {
        this.parterName = parterName;
    }

    public String getIconUrl()
    {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl)
    {
        this.iconUrl = iconUrl;
    }

    public String getAddress()
    {
        return address;
    }

    public void setAddress(String address)
    {
        this.address = address;
    }

    public String getPhoneNumber()
    {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }

    public String getGroupPurchaseId()
    {
        return groupPurchaseId;
    }

    public void setGroupPurchaseId(String groupPurchaseId)
    {
        this.groupPurchaseId = groupPurchaseId;
    }

    public String getGroupPurchaseTitle()
    {
        return groupPurchaseTitle;
    }

    public void setGroupPurchaseTitle(String groupPurchaseTitle)
    {
        this.groupPurchaseTitle = groupPurchaseTitle;
    }

    public String getCouponTitle()
    {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle)
    {
        this.couponTitle = couponTitle;
    }

    public String getCouponId()
    {
        return couponId;
    }

    public void setCouponId(String couponId)
    {
        this.couponId = couponId;
    }

    public PartnerListBean.PartnerScore getPartnerScore()
    {
        // Returns the shared score object, which the JSON constructor filled in place.
        return partnerScore;
    }

    public void setPartnerScore(PartnerListBean.PartnerScore partnerScore)
    {
        this.partnerScore = partnerScore;
    }

    public int getChainStoreCount()
    {
        return chainStoreCount;
    }

    public void setChainStoreCount(int chainStoreCount)
    {
        this.chainStoreCount = chainStoreCount;
    }

    public String getGroupId()
    {
        return groupId;
    }

    public void setGroupId(String groupId)
    {
        this.groupId = groupId;
    }

    public String getOthers()
    {
        return others;
    }

    public void setOthers(String others)
    {
        this.others = others;
    }

    public double getLongitude()
    {
        return longitude;
    }

    public void setLongitude(double longitude)
    {
        this.longitude = longitude;
    }

    public double getLatitude()
    {
        return latitude;
    }

    public void setLatitude(double latitude)
    {
        this.latitude = latitude;
    }

    public int getCategory()
    {
        return category;
    }

    public void setCategory(int category)
    {
        this.category = category;
    }

    public int getSubCategory()
    {
        return subCategory;
    }

    public void setSubCategory(int subCategory)
    {
        this.subCategory = subCategory;
    }

    public List<Product> getProducts()
    {
        return products;
    }

    public void setProducts(List<Product> products)
    {
        // Replaces the list reference outright; passing null makes getProducts return null.
        this.products = products;
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public List<CommentBean> getCommentList()
    {
        return commentList;
    }

    public void setCommentList(List<CommentBean> commentList)
    {
        this.commentList = commentList;
    }

    public String getPartnerShow()
    {
        return partnerShow;
    }

    public void setPartnerShow(String partnerShow)
    {
        this.partnerShow = partnerShow;
    }

    public boolean isPartnerLevel()
    {
        return partnerLevel;
    }

    public void setPartnerLevel(boolean partnerLevel)
    {
        this.partnerLevel = partnerLevel;
    }

    public List<RecentProductList> getRecentProductLists()
    {
        return recentProductLists;
    }

    public void setRecentProductLists(
            List<RecentProductList> recentProductLists)
    {
        this.recentProductLists = recentProductLists;
    }

    @Override
    public String toString()
    {
        return "PartnerDetailBean [partnerId=" + partnerId + ", parterName="
                + parterName + ", iconUrl=" + iconUrl + ", address=" + address
                + ", phoneNumber=" + phoneNumber + ", groupPurchaseId="
                + groupPurchaseId + ", groupPurchaseTitle="
                + groupPurchaseTitle + ", couponTitle=" + couponTitle
                + ", couponId=" + couponId + ", partnerScore=" + partnerScore
                + ", commentList=" + commentList + ", chainStoreCount="
                + chainStoreCount + ", groupId=" + groupId + ", others="
                + others + ", propertys=" + propertys + ", products="
                + products + ", recentProductLists=" + recentProductLists
                + ", longitude=" + longitude + ", latitude=" + latitude
                + ", category=" + category + ", subCategory=" + subCategory
                + ", partnerShow=" + partnerShow + ", partnerLevel="
                + partnerLevel + ", description=" + description + "]";
    }

    /**
     * One property entry parsed from an element of the property array; being non-static, it holds
     * a reference to its PartnerDetailBean, and serializing it also serializes that bean.
     */
    public class Property implements Serializable
    {

        private static final long serialVersionUID = 1L;
        private int id;
        private int propertyClassid;
        private String property;
        private int propertyValue;

        /**
         * Leaves id, class id and value at 0 and the property text null.
         */
        public Property()
        {
        }

        public Property(JSONObject jsonObject) throws JSONException
        {

            // All four keys are required; a missing key throws JSONException, as does a value that
            // cannot be converted.
            this.id = jsonObject.getInt("id");
            this.propertyClassid = jsonObject.getInt("propertyclassid");
            this.property = jsonObject.getString("property");
            this.propertyValue = jsonObject.getInt("propertyvalue");

        }

        public int getId()
        {
            return id;
        }

        public void setId(int id)
        {
            this.id = id;
        }

        public int getPropertyClassid()
        {
            return propertyClassid;
        }

        public void setPropertyClassid(int propertyClassid)
        {
            this.propertyClassid = propertyClassid;
        }

        public String getProperty()
        {
            return property;
        }

        public void setProperty(String property)
        {
            this.property = property;
        }

        public int getPropertyValue()
        {
            return propertyValue;
        }

        public void setPropertyValue(int propertyValue)
        {
            this.propertyValue = propertyValue;
        }

        @Override
        public String toString()
        {
            return "Property [id=" + id + ", propertyClassid="
                    + propertyClassid + ", property=" + property
                    + ", propertyValue=" + propertyValue + "]";
        }

    }

    /**
     * A product entry from the product array; unlike Property, every key is read with an opt
     * method, so a sparse element still yields a Product.
     */
    public class Product implements Serializable
    {

        private static final long serialVersionUID = 1L;
        private String prouductId;
        private String prouductName;
        private int prouductType;
        private String productDesc;
        private String productPoint;
        private double productOnlinePrice;
        private double productPrimePrice;
        private String productImageUrl;
        private boolean isProductAllowPoint;


        public Product()
        {
        }

        public Product(JSONObject jObj) throws JSONException
        {
            // Defaults when a key is missing: id "0", name null, type 0, summary, image url and
            // point as empty strings, both prices NaN, and allowpointbuy false; the summary key
            // fills productDesc.
            this.prouductId = jObj.optString("productid", "0");
            this.prouductName = jObj.optString("productname", null);
            this.prouductType = jObj.optInt("producttype", 0);
            this.productDesc = jObj.optString("summary");

            this.productImageUrl = jObj.optString("imageurl");
            this.productPoint = jObj.optString("point");
            // optDouble without a fallback returns NaN for a missing or non-numeric value, so
            // price arithmetic on such a product yields NaN.
            this.productOnlinePrice = jObj.optDouble("onlineprice");
            this.productPrimePrice = jObj.optDouble("primeprice");
            this.isProductAllowPoint = jObj.optBoolean("allowpointbuy");
        }

        public boolean isProductAllowPoint()
        {
            // Reflects allowpointbuy, false when that key is missing.
            return isProductAllowPoint;
        }

        public void setProductAllowPoint(boolean isProductAllowPoint)
        {
            this.isProductAllowPoint = isProductAllowPoint;
        }

        public String getProductDesc()
        {
            return productDesc;
        }

        public void setProductDesc(String productDesc)
        {
            this.productDesc = productDesc;
        }

        public String getProductPoint()
        {
            return productPoint;
        }

        public void setProductPoint(String productPoint)
        {
            this.productPoint = productPoint;
        }

        public double getProductOnlinePrice()
        {
            return productOnlinePrice;
        }

        public void setProductOnlinePrice(double productOnlinePrice)
        {
            this.productOnlinePrice = productOnlinePrice;
        }

        public double getProductPrimePrice()
        {
            return productPrimePrice;
        }

        public void setProductPrimePrice(double productPrimePrice)
        {
            this.productPrimePrice = productPrimePrice;
        }

        public String getProductImageUrl()
        {
            return productImageUrl;
        }

        public void setProductImageUrl(String productImageUrl)
        {
            this.productImageUrl = productImageUrl;
        }

        public String getProuductId()
        {
            return prouductId;
        }

        public void setProuductId(String prouductId)
        {
            this.prouductId = prouductId;
        }

        public String getProuductName()
        {
            return prouductName;
        }

        public void setProuductName(String prouductName)
        {
            this.prouductName = prouductName;
        }

        public int getProuductType()
        {
            return prouductType;
        }

        public void setProuductType(int prouductType)
        {
            this.prouductType = prouductType;
        }

        @Override
        public String toString()
        {
            return "Product [prouductId=" + prouductId + ", prouductName="
                    + prouductName + ", prouductType=" + prouductType
                    + ", productDesc=" + productDesc + ", productPoint="
                    + productPoint + ", productOnlinePrice="
                    + productOnlinePrice + ", productPrimePrice="
                    + productPrimePrice + ", productImageUrl="
                    + productImageUrl + "]";
        }

    }

    /**
     * A short product entry from recentproductlist holding id, title and type; missing keys give
     * an empty id or name and a type of 0.
     */
    public class RecentProductList implements Serializable
    {
        private static final long serialVersionUID = 1L;
        private String recentProductId;
        private String recentProductName;
        private int recentProductType;

        /**
         * Leaves all three fields at their defaults: null id and name, type 0.
         */
        public RecentProductList()
        {
        }

        public RecentProductList(JSONObject jsonObject) throws JSONException
        {
            recentProductId = jsonObject.optString("productid");
            // The JSON key here is title, not productname as in Product.
            recentProductName = jsonObject.optString("title");
            recentProductType = jsonObject.optInt("producttype");
        }

        public int getRecentProductType()
        {
            return recentProductType;
        }

        public void setRecentProductType(int recentProductType)
        {
            this.recentProductType = recentProductType;
        }

        public String getRecentProductId()
        {
            return recentProductId;
        }

        public void setRecentProductId(String recentProductId)
        {
            this.recentProductId = recentProductId;
        }

        public String getRecentProductName()
        {
            return recentProductName;
        }

        public void setRecentProductName(String recentProductName)
        {
            this.recentProductName = recentProductName;
        }

        @Override
        public String toString()
        {
            return "RecentProductList [recentProductType=" + recentProductType
                    + ", recentProductId=" + recentProductId
                    + ", recentProductName=" + recentProductName + "]";
        }

    }
}
