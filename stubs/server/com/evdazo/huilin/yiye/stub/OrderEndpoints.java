/*
 * Stand-in for the app's backend, which can't be had: orders (group deals, coupons, bookings,
 * point orders), payment, tickets, comments and the shops-with-products list of the map screens.
 * Each method answers the JSON shape the app's managers, models and activities read, computed from
 * the request; the orders live here in memory, comments, balance, points and the user's counts
 * in the Store.
 *
 * An order is one product bought by one customer; each createorder makes one group of orders (a
 * booking of several services is several orders in one group). status 1 waits for payment, 8 is
 * paid or confirmed (paid at the shop, free coupon). Paying makes one 12-digit ticket code
 * (tdcode) per unit. The stand-in has no shop terminal, so a ticket becomes used only through
 * useCoupon: tests call OrderEndpoints.of(server.store()).useCoupon(tdcode).
 */
package com.evdazo.huilin.yiye.stub;

import static com.evdazo.huilin.yiye.stub.Endpoints.fail;
import static com.evdazo.huilin.yiye.stub.Endpoints.now;
import static com.evdazo.huilin.yiye.stub.Endpoints.ok;
import static com.evdazo.huilin.yiye.stub.Endpoints.refuse;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evdazo.huilin.yiye.stub.BackendServer.Endpoint;
import com.evdazo.huilin.yiye.stub.BackendServer.Failure;
import com.evdazo.huilin.yiye.stub.BackendServer.Req;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrderEndpoints {

    /** Order states, as the booking list shows them. */
    static final int WAIT_PAY = 1;
    static final int PAID = 8;
    /** Ticket states (quanstatus). */
    static final int TICKET_USABLE = 1;
    static final int TICKET_EXPIRED = 2;
    static final int TICKET_USED = 32;

    /** The ratings a comment asks for (MyCouponUsedListBean.ScoreName): the key sent and its label. */
    static final String[][] SCORE_NAMES = { { "skillscore", "技术" }, { "environmentscore", "环境" },
            { "servicescore", "服务" } };

    private final Store store;
    /** Every order, oldest first. */
    public final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final Set<String> codes = new HashSet<String>();
    private final Random random = new Random();
    private int nextOrderId = 60001;
    private int nextGroupId = 80001;
    private int nextTransId = 900001;

    private OrderEndpoints(Store store) {
        this.store = store;
    }

    /** The orders of the stand-in that answers from this store, for tests. */
    public static OrderEndpoints of(Store store) {
        return store.orderEndpoints;
    }

    static void register(Map<String, Endpoint> map, Store store) {
        OrderEndpoints e = new OrderEndpoints(store);
        store.orderEndpoints = e;
        map.put("createorder", e::createOrder);
        map.put("createorderuseintegral", e::createOrderUseIntegral);
        map.put("payorder", e::payOrder);
        map.put("payorderbyintegral", e::payOrderByIntegral);
        map.put("cancelorder", e::cancelOrder);
        map.put("getorderdetail", e::getOrderDetail);
        map.put("getorderlist", e::getOrderList);
        map.put("getcouponnewinterfacelist", e::getCouponNewInterfaceList);
        map.put("getcouponlist", e::getCouponList);
        map.put("getconsumecouponlist", e::getConsumeCouponList);
        map.put("addcomment", e::addComment);
        map.put("uploadcommentfile", e::uploadCommentFile);
        map.put("getsubscribeorderlist", e::getSubscribeOrderList);
        map.put("getyudingorderdetail", e::getYudingOrderDetail);
        map.put("getpartnerproduct", e::getPartnerProduct);
    }

    // ---- the shop terminal and the photo store

    /**
     * Uses a ticket at the shop of its order, as one consumption (a new transid), the way a shop
     * terminal would. False when the code is unknown or the ticket is not usable (unpaid, used,
     * expired).
     */
    public boolean useCoupon(String tdcode) {
        synchronized (store) {
            for (JSONObject order : orders) {
                for (JSONObject t : tickets(order)) {
                    if (t.getString("tdcode").equals(tdcode)) {
                        if (ticketStatus(order, t) != TICKET_USABLE) {
                            return false;
                        }
                        t.put("usetime", now());
                        t.put("transid", String.valueOf(nextTransId++));
                        return true;
                    }
                }
            }
            return false;
        }
    }

    // ---- orders

    JSONObject userOf(Req req) {
        JSONObject user = store.user(req.integer("customerid", 0));
        if (user == null) {
            throw new Failure(401, fail("请先登录"));
        }
        return user;
    }

    /** The product ids in "42", 42 or "[12,13]". */
    static List<Integer> ids(String text) {
        List<Integer> ids = new ArrayList<Integer>();
        Matcher m = Pattern.compile("\\d+").matcher(text);
        while (m.find()) {
            ids.add(Integer.parseInt(m.group()));
        }
        return ids;
    }

    JSONObject product(JSONObject order) {
        return store.product(order.getIntValue("productid"));
    }

    @SuppressWarnings("unchecked")
    static List<JSONObject> tickets(JSONObject order) {
        return (List<JSONObject>) order.get("tickets");
    }

    static int ticketStatus(JSONObject order, JSONObject ticket) {
        if (!ticket.getString("usetime").isEmpty()) {
            return TICKET_USED;
        }
        return order.getString("enddate").compareTo(now()) < 0 ? TICKET_EXPIRED : TICKET_USABLE;
    }

    static long cents(double yuan) {
        return Math.round(yuan * 100);
    }

    static long money(List<JSONObject> group) {
        long cents = 0;
        for (JSONObject o : group) {
            cents += cents(o.getDoubleValue("unitprice")) * o.getIntValue("count");
        }
        return cents;
    }

    static int points(List<JSONObject> group) {
        int points = 0;
        for (JSONObject o : group) {
            points += o.getIntValue("unitpoint") * o.getIntValue("count");
        }
        return points;
    }

    /**
     * One order per product, all in one new group, waiting for payment. isonline false means the
     * money is paid at the shop, at the offline price. byPoints: the product's points are part of
     * the price.
     */
    List<JSONObject> newGroup(Req req, JSONObject user, List<JSONObject> products, boolean byPoints) {
        int groupId = nextGroupId++;
        boolean online = !req.body.containsKey("isonline") || req.bool("isonline");
        int count = Math.max(1, req.integer("count", 1));
        List<JSONObject> group = new ArrayList<JSONObject>();
        for (JSONObject p : products) {
            JSONObject o = Store.row("orderid", nextOrderId++, "ordergroupid", groupId,
                    "customerid", user.getIntValue("customerid"), "productid", p.getIntValue("productid"),
                    "producttype", p.getIntValue("producttype"), "count", count,
                    "unitprice", p.getDoubleValue(online ? "saleprice" : "offlineprice"),
                    "unitpoint", byPoints ? Integer.parseInt(p.getString("point")) : 0, "isonline", online,
                    "status", WAIT_PAY, "addtime", now(), "paytime", "", "enddate", p.getString("enddate"),
                    "partnerid", store.issuer(p).getIntValue("partnerid"), "booking", false,
                    "commented", false, "tickets", new ArrayList<JSONObject>());
            orders.add(o);
            group.add(o);
        }
        return group;
    }

    /**
     * Takes the group's points (and its money from the balance when takeMoney), marks it paid and
     * makes one ticket per unit.
     */
    void settle(JSONObject user, List<JSONObject> group, boolean takeMoney) {
        int points = points(group);
        long cents = money(group);
        if (user.getIntValue("points") < points) {
            throw refuse("积分不足");
        }
        if (takeMoney && user.getIntValue("balancecents") < cents) {
            throw refuse("余额不足");
        }
        if (points > 0) {
            user.put("points", user.getIntValue("points") - points);
            user.put("integraltime", now());
        }
        if (takeMoney) {
            user.put("balancecents", (int) (user.getIntValue("balancecents") - cents));
        }
        for (JSONObject o : group) {
            o.put("status", PAID);
            o.put("paytime", now());
            for (int i = 0; i < o.getIntValue("count"); i++) {
                tickets(o).add(Store.row("tdcode", newCode(), "usetime", "", "transid", ""));
            }
            JSONObject p = product(o);
            p.put("ordernumber", p.getIntValue("ordernumber") + o.getIntValue("count"));
            p.put("nownumber", p.getIntValue("nownumber") + o.getIntValue("count"));
        }
    }

    /** A new 12-digit ticket code. */
    String newCode() {
        String code;
        do {
            code = String.valueOf(100000000000L + (long) (random.nextDouble() * 900000000000L));
        } while (!codes.add(code));
        return code;
    }

    /** The customer's orders of the group of the order with this id, or of the group with this id. */
    List<JSONObject> groupOf(JSONObject user, int id) {
        int groupId = id;
        for (JSONObject o : orders) {
            if (o.getIntValue("orderid") == id) {
                groupId = o.getIntValue("ordergroupid");
            }
        }
        List<JSONObject> group = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (o.getIntValue("ordergroupid") == groupId
                    && o.getIntValue("customerid") == user.getIntValue("customerid")) {
                group.add(o);
            }
        }
        return group;
    }

    List<JSONObject> waitingGroup(JSONObject user, int id) {
        List<JSONObject> group = groupOf(user, id);
        if (group.isEmpty()) {
            throw new Failure(404, fail("订单不存在"));
        }
        if (group.get(0).getIntValue("status") != WAIT_PAY) {
            throw refuse("订单已支付");
        }
        return group;
    }

    /** The order with this id, else the first of the group with this id, else null. */
    JSONObject orderOf(JSONObject user, int id) {
        List<JSONObject> group = groupOf(user, id);
        for (JSONObject o : group) {
            if (o.getIntValue("orderid") == id) {
                return o;
            }
        }
        return group.isEmpty() ? null : group.get(0);
    }

    /**
     * Order screen (productid "[42]"), coupon download (productid 42) and the two booking screens
     * (productid "[12,13]" with contracttime, partnercustomerid/-name and, from PreBookMainActivity,
     * contractpartnerId; else the barber's shop). A free order is paid at once; one paid at the shop
     * (isonline false) is confirmed at once.
     */
    JSONObject createOrder(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> products = new ArrayList<JSONObject>();
        for (int id : ids(req.str("productid"))) {
            JSONObject p = store.product(id);
            if (p == null) {
                throw new Failure(404, fail("商品不存在"));
            }
            products.add(p);
        }
        if (products.isEmpty()) {
            throw refuse("请选择商品");
        }
        List<JSONObject> group = newGroup(req, user, products, false);
        if (req.has("contracttime")) {
            int partnerId = req.integer("contractpartnerId", 0);
            for (JSONObject b : store.barbers) {
                if (partnerId == 0 && b.getIntValue("customerid") == req.integer("partnercustomerid", 0)) {
                    partnerId = b.getIntValue("partnerid");
                }
            }
            for (JSONObject o : group) {
                o.put("booking", true);
                o.put("contracttime", req.str("contracttime"));
                o.put("partnercustomerid", req.integer("partnercustomerid", 0));
                o.put("partnercustomername", req.str("partnercustomername"));
                if (store.partner(partnerId) != null) {
                    o.put("partnerid", partnerId);
                }
            }
        }
        if (!group.get(0).getBooleanValue("isonline") || money(group) == 0) {
            settle(user, group, false);
        }
        JSONObject o = ok("下单成功");
        o.put("orderid", String.valueOf(group.get(0).getIntValue("orderid")));
        o.put("ordergroupid", String.valueOf(group.get(0).getIntValue("ordergroupid")));
        return o;
    }

    /** PointOrderCommitActivity: an order of a point product, priced in points and money, with the delivery address. */
    JSONObject createOrderUseIntegral(Req req) {
        JSONObject user = userOf(req);
        JSONObject p = store.product(req.integer("productid", 0));
        if (p == null) {
            throw new Failure(404, fail("商品不存在"));
        }
        if (!p.getBooleanValue("allowpointbuy")) {
            throw refuse("该商品不支持积分兑换");
        }
        List<JSONObject> group = newGroup(req, user, Collections.singletonList(p), true);
        JSONObject address = new JSONObject(true);
        for (String key : new String[] { "addressid", "buyname", "buytel", "provincecode", "citycode",
                "districtcode", "sendaddr", "zipcode" }) {
            address.put(key, req.str(key));
        }
        group.get(0).put("address", address);
        if (!group.get(0).getBooleanValue("isonline")) {
            settle(user, group, false);
        }
        JSONObject o = ok("下单成功");
        o.put("integralorderid", String.valueOf(group.get(0).getIntValue("orderid")));
        return o;
    }

    /**
     * OrderPayActivity: orderid is an order (its whole group is paid) or a booking group. With
     * useblance and enough balance the group is paid from the balance (and its points taken), and
     * the answer carries no payment data. Otherwise the answer is the outside payment of the rest
     * (tradeno, totalfee, ...), which the stand-in's payment services never complete, so the
     * order keeps waiting.
     */
    JSONObject payOrder(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> group = waitingGroup(user, req.integer("orderid", 0));
        if (user.getIntValue("points") < points(group)) {
            throw refuse("积分不足");
        }
        long cents = money(group);
        boolean useBalance = req.bool("useblance");
        if (useBalance && user.getIntValue("balancecents") >= cents) {
            settle(user, group, true);
            return ok("支付成功");
        }
        long rest = cents - (useBalance ? user.getIntValue("balancecents") : 0);
        JSONObject o = ok("");
        o.put("tradeno", "YY" + group.get(0).getIntValue("ordergroupid") + "-" + req.integer("paychannelid", 0));
        o.put("subject", product(group.get(0)).getString("productname"));
        o.put("totalfee", rest / 100.0);
        o.put("notifyurl", req.base + "paynotify");
        o.put("returnurl", req.base + "payreturn");
        o.put("forminfo", "stand-in");
        return o;
    }

    /** PointOrderPayActivity: pays a points-only order (its id comes as "ordereid") from the points. */
    JSONObject payOrderByIntegral(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> group = waitingGroup(user, req.integer("ordereid", 0));
        if (money(group) > 0) {
            throw refuse("该订单需要现金支付");
        }
        settle(user, group, false);
        return ok("积分支付成功");
    }

    /** Waiting-pay list (orderid) and booking list (ordergroupid): removes a group still waiting for payment. */
    JSONObject cancelOrder(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> group = groupOf(user,
                req.integer(req.has("ordergroupid") ? "ordergroupid" : "orderid", 0));
        if (group.isEmpty()) {
            return fail("订单不存在");
        }
        if (group.get(0).getIntValue("status") != WAIT_PAY) {
            return fail("订单已支付，不能取消");
        }
        orders.removeAll(group);
        return ok("取消成功");
    }

    /** OrderDetailActivity: one order (or the first of a group) with its ticket codes. */
    JSONObject getOrderDetail(Req req) {
        JSONObject user = userOf(req);
        JSONObject order = orderOf(user, req.integer("orderid", 0));
        if (order == null) {
            throw new Failure(404, fail("订单不存在"));
        }
        JSONObject p = product(order);
        JSONObject partner = store.partner(order.getIntValue("partnerid"));
        JSONObject o = ok("");
        o.put("orderid", order.getIntValue("orderid"));
        o.put("partnerid", partner.getIntValue("partnerid"));
        o.put("partnername", partner.getString("partnername"));
        o.put("productid", p.getIntValue("productid"));
        o.put("producttype", p.getIntValue("producttype"));
        o.put("detail", p.getString("productname"));
        o.put("imageurl", Endpoints.productIcon(req, p));
        o.put("addtime", order.getString("addtime"));
        o.put("enddate", order.getString("enddate"));
        JSONArray coupons = new JSONArray();
        for (JSONObject t : tickets(order)) {
            coupons.add(Store.row("tdcode", t.getString("tdcode"), "quanstatus", ticketStatus(order, t)));
        }
        o.put("couponlist", coupons);
        return o;
    }

    /** The customer's orders, newest first. */
    List<JSONObject> ordersOf(JSONObject user) {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject o : orders) {
            if (o.getIntValue("customerid") == user.getIntValue("customerid")) {
                list.add(0, o);
            }
        }
        return list;
    }

    /** MyOrderWaitingPayActivity: the orders in the given status (1 waiting pay), bookings aside. */
    JSONObject getOrderList(Req req) {
        JSONObject user = userOf(req);
        int status = req.integer("status", WAIT_PAY);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : ordersOf(user)) {
            if (!o.getBooleanValue("booking") && o.getIntValue("status") == status) {
                found.add(o);
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject order : Endpoints.page(req, found)) {
            JSONObject p = product(order);
            JSONObject o = new JSONObject(true);
            o.put("orderid", String.valueOf(order.getIntValue("orderid")));
            o.put("productid", String.valueOf(p.getIntValue("productid")));
            o.put("productname", p.getString("productname"));
            o.put("imageurl", Endpoints.productIcon(req, p));
            o.put("sellingprice", order.getDoubleValue("unitprice"));
            o.put("count", order.getIntValue("count"));
            o.put("point", String.valueOf(order.getIntValue("unitpoint")));
            o.put("allowpointbuy", order.getIntValue("unitpoint") > 0);
            info.add(o);
        }
        JSONObject o = Endpoints.answer(req, found, info);
        o.put("couponcount", found.size());
        return o;
    }

    boolean typeMatches(Req req, JSONObject order) {
        int type = req.integer("producttype", 0);
        return type == 0 || order.getIntValue("producttype") == type;
    }

    boolean orderMatches(Req req, JSONObject order) {
        int orderId = req.integer("orderid", 0);
        return orderId == 0 || order.getIntValue("orderid") == orderId;
    }

    /** MyOrderAlreadyPayActivity: the paid orders of a product type, newest payment first. */
    JSONObject getCouponNewInterfaceList(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> found = new ArrayList<JSONObject>();
        int units = 0;
        for (JSONObject o : ordersOf(user)) {
            if (o.getIntValue("status") == PAID && typeMatches(req, o) && orderMatches(req, o)) {
                found.add(o);
                units += o.getIntValue("count");
            }
        }
        Collections.sort(found, Comparator.comparing((JSONObject o) -> o.getString("paytime")).reversed());
        JSONArray info = new JSONArray();
        for (JSONObject order : Endpoints.page(req, found)) {
            JSONObject p = product(order);
            JSONObject o = new JSONObject(true);
            o.put("addtime", order.getString("addtime"));
            o.put("category", p.getIntValue("category"));
            o.put("subcategory", p.getIntValue("subcategory"));
            o.put("isonlinpay", order.getBooleanValue("isonline"));
            o.put("productid", p.getIntValue("productid"));
            o.put("orderid", order.getIntValue("orderid"));
            o.put("iconurl", Endpoints.productIcon(req, p));
            o.put("ordertime", order.getString("paytime"));
            o.put("couponcount", order.getIntValue("count"));
            o.put("producttype", p.getIntValue("producttype"));
            o.put("productname", p.getString("productname"));
            info.add(o);
        }
        JSONObject o = Endpoints.answer(req, found, info);
        o.put("couponcount", units);
        return o;
    }

    /** Group tickets: couponstatus 0 unused (GroupTicketUnUsed), 1 used, 2 expired (GroupTicketExpired). */
    JSONObject getCouponList(Req req) {
        JSONObject user = userOf(req);
        int wanted = new int[] { TICKET_USABLE, TICKET_USED, TICKET_EXPIRED }[Math.min(2,
                Math.max(0, req.integer("couponstatus", 0)))];
        List<JSONObject[]> found = new ArrayList<JSONObject[]>();
        for (JSONObject o : ordersOf(user)) {
            if (o.getIntValue("status") == PAID && typeMatches(req, o) && orderMatches(req, o)) {
                for (JSONObject t : tickets(o)) {
                    if (ticketStatus(o, t) == wanted) {
                        found.add(new JSONObject[] { o, t });
                    }
                }
            }
        }
        JSONArray info = new JSONArray();
        for (JSONObject[] pair : Endpoints.page(req, found)) {
            JSONObject p = product(pair[0]);
            JSONObject o = new JSONObject(true);
            o.put("orderid", pair[0].getIntValue("orderid"));
            o.put("productname", p.getString("productname"));
            o.put("tdcode", pair[1].getString("tdcode"));
            o.put("iconurl", Endpoints.productIcon(req, p));
            o.put("enddate", pair[0].getString("enddate"));
            info.add(o);
        }
        JSONObject o = Endpoints.answer(req, found, info);
        o.put("couponcount", found.size());
        return o;
    }

    /** The order's latest used ticket, or null. */
    static JSONObject lastUsed(JSONObject order) {
        JSONObject last = null;
        for (JSONObject t : tickets(order)) {
            if (!t.getString("usetime").isEmpty()
                    && (last == null || t.getIntValue("transid") > last.getIntValue("transid"))) {
                last = t;
            }
        }
        return last;
    }

    /**
     * GroupTicketUsed: the orders with used tickets, latest use first, each with what it cost, where
     * and when it was last used, whether it has been commented on and the ratings a comment asks for.
     */
    JSONObject getConsumeCouponList(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (JSONObject o : ordersOf(user)) {
            if (typeMatches(req, o) && lastUsed(o) != null) {
                found.add(o);
            }
        }
        Collections.sort(found, Comparator.comparingInt((JSONObject o) -> -lastUsed(o).getIntValue("transid")));
        JSONArray scoreNames = new JSONArray();
        for (String[] s : SCORE_NAMES) {
            scoreNames.add(Store.row("scorefield", s[0], "scorename", s[1]));
        }
        JSONArray info = new JSONArray();
        for (JSONObject order : Endpoints.page(req, found)) {
            JSONObject p = product(order);
            JSONObject partner = store.partner(order.getIntValue("partnerid"));
            JSONObject last = lastUsed(order);
            int used = 0;
            for (JSONObject t : tickets(order)) {
                used += t.getString("usetime").isEmpty() ? 0 : 1;
            }
            JSONObject o = new JSONObject(true);
            o.put("productid", p.getIntValue("productid"));
            o.put("productname", p.getString("productname"));
            o.put("orderid", order.getIntValue("orderid"));
            o.put("transid", last.getString("transid"));
            o.put("payprice", cents(order.getDoubleValue("unitprice")) * used / 100.0);
            o.put("latestusetime", last.getString("usetime"));
            o.put("partnerid", partner.getIntValue("partnerid"));
            o.put("partnername", partner.getString("partnername"));
            o.put("commentstatus", order.getBooleanValue("commented") ? 1 : 0);
            o.put("scorenamelist", scoreNames);
            info.add(o);
        }
        JSONObject o = Endpoints.answer(req, found, info);
        o.put("couponcount", found.size());
        return o;
    }

    // ---- comments

    /**
     * AddCommentAfterConsumeActivity: the comment on a used order, with its overall rating
     * (overallassess), the ratings under the SCORE_NAMES keys, the average price paid, the text
     * and the uploaded photos, stored with the Store's comments (so the comment lists show it);
     * the order counts as commented.
     */
    JSONObject addComment(Req req) {
        JSONObject user = userOf(req);
        JSONObject order = orderOf(user, req.integer("orderid", 0));
        if (order == null || lastUsed(order) == null) {
            return fail("没有可评论的消费");
        }
        if (order.getBooleanValue("commented")) {
            return fail("该订单已评论");
        }
        JSONObject partner = store.partner(req.integer("partnerid", 0));
        if (partner == null) {
            partner = store.partner(order.getIntValue("partnerid"));
        }
        JSONObject scores = new JSONObject(true);
        for (String[] s : SCORE_NAMES) {
            if (req.has(s[0])) {
                scores.put(s[0], req.integer(s[0], 0));
            }
        }
        JSONArray photos = new JSONArray();
        JSONArray sent = req.body.getJSONArray("commentphotolist");
        for (int i = 0; sent != null && i < sent.size(); i++) {
            JSONObject photo = sent.getJSONObject(i);
            photos.add(Store.row("photoid", photo.getString("photoid"), "photourl", photo.getString("photourl")));
        }
        int id = 4001;
        for (JSONObject c : store.comments) {
            id = Math.max(id, c.getIntValue("commentid") + 1);
        }
        store.comments.add(Store.row("commentid", id, "customerid", user.getIntValue("customerid"),
                "customernickname", req.has("nickname") ? req.str("nickname") : user.getString("nickname"),
                "partnerid", partner.getIntValue("partnerid"), "productid", order.getIntValue("productid"),
                "overallscore", (int) Math.round(req.dbl("overallassess")), "avgprice", req.dbl("avgprice"),
                "commenttext", req.str("content"), "addtime", now(), "commenttype", req.integer("type", 2),
                "photos", photos.size(), "photolist", photos, "scores", scores,
                "orderid", order.getIntValue("orderid"), "transid", req.str("transid")));
        order.put("commented", true);
        return ok("评论成功");
    }

    /** AddCommentAfterConsumeActivity: one photo, Base64 in "files", kept and served at GET /upload/<name>. */
    JSONObject uploadCommentFile(Req req) {
        JSONObject user = userOf(req);
        byte[] bytes = Endpoints.uploadedFile(req, "图片数据有误", "没有图片数据");
        String photoId = String.valueOf(store.uploads.size() + 1);
        String name = "comment_" + user.getIntValue("customerid") + "_" + photoId + "."
                + (req.has("fileextension") ? req.str("fileextension") : "jpg");
        store.uploads.put(name, bytes);
        JSONObject o = ok("上传成功");
        o.put("photoid", photoId);
        o.put("photourl", req.upload(name));
        return o;
    }

    // ---- bookings

    /** The customer's booking groups, newest first, each as its orders. */
    List<List<JSONObject>> bookingsOf(JSONObject user) {
        Map<Integer, List<JSONObject>> groups = new LinkedHashMap<Integer, List<JSONObject>>();
        for (JSONObject o : ordersOf(user)) {
            if (o.getBooleanValue("booking")) {
                if (!groups.containsKey(o.getIntValue("ordergroupid"))) {
                    groups.put(o.getIntValue("ordergroupid"), new ArrayList<JSONObject>());
                }
                groups.get(o.getIntValue("ordergroupid")).add(0, o);
            }
        }
        return new ArrayList<List<JSONObject>>(groups.values());
    }

    /** PrebookOrderlistActivity: booking groups whose orders are in the given status (1 waiting pay, 8 paid). */
    JSONObject getSubscribeOrderList(Req req) {
        JSONObject user = userOf(req);
        int status = req.integer("status", WAIT_PAY);
        List<List<JSONObject>> found = new ArrayList<List<JSONObject>>();
        for (List<JSONObject> group : bookingsOf(user)) {
            if (group.get(0).getIntValue("status") == status) {
                found.add(group);
            }
        }
        JSONArray info = new JSONArray();
        for (List<JSONObject> group : Endpoints.page(req, found)) {
            JSONObject first = group.get(0);
            JSONObject o = new JSONObject(true);
            o.put("contracttime", first.getString("contracttime"));
            o.put("partnercustomername", first.getString("partnercustomername"));
            o.put("partnercustomerid", first.getIntValue("partnercustomerid"));
            o.put("ordergroupid", first.getIntValue("ordergroupid"));
            o.put("partnername", store.partner(first.getIntValue("partnerid")).getString("partnername"));
            JSONArray list = new JSONArray();
            for (JSONObject order : group) {
                JSONObject p = product(order);
                JSONObject sub = new JSONObject(true);
                sub.put("productname", p.getString("productname"));
                sub.put("imageurl", Endpoints.productIcon(req, p));
                sub.put("ordertime", order.getString("addtime"));
                sub.put("count", order.getIntValue("count"));
                sub.put("productid", p.getIntValue("productid"));
                sub.put("sellingprice", order.getDoubleValue("unitprice"));
                sub.put("orderid", order.getIntValue("orderid"));
                sub.put("producttype", p.getIntValue("producttype"));
                sub.put("status", order.getIntValue("status"));
                list.add(sub);
            }
            o.put("orderlist", list);
            info.add(o);
        }
        return Endpoints.answer(req, found, info);
    }

    /** PrebookOrderDetailActivity: a booking group, with the first ticket of its first order. */
    JSONObject getYudingOrderDetail(Req req) {
        JSONObject user = userOf(req);
        List<JSONObject> group = groupOf(user, req.integer("ordergroupid", 0));
        if (group.isEmpty() || !group.get(0).getBooleanValue("booking")) {
            throw new Failure(404, fail("预约订单不存在"));
        }
        JSONObject first = group.get(0);
        JSONObject p = product(first);
        JSONObject partner = store.partner(first.getIntValue("partnerid"));
        JSONObject ticket = tickets(first).isEmpty() ? null : tickets(first).get(0);
        StringBuilder names = new StringBuilder();
        for (JSONObject order : group) {
            names.append(names.length() == 0 ? "" : "、").append(product(order).getString("productname"));
        }
        JSONObject o = ok("");
        o.put("tdcode", ticket == null ? "" : ticket.getString("tdcode"));
        o.put("orderid", first.getIntValue("orderid"));
        o.put("ordertime", first.getString("addtime"));
        o.put("contracttime", first.getString("contracttime"));
        o.put("partnercustomername", first.getString("partnercustomername"));
        o.put("partnercustomerid", first.getIntValue("partnercustomerid"));
        o.put("contractpartnerid", partner.getIntValue("partnerid"));
        o.put("contractpartnername", partner.getString("partnername"));
        o.put("grouppurchaseid", p.getIntValue("productid"));
        o.put("grouppurchasename", names.toString());
        o.put("description", p.getString("summary"));
        o.put("validate", first.getString("enddate"));
        o.put("status", first.getIntValue("status"));
        o.put("quanstatus", ticket == null ? 0 : ticketStatus(first, ticket));
        o.put("isexpiredrefund", p.getBooleanValue("isexpiredrefund"));
        o.put("isrefund", p.getBooleanValue("isrefund"));
        return o;
    }

    // ---- the map screens

    /**
     * ProductListMapActivity and NearListMapActivity: the shops with their products of the given
     * type, category and area, one page of shops at a time (the screens page by map zoom).
     * ordertype: 1 nearest first; 2 and 3 most sold first; 6 cheapest product first; else shop order.
     */
    JSONObject getPartnerProduct(Req req) {
        int type = req.integer("producttype", 0);
        int category = req.integer("category", 0);
        int subCategory = req.integer("subcategory", 0);
        Map<JSONObject, List<JSONObject>> shops = new LinkedHashMap<JSONObject, List<JSONObject>>();
        for (JSONObject partner : store.partners) {
            shops.put(partner, new ArrayList<JSONObject>());
        }
        for (JSONObject p : store.products) {
            if ((type == 0 || p.getIntValue("producttype") == type)
                    && (category == 0 || p.getIntValue("category") == category)
                    && (subCategory == 0 || p.getIntValue("subcategory") == subCategory)) {
                for (JSONObject partner : store.partnersOf(p)) {
                    shops.get(partner).add(p);
                }
            }
        }
        List<JSONObject> found = new ArrayList<JSONObject>();
        for (Map.Entry<JSONObject, List<JSONObject>> e : shops.entrySet()) {
            if (!e.getValue().isEmpty() && Endpoints.matchesArea(req, e.getKey())
                    && Endpoints.inMapRect(req, e.getKey())) {
                found.add(e.getKey());
            }
        }
        switch (req.integer("ordertype", 0)) {
        case 1:
            Collections.sort(found, Endpoints.nearestFirst(req));
            break;
        case 2:
        case 3:
            Collections.sort(found, Comparator.comparingInt(
                    s -> -shops.get(s).stream().mapToInt(p -> p.getIntValue("ordernumber")).sum()));
            break;
        case 6:
            Collections.sort(found, Comparator.comparingDouble(
                    s -> shops.get(s).stream().mapToDouble(p -> p.getDoubleValue("saleprice")).min().getAsDouble()));
            break;
        default:
            break;
        }
        JSONArray info = new JSONArray();
        for (JSONObject partner : Endpoints.page(req, found)) {
            List<JSONObject> products = shops.get(partner);
            JSONObject o = new JSONObject(true);
            o.put("partnerid", partner.getIntValue("partnerid"));
            o.put("partnername", partner.getString("partnername"));
            o.put("iconurl", Endpoints.partnerIcon(req, partner));
            o.put("productname", products.get(0).getString("productname"));
            o.put("category", partner.getIntValue("category"));
            o.put("subcategory", partner.getIntValue("subcategory"));
            o.put("longitude", partner.getDoubleValue("longitude"));
            o.put("latitude", partner.getDoubleValue("latitude"));
            JSONArray list = new JSONArray();
            for (JSONObject p : products) {
                list.add(Store.row("productid", p.getIntValue("productid"), "productname", p.getString("productname"),
                        "producttype", p.getIntValue("producttype"), "onlineprice", p.getDoubleValue("saleprice")));
            }
            o.put("partnerproductlist", list);
            info.add(o);
        }
        return Endpoints.answer(req, found, info);
    }

    // ---- the user's counts

    /**
     * The counts the personal screen shows, written into the user's fields each time
     * Endpoints.userInfo reads them: orders waiting pay, usable group tickets and coupons, those
     * ending within 7 days, used orders not commented on, the user's comments and what the paid
     * group deals saved.
     */
    void refreshCounts(JSONObject user) {
        int id = user.getIntValue("customerid");
        String soon = Endpoints.time(System.currentTimeMillis() + 7 * 24 * 3600 * 1000L);
        int unpaid = 0;
        int[] usable = new int[4];
        int[] ending = new int[4];
        int[] noComment = new int[4];
        double saved = 0;
        for (JSONObject o : orders) {
            int type = o.getIntValue("producttype");
            if (o.getIntValue("customerid") != id) {
                continue;
            }
            if (o.getIntValue("status") == WAIT_PAY && !o.getBooleanValue("booking")) {
                unpaid++;
            }
            for (JSONObject t : tickets(o)) {
                if (ticketStatus(o, t) == TICKET_USABLE) {
                    usable[type]++;
                    ending[type] += o.getString("enddate").compareTo(soon) < 0 ? 1 : 0;
                }
            }
            if (lastUsed(o) != null && !o.getBooleanValue("commented")) {
                noComment[type]++;
            }
            if (o.getIntValue("status") == PAID && o.getIntValue("producttype") == 2) {
                saved += (product(o).getDoubleValue("primeprice") - o.getDoubleValue("unitprice"))
                        * o.getIntValue("count");
            }
        }
        int comments = 0;
        for (JSONObject c : store.comments) {
            comments += c.getIntValue("customerid") == id ? 1 : 0;
        }
        user.put("unpayordernum", unpaid);
        user.put("grouppurchasenum", usable[2]);
        user.put("couponnum", usable[1]);
        user.put("tuansoonexpirednum", ending[2]);
        user.put("youhuisoonexpirednum", ending[1]);
        user.put("tuannocommentnum", noComment[2]);
        user.put("youhuinocommentnum", noComment[1]);
        user.put("commentnum", comments);
        user.put("grouppuchasesavemoney", saved);
    }
}
