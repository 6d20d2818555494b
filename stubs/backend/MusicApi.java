/*
 * Stand-in for the app's server: music area (the score library and the students' homework). Data in
 * data/music.json: "musicTypes" (the library's category tabs), "musicBooks" (score books, typeCode = their
 * category), "musicCatalogs" (a book's catalogue entries with their images, audio and video URLs),
 * "stuAssignments" (homework of a student, stuId = loginId; sts P/S/E/F not done, C/D done; historyList =
 * the handed-in records with the teacher's marks).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class MusicApi {

    /** Homework fields only the detail sends. */
    private static final List<String> DETAIL_ONLY = Arrays.asList("workInfo", "photoUrl", "historyList");

    static void register(Backend b) {
        b.on("musicList", req -> musicList(b, req));
        b.on("musicChapterList", req -> musicChapterList(b, req));
        b.on("musicDetail", req -> musicDetail(b, req));
        b.on("queryStuAssignmentsList", req -> queryStuAssignmentsList(b, req));
        b.on("queryStuAssignmentsDetail", req -> queryStuAssignmentsDetail(b, req));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The books of a category ("" = all) whose name, author or introduction holds the keyword, a page of them. */
    private static JSONObject musicList(Backend b, JSONObject req) {
        String type = req.getString("musicTypeCode");
        String keyword = req.getString("keyword");
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("musicBooks").size(); i++) {
            JSONObject book = b.list("musicBooks").getJSONObject(i);
            if ((blank(type) || type.equals(book.getString("typeCode")))
                    && (blank(keyword) || (book.getString("musicName") + book.getString("author")
                    + book.getString("introduction")).contains(keyword.trim()))) {
                rows.add(book);
            }
        }
        return ok().fluentPut("musicTypeList", b.list("musicTypes"))
                .fluentPut("musicList", new JSONObject().fluentPut("musicList", page(rows, req.get("pNo"), req.get("pageSize"))))
                .fluentPut("pagNo", req.getString("pNo"))
                .fluentPut("pagCount", String.valueOf(pageCount(rows, req.get("pageSize"))));
    }

    private static JSONObject musicChapterList(Backend b, JSONObject req) {
        JSONObject book = find(b.list("musicBooks"), "musicId", req.getString("musicId"));
        if (book == null) {
            return fail("没有这本乐谱");
        }
        JSONArray catalog = new JSONArray();
        for (int i = 0; i < b.list("musicCatalogs").size(); i++) {
            JSONObject entry = b.list("musicCatalogs").getJSONObject(i);
            if (book.getString("musicId").equals(entry.getString("musicId"))) {
                catalog.add(new JSONObject().fluentPut("cataLogId", entry.getString("cataLogId"))
                        .fluentPut("cataLogName", entry.getString("cataLogName"))
                        .fluentPut("cataLogLevel", entry.getString("cataLogLevel")));
            }
        }
        return ok().fluentPut("resultConetent", new JSONObject().fluentPut("musicName", book.getString("musicName"))
                .fluentPut("author", book.getString("author")).fluentPut("imageUrl", book.getString("imageUrl"))
                .fluentPut("introduction", book.getString("introduction")).fluentPut("cataLogList", catalog));
    }

    /** Both shapes the callers read: the lists, and the comma-joined images with the first audio and video. */
    private static JSONObject musicDetail(Backend b, JSONObject req) {
        JSONObject entry = find(b.list("musicCatalogs"), "cataLogId", req.getString("cataLogId"));
        if (entry == null) {
            return fail("没有这个乐谱条目");
        }
        JSONArray images = entry.getJSONArray("musicDetailImageList");
        JSONArray voices = entry.getJSONArray("musicVoiceUrlList");
        JSONArray videos = entry.getJSONArray("musicVideoUrlList");
        return ok().fluentPut("resultContent", new JSONObject()
                .fluentPut("cataLogName", entry.getString("cataLogName"))
                .fluentPut("cataLogLevel", entry.getString("cataLogLevel"))
                .fluentPut("musicDetailImageList", images).fluentPut("musicVoiceUrlList", voices)
                .fluentPut("musicVideoUrlList", videos)
                .fluentPut("musicDetailImage", String.join(",", images.toJavaList(String.class)))
                .fluentPut("musicUrl", voices.isEmpty() ? "" : voices.getString(0))
                .fluentPut("musicVideoUrl", videos.isEmpty() ? "" : videos.getString(0)));
    }

    /** "2030-9-8" and "2030-09-08" are the same day. */
    private static String day(String date) {
        String[] parts = date.trim().split("-");
        return parts.length < 3 ? date.trim()
                : Integer.parseInt(parts[0]) + "-" + Integer.parseInt(parts[1]) + "-" + Integer.parseInt(parts[2]);
    }

    /** The student's homework in the states sts lists (one letter a state), by day due and keyword, latest due first. */
    private static JSONObject queryStuAssignmentsList(Backend b, JSONObject req) {
        String sts = req.getString("sts");
        String complDate = req.getString("complDate");
        String keyword = req.getString("keyword");
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < b.list("stuAssignments").size(); i++) {
            JSONObject work = b.list("stuAssignments").getJSONObject(i);
            if (work.getString("stuId").equals(req.getString("userId")) && sts != null && sts.contains(work.getString("sts"))
                    && (blank(complDate) || day(complDate).equals(day(work.getString("complDate"))))
                    && (blank(keyword) || (work.getString("title") + work.getString("teacherName")
                    + work.getString("musicTypeName")).contains(keyword.trim()))) {
                JSONObject row = (JSONObject) work.clone();
                DETAIL_ONLY.forEach(row::remove);
                rows.add(row);
            }
        }
        rows.sort((x, y) -> y.getString("complDate").compareTo(x.getString("complDate")));
        JSONArray all = new JSONArray(new ArrayList<>(rows));
        return ok().fluentPut("stuAssignmentsArray", page(all, req.get("pNo"), req.get("pageSize")))
                .fluentPut("pagNo", req.getString("pNo"))
                .fluentPut("pagCount", String.valueOf(pageCount(all, req.get("pageSize"))));
    }

    private static JSONObject queryStuAssignmentsDetail(Backend b, JSONObject req) {
        JSONObject work = find(b.list("stuAssignments"), "studentAssignmentsId", req.getString("studentAssignmentsId"));
        if (work == null || !work.getString("stuId").equals(req.getString("userId"))) {
            return fail("没有这份作业");
        }
        return ok().fluentPut("resultContent", work);
    }
}
