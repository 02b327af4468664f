/*
 * Stand-in for the app's backend, which can't be had: one small method per method name the app
 * posts (ResponseClient.post), each answering with the JSON shape the app's managers and models
 * parse, computed from the request and the Store. register() is the dispatch map; a new endpoint
 * is one more method and one more line there.
 */
package com.evdazo.huilin.yiye.stub;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdazo.huilin.yiye.stub.BackendServer.Endpoint;
import com.evdazo.huilin.yiye.stub.BackendServer.Failure;
import com.evdazo.huilin.yiye.stub.BackendServer.Req;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class Endpoints {

    private final Store store;

    Endpoints(Store store) {
        this.store = store;
    }

    static void register(Map<String, Endpoint> map, Store store) {
        Endpoints e = new Endpoints(store);
        map.put("getwelcome", e::getWelcome);
        map.put("getcitylist", e::getCityList);
        map.put("customerloginclient", e::customerLoginClient);
        map.put("loginclient", e::loginClient);
        map.put("checkclientversion", e::checkClientVersion);
        map.put("getnewadlist", e::getNewAdList);
        map.put("getproductindexlist", e::getProductIndexList);
        map.put("getdistrictlist", e::getDistrictList);
        map.put("getcategorylist", e::getCategoryList);
        map.put("getpartnerlist", e::getPartnerList);
        map.put("getproductlist", e::getProductList);
        map.put("getproductdetail", e::getProductDetail);
        map.put("getcommentlist", e::getCommentList);
        map.put("getpartnerdetail", e::getPartnerDetail);
        map.put("getverificationcode", e::getVerificationCode);
        map.put("registerclient", e::registerClient);
        map.put("getcustomerinfo", e::getCustomerInfo);
        map.put("getcustomerwealth", e::getCustomerWealth);
        map.put("getintegral", e::getIntegral);
        AccountEndpoints.register(map, store);
        OrderEndpoints.register(map, store);
    }

    // ---- answers

    static JSONObject ok(String notice) {
        JSONObject o = new JSONObject(true);
        o.put("result", "1");
        o.put("notice", notice);
        return o;
    }

    /** A success whose "info" is the given list. */
    static JSONObject withInfo(Object info) {
        JSONObject o = ok("");
        o.put("info", info);
        return o;
    }

    static JSONObject fail(String notice) {
        JSONObject o = new JSONObject(true);
        o.put("result", "0");
        o.put("notice", notice);
        return o;
    }

    /** An HTTP 400 whose JSON body carries the notice. */
    static Failure refuse(String notice) {
        return new Failure(400, fail(notice));
    }

    /** The Base64 file an upload carries in "files"; refused when it is not Base64 or is empty. */
    static byte[] uploadedFile(Req req, String badNotice, String emptyNotice) {
        byte[] bytes;
        try {
            bytes = Base64.getMimeDecoder().decode(req.str("files"));
        } catch (IllegalArgumentException e) {
            throw refuse(badNotice);
        }
        if (bytes.length == 0) {
            throw refuse(emptyNotice);
        }
        return bytes;
    }

    static String now() {
        return time(System.currentTimeMillis());
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    // ---- start: cover, cities, sign-in record, login, version

    /** WelcomeActivity: the cover image for the city, sized to the screen that asks. */
    JSONObject getWelcome(Req req) {
        String cityCode = req.has("citycode") ? req.str("citycode") : Store.DEFAULT_CITY_CODE;
        int width = req.integer("width", 480);
        int height = req.integer("height", 800);
        JSONObject o = ok("");
        o.put("imageurl", req.img("welcome_" + cityCode + "_" + width + "x" + height));
        return o;
    }

    /** WelcomeActivity: the open cities of the province given by code or by name, or all of them. */
    JSONObject getCityList(Req req) {
        String provinceCode = req.str("provincecode");
        String provinceName = req.str("provincename");
        if (provinceCode.isEmpty() && !provinceName.isEmpty()) {
            for (JSONObject p : store.provinces) {
                String name = p.getString("name");
                if (name.equals(provinceName) || name.equals(provinceName + "省")) {
                    provinceCode = p.getString("code");
                }
            }
            if (provinceCode.isEmpty()) {
                return fail("没有找到省份: " + provinceName);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject c : store.cities) {
            if (provinceCode.isEmpty() || provinceCode.equals(c.getString("provincecode"))) {
                JSONObject city = new JSONObject(true);
                city.put("citycode", c.getString("code"));
                city.put("cityname", c.getString("name"));
                info.add(city);
            }
        }
        return withInfo(info);
    }

    /** FrameActivity.signIn: records each start of the app. */
    JSONObject customerLoginClient(Req req) {
        JSONObject record = new JSONObject(true);
        record.putAll(req.body);
        record.put("receivedtime", now());
        store.signIns.add(record);
        return ok("登记成功");
    }

    /**
     * LoginActivity.login: the password is compared in the form the app sends. A refusal is an
     * HTTP 401 whose JSON body carries the notice, which LoginActivity shows from onFailure.
     */
    JSONObject loginClient(Req req) {
        JSONObject user = store.users.get(req.str("msisdn"));
        if (user == null) {
            throw new Failure(401, fail("该手机号尚未注册"));
        }
        if (!user.getString("password").equals(req.str("password"))) {
            throw new Failure(401, fail("密码错误"));
        }
        JSONObject o = ok("登录成功");
        o.putAll(userInfo(req, user));
        return o;
    }

    /** The UserModel fields of a stored user. */
    JSONObject userInfo(Req req, JSONObject user) {
        OrderEndpoints.of(store).refreshCounts(user);
        JSONObject o = new JSONObject(true);
        for (String key : new String[] { "customerid", "loginname", "nickname", "sex", "mobileprovincecode",
                "ishainanmobile", "mobilecitycode", "provincecode", "citycode", "customerlevel", "honorscore",
                "letternum", "exposenum", "unpayordernum", "commentnum", "couponnum", "grouppurchasenum",
                "couponsavemoney", "grouppuchasesavemoney", "youhuinocommentnum", "tuannocommentnum",
                "youhuisoonexpirednum", "tuansoonexpirednum" }) {
            o.put(key, user.get(key));
        }
        o.put("iconurl", iconUrl(req, user));
        o.put("defaulticonurl", req.img("avatar_default_120x120"));
        return o;
    }

    /** A user's avatar: an upload, a seeded image, or "" when there is none. */
    String iconUrl(Req req, JSONObject user) {
        String icon = user.getString("iconname");
        return icon == null || icon.isEmpty() ? ""
                : store.uploads.containsKey(icon) ? req.upload(icon) : req.img(icon);
    }

    /** MoreActivity.checkAppVersion: offers the stand-in's latest version when it is newer. */
    JSONObject checkClientVersion(Req req) {
        JSONObject info = new JSONObject(true);
        info.put("enable", compareVersions(store.latestVersion, req.str("version")) > 0);
        info.put("version", store.latestVersion);
        info.put("updateurl", req.base + "download/yiye-" + store.latestVersion + ".apk");
        info.put("updatenote", store.latestVersionNote);
        JSONArray arr = new JSONArray();
        arr.add(info);
        return withInfo(arr);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.isEmpty() ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? parseLeadingInt(x[i]) : 0;
            int q = i < y.length ? parseLeadingInt(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int parseLeadingInt(String s) {
        int n = 0;
        for (int i = 0; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
            n = n * 10 + (s.charAt(i) - '0');
        }
        return n;
    }

    // ---- home: ads and the product feed

    /** HomeActivity: the ads of one area (104 top carousel, 102 grid) in their order. */
    JSONObject getNewAdList(Req req) {
        int area = req.integer("adarea", 0);
        List<JSONObject> ads = new ArrayList<JSONObject>();
        for (JSONObject a : store.ads) {
            if (a.getIntValue("adarea") == area) {
                ads.add(a);
            }
        }
        Collections.sort(ads, Comparator.comparingInt(a -> a.getIntValue("sortnum")));
        String size = area == 104 ? "_640x240" : "_300x150";
        JSONArray info = new JSONArray();
        for (JSONObject a : ads) {
            JSONObject ad = new JSONObject(true);
            ad.put("adid", a.getIntValue("adid"));
            ad.put("title", a.getString("title"));
            ad.put("imageurl", req.img("ad_" + a.getIntValue("adid") + size));
            ad.put("linktype", a.getIntValue("linktype"));
            String path = a.getString("linkpath");
            ad.put("linkurl", path.isEmpty() ? "" : req.base + path);
            ad.put("relationid", a.getString("relationid"));
            info.add(ad);
        }
        return withInfo(info);
    }

    /**
     * Home, Nearby, point shop and booking lists: products filtered by city, type, category, area,
     * shop, booking filters, point flag and keyword, sorted by ordertype, one page at a time.
     */
    JSONObject getProductIndexList(Req req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : store.products) {
            if (matchesProduct(req, p)) {
                found.add(p);
            }
        }
        sortProducts(req, found);
        JSONArray info = new JSONArray();
        for (JSONObject p : page(req, found)) {
            info.add(productItem(req, p, shownPartner(req, p)));
        }
        JSONObject o = answer(req, found, info);
        o.put("servicetime", now());
        return o;
    }

    /** Every filter but the area on the product itself; the area and shop on any of its shops. */
    boolean matchesProduct(Req req, JSONObject p) {
        int type = req.integer("producttype", 0);
        int category = req.integer("category", 0);
        int subCategory = req.integer("subcategory", 0);
        int positionId = req.integer("positionid", 0);
        int priceId = req.integer("priceid", 0);
        String keyword = req.str("keyword");
        if (type != 0 && p.getIntValue("producttype") != type) {
            return false;
        }
        if (category != 0 && p.getIntValue("category") != category) {
            return false;
        }
        if (subCategory != 0 && p.getIntValue("subcategory") != subCategory) {
            return false;
        }
        if (positionId != 0 && p.getIntValue("positionid") != positionId) {
            return false;
        }
        if (priceId != 0 && p.getIntValue("priceid") != priceId) {
            return false;
        }
        if (req.has("zzmfcategoryname") && !req.str("zzmfcategoryname").equals(p.getString("zzmfcategoryname"))) {
            return false;
        }
        if (req.has("isshowpoint") && req.bool("isshowpoint") != p.getBooleanValue("allowpointbuy")) {
            return false;
        }
        boolean keywordFound = keyword.isEmpty() || p.getString("productname").contains(keyword)
                || p.getString("summary").contains(keyword);
        for (JSONObject partner : store.partnersOf(p)) {
            if (matchesShop(req, partner)
                    && (keywordFound || partner.getString("partnername").contains(keyword))) {
                return true;
            }
        }
        return false;
    }

    /** partnerid, when given, and the area filters. */
    boolean matchesShop(Req req, JSONObject partner) {
        int partnerId = req.integer("partnerid", 0);
        return (partnerId == 0 || partner.getIntValue("partnerid") == partnerId) && matchesArea(req, partner);
    }

    /** Of the shops where a product can be used and that pass the filters, the nearest. */
    JSONObject shownPartner(Req req, JSONObject p) {
        JSONObject best = null;
        Comparator<JSONObject> nearest = nearestFirst(req);
        for (JSONObject partner : store.partnersOf(p)) {
            if (matchesShop(req, partner) && (best == null || nearest.compare(partner, best) < 0)) {
                best = partner;
            }
        }
        return best != null ? best : store.issuer(p);
    }

    /** citycode, districtcode and bigzonecode narrow the shops when they are given. */
    static boolean matchesArea(Req req, JSONObject partner) {
        if (req.has("citycode") && !req.str("citycode").equals(partner.getString("citycode"))) {
            return false;
        }
        if (req.has("districtcode") && !req.str("districtcode").equals(partner.getString("districtcode"))) {
            return false;
        }
        if (req.has("bigzonecode") && !req.str("bigzonecode").equals(partner.getString("bigzonecode"))) {
            return false;
        }
        return true;
    }

    /**
     * ordertype: 5 nearest first; 6 lowest price first; 11 fewest points first; 2 and 3 most sold
     * first; anything else (0, 1 smart order) the seed's order. isasc is not read: the app sends
     * true exactly for the orders that run ascending here.
     */
    void sortProducts(Req req, List<JSONObject> list) {
        final double lat = latitude(req);
        final double lng = longitude(req);
        Comparator<JSONObject> order;
        switch (req.integer("ordertype", 0)) {
        case 5:
            order = Comparator.comparingDouble(p -> distance(lat, lng, shownPartner(req, p)));
            break;
        case 6:
            order = Comparator.comparingDouble(p -> p.getDoubleValue("saleprice"));
            break;
        case 11:
            order = Comparator.comparingInt(p -> parseLeadingInt(p.getString("point")));
            break;
        case 2:
        case 3:
            order = Comparator.comparingInt(p -> -p.getIntValue("ordernumber"));
            break;
        default:
            order = Comparator.comparingInt(p -> p.getIntValue("productid"));
            break;
        }
        Collections.sort(list, order);
    }

    /** A product's list icon, served by this stand-in. */
    static String productIcon(Req req, JSONObject p) {
        return req.img("product_" + p.getIntValue("productid") + "_160x120");
    }

    /** A shop's list icon, served by this stand-in. */
    static String partnerIcon(Req req, JSONObject partner) {
        return req.img("partner_" + partner.getIntValue("partnerid") + "_160x120");
    }

    /** The ProductListIndexBean fields of a product. */
    JSONObject productItem(Req req, JSONObject p, JSONObject partner) {
        JSONObject o = new JSONObject(true);
        o.put("productid", p.getIntValue("productid"));
        o.put("producttype", p.getIntValue("producttype"));
        o.put("coupontype", p.getIntValue("coupontype"));
        o.put("productname", p.getString("productname"));
        o.put("saleprice", p.getDoubleValue("saleprice"));
        o.put("primeprice", p.getDoubleValue("primeprice"));
        o.put("ordernumber", p.getIntValue("ordernumber"));
        o.put("summary", p.getString("summary"));
        o.put("iconurl", productIcon(req, p));
        o.put("imageurl", req.img("product_" + p.getIntValue("productid") + "_640x400"));
        o.put("address", partner.getString("address"));
        o.put("allowpointbuy", p.getBooleanValue("allowpointbuy"));
        o.put("allowofflinepay", p.getBooleanValue("allowofflinepay"));
        o.put("point", p.getString("point"));
        o.put("partnerid", partner.getIntValue("partnerid"));
        o.put("partnername", partner.getString("partnername"));
        o.put("distance", distanceText(req, partner));
        o.put("positionid", p.getIntValue("positionid"));
        o.put("priceid", p.getIntValue("priceid"));
        return o;
    }

    // ---- paging and distance

    static <T> List<T> page(Req req, List<T> all) {
        int size = Math.max(1, req.integer("pagesize", 10));
        int index = Math.max(1, req.integer("pageindex", 1));
        int from = Math.min(all.size(), (index - 1) * size);
        int to = Math.min(all.size(), from + size);
        return all.subList(from, to);
    }

    static boolean hasMore(Req req, int total) {
        int size = Math.max(1, req.integer("pagesize", 10));
        int index = Math.max(1, req.integer("pageindex", 1));
        return total > index * size;
    }

    /** A successful answer holding one page of a list: info and whether more pages follow. */
    static JSONObject answer(Req req, List<?> all, JSONArray info) {
        JSONObject o = withInfo(info);
        o.put("hasmore", hasMore(req, all.size()));
        return o;
    }

    static double latitude(Req req) {
        return req.dbl("latitude");
    }

    static double longitude(Req req) {
        return req.dbl("longitude");
    }

    /** Shops nearest the request's location first. */
    static Comparator<JSONObject> nearestFirst(Req req) {
        final double lat = latitude(req);
        final double lng = longitude(req);
        return Comparator.comparingDouble(partner -> distance(lat, lng, partner));
    }

    /** Metres between a point and a shop (haversine). */
    static double distance(double lat, double lng, JSONObject partner) {
        double lat2 = partner.getDoubleValue("latitude");
        double lng2 = partner.getDoubleValue("longitude");
        double dLat = Math.toRadians(lat2 - lat);
        double dLng = Math.toRadians(lng2 - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static String distanceText(Req req, JSONObject partner) {
        return String.valueOf(Math.round(distance(latitude(req), longitude(req), partner)));
    }

    // ---- areas and categories (also what the db managers store)

    /** DBBusinessZoneManager and the area pickers: the districts and business zones of a city. */
    JSONObject getDistrictList(Req req) {
        String cityCode = req.str("citycode");
        if (store.city(cityCode) == null) {
            return fail("没有找到城市: " + cityCode);
        }
        JSONArray districts = new JSONArray();
        JSONArray zones = new JSONArray();
        for (JSONObject d : store.districts) {
            if (d.getString("parentid").equals(cityCode)) {
                districts.add(d);
                for (JSONObject z : store.zones) {
                    if (z.getString("parentid").equals(d.getString("code"))) {
                        JSONObject zone = new JSONObject(true);
                        zone.put("code", z.getString("code"));
                        zone.put("name", z.getString("name"));
                        zone.put("parentid", z.getString("parentid"));
                        zone.put("sortnum", z.getIntValue("sortnum"));
                        zone.put("BaiduLongitude", z.getDoubleValue("longitude"));
                        zone.put("BaiduLatitude", z.getDoubleValue("latitude"));
                        zone.put("Radius", z.getDoubleValue("radius"));
                        zones.add(zone);
                    }
                }
            }
        }
        JSONObject o = ok("");
        o.put("districtinfo", districts);
        o.put("bizzoneinfo", zones);
        return o;
    }

    /** DBPartnerCategoryManager and HotBusinessAreaActivity: every category, parents first. */
    JSONObject getCategoryList(Req req) {
        return withInfo(new JSONArray(new ArrayList<Object>(store.categories)));
    }

    // ---- shops

    /**
     * Nearby, hot areas, booking and map: shops filtered by keyword, city, district, zone,
     * category, average price, group, map rectangle, sorted by ordertype, one page at a time.
     */
    JSONObject getPartnerList(Req req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject partner : store.partners) {
            if (matchesPartner(req, partner)) {
                found.add(partner);
            }
        }
        sortPartners(req, found);
        JSONArray info = new JSONArray();
        for (JSONObject partner : page(req, found)) {
            info.add(partnerItem(req, partner));
        }
        return answer(req, found, info);
    }

    boolean matchesPartner(Req req, JSONObject partner) {
        int category = req.integer("category", 0);
        int subCategory = req.integer("subcategory", 0);
        String keyword = req.str("keyword");
        if (category != 0 && partner.getIntValue("category") != category) {
            return false;
        }
        if (subCategory != 0 && partner.getIntValue("subcategory") != subCategory) {
            return false;
        }
        if (!keyword.isEmpty() && !partner.getString("partnername").contains(keyword)
                && !partner.getString("address").contains(keyword)) {
            return false;
        }
        if (req.has("minavgprice") && partner.getDoubleValue("avgprice") < req.dbl("minavgprice")) {
            return false;
        }
        if (req.has("maxavgprice") && partner.getDoubleValue("avgprice") > req.dbl("maxavgprice")) {
            return false;
        }
        if (req.has("groupid") && !req.str("groupid").equals(partner.getString("groupid"))) {
            return false;
        }
        return inMapRect(req, partner) && matchesArea(req, partner);
    }

    /** The map rectangle (upper left, lower right) holds the shop; all 0 is no rectangle. */
    static boolean inMapRect(Req req, JSONObject partner) {
        if (req.dbl("upleftlongitude") == 0 && req.dbl("lowrightlongitude") == 0) {
            return true;
        }
        double lng = partner.getDoubleValue("longitude");
        double lat = partner.getDoubleValue("latitude");
        return lng >= req.dbl("upleftlongitude") && lng <= req.dbl("lowrightlongitude")
                && lat <= req.dbl("upleftlatitude") && lat >= req.dbl("lowrightlatitude");
    }

    /** ordertype: 5 nearest first; 6 and 7 lowest average price first; 2 most sold first; else seed order. */
    void sortPartners(Req req, List<JSONObject> list) {
        Comparator<JSONObject> order;
        switch (req.integer("ordertype", 0)) {
        case 5:
            order = nearestFirst(req);
            break;
        case 6:
        case 7:
            order = Comparator.comparingDouble(partner -> partner.getDoubleValue("avgprice"));
            break;
        case 2:
            order = Comparator.comparingInt(partner -> -sold(partner));
            break;
        default:
            order = Comparator.comparingInt(partner -> partner.getIntValue("partnerid"));
            break;
        }
        Collections.sort(list, order);
    }

    /** Units sold of all the products a shop issues. */
    int sold(JSONObject partner) {
        int n = 0;
        for (JSONObject p : productsOf(partner)) {
            n += p.getIntValue("ordernumber");
        }
        return n;
    }

    /** The products a shop issues, in seed order. */
    List<JSONObject> productsOf(JSONObject partner) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : store.products) {
            if (store.issuer(p) == partner) {
                list.add(p);
            }
        }
        return list;
    }

    /** The PartnerListBean fields of a shop. */
    JSONObject partnerItem(Req req, JSONObject partner) {
        JSONObject o = new JSONObject(true);
        int id = partner.getIntValue("partnerid");
        o.put("partnerid", String.valueOf(id));
        o.put("partnername", partner.getString("partnername"));
        o.put("address", partner.getString("address"));
        o.put("phone", partner.getString("phone"));
        o.put("distance", distanceText(req, partner));
        o.put("iconurl", partnerIcon(req, partner));
        o.put("longitude", partner.getDoubleValue("longitude"));
        o.put("latitude", partner.getDoubleValue("latitude"));
        boolean groupPurchase = false;
        String couponId = "0";
        for (JSONObject p : productsOf(partner)) {
            groupPurchase |= p.getIntValue("producttype") == 2;
            if (p.getIntValue("producttype") == 1 && "0".equals(couponId)) {
                couponId = String.valueOf(p.getIntValue("productid"));
            }
        }
        o.put("isgrouppurchase", groupPurchase);
        o.put("couponid", couponId);
        o.put("partnerscore", partnerScore(partner));
        return o;
    }

    /** PartnerListBean.PartnerScore: good comments (4 stars and up), all comments, average price. */
    JSONObject partnerScore(JSONObject partner) {
        int count = 0;
        int good = 0;
        for (JSONObject c : store.comments) {
            if (c.getIntValue("partnerid") == partner.getIntValue("partnerid")) {
                count++;
                good += c.getIntValue("overallscore") >= 4 ? 1 : 0;
            }
        }
        JSONObject o = new JSONObject(true);
        o.put("goodcommentcount", good);
        o.put("commentcount", count);
        o.put("avgprice", String.valueOf(partner.getDoubleValue("avgprice")));
        return o;
    }

    /**
     * ProductListActivity: the products that pass the same filters as getproductindexlist, grouped
     * under the shop shown for them, shops in ordertype order, one page of shops at a time.
     */
    JSONObject getProductList(Req req) {
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject p : store.products) {
            if (matchesProduct(req, p)) {
                found.add(p);
            }
        }
        sortProducts(req, found);
        Map<JSONObject, JSONArray> groups = new LinkedHashMap<JSONObject, JSONArray>();
        for (JSONObject p : found) {
            JSONObject partner = shownPartner(req, p);
            if (!groups.containsKey(partner)) {
                groups.put(partner, new JSONArray());
            }
            groups.get(partner).add(productItem(req, p, partner));
        }
        List<JSONObject> partners = new ArrayList<JSONObject>(groups.keySet());
        JSONArray info = new JSONArray();
        for (JSONObject partner : page(req, partners)) {
            JSONObject o = new JSONObject(true);
            o.put("partnerid", partner.getIntValue("partnerid"));
            o.put("partnername", partner.getString("partnername"));
            o.put("distance", distanceText(req, partner));
            o.put("address", partner.getString("address"));
            o.put("partnerproductlist", groups.get(partner));
            info.add(o);
        }
        JSONObject o = answer(req, partners, info);
        o.put("servicetime", now());
        return o;
    }

    /** PartnerDetailActivity: one shop with its score, comments, properties and products. */
    JSONObject getPartnerDetail(Req req) {
        JSONObject partner = store.partner(req.integer("partnerid", 0));
        if (partner == null) {
            return fail("商家不存在");
        }
        int id = partner.getIntValue("partnerid");
        JSONObject o = ok("");
        o.put("partnerid", String.valueOf(id));
        o.put("partnername", partner.getString("partnername"));
        o.put("iconurl", req.img("partner_" + id + "_640x400"));
        o.put("address", partner.getString("address"));
        o.put("phone", partner.getString("phone"));
        o.put("partnerscore", partnerScore(partner));
        JSONArray comments = new JSONArray();
        for (JSONObject c : commentsNewestFirst()) {
            if (c.getIntValue("partnerid") == id) {
                comments.add(partnerComment(req, c));
            }
        }
        o.put("comment", comments);
        int chain = 0;
        for (JSONObject other : store.partners) {
            if (!"0".equals(partner.getString("groupid"))
                    && other.getString("groupid").equals(partner.getString("groupid"))) {
                chain++;
            }
        }
        o.put("chainstorecount", chain);
        o.put("groupid", partner.getString("groupid"));
        o.put("others", partner.getString("others"));
        o.put("longitude", partner.getDoubleValue("longitude"));
        o.put("latitude", partner.getDoubleValue("latitude"));
        o.put("category", partner.getIntValue("category"));
        o.put("subcategory", partner.getIntValue("subcategory"));
        JSONArray properties = new JSONArray();
        JSONArray names = partner.getJSONArray("properties");
        for (int i = 0; i < names.size(); i++) {
            JSONObject prop = new JSONObject(true);
            prop.put("id", i + 1);
            prop.put("propertyclassid", 1);
            prop.put("property", names.getString(i));
            prop.put("propertyvalue", 1);
            properties.add(prop);
        }
        o.put("property", properties);
        o.put("partnershow", req.base + "show/partner/" + id);
        o.put("partnerlevel", partner.getDoubleValue("avgprice") >= 100);
        JSONArray products = new JSONArray();
        for (JSONObject p : productsOf(partner)) {
            JSONObject item = new JSONObject(true);
            item.put("productid", String.valueOf(p.getIntValue("productid")));
            item.put("productname", p.getString("productname"));
            item.put("producttype", p.getIntValue("producttype"));
            item.put("summary", p.getString("summary"));
            item.put("imageurl", productIcon(req, p));
            item.put("point", p.getString("point"));
            item.put("onlineprice", p.getDoubleValue("saleprice"));
            item.put("primeprice", p.getDoubleValue("primeprice"));
            item.put("allowpointbuy", p.getBooleanValue("allowpointbuy"));
            products.add(item);
        }
        o.put("product", products);
        o.put("description", partner.getString("description"));
        o.put("recentproductlist", nearbyProducts(partner));
        return o;
    }

    /** Group deals and coupons of the other shops of the same city, nearest shop first, at most four. */
    JSONArray nearbyProducts(final JSONObject partner) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject p : store.products) {
            JSONObject issuer = store.issuer(p);
            if (issuer != partner && issuer.getString("citycode").equals(partner.getString("citycode"))
                    && p.getIntValue("producttype") != 3 && !p.getBooleanValue("allowpointbuy")) {
                list.add(p);
            }
        }
        final double lat = partner.getDoubleValue("latitude");
        final double lng = partner.getDoubleValue("longitude");
        Collections.sort(list, Comparator.comparingDouble(p -> distance(lat, lng, store.issuer(p))));
        JSONArray arr = new JSONArray();
        for (JSONObject p : list.subList(0, Math.min(4, list.size()))) {
            arr.add(otherProduct(p));
        }
        return arr;
    }

    /** ProductDetailBean.OtherProductList and PartnerDetailBean.RecentProductList: id, title, type. */
    static JSONObject otherProduct(JSONObject p) {
        JSONObject o = new JSONObject(true);
        o.put("productid", p.getIntValue("productid"));
        o.put("title", p.getString("productname"));
        o.put("producttype", p.getIntValue("producttype"));
        return o;
    }

    // ---- products and comments

    /** Product, coupon and order screens: one product with its shops (nearest first) and counts. */
    JSONObject getProductDetail(Req req) {
        JSONObject p = store.product(req.integer("productid", 0));
        if (p == null) {
            return fail("商品不存在");
        }
        int id = p.getIntValue("productid");
        JSONObject o = ok("");
        for (String key : new String[] { "productid", "productname", "producttype", "coupontype", "couponvalue",
                "primeprice", "offlineprice", "begindate", "enddate", "ordernumber", "isrefund", "isexpiredrefund",
                "detail", "tips", "category", "subcategory", "allowofflinepay", "allowpointbuy", "point",
                "maxnumber", "nownumber" }) {
            o.put(key, p.get(key));
        }
        o.put("onlineprice", p.getDoubleValue("saleprice"));
        o.put("imageurl", req.img("product_" + id + "_640x400"));
        List<JSONObject> partners = new ArrayList<JSONObject>(store.partnersOf(p));
        Collections.sort(partners, nearestFirst(req));
        JSONArray recent = new JSONArray();
        for (JSONObject partner : partners) {
            JSONObject r = new JSONObject(true);
            r.put("partnerid", partner.getIntValue("partnerid"));
            r.put("partnername", partner.getString("partnername"));
            r.put("distance", distanceText(req, partner));
            r.put("address", partner.getString("address"));
            r.put("locationimage", req.img("map_" + partner.getIntValue("partnerid") + "_300x150"));
            r.put("phone", partner.getString("phone"));
            r.put("longitude", partner.getDoubleValue("longitude"));
            r.put("latitude", partner.getDoubleValue("latitude"));
            recent.add(r);
        }
        o.put("recentpartner", recent);
        o.put("supportpartnercount", partners.size());
        int count = 0;
        int good = 0;
        for (JSONObject c : store.comments) {
            if (c.getIntValue("productid") == id) {
                count++;
                good += c.getIntValue("overallscore") >= 4 ? 1 : 0;
            }
        }
        o.put("commentcount", count);
        o.put("goodcommentcount", good);
        o.put("productshow", req.base + "show/product/" + id);
        o.put("allowordertype", 0);
        o.put("channelid", 0);
        JSONArray others = new JSONArray();
        for (JSONObject other : productsOf(store.issuer(p))) {
            if (other != p) {
                others.add(otherProduct(other));
            }
        }
        o.put("otherproductlist", others);
        o.put("imgdetailurl", req.img("product_" + id + "_detail1_640x400") + ";"
                + req.img("product_" + id + "_detail2_640x400") + ";" + req.img("product_" + id + "_detail3_640x400"));
        return o;
    }

    List<JSONObject> commentsNewestFirst() {
        List<JSONObject> list = new ArrayList<JSONObject>(store.comments);
        Collections.sort(list, Comparator.comparing((JSONObject c) -> c.getString("addtime")).reversed());
        return list;
    }

    JSONArray commentPhotos(Req req, JSONObject c) {
        if (c.containsKey("photolist")) {
            return c.getJSONArray("photolist");
        }
        JSONArray photos = new JSONArray();
        for (int i = 1; i <= c.getIntValue("photos"); i++) {
            JSONObject photo = new JSONObject(true);
            photo.put("photoid", c.getIntValue("commentid") + "_" + i);
            photo.put("photourl", req.img("comment_" + c.getIntValue("commentid") + "_" + i + "_480x360"));
            photos.add(photo);
        }
        return photos;
    }

    /** CommentBean, as the shop detail lists them. */
    JSONObject partnerComment(Req req, JSONObject c) {
        JSONArray photos = commentPhotos(req, c);
        JSONObject o = new JSONObject(true);
        o.put("customerid", String.valueOf(c.getIntValue("customerid")));
        o.put("nickname", c.getString("customernickname"));
        o.put("content", c.getString("commenttext"));
        o.put("photoid", photos.isEmpty() ? "" : photos.getJSONObject(0).getString("photoid"));
        o.put("addtime", c.getString("addtime"));
        o.put("overallassess", String.valueOf(c.getIntValue("overallscore")));
        o.put("commentphotolist", photos);
        return o;
    }

    /**
     * Comment lists: a customer's (customerid), a product's (productid) or a shop's (partnerid)
     * comments, newest first, one page at a time.
     */
    JSONObject getCommentList(Req req) {
        int customerId = req.integer("customerid", 0);
        int productId = req.integer("productid", 0);
        int partnerId = req.integer("partnerid", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject c : commentsNewestFirst()) {
            if ((customerId == 0 || c.getIntValue("customerid") == customerId)
                    && (productId == 0 || c.getIntValue("productid") == productId)
                    && (partnerId == 0 || c.getIntValue("partnerid") == partnerId)) {
                found.add(c);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject c : page(req, found)) {
            JSONObject o = new JSONObject(true);
            o.put("customerid", c.getIntValue("customerid"));
            o.put("customernickname", c.getString("customernickname"));
            o.put("partnerid", c.getIntValue("partnerid"));
            o.put("partnername", store.partner(c.getIntValue("partnerid")).getString("partnername"));
            o.put("productid", c.getIntValue("productid"));
            o.put("productname", store.product(c.getIntValue("productid")).getString("productname"));
            o.put("overallscore", c.getIntValue("overallscore"));
            o.put("avgprice", c.getDoubleValue("avgprice"));
            o.put("commenttext", c.getString("commenttext"));
            o.put("addtime", c.getString("addtime"));
            o.put("commenttype", c.getIntValue("commenttype"));
            o.put("overallassess", String.valueOf(c.getIntValue("overallscore")));
            o.put("commentphotolist", commentPhotos(req, c));
            info.add(o);
        }
        return answer(req, found, info);
    }

    // ---- accounts

    /**
     * Register and password reset (checktype "0" for a new mobile, "1" for a registered one) and
     * point payments: makes a 6-digit code, keeps it as the mobile's pending code, prints it (the
     * stand-in's SMS) and answers its MD5, which the app compares the typed code with. A refusal is
     * an HTTP 400 whose JSON body carries the notice, which RegisterFirstActivity shows.
     */
    JSONObject getVerificationCode(Req req) {
        String mobile = req.str("msisdn");
        if (!mobile.matches("^1\\d{10}$")) {
            throw refuse("手机号码格式不正确");
        }
        boolean registered = store.users.containsKey(mobile);
        if ("0".equals(req.str("checktype")) && registered) {
            throw refuse("该手机号已注册");
        }
        if (!"0".equals(req.str("checktype")) && !registered) {
            throw refuse("该手机号尚未注册");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        store.verificationCodes.put(mobile, code);
        System.out.println("[backend] verification code for " + mobile + ": " + code);
        JSONObject o = ok("验证码已发送");
        o.put("code", md5(code));
        return o;
    }

    private final Random random = new Random();

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * RegisterThirdActivity: type 0 opens an account, any other type sets a new password; both need
     * the mobile's pending code. Answers the account as loginclient does (the app logs in with it);
     * a refusal is an HTTP 400 whose JSON body carries the notice.
     */
    JSONObject registerClient(Req req) {
        String mobile = req.str("msisdn");
        String code = store.verificationCodes.get(mobile);
        if (code == null || !code.equals(req.str("verificationcode"))) {
            throw refuse("验证码错误或已失效");
        }
        if (req.str("password").isEmpty()) {
            throw refuse("密码不能为空");
        }
        JSONObject user = store.users.get(mobile);
        boolean register = "0".equals(req.str("type"));
        if (register && user != null) {
            throw refuse("该手机号已注册");
        }
        if (!register && user == null) {
            throw refuse("该手机号尚未注册");
        }
        store.verificationCodes.remove(mobile);
        if (register) {
            user = store.addUser(mobile, req.str("password"), now());
        } else {
            user.put("password", req.str("password"));
        }
        JSONObject o = ok(register ? "注册成功" : "密码已重置");
        o.putAll(userInfo(req, user));
        return o;
    }

    JSONObject userOf(Req req) {
        return store.user(req.integer("customerid", 0));
    }

    /** UpdateMyInfoActivity: the stored profile. */
    JSONObject getCustomerInfo(Req req) {
        JSONObject user = userOf(req);
        if (user == null) {
            return fail("用户不存在");
        }
        JSONObject o = ok("");
        o.putAll(userInfo(req, user));
        return o;
    }

    /** Personal and pay screens: the wallet balance as gold (yuan), silver (jiao) and copper (fen). */
    JSONObject getCustomerWealth(Req req) {
        JSONObject user = userOf(req);
        if (user == null) {
            return fail("用户不存在");
        }
        int cents = user.getIntValue("balancecents");
        JSONObject o = ok("");
        o.put("amountgold", cents / 100);
        o.put("amountsilver", cents / 10 % 10);
        o.put("amountcopper", cents % 10);
        return o;
    }

    /** Personal and point screens: the points balance and when it last changed. */
    JSONObject getIntegral(Req req) {
        JSONObject user = userOf(req);
        if (user == null) {
            return fail("用户不存在");
        }
        JSONObject o = ok("");
        o.put("integralvalue", String.valueOf(user.getIntValue("points")));
        o.put("getintegraltime", user.getString("integraltime"));
        return o;
    }

    // ---- pages

    /** The web page behind productshow / partnershow: GET /show/product/<id>, /show/partner/<id>. */
    static String showPage(Store store, String kind, int id) {
        JSONObject o = "product".equals(kind) ? store.product(id) : store.partner(id);
        if (o == null) {
            return null;
        }
        String title = "product".equals(kind) ? o.getString("productname") : o.getString("partnername");
        String text = "product".equals(kind) ? o.getString("detail") : o.getString("description");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1><p>" + text + "</p></body></html>";
    }
}
