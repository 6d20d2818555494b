/*
 * Stand-in for the app's server: sign-in area (login, getCode, register, forgottenPassword, modifyPwd).
 * Students live in data/auth.json under "students" (password = MD5 of the password); the last code
 * getCode issued per mobile is kept under "mobileCodes".
 */
package backend;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.ThreadLocalRandom;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.md5;
import static backend.Backend.ok;

public class AuthApi {

    /** Fields of a student row the login reply carries (the cache, the hub and the profile read them). */
    private static final String[] REPLY_FIELDS = {"loginId", "loginName", "name", "roleName", "roleId",
            "companyId", "mobile", "imToken", "imgUrlVavar", "isTrial", "brith", "sex", "age", "city"};

    static void register(Backend b) {
        b.on("login", req -> login(b, req));
        b.on("getCode", req -> getCode(b, req));
        b.on("register", req -> register(b, req));
        b.on("forgottenPassword", req -> forgottenPassword(b, req));
        b.on("modifyPwd", req -> modifyPwd(b, req));
    }

    /** The student with this login id, or null. */
    public static JSONObject student(Backend b, String loginId) {
        return find(b.list("students"), "loginId", loginId);
    }

    private static JSONObject login(Backend b, JSONObject req) {
        String userName = req.getString("userName");
        JSONObject user = find(b.list("students"), "loginName", userName);
        if ("mobile".equals(req.getString("loginFlag"))) {
            String code = b.data().getJSONObject("mobileCodes").getString(userName);
            if (code == null || !code.equals(req.getString("mobileCode")) || !md5(code).equals(req.getString("password"))) {
                return fail("验证码错误");
            }
            if (user == null) {
                return fail("该手机号尚未注册");
            }
        } else if (user == null || !user.getString("password").equals(req.getString("password"))) {
            return fail("用户名或密码错误");
        }
        JSONObject reply = ok("登录成功");
        for (String k : REPLY_FIELDS) {
            if (user.containsKey(k)) {
                reply.put(k, user.get(k));
            }
        }
        JSONObject company = find(b.list("companies"), "companyId", user.getString("companyId"));
        reply.put("companyName", company.getString("companyName"));
        reply.put("officeId", company.getString("officeId"));
        reply.put("officeName", company.getString("officeName"));
        reply.put("oldPwd", user.getString("password"));
        reply.put("userId", user.getString("loginId"));
        reply.put("workId", user.getString("loginId"));
        return reply;
    }

    private static JSONObject getCode(Backend b, JSONObject req) {
        String mobile = req.getString("mobile");
        if (mobile == null || mobile.isEmpty()) {
            return fail("请输入手机号");
        }
        String code = String.format("%06d", ThreadLocalRandom.current().nextInt(1000000));
        b.data().getJSONObject("mobileCodes").put(mobile, code);
        JSONObject user = find(b.list("students"), "mobile", mobile);
        return ok("验证码已发送").fluentPut("mobileCode", code)
                .fluentPut("userId", user == null ? "" : user.getString("loginId"));
    }

    private static JSONObject register(Backend b, JSONObject req) {
        String mobile = req.getString("mobile");
        String code = b.data().getJSONObject("mobileCodes").getString(mobile);
        if (code == null || !code.equals(req.getString("mobileCode"))) {
            return fail("验证码错误");
        }
        if (find(b.list("students"), "mobile", mobile) != null) {
            return fail("该手机号已注册");
        }
        b.list("students").add(new JSONObject()
                .fluentPut("loginId", Backend.nextId(b.list("students"), "loginId"))
                .fluentPut("loginName", mobile)
                .fluentPut("mobile", mobile)
                .fluentPut("password", req.getString("password"))
                .fluentPut("name", req.getString("userName"))
                .fluentPut("roleId", "3")
                .fluentPut("roleName", "学生")
                .fluentPut("companyId", "1")
                .fluentPut("imToken", "")
                .fluentPut("imgUrlVavar", "")
                .fluentPut("isTrial", "Y")
                .fluentPut("yqCode", req.getString("yqCode")));
        return ok("注册成功");
    }

    /** The forgot-password screen names the student by login id or by mobile. */
    private static JSONObject forgottenPassword(Backend b, JSONObject req) {
        String userId = req.getString("userId");
        JSONObject user = student(b, userId);
        if (user == null) {
            user = find(b.list("students"), "mobile", userId);
        }
        if (user == null) {
            return fail("用户不存在");
        }
        user.put("password", md5(req.getString("newPassWord")));
        return ok("密码设置成功");
    }

    private static JSONObject modifyPwd(Backend b, JSONObject req) {
        JSONObject user = student(b, req.getString("userId"));
        if (user == null) {
            return fail("用户不存在");
        }
        if (!user.getString("password").equals(md5(req.getString("oldPassword")))) {
            return fail("原密码错误");
        }
        user.put("password", md5(req.getString("newPassword")));
        return ok("密码修改成功");
    }
}
