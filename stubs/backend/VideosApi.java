/*
 * Stand-in for the app's server: videos area (famous-teacher videos, the student showcase with its
 * likes and comments, articles). Data in data/videos.json: "videoTypes", "famousVideos",
 * "excellenceTypes", "excellences" (praisedBy = login ids that liked it), "excellenceComments",
 * "articles" (whose pages GET /article/<id> serves).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class VideosApi {

    static void register(Backend b) {
        b.on("celebrityVideoList", req -> celebrityVideoList(b, req));
        b.on("getVideoDetail", req -> getVideoDetail(b, req));
        b.on("queryStudentExcellenceList", req -> queryStudentExcellenceList(b, req));
        b.on("excellenceOperation", req -> excellenceOperation(b, req));
        b.on("queryCommentList", req -> queryCommentList(b, req));
        b.on("commmentStudentVideo", req -> commentStudentVideo(b, req));
        b.on("queryArticleList", req -> queryArticleList(b, req));
        b.serve("/article/", path -> {
            JSONObject article = find(b.list("articles"), "id", path.substring("/article/".length()));
            return article == null ? null : ("<html><head><meta charset=\"utf-8\"></head><body>"
                    + article.getString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static boolean contains(JSONObject row, String keyword, String... keys) {
        for (String k : keys) {
            if (row.getString(k) != null && row.getString(k).contains(keyword)) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject celebrityVideoList(Backend b, JSONObject req) {
        String type = req.getString("videoTypeCode");
        String keyword = req.getString("keyword");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("famousVideos").size(); i++) {
            JSONObject v = b.list("famousVideos").getJSONObject(i);
            if ((blank(type) || type.equals(v.getString("typeCode")))
                    && (blank(keyword) || contains(v, keyword, "videoName", "videoAuth"))) {
                JSONObject row = new JSONObject().fluentPut("videoType", v.getString("typeName"));
                for (String k : new String[]{"videoId", "videoName", "videoUrl", "videoImage", "videoDesc", "videoAuth"}) {
                    row.put(k, v.getString(k));
                }
                rows.add(row);
            }
        }
        JSONObject content = new JSONObject()
                .fluentPut("videoTypeList", b.list("videoTypes"))
                .fluentPut("videoContent", new JSONObject().fluentPut("videoList", page(rows, req.get("pNo"), req.get("pageSize"))));
        return ok().fluentPut("pagNo", String.valueOf(req.get("pNo")))
                .fluentPut("pagCount", String.valueOf(pageCount(rows, req.get("pageSize"))))
                .fluentPut("resultContent", content);
    }

    private static JSONObject getVideoDetail(Backend b, JSONObject req) {
        JSONObject v = find(b.list("famousVideos"), "videoId", req.getString("videoId"));
        if (v == null) {
            return fail("视频不存在");
        }
        JSONObject reply = ok();
        for (String k : new String[]{"videoUrl", "videoName", "videoAuth", "videoDesc", "typeName", "videoImage"}) {
            reply.put(k, v.getString(k));
        }
        return reply;
    }

    /** The latest teacher comment (one with stars) on a showcase item, or null. */
    private static JSONObject teacherComment(Backend b, String excellenceId) {
        JSONObject last = null;
        for (int i = 0; i < b.list("excellenceComments").size(); i++) {
            JSONObject c = b.list("excellenceComments").getJSONObject(i);
            if (excellenceId.equals(c.getString("excellenceId")) && !blank(c.getString("startCount"))
                    && (last == null || c.getString("dateTime").compareTo(last.getString("dateTime")) > 0)) {
                last = c;
            }
        }
        return last == null ? null : new JSONObject()
                .fluentPut("userName", last.getString("userName")).fluentPut("content", last.getString("content"))
                .fluentPut("startCount", last.getString("startCount")).fluentPut("headImg", last.getString("headImg"))
                .fluentPut("imgContent", last.getString("imgContent")).fluentPut("createDate", last.getString("dateTime"));
    }

    private static JSONArray comments(Backend b, String excellenceId) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("excellenceComments").size(); i++) {
            JSONObject c = b.list("excellenceComments").getJSONObject(i);
            if (c.getString("excellenceId").equals(excellenceId)) {
                rows.add(c);
            }
        }
        rows.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("dateTime")).reversed());
        return rows;
    }

    private static JSONObject queryStudentExcellenceList(Backend b, JSONObject req) {
        String userId = req.getString("userId");
        String type = req.getString("musicType");
        String keyword = req.getString("keyword");
        String order = req.getString("orderFlag");
        String sortKey = "W".equals(order) ? "watchNum" : "F".equals(order) ? "forwardNum" : "P".equals(order) ? "praiseNum" : null;
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("excellences").size(); i++) {
            JSONObject e = b.list("excellences").getJSONObject(i);
            if ((blank(type) || type.equals(e.getString("musicType")))
                    && (blank(keyword) || contains(e, keyword, "title", "studentName", "workInfo"))) {
                rows.add(e);
            }
        }
        rows.sort(sortKey == null
                ? Comparator.comparing((Object o) -> ((JSONObject) o).getString("excellenceDate")).reversed()
                : Comparator.comparing((Object o) -> ((JSONObject) o).getIntValue(sortKey)).reversed());
        JSONArray list = new JSONArray();
        for (Object o : page(rows, req.get("pNo"), req.get("pageSize"))) {
            JSONObject e = (JSONObject) o;
            JSONObject row = (JSONObject) e.clone();
            row.remove("praisedBy");
            row.remove("musicType");
            for (String k : new String[]{"watchNum", "forwardNum", "praiseNum"}) {
                row.put(k, e.getString(k));
            }
            row.put("isPraise", e.getJSONArray("praisedBy").contains(userId) ? "Y" : "N");
            row.put("commentCount", String.valueOf(comments(b, e.getString("excellenceId")).size()));
            row.put("comment", teacherComment(b, e.getString("excellenceId")));
            list.add(row);
        }
        return ok().fluentPut("pagNo", blank(req.getString("pNo")) ? 1 : req.getIntValue("pNo"))
                .fluentPut("pagCount", String.valueOf(pageCount(rows, req.get("pageSize"))))
                .fluentPut("excellenceList", list)
                .fluentPut("musicTypes", b.list("excellenceTypes").toJSONString());
    }

    private static JSONObject excellenceOperation(Backend b, JSONObject req) {
        JSONObject e = find(b.list("excellences"), "excellenceId", req.getString("excellenceId"));
        if (e == null) {
            return fail("作品不存在");
        }
        String userId = req.getString("userId");
        JSONArray praisedBy = e.getJSONArray("praisedBy");
        switch (String.valueOf(req.getString("operationType"))) {
            case "W":
                e.put("watchNum", e.getIntValue("watchNum") + 1);
                return ok();
            case "F":
                e.put("forwardNum", e.getIntValue("forwardNum") + 1);
                return ok();
            case "P":
                if (blank(userId) || praisedBy.contains(userId)) {
                    return fail(blank(userId) ? "请先登录" : "您已经点过赞了");
                }
                praisedBy.add(userId);
                e.put("praiseNum", e.getIntValue("praiseNum") + 1);
                return ok("点赞成功");
            case "CP":
                if (!praisedBy.remove(userId)) {
                    return fail("您还没有点赞");
                }
                e.put("praiseNum", Math.max(0, e.getIntValue("praiseNum") - 1));
                return ok("已取消点赞");
            default:
                return fail("未知的操作类型");
        }
    }

    private static JSONObject queryCommentList(Backend b, JSONObject req) {
        String id = req.getString("id");
        if (find(b.list("excellences"), "excellenceId", id) == null) {
            return fail("作品不存在").fluentPut("pageCount", 0);
        }
        JSONArray rows = comments(b, id);
        return ok().fluentPut("pageCount", pageCount(rows, 50)).fluentPut("commentArray", page(rows, req.get("pageNo"), 50));
    }

    private static JSONObject commentStudentVideo(Backend b, JSONObject req) {
        String id = req.getString("id");
        JSONObject user = AuthApi.student(b, req.getString("userId"));
        if (find(b.list("excellences"), "excellenceId", id) == null) {
            return fail("作品不存在");
        }
        if (user == null) {
            return fail("请先登录");
        }
        if (blank(req.getString("content")) && blank(req.getString("imgContent"))) {
            return fail("评论内容不能为空");
        }
        JSONArray all = b.list("excellenceComments");
        all.add(new JSONObject()
                .fluentPut("commentId", Backend.nextId(all, "commentId"))
                .fluentPut("excellenceId", id)
                .fluentPut("userName", user.getString("name"))
                .fluentPut("headImg", user.getString("imgUrlVavar"))
                .fluentPut("startCount", "")
                .fluentPut("content", req.getString("content"))
                .fluentPut("imgContent", blank(req.getString("imgContent")) ? "" : req.getString("imgContent"))
                .fluentPut("dateTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())));
        return ok("评论成功");
    }

    private static JSONObject queryArticleList(Backend b, JSONObject req) {
        JSONArray rows = new JSONArray(new ArrayList<>(b.list("articles")));
        rows.sort(Comparator.comparing((Object o) -> ((JSONObject) o).getString("pushDate")).reversed());
        JSONArray list = new JSONArray();
        for (Object o : page(rows, req.get("pageNo"), 20)) {
            JSONObject a = (JSONObject) o;
            list.add(new JSONObject().fluentPut("id", a.getString("id")).fluentPut("title", a.getString("title"))
                    .fluentPut("desc", a.getString("desc")).fluentPut("img", a.getString("img"))
                    .fluentPut("pushDate", a.getString("pushDate"))
                    .fluentPut("contentUrl", "http://127.0.0.1:" + b.port() + "/article/" + a.getString("id")));
        }
        return ok().fluentPut("pageCount", pageCount(rows, 20)).fluentPut("articleList", list);
    }
}
