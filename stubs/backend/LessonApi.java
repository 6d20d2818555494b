/*
 * Stand-in for the app's server: recorded lessons area (lesson list and search, a lesson with its
 * chapters, chapter comments and drills, buying by balance, pay orders, recharge packs, the balance
 * log and lesson orders). Data in data/lessons.json; the balance is kept per student under
 * "balances" (loginId -> yuan).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.nextId;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class LessonApi {

    private static final int LESSON_PAGE = 4;
    private static final int LOG_PAGE = 10;
    private static final long DAY = 24L * 3600 * 1000;

    static void register(Backend b) {
        b.on("queryLessonList", req -> lessonList(b, req));
        b.on("queryLessonChapter", req -> lessonChapter(b, req));
        b.on("queryChapterComment", req -> ok().fluentPut("commentList", ofChapter(b, "chapterComments", req)));
        b.on("queryChapterDrill", req -> ok().fluentPut("drillList", ofChapter(b, "chapterDrills", req)));
        b.on("initOrder", req -> initOrder(b, req));
        b.on("buyLesson", req -> buyLesson(b, req));
        b.on("createPayOrder", req -> createPayOrder(b, req));
        b.on("findRechargeList", req -> ok().fluentPut("resultContent", b.list("rechargePacks"))
                .fluentPut("pagNo", 1).fluentPut("pagCount", 1).fluentPut("pageSize", b.list("rechargePacks").size()));
        b.on("findUserAccountLogList", req -> userPage(b, "accountLogs", req, LOG_PAGE, "resultContent", "pagNo", "pagCount"));
        b.on("queryLessonOrder", req -> userPage(b, "lessonOrders", req, LOG_PAGE, "orderList", "pageNo", "pageCount"));
    }

    /** The student's balance in yuan (0 when none is kept). */
    public static double balance(Backend b, String userId) {
        Double v = b.data().getJSONObject("balances").getDouble(userId);
        return v == null ? 0 : v;
    }

    private static JSONObject lessonList(Backend b, JSONObject req) {
        String typeId = req.getString("typeId") == null ? "" : req.getString("typeId");
        String key = req.getString("queryCondition") == null ? "" : req.getString("queryCondition").trim();
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("lessons").size(); i++) {
            JSONObject l = b.list("lessons").getJSONObject(i);
            if ((typeId.isEmpty() || typeId.equals(l.getString("typeId")))
                    && (l.getString("lessonName").contains(key) || l.getString("copyRight").contains(key))) {
                rows.add(lessonRow(b, l, req.getString("userId")));
            }
        }
        return ok().fluentPut("lessonList", page(rows, req.get("pageNo"), LESSON_PAGE))
                .fluentPut("pageNo", req.get("pageNo")).fluentPut("pageCount", pageCount(rows, LESSON_PAGE))
                .fluentPut("typeList", b.list("lessonTypes"));
    }

    private static JSONObject lessonRow(Backend b, JSONObject lesson, String userId) {
        JSONObject row = (JSONObject) lesson.clone();
        row.put("typeName", find(b.list("lessonTypes"), "typeId", lesson.getString("typeId")).getString("typeName"));
        row.put("chapterCount", String.valueOf(chapters(b, lesson.getString("id")).size()));
        row.put("isBuy", order(b, userId, "L", lesson.getString("id")) != null ? "Y" : "N");
        return row;
    }

    private static JSONObject lessonChapter(Backend b, JSONObject req) {
        JSONObject lesson = find(b.list("lessons"), "id", req.getString("lessonId"));
        if (lesson == null) {
            return fail("课程不存在");
        }
        String userId = req.getString("userId");
        JSONObject lessonOrder = order(b, userId, "L", lesson.getString("id"));
        JSONArray list = new JSONArray();
        for (Object o : chapters(b, lesson.getString("id"))) {
            JSONObject c = (JSONObject) ((JSONObject) o).clone();
            JSONObject bought = lessonOrder != null ? lessonOrder : order(b, userId, "C", c.getString("id"));
            c.put("isBuy", bought != null ? "Y" : "N");
            long end = bought == null || lesson.getIntValue("dayS") == 0 ? 0 : bought.getLongValue("payDate") + lesson.getIntValue("dayS") * DAY;
            c.put("endDate", end == 0 ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(end)));
            c.put("timeOutFlag", end != 0 && end < System.currentTimeMillis() ? "Y" : "N");
            list.add(c);
        }
        return ok().fluentPut("pageNo", 1).fluentPut("pageCount", 1)
                .fluentPut("lesson", lessonRow(b, lesson, userId)).fluentPut("chapterList", list);
    }

    private static JSONArray chapters(Backend b, String lessonId) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("chapters").size(); i++) {
            if (lessonId.equals(b.list("chapters").getJSONObject(i).getString("lessonId"))) {
                rows.add(b.list("chapters").getJSONObject(i));
            }
        }
        return rows;
    }

    private static JSONArray ofChapter(Backend b, String key, JSONObject req) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list(key).size(); i++) {
            if (b.list(key).getJSONObject(i).getString("chapterId").equals(req.getString("chapterId"))) {
                rows.add(b.list(key).getJSONObject(i));
            }
        }
        return rows;
    }

    /** The student's order of a lesson ("L") or chapter ("C"), or null. */
    private static JSONObject order(Backend b, String userId, String type, String prodId) {
        for (int i = 0; i < b.list("lessonOrders").size(); i++) {
            JSONObject o = b.list("lessonOrders").getJSONObject(i);
            if (o.getString("userId").equals(userId) && o.getString("type").equals(type) && o.getString("prodId").equals(prodId)) {
                return o;
            }
        }
        return null;
    }

    /** What buying costs now: a chapter its price; a lesson its price less the chapters already bought. */
    private static JSONObject quote(Backend b, String userId, String flag, String prodId) {
        JSONObject chapter = "C".equals(flag) ? find(b.list("chapters"), "id", prodId) : null;
        JSONObject lesson = find(b.list("lessons"), "id", chapter != null ? chapter.getString("lessonId") : prodId);
        if (lesson == null || ("C".equals(flag) && chapter == null)) {
            return fail("课程不存在");
        }
        if (order(b, userId, "L", lesson.getString("id")) != null || (chapter != null && order(b, userId, "C", prodId) != null)) {
            return fail("您已购买过该课程");
        }
        JSONObject q = ok().fluentPut("balance", String.format(Locale.US, "%.2f", balance(b, userId)))
                .fluentPut("lesson", lesson).fluentPut("chapter", chapter);
        if (chapter != null) {
            return q.fluentPut("flag", "C").fluentPut("pay", chapter.getDoubleValue("price"));
        }
        int have = 0, free = 0, surplus = 0;
        double haveOrderPrice = 0;
        for (Object o : chapters(b, lesson.getString("id"))) {
            JSONObject c = (JSONObject) o;
            if ("F".equals(c.getString("status"))) {
                free++;
            } else if (order(b, userId, "C", c.getString("id")) != null) {
                have++;
                haveOrderPrice += c.getDoubleValue("price");
            } else {
                surplus++;
            }
        }
        return q.fluentPut("flag", "B").fluentPut("pay", Math.max(0, lesson.getDoubleValue("price") - haveOrderPrice))
                .fluentPut("have", have).fluentPut("free", free).fluentPut("surplus", surplus)
                .fluentPut("haveOrderPrice", String.format(Locale.US, "%.2f", haveOrderPrice));
    }

    private static JSONObject initOrder(Backend b, JSONObject req) {
        JSONObject q = quote(b, req.getString("userId"), req.getString("flag"), req.getString("prodId"));
        q.remove("lesson");
        q.remove("chapter");
        return q;
    }

    /** Type "Y" pays from the balance; "Z"/"W" need a pay order the channel has marked paid. */
    private static JSONObject buyLesson(Backend b, JSONObject req) {
        String userId = req.getString("userId");
        String flag = req.getString("flag");
        JSONObject q = quote(b, userId, flag, "C".equals(flag) ? req.getString("chapterId") : req.getString("lessonId"));
        if (!"0".equals(q.getString("resultCode"))) {
            return q;
        }
        double price = q.getDoubleValue("pay") > 0 ? q.getDoubleValue("pay") : q.getJSONObject("lesson").getDoubleValue("price");
        long now = System.currentTimeMillis();
        if ("Y".equals(req.getString("type"))) {
            if (balance(b, userId) < price) {
                return fail("余额不足，请先充值");
            }
            b.data().getJSONObject("balances").put(userId, balance(b, userId) - price);
            b.list("accountLogs").add(0, new JSONObject().fluentPut("userId", userId).fluentPut("type", "X")
                    .fluentPut("money", String.format(Locale.US, "%.2f", price))
                    .fluentPut("creatTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now))));
        } else {
            boolean paid = false;
            for (int i = 0; i < b.list("payOrders").size(); i++) {
                JSONObject o = b.list("payOrders").getJSONObject(i);
                paid |= userId.equals(o.getString("userId")) && req.getString("lessonId").equals(o.getString("productId"))
                        && "PAID".equals(o.getString("status"));
            }
            if (!paid) {
                return fail("订单尚未支付");
            }
        }
        JSONObject chapter = q.getJSONObject("chapter");
        JSONObject lesson = q.getJSONObject("lesson");
        b.list("lessonOrders").add(0, new JSONObject().fluentPut("orderId", nextId(b.list("lessonOrders"), "orderId"))
                .fluentPut("userId", userId).fluentPut("type", "C".equals(flag) ? "C" : "L")
                .fluentPut("prodId", chapter != null ? chapter.getString("id") : lesson.getString("id"))
                .fluentPut("prodName", chapter != null ? chapter.getString("chapterName") : lesson.getString("lessonName"))
                .fluentPut("coverImg", lesson.getString("coverImg"))
                .fluentPut("price", String.format(Locale.US, "%.2f", price)).fluentPut("payDate", String.valueOf(now)));
        return ok("购买成功");
    }

    /** Records an unpaid order of the channel and answers what that channel's SDK is handed. */
    private static JSONObject createPayOrder(Backend b, JSONObject req) {
        String id = UUID.randomUUID().toString().replace("-", "");
        b.list("payOrders").add(new JSONObject().fluentPut("payOrderId", id).fluentPut("userId", req.getString("userId"))
                .fluentPut("productId", req.getString("productId")).fluentPut("tradeType", req.getString("tradeType"))
                .fluentPut("amount", req.getString("amount")).fluentPut("channelName", req.getString("channelName"))
                .fluentPut("status", "NOTPAY"));
        String content;
        if ("WX".equals(req.getString("channelName"))) {
            // No request goes to WeChat Pay here. The prepayid is built from the local order id,
            // and sign is the MD5 of that id alone. A real WeChat Pay app-payment sign is instead
            // computed over all of these fields together with the merchant's key.
            content = new JSONObject().fluentPut("appid", "wx-standin").fluentPut("partnerid", "1900000001")
                    .fluentPut("prepayid", "wx" + id).fluentPut("package", "Sign=WXPay").fluentPut("noncestr", id.substring(0, 16))
                    .fluentPut("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).fluentPut("sign", Backend.md5(id))
                    .toJSONString();
        } else {
            content = "app_id=standin&method=alipay.trade.app.pay&out_trade_no=" + id + "&total_amount=" + req.getString("amount");
        }
        return ok().fluentPut("payOrderId", id).fluentPut("resultContent", content);
    }

    /** One page of the student's rows of key, newest first, under the reply names the caller reads. */
    private static JSONObject userPage(Backend b, String key, JSONObject req, int size, String listName, String noName, String countName) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list(key).size(); i++) {
            if (b.list(key).getJSONObject(i).getString("userId").equals(req.getString("userId"))) {
                rows.add(b.list(key).getJSONObject(i));
            }
        }
        return ok().fluentPut(listName, page(rows, req.get("pageNo"), size))
                .fluentPut(noName, req.get("pageNo")).fluentPut(countName, pageCount(rows, size));
    }
}
