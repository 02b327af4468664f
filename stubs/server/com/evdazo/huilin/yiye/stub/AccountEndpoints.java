/*
 * Stand-in for the app's backend, which can't be had: the account, address, favourite, barber,
 * booking catalogue and shake endpoints, each answering with the JSON shape the app's managers and
 * models parse, computed from the request, the Store and what these endpoints keep (AccountData).
 * Refusals answer HTTP 400 with {"result":"0","notice":...}, as Endpoints does.
 */
package com.evdazo.huilin.yiye.stub;

import static com.evdazo.huilin.yiye.stub.Endpoints.refuse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdazo.huilin.yiye.stub.BackendServer.Endpoint;
import com.evdazo.huilin.yiye.stub.BackendServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** What the account endpoints keep in memory beyond the Store (uploaded files are in Store.uploads). */
class AccountData {
    /** Delivery addresses of all users, in the order they were added. */
    final List<JSONObject> addresses = new ArrayList<JSONObject>();
    int nextAddressId = 1;
    /** customerid -> favourite product ids / shop ids -> when added, oldest first. */
    final Map<Integer, LinkedHashMap<Integer, String>> favoriteProducts = new HashMap<>();
    final Map<Integer, LinkedHashMap<Integer, String>> favoritePartners = new HashMap<>();
    /** customerid -> liked barbers' customerids -> when liked, oldest first. */
    final Map<Integer, LinkedHashMap<Integer, String>> barberLikes = new HashMap<>();
    /** Comments on barbers (likeartnercustomeradd with iscomment 1), in arrival order. */
    final List<JSONObject> barberComments = new ArrayList<JSONObject>();
    /** Feedback messages (cosendmessage), in arrival order. */
    final List<JSONObject> feedback = new ArrayList<JSONObject>();

    static LinkedHashMap<Integer, String> of(Map<Integer, LinkedHashMap<Integer, String>> map, int customerId) {
        if (!map.containsKey(customerId)) {
            map.put(customerId, new LinkedHashMap<Integer, String>());
        }
        return map.get(customerId);
    }
}

public class AccountEndpoints {

    /** Booking price ranges (cogetcustomerprice): priceid, start and end price in yuan. */
    static final int[][] PRICE_RANGES = { { 1, 0, 50 }, { 2, 50, 100 }, { 3, 100, 500 } };

    private final Store store;
    private final Endpoints e;
    private final AccountData data = new AccountData();

    private AccountEndpoints(Store store) {
        this.store = store;
        this.e = new Endpoints(store);
    }

    static void register(Map<String, Endpoint> map, Store store) {
        AccountEndpoints a = new AccountEndpoints(store);
        map.put("addcustomeraddress", a::addCustomerAddress);
        map.put("getcustomeraddresslist", a::getCustomerAddressList);
        map.put("modifypassword", a::modifyPassword);
        map.put("updatecustomerinfo", a::updateCustomerInfo);
        map.put("uploadfile", a::uploadFile);
        map.put("cosendmessage", a::coSendMessage);
        map.put("managefavorites", a::manageFavorites);
        map.put("getfavoritepartner", a::getFavoritePartner);
        map.put("getfavoriteproduct", a::getFavoriteProduct);
        map.put("getlikepartnercustomer", a::getLikePartnerCustomer);
        map.put("likeartnercustomeradd", a::likePartnerCustomerAdd);
        map.put("getpartnercustomerlist", a::getPartnerCustomerList);
        map.put("cogetcustomerzzmfcategory", a::coGetCustomerZzmfCategory);
        map.put("cogetcustomerposition", a::coGetCustomerPosition);
        map.put("cogetcustomerprice", a::coGetCustomerPrice);
        map.put("getpartnerbyproductid", a::getPartnerByProductId);
        map.put("onshake", a::onShake);
    }

    /** The user named by the request's customerid; refused when there is none. */
    JSONObject user(Req req) {
        JSONObject user = e.userOf(req);
        if (user == null) {
            throw refuse("用户不存在，请重新登录");
        }
        return user;
    }

    // ---- addresses

    /**
     * AddMyAddressActivity and MyAddressListAdapter: addressid 0 adds an address, any other id
     * rewrites that address of the customer; status -1 deletes it, 2 makes it the default (the
     * customer's other addresses turn to 1), 1 is a plain address.
     */
    JSONObject addCustomerAddress(Req req) {
        int customerId = user(req).getIntValue("customerid");
        int addressId = req.integer("addressid", 0);
        int status = req.integer("status", 1);
        JSONObject address = null;
        for (JSONObject a : data.addresses) {
            if (a.getIntValue("addressid") == addressId && a.getIntValue("customerid") == customerId) {
                address = a;
            }
        }
        if (addressId != 0 && address == null) {
            throw refuse("地址不存在");
        }
        if (status == -1) {
            data.addresses.remove(address);
            return Endpoints.ok("删除成功");
        }
        if (address == null) {
            address = Store.row("addressid", data.nextAddressId++, "customerid", customerId);
            data.addresses.add(address);
        }
        for (String key : new String[] { "buyname", "buytel", "provincecode", "citycode", "districtcode", "street",
                "zipcode", "sendaddr" }) {
            address.put(key, req.str(key));
        }
        address.put("status", status);
        if (status == 2) {
            for (JSONObject a : data.addresses) {
                if (a != address && a.getIntValue("customerid") == customerId && a.getIntValue("status") == 2) {
                    a.put("status", 1);
                }
            }
        }
        JSONObject o = Endpoints.ok("保存成功");
        o.put("addressid", address.getIntValue("addressid"));
        return o;
    }

    /**
     * MyAddressManagerActivity (status -2: all) and PointOrderCommitActivity (status 2: the
     * default one): the customer's addresses, narrowed by a positive status, addressid and buytel.
     */
    JSONObject getCustomerAddressList(Req req) {
        int customerId = user(req).getIntValue("customerid");
        int status = req.integer("status", -2);
        int addressId = req.integer("addressid", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject a : data.addresses) {
            if (a.getIntValue("customerid") == customerId && (status <= 0 || a.getIntValue("status") == status)
                    && (addressId == 0 || a.getIntValue("addressid") == addressId)
                    && (!req.has("buytel") || req.str("buytel").equals(a.getString("buytel")))) {
                found.add(a);
            }
        }
        return Endpoints.answer(req, found, new JSONArray(new ArrayList<Object>(Endpoints.page(req, found))));
    }

    // ---- account

    /** UpdatePassWordActivity: both passwords come in the form the app sends (MD5 hex). */
    JSONObject modifyPassword(Req req) {
        JSONObject user = user(req);
        if (!user.getString("password").equals(req.str("oldpassword"))) {
            throw refuse("原密码错误");
        }
        if (!req.has("newpassword")) {
            throw refuse("新密码不能为空");
        }
        user.put("password", req.str("newpassword"));
        return Endpoints.ok("密码修改成功");
    }

    /**
     * UpdateMyInfoActivity.submitUserInfo: nickname, sex, provincecode, citycode (each as sent).
     * BindMobileActivity: mobile alone, a number that has just been sent a code (getverificationcode)
     * and no one else uses; the account then signs in with it and the code is used up.
     */
    JSONObject updateCustomerInfo(Req req) {
        JSONObject user = user(req);
        if (req.has("mobile")) {
            String mobile = req.str("mobile");
            JSONObject owner = store.users.get(mobile);
            if (owner != null && owner != user) {
                throw refuse("该手机号已被其他账号绑定");
            }
            if (owner == null && store.verificationCodes.remove(mobile) == null) {
                throw refuse("请先获取验证码");
            }
            store.users.remove(user.getString("mobile"));
            user.put("mobile", mobile);
            user.put("loginname", mobile);
            store.users.put(mobile, user);
        }
        for (String key : new String[] { "nickname", "sex", "provincecode", "citycode" }) {
            if (req.has(key)) {
                user.put(key, req.str(key));
            }
        }
        return Endpoints.ok("修改成功");
    }

    /**
     * UpdateMyInfoActivity: the avatar as base64 JPEG in "files"; it is kept in Store.uploads,
     * served at GET /upload/<name>, and becomes the customer's icon.
     */
    JSONObject uploadFile(Req req) {
        JSONObject user = user(req);
        byte[] bytes = Endpoints.uploadedFile(req, "文件格式错误", "没有收到文件");
        String name = "avatar_" + user.getIntValue("customerid") + "_" + (store.uploads.size() + 1) + ".jpg";
        store.uploads.put(name, bytes);
        user.put("iconname", name);
        JSONObject o = Endpoints.ok("上传成功");
        o.put("filename", name);
        o.put("fileurl", req.upload(name));
        return o;
    }

    /** FeedBackActivity: a message to the reviewers, kept with the time it came. */
    JSONObject coSendMessage(Req req) {
        if (!req.has("content")) {
            throw refuse("反馈内容不能为空");
        }
        JSONObject message = new JSONObject(true);
        message.putAll(req.body);
        message.put("addtime", Endpoints.now());
        data.feedback.add(message);
        return Endpoints.ok("反馈成功");
    }

    // ---- favourites

    /** Product, coupon and shop screens, My favourites: type 1 shop, 2 product; optype 1 add, 0 remove. */
    JSONObject manageFavorites(Req req) {
        int customerId = user(req).getIntValue("customerid");
        int id = req.integer("id", 0);
        boolean partner = req.integer("type", 0) == 1;
        if (partner ? store.partner(id) == null : store.product(id) == null) {
            throw refuse(partner ? "商家不存在" : "商品不存在");
        }
        LinkedHashMap<Integer, String> favorites = AccountData.of(partner ? data.favoritePartners
                : data.favoriteProducts, customerId);
        if (req.integer("optype", 1) == 1) {
            if (favorites.containsKey(id)) {
                throw refuse("已经在我的喜欢中了");
            }
            favorites.put(id, Endpoints.now());
            return Endpoints.ok("已添加到我的喜欢");
        }
        if (favorites.remove(id) == null) {
            throw refuse("不在我的喜欢中");
        }
        return Endpoints.ok("已取消喜欢");
    }

    /** The ids of a customer's favourites, newest first. */
    static List<Integer> newestFirst(LinkedHashMap<Integer, String> favorites) {
        List<Integer> ids = new ArrayList<Integer>(favorites.keySet());
        Collections.reverse(ids);
        return ids;
    }

    /**
     * MineFavoritePartner (one page) and PartnerDetailActivity (partnerid: is it a favourite?):
     * info is null when nothing matches, which the detail screen reads as "not liked".
     */
    JSONObject getFavoritePartner(Req req) {
        int customerId = user(req).getIntValue("customerid");
        int partnerId = req.integer("partnerid", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int id : newestFirst(AccountData.of(data.favoritePartners, customerId))) {
            if (partnerId == 0 || id == partnerId) {
                found.add(store.partner(id));
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject partner : Endpoints.page(req, found)) {
            JSONObject o = new JSONObject(true);
            o.put("partnerid", String.valueOf(partner.getIntValue("partnerid")));
            o.put("partnername", partner.getString("partnername"));
            o.put("address", partner.getString("address"));
            o.put("distance", req.has("latitude") ? Endpoints.distanceText(req, partner) : "");
            o.put("iconurl", Endpoints.partnerIcon(req, partner));
            o.put("partnerscore", e.partnerScore(partner));
            info.add(o);
        }
        return Endpoints.answer(req, found, info.isEmpty() ? null : info);
    }

    /**
     * MineFavoriteGroup (producttype 2, one page) and the product and coupon screens (productid:
     * is it a favourite?): info is null when nothing matches.
     */
    JSONObject getFavoriteProduct(Req req) {
        int customerId = user(req).getIntValue("customerid");
        int productId = req.integer("productid", 0);
        int type = req.integer("producttype", 0);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (int id : newestFirst(AccountData.of(data.favoriteProducts, customerId))) {
            JSONObject p = store.product(id);
            if ((productId == 0 || id == productId) && (type == 0 || p.getIntValue("producttype") == type)) {
                found.add(p);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject p : Endpoints.page(req, found)) {
            JSONObject o = new JSONObject(true);
            o.put("productid", String.valueOf(p.getIntValue("productid")));
            o.put("producttype", p.getIntValue("producttype"));
            o.put("productname", p.getString("productname"));
            o.put("ordernumber", p.getIntValue("ordernumber"));
            o.put("summary", p.getString("summary"));
            o.put("saleprice", p.getDoubleValue("saleprice"));
            o.put("primeprice", p.getDoubleValue("primeprice"));
            o.put("iconurl", Endpoints.productIcon(req, p));
            info.add(o);
        }
        return Endpoints.answer(req, found, info.isEmpty() ? null : info);
    }

    // ---- barbers

    JSONObject barber(int customerId) {
        for (JSONObject b : store.barbers) {
            if (b.getIntValue("customerid") == customerId) {
                return b;
            }
        }
        return null;
    }

    List<JSONObject> commentsOn(JSONObject barber) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject c : data.barberComments) {
            if (c.getIntValue("partnercustomerid") == barber.getIntValue("customerid")) {
                list.add(0, c);
            }
        }
        return list;
    }

    /** The fields of a barber's portrait (EmployeePrivatePhoto, BarberFavoriteBean). */
    JSONObject portrait(Req req, JSONObject barber) {
        int id = barber.getIntValue("customerid");
        JSONObject partner = store.partner(barber.getIntValue("partnerid"));
        JSONObject o = new JSONObject(true);
        o.put("customerid", id);
        o.put("partnerid", String.valueOf(barber.getIntValue("partnerid")));
        o.put("partnercustomernickname", barber.getString("nickname"));
        o.put("title", barber.getString("realname"));
        o.put("photoid", String.valueOf(id * 10));
        o.put("photourl", req.img("barber_" + id + "_240x320"));
        o.put("phototype", 1);
        o.put("positionname", barber.getString("positionname"));
        o.put("description", barber.getString("realname") + "，" + partner.getString("partnername")
                + barber.getString("positionname") + "，欢迎到店预约。");
        o.put("likednum", barber.getIntValue("likednum"));
        o.put("commentnum", commentsOn(barber).size());
        o.put("subscribenum", barber.getIntValue("subscribenum"));
        o.put("addtime", "2024-05-01 10:00:00");
        return o;
    }

    /** Three work photos (EmployeeJobPhotos) per barber. */
    JSONArray jobPhotos(Req req, JSONObject barber) {
        int id = barber.getIntValue("customerid");
        JSONArray photos = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            JSONObject o = new JSONObject(true);
            o.put("customerid", id);
            o.put("partnerid", String.valueOf(barber.getIntValue("partnerid")));
            o.put("partnercustomernickname", barber.getString("nickname"));
            o.put("photoid", String.valueOf(id * 10 + i));
            o.put("photourl", req.img("barber_" + id + "_job" + i + "_480x360"));
            o.put("phototype", 2);
            o.put("title", "作品" + i);
            o.put("addtime", "2024-05-01 10:00:00");
            photos.add(o);
        }
        return photos;
    }

    /**
     * PartnerDetailActivity and PreBookActivity (a shop's barbers: partnerid) and PreBookMainActivity
     * (barbers of a position who can do a service of a price range at their shop: positionid,
     * priceid), one page; islike for the asking customerid; dps are the comments, newest first.
     */
    JSONObject getPartnerCustomerList(Req req) {
        int partnerId = req.integer("partnerid", 0);
        int positionId = req.integer("positionid", 0);
        int priceId = req.integer("priceid", 0);
        LinkedHashMap<Integer, String> likes = AccountData.of(data.barberLikes, req.integer("customerid", 0));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject b : store.barbers) {
            if ((partnerId == 0 || b.getIntValue("partnerid") == partnerId)
                    && (positionId == 0 || b.getIntValue("positionid") == positionId)
                    && (priceId == 0 || offersService(b, priceId))) {
                found.add(b);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject b : Endpoints.page(req, found)) {
            JSONObject partner = store.partner(b.getIntValue("partnerid"));
            JSONObject o = new JSONObject(true);
            o.put("customerid", b.getIntValue("customerid"));
            o.put("partnerid", b.getIntValue("partnerid"));
            o.put("customertype", 2);
            o.put("nickname", b.getString("nickname"));
            o.put("realname", b.getString("realname"));
            o.put("sex", b.getIntValue("sex"));
            o.put("citycode", partner.getString("citycode"));
            o.put("provincecode", partner.getString("citycode").substring(0, 5));
            JSONObject photo = portrait(req, b);
            photo.put("islike", likes.containsKey(b.getIntValue("customerid")));
            o.put("employeeprivatephoto", photo);
            o.put("employeejobphotos", jobPhotos(req, b));
            JSONArray dps = new JSONArray();
            for (JSONObject c : commentsOn(b)) {
                JSONObject author = store.user(c.getIntValue("customerid"));
                JSONObject d = new JSONObject(true);
                d.put("likeid", c.getIntValue("likeid"));
                d.put("customerid", c.getIntValue("customerid"));
                d.put("username", c.getString("username"));
                d.put("useurl", author == null ? req.img("avatar_default_120x120")
                        : e.iconUrl(req, author));
                d.put("description", c.getString("description"));
                d.put("addtime", c.getString("addtime"));
                d.put("source", 1);
                dps.add(d);
            }
            o.put("dps", dps);
            info.add(o);
        }
        return Endpoints.answer(req, found, info);
    }

    /** Whether the barber's shop offers a bookable service of the barber's position in the price range. */
    boolean offersService(JSONObject barber, int priceId) {
        for (JSONObject p : store.products) {
            if (p.getIntValue("producttype") == 3 && p.getIntValue("positionid") == barber.getIntValue("positionid")
                    && p.getIntValue("priceid") == priceId
                    && p.getJSONArray("partnerids").contains(barber.getIntValue("partnerid"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Barber screens and My favourites: iscomment 1 adds the "comment" text (by customername);
     * otherwise addtype 0 likes the barber (partnercustomerid) and 1 takes the like back, and the
     * barber's like count follows.
     */
    JSONObject likePartnerCustomerAdd(Req req) {
        int customerId = user(req).getIntValue("customerid");
        JSONObject barber = barber(req.integer("partnercustomerid", 0));
        if (barber == null) {
            throw refuse("美发师不存在");
        }
        int barberId = barber.getIntValue("customerid");
        if (req.integer("iscomment", 2) == 1) {
            if (!req.has("comment")) {
                throw refuse("评论内容不能为空");
            }
            data.barberComments.add(Store.row("likeid", data.barberComments.size() + 1, "partnercustomerid",
                    barberId, "customerid", customerId, "username", req.str("customername"), "description",
                    req.str("comment"), "addtime", Endpoints.now()));
            return Endpoints.ok("评论成功");
        }
        LinkedHashMap<Integer, String> likes = AccountData.of(data.barberLikes, customerId);
        if (req.integer("addtype", 0) == 0) {
            if (likes.containsKey(barberId)) {
                throw refuse("已经喜欢过该美发师了");
            }
            likes.put(barberId, Endpoints.now());
            barber.put("likednum", barber.getIntValue("likednum") + 1);
            return Endpoints.ok("喜欢成功");
        }
        if (likes.remove(barberId) == null) {
            throw refuse("还没有喜欢该美发师");
        }
        barber.put("likednum", Math.max(0, barber.getIntValue("likednum") - 1));
        return Endpoints.ok("取消成功");
    }

    /** MineFavoriteBarber: the barbers the customer likes (liketype 1), newest like first, one page. */
    JSONObject getLikePartnerCustomer(Req req) {
        LinkedHashMap<Integer, String> likes = AccountData.of(data.barberLikes, user(req).getIntValue("customerid"));
        List<Integer> found = newestFirst(likes);
        JSONArray info = new JSONArray();
        for (int id : Endpoints.page(req, found)) {
            JSONObject b = barber(id);
            JSONObject o = portrait(req, b);
            o.put("partnerid", b.getIntValue("partnerid"));
            o.put("customertype", 2);
            o.put("addtime", likes.get(id));
            o.put("employeejobphotos", jobPhotos(req, b));
            info.add(o);
        }
        return Endpoints.answer(req, found, info);
    }

    // ---- booking catalogue (PreBookMainActivity; parsed with fastjson)

    /** The service kinds of the bookable products, each with the id of its hair subcategory. */
    JSONObject coGetCustomerZzmfCategory(Req req) {
        Map<String, Integer> kinds = new LinkedHashMap<String, Integer>();
        for (JSONObject p : store.products) {
            if (p.getIntValue("producttype") == 3 && !kinds.containsKey(p.getString("zzmfcategoryname"))) {
                kinds.put(p.getString("zzmfcategoryname"), p.getIntValue("subcategory"));
            }
        }
        JSONArray info = new JSONArray();
        for (Map.Entry<String, Integer> kind : kinds.entrySet()) {
            info.add(Store.row("zzmfcategoryid", kind.getValue(), "zzmfcategoryname", kind.getKey()));
        }
        return Endpoints.withInfo(info);
    }

    /** The barbers' positions (all, or the one positionid names), by id. */
    JSONObject coGetCustomerPosition(Req req) {
        int positionId = req.integer("positionid", 0);
        Map<Integer, String> positions = new TreeMap<Integer, String>();
        for (JSONObject b : store.barbers) {
            if (positionId == 0 || b.getIntValue("positionid") == positionId) {
                positions.put(b.getIntValue("positionid"), b.getString("positionname"));
            }
        }
        JSONArray info = new JSONArray();
        for (Map.Entry<Integer, String> position : positions.entrySet()) {
            info.add(Store.row("positionid", position.getKey(), "positionname", position.getValue()));
        }
        return Endpoints.withInfo(info);
    }

    /** The price ranges that have bookable products of the position (0: any position), narrowed by priceid. */
    JSONObject coGetCustomerPrice(Req req) {
        int positionId = req.integer("positionid", 0);
        int priceId = req.integer("priceid", 0);
        JSONArray info = new JSONArray();
        for (int[] range : PRICE_RANGES) {
            boolean offered = false;
            for (JSONObject p : store.products) {
                offered |= p.getIntValue("producttype") == 3 && p.getIntValue("priceid") == range[0]
                        && (positionId == 0 || p.getIntValue("positionid") == positionId);
            }
            if (offered && (priceId == 0 || priceId == range[0])) {
                info.add(Store.row("positionid", positionId, "priceid", range[0], "startprice", range[1],
                        "endprice", range[2]));
            }
        }
        return Endpoints.withInfo(info);
    }

    /**
     * PreBookMainActivity: the shops where a bookable product can be had, narrowed by city,
     * district and zone; ordertype 5 nearest first, 3 most sold first, else the product's order.
     */
    JSONObject getPartnerByProductId(Req req) {
        JSONObject product = store.product(req.integer("productid", 0));
        if (product == null) {
            throw refuse("商品不存在");
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject partner : store.partnersOf(product)) {
            if (Endpoints.matchesArea(req, partner)) {
                found.add(partner);
            }
        }
        if (req.integer("ordertype", 1) == 5) {
            Collections.sort(found, Endpoints.nearestFirst(req));
        } else if (req.integer("ordertype", 1) == 3) {
            Collections.sort(found, Comparator.comparingInt(partner -> -e.sold(partner)));
        }
        JSONArray info = new JSONArray();
        for (JSONObject partner : Endpoints.page(req, found)) {
            info.add(e.partnerItem(req, partner));
        }
        return Endpoints.answer(req, found, info);
    }

    /**
     * ShakeActivity: the nearest shops of the city in the category (top level or sub) and average
     * price range (minavgprice inclusive, maxavgprice exclusive) that are not among the comma
     * separated excludeid (the shops already shown), one page (two shops).
     */
    JSONObject onShake(Req req) {
        int category = req.integer("category", 0);
        List<String> shown = Arrays.asList(req.str("excludeid").split(","));
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject partner : store.partners) {
            double avg = partner.getDoubleValue("avgprice");
            if (Endpoints.matchesArea(req, partner) && !shown.contains(partner.getString("partnerid"))
                    && (category == 0 || partner.getIntValue("category") == category
                            || partner.getIntValue("subcategory") == category)
                    && (!req.has("minavgprice") || avg >= req.dbl("minavgprice"))
                    && (!req.has("maxavgprice") || avg < req.dbl("maxavgprice"))) {
                found.add(partner);
            }
        }
        Collections.sort(found, Endpoints.nearestFirst(req));
        JSONArray info = new JSONArray();
        for (JSONObject partner : Endpoints.page(req, found)) {
            info.add(e.partnerItem(req, partner));
        }
        return Endpoints.answer(req, found, info);
    }
}
