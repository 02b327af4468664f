/*
 * Stand-in for the app's backend, which can't be had: the data that the stand-in server
 * (BackendServer) answers from. It starts from a small seed and keeps, in memory, what the app
 * creates. Provinces, cities, districts, business zones and partner categories here are the same
 * rows as stubs/server/assets.sql puts into the app's bundled SQLite assets.
 */
package com.evdazo.huilin.yiye.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    /** The city the app falls back to (HomeActivity, WelcomeActivity): 海口市 in 海南省. */
    public static final String DEFAULT_CITY_CODE = "00117001";
    public static final String DEFAULT_PROVINCE_CODE = "00117";

    public final List<JSONObject> provinces = new ArrayList<JSONObject>();
    public final List<JSONObject> cities = new ArrayList<JSONObject>();
    public final List<JSONObject> districts = new ArrayList<JSONObject>();
    public final List<JSONObject> zones = new ArrayList<JSONObject>();
    public final List<JSONObject> categories = new ArrayList<JSONObject>();
    public final List<JSONObject> partners = new ArrayList<JSONObject>();
    public final List<JSONObject> products = new ArrayList<JSONObject>();
    public final List<JSONObject> barbers = new ArrayList<JSONObject>();
    public final List<JSONObject> comments = new ArrayList<JSONObject>();
    public final List<JSONObject> ads = new ArrayList<JSONObject>();

    /** Users by mobile number; none at first. */
    public final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** Every customerloginclient record, in arrival order. */
    public final List<JSONObject> signIns = new ArrayList<JSONObject>();
    /** The last verification code sent to each mobile (the stand-in's "SMS"), until it is used. */
    public final Map<String, String> verificationCodes = new LinkedHashMap<String, String>();

    /** The orders of the stand-in that answers from this store (OrderEndpoints.of). */
    OrderEndpoints orderEndpoints;

    /** The newest app version the stand-in offers (checkclientversion). */
    public String latestVersion = "1.0";
    public String latestVersionNote = "1. 首页改版\n2. 修复已知问题";

    public int nextCustomerId = 10001;

    /** What a new account starts with: the stand-in's welcome points and wallet balance. */
    public static final int NEW_USER_POINTS = 1000;
    public static final int NEW_USER_BALANCE_CENTS = 50000;

    public Store() {
        seedAreas();
        seedCategories();
        seedPartners();
        seedProducts();
        seedBarbers();
        seedComments();
        seedAds();
    }

    static JSONObject row(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    private void province(String code, String name, String nameEn, String fullPin, String shortPin,
            String capital, int sort) {
        provinces.add(row("code", code, "name", name, "nameen", nameEn, "fullpin", fullPin, "shortpin", shortPin,
                "capitalcode", capital, "countrycode", "001", "sortnum", sort));
    }

    private void city(String code, String name, String nameEn, String provinceCode, String fullPin,
            String shortPin, String telArea, String postCode, int sort, double lat, double lng) {
        cities.add(row("code", code, "name", name, "nameen", nameEn, "provincecode", provinceCode,
                "fullpin", fullPin, "shortpin", shortPin, "telareacode", telArea, "postcode", postCode,
                "sortnum", sort, "latitude", lat, "longitude", lng));
    }

    private void district(String code, String cityCode, int sort, String name) {
        districts.add(row("code", code, "parentid", cityCode, "sortnum", sort, "name", name));
    }

    private void zone(String code, String districtCode, int sort, String name, double lng, double lat) {
        zones.add(row("code", code, "parentid", districtCode, "sortnum", sort, "name", name,
                "longitude", lng, "latitude", lat, "radius", 1500.0));
    }

    private void seedAreas() {
        province("00117", "海南省", "Hainan", "hainan", "hn", "00117001", 1);
        province("00119", "广东省", "Guangdong", "guangdong", "gd", "00119001", 2);

        city("00117001", "海口市", "Haikou", "00117", "haikou", "hk", "0898", "570000", 1, 20.0310, 110.3300);
        city("00117002", "三亚市", "Sanya", "00117", "sanya", "sy", "0898", "572000", 2, 18.2528, 109.5120);
        city("00119001", "广州市", "Guangzhou", "00119", "guangzhou", "gz", "020", "510000", 1, 23.1291, 113.2644);
        city("00119003", "深圳市", "Shenzhen", "00119", "shenzhen", "sz", "0755", "518000", 2, 22.5431, 114.0579);

        district("00117001001", "00117001", 1, "龙华区");
        district("00117001002", "00117001", 2, "美兰区");
        district("00117001003", "00117001", 3, "秀英区");
        district("00117001004", "00117001", 4, "琼山区");
        district("00117002001", "00117002", 1, "吉阳区");
        district("00117002002", "00117002", 2, "天涯区");
        district("00119001001", "00119001", 1, "天河区");
        district("00119001002", "00119001", 2, "越秀区");
        district("00119003001", "00119003", 1, "福田区");
        district("00119003002", "00119003", 2, "南山区");

        zone("0011700100101", "00117001001", 1, "国贸", 110.3180, 20.0230);
        zone("0011700100102", "00117001001", 2, "海秀路", 110.3380, 20.0280);
        zone("0011700100201", "00117001002", 3, "海甸岛", 110.3390, 20.0560);
        zone("0011700100202", "00117001002", 4, "日月广场", 110.3560, 20.0290);
        zone("0011700100301", "00117001003", 5, "西海岸", 110.2460, 20.0240);
        zone("0011700100401", "00117001004", 6, "府城", 110.3490, 19.9980);
        zone("0011700200101", "00117002001", 1, "大东海", 109.5230, 18.2250);
        zone("0011700200201", "00117002002", 2, "三亚湾", 109.4950, 18.2700);
        zone("0011900100101", "00119001001", 1, "天河城", 113.3270, 23.1320);
        zone("0011900100201", "00119001002", 2, "北京路", 113.2700, 23.1250);
        zone("0011900300101", "00119003001", 1, "华强北", 114.0850, 22.5450);
        zone("0011900300201", "00119003002", 2, "科技园", 113.9530, 22.5400);
    }

    private void category(int id, int parentId, int orderNum, String name) {
        categories.add(row("id", id, "parentid", parentId, "ordernum", orderNum, "name", name));
    }

    /**
     * Top level as the app's screens name them (ProductListActivity, HomeMenuAdapter); hair services
     * under 3. Subcategories the app names keep its ids: 140 (PartnerDetailActivity shows barbers
     * for it), 31 KTV, 62 美发 and 65 酒店 (SearchActivity's hot keywords).
     */
    private void seedCategories() {
        category(1, 0, 1, "美食");
        category(2, 0, 2, "休闲娱乐");
        category(3, 0, 3, "美容美发");
        category(4, 0, 4, "生活服务");
        category(5, 0, 5, "旅游");
        category(6, 0, 6, "购物");
        category(11, 1, 1, "海鲜");
        category(12, 1, 2, "西餐");
        category(13, 1, 3, "甜品饮品");
        category(31, 2, 1, "KTV");
        category(22, 2, 2, "足疗按摩");
        category(140, 3, 1, "洗剪吹");
        category(62, 3, 2, "美发");
        category(144, 3, 5, "美甲");
        category(41, 4, 1, "摄影写真");
        category(65, 4, 2, "酒店");
        category(51, 5, 1, "周边游");
        category(61, 6, 1, "美发用品");
    }

    private void partner(int id, String name, String zoneCode, int category, int subCategory, String address,
            String phone, double lng, double lat, double avgPrice, String groupId, String description) {
        String districtCode = zoneCode.substring(0, 11);
        String cityCode = zoneCode.substring(0, 8);
        partners.add(row("partnerid", id, "partnername", name, "citycode", cityCode, "districtcode", districtCode,
                "bigzonecode", zoneCode, "category", category, "subcategory", subCategory, "address", address,
                "phone", phone, "longitude", lng, "latitude", lat, "avgprice", avgPrice, "groupid", groupId,
                "description", description, "others", "营业时间：10:00-22:00；刷卡：可刷卡；上网：提供免费WiFi",
                "properties", new JSONArray(new ArrayList<Object>(Arrays.asList("无线上网", "可以刷卡")))));
    }

    private void seedPartners() {
        partner(1001, "丝域美发(国贸店)", "0011700100101", 3, 140, "海口市龙华区国贸路18号", "0898-66110001",
                110.3175, 20.0235, 60, "1", "十年老店，擅长日系短发与洗剪吹。");
        partner(1002, "名剪造型(海秀店)", "0011700100102", 3, 140, "海口市龙华区海秀中路66号", "0898-66110002",
                110.3385, 20.0282, 120, "0", "资深发型师团队，主打时尚烫发。");
        partner(1003, "彩虹染发工作室", "0011700100201", 3, 62, "海口市美兰区海甸二西路9号", "0898-66110003",
                110.3395, 20.0565, 150, "0", "专注潮色染发与植物焗油。");
        partner(1004, "青丝护发馆", "0011700100202", 3, 62, "海口市美兰区国兴大道10号日月广场2楼", "0898-66110004",
                110.3555, 20.0295, 90, "0", "头发护理与SPA，进口护发产品。");
        partner(1005, "指尖美甲", "0011700100301", 3, 144, "海口市秀英区滨海大道88号", "0898-66110005",
                110.2455, 20.0245, 70, "0", "美甲美睫一站式服务。");
        partner(1006, "椰风海鲜餐厅", "0011700100401", 1, 11, "海口市琼山区府城大道3号", "0898-66110006",
                110.3485, 19.9985, 120, "0", "本地海鲜，现捞现做。");
        partner(1007, "发艺造型预约中心", "0011700100101", 3, 140, "海口市龙华区国贸大道26号", "0898-66110007",
                110.3195, 20.0225, 100, "0", "在线预约发型师，到店免排队。");
        partner(1008, "星光KTV", "0011700100102", 2, 31, "海口市龙华区海秀东路20号", "0898-66110008",
                110.3370, 20.0275, 110, "0", "大中小包厢，自助零食。");
        partner(1009, "丝域美发(大东海店)", "0011700200101", 3, 140, "三亚市吉阳区榆亚路5号", "0898-88220009",
                109.5235, 18.2255, 65, "1", "丝域美发三亚分店。");
        partner(1010, "椰城烫染", "0011700200201", 3, 62, "三亚市天涯区三亚湾路12号", "0898-88220010",
                109.4955, 18.2705, 130, "0", "烫染专门店。");
        partner(1011, "天河名匠发型", "0011900100101", 3, 140, "广州市天河区天河路208号", "020-55500011",
                113.3275, 23.1325, 110, "0", "天河城旁的发型工作室。");
        partner(1012, "海景假日酒店", "0011700100201", 4, 65, "海口市美兰区海甸五西路1号", "0898-66110012",
                110.3420, 20.0580, 380, "0", "临海客房，含双早。");
        partner(1013, "椰岛旅行社", "0011700100202", 5, 51, "海口市美兰区国兴大道12号", "0898-66110013",
                110.3565, 20.0300, 300, "0", "海南周边一日游。");
        partner(1014, "美发用品专营店", "0011700100101", 6, 61, "海口市龙华区国贸路30号", "0898-66110014",
                110.3185, 20.0240, 150, "0", "沙龙专业线洗护与造型工具。");
        for (int id : new int[] { 1006, 1012, 1013 }) {
            partner(id).getJSONArray("properties").add("免费停车");
        }
    }

    /**
     * producttype: 1 coupon, 2 group deal, 3 bookable service. Point products are group deals with
     * allowpointbuy true and their price in points. partnerids: the shops where it can be used, the
     * issuing shop first.
     */
    private JSONObject product(int id, int type, int partnerId, int category, int subCategory, String name,
            String summary, double salePrice, double primePrice, int sold) {
        JSONArray partnerIds = new JSONArray();
        partnerIds.add(partnerId);
        // "【name】introduction", the form ProductNameAndIntroductionUtil splits
        int space = name.indexOf(' ');
        String fullName = space > 0 ? "【" + name.substring(0, space) + "】" + name.substring(space + 1)
                : "【" + partner(partnerId).getString("partnername").replaceAll("\\(.*\\)", "") + "】" + name;
        JSONObject p = row("productid", id, "producttype", type, "partnerids", partnerIds, "category", category,
                "subcategory", subCategory, "productname", fullName, "summary", summary, "saleprice", salePrice,
                "primeprice", primePrice, "offlineprice", primePrice, "ordernumber", sold,
                "allowpointbuy", false, "point", "", "allowofflinepay", false, "coupontype", 0, "couponvalue", 0,
                "positionid", 0, "priceid", 0, "zzmfcategoryname", "",
                "begindate", "2024-01-01 00:00:00", "enddate", "2030-12-31 23:59:59",
                "isrefund", true, "isexpiredrefund", true, "maxnumber", 999, "nownumber", sold,
                "detail", summary + "。到店出示券号即可使用。", "tips", "请提前一天电话预约；节假日通用。");
        products.add(p);
        return p;
    }

    private void seedProducts() {
        // group deals in 海口市
        product(2001, 2, 1001, 3, 140, "丝域美发 洗剪吹套餐", "洗发+精剪+造型吹干", 38, 88, 256);
        product(2002, 2, 1001, 3, 62, "丝域美发 深层护理", "进口护发素深层修护", 98, 198, 120);
        product(2003, 2, 1002, 3, 62, "名剪造型 时尚烫发", "冷烫/热烫任选，含洗剪吹", 168, 398, 87);
        product(2004, 2, 1002, 3, 140, "名剪造型 男士精剪", "资深发型师男士精剪", 25, 58, 310);
        product(2005, 2, 1003, 3, 62, "彩虹染发 潮色染发", "进口染膏，长短发同价", 128, 298, 64);
        product(2006, 2, 1003, 3, 62, "彩虹染发 植物焗油", "纯植物焗油护色", 88, 188, 45);
        product(2007, 2, 1004, 3, 62, "青丝护发 头发SPA", "头发SPA+头皮按摩", 68, 158, 150);
        product(2008, 2, 1005, 3, 144, "指尖美甲 纯色美甲", "纯色甲油胶，含基础护理", 49, 99, 210);
        product(2009, 2, 1006, 1, 11, "椰风海鲜 双人海鲜餐", "海鲜拼盘+椰子饭+饮料", 168, 298, 95);
        product(2010, 2, 1008, 2, 31, "星光KTV 欢唱3小时", "小包欢唱3小时含果盘", 88, 228, 140);
        product(2011, 2, 1012, 4, 65, "海景假日酒店 海景大床房", "海景大床房一晚含双早", 358, 688, 40);
        product(2012, 2, 1013, 5, 51, "椰岛旅行 蜈支洲岛一日游", "含门票、往返大巴与午餐", 298, 480, 72);
        product(2013, 2, 1004, 3, 62, "青丝护发 数码烫", "数码烫含护理", 198, 458, 56);
        product(2014, 2, 1006, 1, 13, "椰风海鲜 椰子冻甜品", "椰子冻+清补凉", 28, 48, 133);
        // point products (group deals bought with points; 2017 with points alone)
        JSONObject p = product(2015, 2, 1014, 6, 61, "洗发水护发素套装", "专业线洗护两件套", 59, 99, 33);
        p.put("allowpointbuy", true);
        p.put("point", "600");
        p = product(2016, 2, 1014, 6, 61, "专业负离子吹风机", "沙龙同款大功率吹风机", 199, 299, 12);
        p.put("allowpointbuy", true);
        p.put("point", "2000");
        p = product(2017, 2, 1005, 3, 144, "美甲护理体验", "手部护理+修甲", 0, 49, 80);
        p.put("allowpointbuy", true);
        p.put("point", "200");
        // coupons: coupontype 1 cash voucher worth couponvalue yuan, 2 discount of couponvalue tenths
        p = product(2018, 1, 1001, 3, 140, "丝域美发 20元代金券", "消费满100元可用", 0, 20, 410);
        p.put("coupontype", 1);
        p.put("couponvalue", 20);
        p = product(2019, 1, 1003, 3, 62, "彩虹染发 染发8折券", "染发项目8折", 0, 0, 98);
        p.put("coupontype", 2);
        p.put("couponvalue", 8);
        p = product(2020, 1, 1006, 1, 11, "椰风海鲜 50元代金券", "消费满300元可用", 0, 50, 66);
        p.put("coupontype", 1);
        p.put("couponvalue", 50);
        // bookable services (发型预约): positionid 1 发型师 / 2 总监, priceid 1 0-50 / 2 50-100 / 3 100以上
        service(2021, 1007, 140, "女士精剪", "剪发", 1, 1, 45, 68, 52).getJSONArray("partnerids")
                .addAll(Arrays.asList(1001, 1002));
        service(2022, 1007, 140, "男士造型", "剪发", 2, 2, 80, 120, 37).getJSONArray("partnerids")
                .addAll(Arrays.asList(1001, 1002));
        service(2023, 1007, 62, "时尚烫发", "烫发", 2, 3, 260, 460, 21);
        service(2024, 1007, 62, "潮色染发", "染发", 1, 3, 180, 320, 15);
        service(2025, 1001, 140, "洗剪吹(预约)", "剪发", 1, 1, 35, 60, 44);
        // other cities
        product(2026, 2, 1009, 3, 140, "丝域美发 大东海洗剪吹", "洗发+精剪+吹干", 35, 80, 90);
        product(2027, 2, 1010, 3, 62, "椰城烫染 冷烫", "冷烫含洗剪吹", 158, 358, 27);
        product(2028, 2, 1011, 3, 140, "天河名匠 洗剪吹", "洗剪吹套餐", 48, 98, 140);
    }

    private JSONObject service(int id, int partnerId, int subCategory, String name, String serviceName, int positionId,
            int priceId, double salePrice, double primePrice, int sold) {
        JSONObject p = product(id, 3, partnerId, 3, subCategory, name, serviceName + "·" + name, salePrice,
                primePrice, sold);
        p.put("positionid", positionId);
        p.put("priceid", priceId);
        p.put("zzmfcategoryname", serviceName);
        p.put("allowofflinepay", true);
        return p;
    }

    private void barber(int id, int partnerId, String nickName, String realName, int sex, int positionId,
            String positionName) {
        barbers.add(row("customerid", id, "partnerid", partnerId, "nickname", nickName, "realname", realName,
                "sex", sex, "positionid", positionId, "positionname", positionName, "likednum", 0,
                "subscribenum", 0));
    }

    private void seedBarbers() {
        barber(3001, 1007, "Tony", "王小明", 1, 2, "总监");
        barber(3002, 1007, "Kevin", "李强", 1, 1, "发型师");
        barber(3003, 1007, "Amy", "陈静", 2, 1, "发型师");
        barber(3004, 1001, "Jack", "张伟", 1, 2, "总监");
        barber(3005, 1001, "Lily", "林芳", 2, 1, "发型师");
        barber(3006, 1002, "Leo", "黄磊", 1, 1, "发型师");
    }

    private void comment(int id, int partnerId, int productId, String nickName, int score, String text,
            String addTime, int photos) {
        comments.add(row("commentid", id, "customerid", 0, "customernickname", nickName, "partnerid", partnerId,
                "productid", productId, "overallscore", score,
                "avgprice", product(productId).getDoubleValue("saleprice"), "commenttext", text, "addtime", addTime,
                "commenttype", 2, "photos", photos));
    }

    private void seedComments() {
        comment(4001, 1001, 2001, "小鱼", 5, "师傅很耐心，剪得很满意！", "2024-05-02 14:20:00", 1);
        comment(4002, 1001, 2001, "阿杰", 4, "价格实惠，环境不错。", "2024-05-06 19:05:00", 0);
        comment(4003, 1002, 2003, "菲菲", 5, "烫完很自然，推荐。", "2024-05-10 11:30:00", 2);
        comment(4004, 1003, 2005, "Coco", 3, "颜色还可以，等的时间有点长。", "2024-05-12 16:45:00", 0);
        comment(4005, 1005, 2008, "糖糖", 5, "美甲很精致！", "2024-05-15 20:10:00", 1);
        comment(4007, 1006, 2009, "大胃王", 4, "海鲜新鲜，分量足。", "2024-05-20 19:30:00", 1);
        comment(4006, 1007, 2021, "小雨", 4, "预约很方便，到店不用等。", "2024-05-18 10:00:00", 0);
    }

    private void ad(int id, int adArea, int sort, String title, int linkType, String relationId, String linkPath) {
        ads.add(row("adid", id, "adarea", adArea, "sortnum", sort, "title", title, "linktype", linkType,
                "relationid", relationId, "linkpath", linkPath));
    }

    /**
     * linktype (OpenPageManager.setClickAdImage): 0 web link, 1 shop, 2 coupon, 3 group deal.
     * linkpath is a path on the stand-in, made absolute with the request's host.
     */
    private void seedAds() {
        ad(5001, 104, 1, "洗剪吹 38元", 3, "2001", "");
        ad(5002, 104, 2, "名剪造型 新店开业", 1, "1002", "");
        ad(5003, 104, 3, "20元代金券 免费领", 2, "2018", "");
        ad(5004, 104, 4, "夏季护发指南", 0, "0", "img/guide_summer_640x960.png");
        ad(5011, 102, 1, "时尚烫发", 3, "2003", "");
        ad(5012, 102, 2, "纯色美甲", 3, "2008", "");
        ad(5013, 102, 3, "发艺造型 在线预约", 1, "1007", "");
        ad(5014, 102, 4, "海鲜50元券", 2, "2020", "");
    }

    /** The shop that issues a product. */
    public JSONObject issuer(JSONObject product) {
        return partner(product.getJSONArray("partnerids").getIntValue(0));
    }

    /** The shops where a product can be used, the issuing shop first. */
    public List<JSONObject> partnersOf(JSONObject product) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (Object id : product.getJSONArray("partnerids")) {
            list.add(partner((Integer) id));
        }
        return list;
    }

    public JSONObject product(int productId) {
        for (JSONObject p : products) {
            if (p.getIntValue("productid") == productId) {
                return p;
            }
        }
        return null;
    }

    public JSONObject partner(int partnerId) {
        for (JSONObject p : partners) {
            if (p.getIntValue("partnerid") == partnerId) {
                return p;
            }
        }
        return null;
    }

    /** A new account for a mobile; the password is kept in the form the app sends. */
    public JSONObject addUser(String mobile, String password, String time) {
        JSONObject u = row("customerid", nextCustomerId++, "loginname", mobile, "mobile", mobile,
                "password", password, "nickname", "用户" + mobile.substring(Math.max(0, mobile.length() - 4)),
                "sex", "1", "mobileprovincecode", DEFAULT_PROVINCE_CODE, "ishainanmobile", true,
                "mobilecitycode", DEFAULT_CITY_CODE, "provincecode", DEFAULT_PROVINCE_CODE,
                "citycode", DEFAULT_CITY_CODE, "customerlevel", 1, "honorscore", 0, "letternum", 0,
                "exposenum", 0, "unpayordernum", 0, "commentnum", 0, "couponnum", 0, "grouppurchasenum", 0,
                "couponsavemoney", 0.0, "grouppuchasesavemoney", 0.0, "youhuinocommentnum", 0,
                "tuannocommentnum", 0, "youhuisoonexpirednum", 0, "tuansoonexpirednum", 0, "iconname", "",
                "points", NEW_USER_POINTS, "integraltime", time, "balancecents", NEW_USER_BALANCE_CENTS,
                "registertime", time);
        users.put(mobile, u);
        return u;
    }

    public JSONObject user(int customerId) {
        for (JSONObject u : users.values()) {
            if (u.getIntValue("customerid") == customerId) {
                return u;
            }
        }
        return null;
    }

    public JSONObject city(String cityCode) {
        for (JSONObject c : cities) {
            if (c.getString("code").equals(cityCode)) {
                return c;
            }
        }
        return null;
    }

    /** Files the app uploaded (avatars, photos), by name, served at GET /upload/<name>. */
    public final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
}
