/*
 * Stand-in for the app's server: live area (rooms live now, followed anchors, an anchor's past lives,
 * follow/unfollow).
 *
 * data/live.json:
 * - "anchors": {anchorId, nickName, profession, image, companyId}.
 * - "liveRooms": one row a broadcast {liveId, roomNo, anchorId, title, image, beginTime,
 *   sts: B live now, E ended (the anchor's past lives)}.
 * - "follows": {followId, studentId, studentName, anchorId, nickName}; follow adds and removes rows.
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.nextId;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class LiveApi {

    static void register(Backend b) {
        b.on("queryLiveRoomList", req -> queryLiveRoomList(b, req));
        b.on("queryMyfollowList", req -> queryMyfollowList(b, req));
        b.on("myHomePage", req -> myHomePage(b, req));
        b.on("follow", req -> follow(b, req));
    }

    private static JSONObject follow(Backend b, String studentId, String anchorId) {
        for (int i = 0; i < b.list("follows").size(); i++) {
            JSONObject f = b.list("follows").getJSONObject(i);
            if (f.getString("studentId").equals(studentId) && f.getString("anchorId").equals(anchorId)) {
                return f;
            }
        }
        return null;
    }

    /** The live room row as the lists send it: the room, its anchor and whether this student follows. */
    private static JSONObject room(Backend b, JSONObject live, String studentId) {
        JSONObject anchor = find(b.list("anchors"), "anchorId", live.getString("anchorId"));
        JSONObject f = follow(b, studentId, anchor.getString("anchorId"));
        return new JSONObject().fluentPut("roomNo", live.getString("roomNo")).fluentPut("liveId", live.getString("liveId"))
                .fluentPut("anchorId", anchor.getString("anchorId")).fluentPut("nickName", anchor.getString("nickName"))
                .fluentPut("image", live.getString("image")).fluentPut("title", live.getString("title"))
                .fluentPut("isFollow", f == null ? "N" : "Y").fluentPut("followId", f == null ? "" : f.getString("followId"));
    }

    private static boolean has(String text, String keyWords) {
        return keyWords == null || keyWords.isEmpty() || text.contains(keyWords);
    }

    private static JSONObject queryLiveRoomList(Backend b, JSONObject req) {
        String sts = req.getString("sts");
        String companyId = req.getString("companyId");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("liveRooms").size(); i++) {
            JSONObject live = b.list("liveRooms").getJSONObject(i);
            JSONObject anchor = find(b.list("anchors"), "anchorId", live.getString("anchorId"));
            if ((sts == null || sts.equals(live.getString("sts")))
                    && (companyId == null || companyId.isEmpty() || companyId.equals(anchor.getString("companyId")))
                    && has(anchor.getString("nickName") + live.getString("title") + live.getString("roomNo"), req.getString("keyWords"))) {
                rows.add(room(b, live, req.getString("userId")));
            }
        }
        return ok().fluentPut("pageCount", pageCount(rows, req.get("pageSize")))
                .fluentPut("jsonArray", page(rows, req.get("pageNo"), req.get("pageSize")));
    }

    private static JSONObject queryMyfollowList(Backend b, JSONObject req) {
        String studentId = req.getString("studentId");
        JSONArray mine = new JSONArray();
        for (int i = 0; i < b.list("follows").size(); i++) {
            JSONObject f = b.list("follows").getJSONObject(i);
            if (f.getString("studentId").equals(studentId) && has(f.getString("nickName"), req.getString("keyWords"))) {
                mine.add(f);
            }
        }
        JSONArray showArray = new JSONArray();
        JSONArray noShowArray = new JSONArray();
        for (Object o : page(mine, req.get("pageNo"), req.get("pageSize"))) {
            JSONObject f = (JSONObject) o;
            JSONObject live = null;
            for (int i = 0; i < b.list("liveRooms").size() && live == null; i++) {
                JSONObject r = b.list("liveRooms").getJSONObject(i);
                if (r.getString("anchorId").equals(f.getString("anchorId")) && "B".equals(r.getString("sts"))) {
                    live = r;
                }
            }
            if (live != null) {
                showArray.add(room(b, live, studentId));
            } else {
                JSONObject anchor = find(b.list("anchors"), "anchorId", f.getString("anchorId"));
                noShowArray.add(new JSONObject().fluentPut("anchorId", anchor.getString("anchorId"))
                        .fluentPut("nickName", anchor.getString("nickName")).fluentPut("profession", anchor.getString("profession"))
                        .fluentPut("image", anchor.getString("image")).fluentPut("relationId", f.getString("followId")));
            }
        }
        return ok().fluentPut("showArray", showArray).fluentPut("noShowArray", noShowArray);
    }

    private static JSONObject myHomePage(Backend b, JSONObject req) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("liveRooms").size(); i++) {
            JSONObject live = b.list("liveRooms").getJSONObject(i);
            if (live.getString("anchorId").equals(req.getString("anchorId")) && "E".equals(live.getString("sts"))) {
                rows.add(new JSONObject().fluentPut("beginTime", live.getString("beginTime"))
                        .fluentPut("image", live.getString("image")).fluentPut("title", live.getString("title")));
            }
        }
        rows.sort((x, y) -> ((JSONObject) y).getString("beginTime").compareTo(((JSONObject) x).getString("beginTime")));
        return ok().fluentPut("pageCount", pageCount(rows, req.get("pageSize")))
                .fluentPut("jsonArray", page(rows, req.get("pageNo"), req.get("pageSize")));
    }

    private static JSONObject follow(Backend b, JSONObject req) {
        String studentId = req.getString("studentId");
        String anchorId = req.getString("anchorId");
        if (studentId == null || studentId.isEmpty()) {
            return fail("请先登录");
        }
        if (find(b.list("anchors"), "anchorId", anchorId) == null) {
            return fail("没有这位主播");
        }
        JSONObject f = find(b.list("follows"), "followId", req.getString("followId"));
        if (f == null || !studentId.equals(f.getString("studentId"))) {
            f = follow(b, studentId, anchorId);
        }
        if ("Y".equals(req.getString("isFollow"))) {
            if (f == null) {
                f = new JSONObject().fluentPut("followId", nextId(b.list("follows"), "followId"))
                        .fluentPut("studentId", studentId).fluentPut("studentName", req.getString("studentName"))
                        .fluentPut("anchorId", anchorId).fluentPut("nickName", req.getString("nickName"));
                b.list("follows").add(f);
            }
            return ok("关注成功").fluentPut("followId", f.getString("followId"));
        }
        if (f == null) {
            return fail("您还没有关注这位主播");
        }
        b.list("follows").remove(f);
        return ok("已取消关注");
    }
}
