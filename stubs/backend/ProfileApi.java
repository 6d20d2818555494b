/*
 * Stand-in for the app's server: profile area (modifystuInfo changes the student row that login
 * replies with; addGuestBook keeps the feedback in "guestBooks" of data/profile.json).
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import static backend.Backend.fail;
import static backend.Backend.ok;

public class ProfileApi {

    static void register(Backend b) {
        b.on("modifystuInfo", req -> modifystuInfo(b, req));
        b.on("addGuestBook", req -> addGuestBook(b, req));
    }

    /** The birthday comes as "year-month-day" text and is kept as epoch milliseconds, as login gives it. */
    private static JSONObject modifystuInfo(Backend b, JSONObject req) {
        JSONObject user = AuthApi.student(b, req.getString("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        try {
            Date brith = new SimpleDateFormat("yyyy-MM-dd").parse(req.getString("brith"));
            user.put("brith", String.valueOf(brith.getTime()));
        } catch (ParseException e) {
            return fail("生日格式错误");
        }
        user.put("name", req.getString("nickName"));
        user.put("sex", req.getString("sex"));
        user.put("age", req.getString("age"));
        user.put("city", req.getString("city"));
        return ok("修改成功");
    }

    private static JSONObject addGuestBook(Backend b, JSONObject req) {
        String content = req.getString("content");
        if (content == null || content.trim().isEmpty()) {
            return fail("请填写您宝贵的意见！");
        }
        b.list("guestBooks").add(new JSONObject()
                .fluentPut("id", Backend.nextId(b.list("guestBooks"), "id"))
                .fluentPut("content", content)
                .fluentPut("userId", req.getString("userId"))
                .fluentPut("userName", req.getString("userName"))
                .fluentPut("roleName", req.getString("roleName"))
                .fluentPut("mobile", req.getString("mobile")));
        return ok("提交成功，感谢您的意见！");
    }
}
