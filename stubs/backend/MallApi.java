/*
 * Stand-in for the app's server: points mall (items, exchange orders) and shipping addresses.
 *
 * data/mall.json:
 * - "commodityTypes" [{typeId, typeName}]; "commodities" [{commodityId, typeId, commodityName, commodityCover,
 *   integralPrice, sellCount, stockCount (int), restrictNum, isHot, commodityParam, commodityDetail,
 *   commodityDetailImg [urls]}].
 * - "studentPoints": loginId -> points; "addresses" [{addressId, userId, name, phoneNum, province, city, area,
 *   addressDetail, isDefault "Y"/"N"}].
 * - "shopOrders" [{orderId, orderNo, userId, commodityId, commodityName, commodityCover, integralPrice,
 *   commodityNum, payIntegralCount, createDate, orderSts (D awaiting shipment, P shipped, C signed for),
 *   receiveName, receiveTel, address, remarks}].
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.nextId;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class MallApi {

    private static final String[] LIST_FIELDS = {"commodityId", "commodityName", "commodityCover", "integralPrice",
            "sellCount", "stockCount", "isHot"};
    private static final String[] ORDER_FIELDS = {"orderId", "orderNo", "commodityCover", "commodityName",
            "integralPrice", "commodityNum", "payIntegralCount", "createDate"};

    static void register(Backend b) {
        b.on("shopCommodityList", req -> commodityList(b, req));
        b.on("shopCommodityDetail", req -> commodityDetail(b, req));
        b.on("saveShopOrder", req -> saveShopOrder(b, req));
        b.on("queryAddressList", req -> ok().fluentPut("resultContent", addresses(b, req.getString("userId"))));
        b.on("saveAddress", req -> saveAddress(b, req));
        b.on("deleteAddress", req -> deleteAddress(b, req));
        b.on("queryShopOrderList", req -> orderList(b, req));
        b.on("shopOrderDetail", req -> orderDetail(b, req));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static JSONObject pick(JSONObject row, String[] fields) {
        JSONObject out = new JSONObject();
        for (String f : fields) {
            out.put(f, row.get(f));
        }
        return out;
    }

    private static int points(Backend b, String userId) {
        return b.data().getJSONObject("studentPoints").getIntValue(userId);
    }

    private static JSONArray addresses(Backend b, String userId) {
        JSONArray out = new JSONArray();
        for (Object o : b.list("addresses")) {
            if (((JSONObject) o).getString("userId").equals(userId)) {
                out.add(o);
            }
        }
        return out;
    }

    /** Items of a type ("" all) whose name holds the keyword; "P" by price, "S" by sales (most first). */
    private static JSONObject commodityList(Backend b, JSONObject req) {
        String typeId = req.getString("typeId");
        String keyword = req.getString("keyword");
        JSONArray rows = new JSONArray();
        for (Object o : b.list("commodities")) {
            JSONObject row = (JSONObject) o;
            if ((blank(typeId) || typeId.equals(row.getString("typeId")))
                    && (blank(keyword) || row.getString("commodityName").contains(keyword.trim()))) {
                rows.add(pick(row, LIST_FIELDS));
            }
        }
        if (rows.isEmpty()) {
            return fail("暂无相关商品");
        }
        if ("P".equals(req.getString("orderFlag"))) {
            rows.sort(Comparator.comparingInt(r -> ((JSONObject) r).getIntValue("integralPrice")));
        } else if ("S".equals(req.getString("orderFlag"))) {
            rows.sort(Comparator.comparingInt(r -> -((JSONObject) r).getIntValue("sellCount")));
        }
        return ok("查询成功").fluentPut("pagNo", blank(req.getString("pNo")) ? 1 : req.getIntValue("pNo"))
                .fluentPut("pagCount", pageCount(rows, req.get("pageSize")))
                .fluentPut("commodityList", page(rows, req.get("pNo"), req.get("pageSize")))
                .fluentPut("commodityTypeList", b.list("commodityTypes"));
    }

    /** The item, the student's points and default address (the exchange screen reads them from this reply). */
    private static JSONObject commodityDetail(Backend b, JSONObject req) {
        JSONObject row = find(b.list("commodities"), "commodityId", req.getString("commodityId"));
        if (row == null) {
            return fail("商品不存在");
        }
        JSONObject reply = ok().fluentPutAll(row);
        reply.remove("typeId");
        reply.put("commodityDetailImg", row.getJSONArray("commodityDetailImg").toJSONString());
        reply.put("integralNum", points(b, req.getString("userId")));
        JSONObject address = find(addresses(b, req.getString("userId")), "isDefault", "Y");
        reply.put("addressId", address == null ? "" : address.getString("addressId"));
        reply.put("receiveName", address == null ? "" : address.getString("name"));
        reply.put("receiveTel", address == null ? "" : address.getString("phoneNum"));
        reply.put("defaultAddress", address == null ? "" : address.getString("province") + address.getString("city")
                + address.getString("area") + address.getString("addressDetail"));
        return reply;
    }

    /** Spends the points, takes the stock and records an order awaiting shipment. */
    private static JSONObject saveShopOrder(Backend b, JSONObject req) {
        String userId = req.getString("userId");
        JSONObject item = find(b.list("commodities"), "commodityId", req.getString("commodityId"));
        JSONObject address = find(addresses(b, userId), "addressId", req.getString("addressId"));
        int count = blank(req.getString("commodityCount")) ? 0 : req.getIntValue("commodityCount");
        if (item == null || count <= 0) {
            return fail("请选择要兑换的商品");
        }
        if (address == null) {
            return fail("请选择收货地址");
        }
        if (count > item.getIntValue("stockCount")) {
            return fail("库存不足");
        }
        int cost = count * item.getIntValue("integralPrice");
        if (cost > points(b, userId)) {
            return fail("积分不足");
        }
        b.data().getJSONObject("studentPoints").put(userId, points(b, userId) - cost);
        item.put("stockCount", item.getIntValue("stockCount") - count);
        item.put("sellCount", item.getIntValue("sellCount") + count);
        Date now = new Date();
        b.list("shopOrders").add(new JSONObject()
                .fluentPut("orderId", nextId(b.list("shopOrders"), "orderId"))
                .fluentPut("orderNo", "JF" + new SimpleDateFormat("yyyyMMddHHmmss").format(now))
                .fluentPut("userId", userId)
                .fluentPut("commodityId", item.getString("commodityId"))
                .fluentPut("commodityName", item.getString("commodityName"))
                .fluentPut("commodityCover", item.getString("commodityCover"))
                .fluentPut("integralPrice", item.getIntValue("integralPrice"))
                .fluentPut("commodityNum", count)
                .fluentPut("payIntegralCount", cost)
                .fluentPut("createDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now))
                .fluentPut("orderSts", "D")
                .fluentPut("receiveName", address.getString("name"))
                .fluentPut("receiveTel", address.getString("phoneNum"))
                .fluentPut("address", req.getString("address"))
                .fluentPut("remarks", req.getString("remarks")));
        return ok("兑换成功");
    }

    /** An empty addressId adds the address, another edits it; a new default takes the mark from the others. */
    private static JSONObject saveAddress(Backend b, JSONObject req) {
        String userId = req.getString("userId");
        JSONObject row;
        if (blank(req.getString("addressId"))) {
            row = new JSONObject().fluentPut("addressId", nextId(b.list("addresses"), "addressId")).fluentPut("userId", userId);
            b.list("addresses").add(row);
        } else {
            row = find(addresses(b, userId), "addressId", req.getString("addressId"));
            if (row == null) {
                return fail("地址不存在");
            }
        }
        for (String k : new String[]{"name", "phoneNum", "province", "city", "area", "addressDetail"}) {
            row.put(k, req.getString(k));
        }
        row.put("isDefault", "Y".equals(req.getString("isDefault")) ? "Y" : "N");
        if ("Y".equals(row.getString("isDefault"))) {
            for (Object o : addresses(b, userId)) {
                if (o != row) {
                    ((JSONObject) o).put("isDefault", "N");
                }
            }
        }
        return ok("保存成功");
    }

    private static JSONObject deleteAddress(Backend b, JSONObject req) {
        JSONObject row = find(addresses(b, req.getString("userId")), "addressId", req.getString("addressId"));
        if (row == null) {
            return fail("地址不存在");
        }
        b.list("addresses").remove(row);
        return ok("删除成功");
    }

    /** The student's orders in one state, newest first. */
    private static JSONObject orderList(Backend b, JSONObject req) {
        JSONArray rows = new JSONArray();
        for (Object o : b.list("shopOrders")) {
            JSONObject row = (JSONObject) o;
            if (row.getString("userId").equals(req.getString("userId")) && row.getString("orderSts").equals(req.getString("orderSts"))) {
                rows.add(pick(row, ORDER_FIELDS));
            }
        }
        rows.sort(Comparator.comparing(r -> ((JSONObject) r).getString("createDate"), Comparator.reverseOrder()));
        return ok().fluentPut("pagNo", req.getString("pNo")).fluentPut("pagCount", String.valueOf(pageCount(rows, req.get("pageSize"))))
                .fluentPut("orderList", page(rows, req.get("pNo"), req.get("pageSize")));
    }

    private static JSONObject orderDetail(Backend b, JSONObject req) {
        JSONObject row = find(b.list("shopOrders"), "orderId", req.getString("orderId"));
        if (row == null || !row.getString("userId").equals(req.getString("userId"))) {
            return fail("订单不存在");
        }
        String sts = row.getString("orderSts");
        return ok().fluentPutAll(row).fluentPut("orderStsName", "D".equals(sts) ? "待发货" : "P".equals(sts) ? "待收货" : "已签收");
    }
}
