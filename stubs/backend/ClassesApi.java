/*
 * Stand-in for the app's server: classes area (timetable, booked and attended lessons, class review,
 * teacher ratings, the teacher's evaluation, course packages, class rooms, a booked lesson's scores).
 *
 * data/classes.json:
 * - "schedules": one row a lesson of one student; searchSchedule, appointmentSuccessList, lessonFinish and
 *   queryManyPersonClassesList all list these rows, so a booking appends its row here. Row fields:
 *   id (text, unique), type ("1" online 1:1, "2" online group, "3" offline), studentId, studentName, companyId,
 *   teacherId, teacherName, lastName (the teacher's surname, shown "X老师"), teacherPhoto ("" while no teacher),
 *   musicTypeId, musicTypeName, planDate ("yyyy-MM-dd"), fromTime/toTime (int, minutes from midnight),
 *   minute (int, length), minuteId, minuteName, stsDate, zoomId, planId,
 *   sts: A teacher still being assigned, B teacher assigned, C held, D finished, F missed, E cancelled;
 *   prepareSts: A no evaluation yet, B evaluated (the student may rate the teacher), C teacher rated;
 *   roomUuid/roomToken (whiteboard room; blank: the teacher has not opened it), teacherIntoDate/studentIntoDate,
 *   studentExitDate; offline: shopName, classRoomName; group: studentCount (int), musicImgUrl;
 *   class review: classesVideoUrl, medalType, prepareImgArray; optional: packageId (the course package the
 *   booking used; cancelling gives the lesson back), musicList [{isSelf, musicScoreId, musicImgUrl}].
 * - "coursePackages": {id, userId, type, musicTypeName, name, actualNumber, surplusNumber (int), minute, sts}.
 * - "teacherCommentConfig": the rating options per star; "teacherComments": classId -> {starNum, commentConfigIds};
 *   "evaluations": classId -> the teacher's evaluation of the lesson (showCommentDetails reply).
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class ClassesApi {

    /** Row keys the lists never send. */
    private static final List<String> INTERNAL = Arrays.asList("roomUuid", "roomToken", "packageId", "musicList", "studentExitDate");

    static void register(Backend b) {
        b.on("searchSchedule", req -> searchSchedule(b, req));
        b.on("appointmentSuccessList", req -> appointmentSuccessList(b, req));
        b.on("lessonFinish", req -> lessonFinish(b, req));
        b.on("cancelLesson", req -> cancelLesson(b, req));
        b.on("enterClassesRoom", req -> enterClassesRoom(b, req));
        b.on("enterManyClassesRoom", req -> enterManyClassesRoom(b, req));
        b.on("exitClassesRoom", req -> exitClassesRoom(b, req));
        b.on("queryManyPersonClassesList", req -> queryManyPersonClassesList(b, req));
        b.on("saveTeacherCommentInit", req -> ok().fluentPutAll(b.data().getJSONObject("teacherCommentConfig")));
        b.on("saveTeacherComment", req -> saveTeacherComment(b, req));
        b.on("getTeacherComment", req -> getTeacherComment(b, req));
        b.on("showCommentDetails", req -> showCommentDetails(b, req));
        b.on("getTrainerCourseOrderList", req -> getTrainerCourseOrderList(b, req));
        b.on("classMusicList", req -> classMusic(b, req, null));
        b.on("saveClassMusic", req -> classMusic(b, req, req.getJSONArray("musicList")));
    }

    /** The student's lessons of these types ("" = any) and states, by lesson time (latest first if newestFirst). */
    private static JSONArray lessons(Backend b, String studentId, String type, List<String> sts, boolean newestFirst) {
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < b.list("schedules").size(); i++) {
            JSONObject row = b.list("schedules").getJSONObject(i);
            if (row.getString("studentId").equals(studentId) && sts.contains(row.getString("sts"))
                    && (type == null || type.isEmpty() || type.equals(row.getString("type")))) {
                rows.add(row);
            }
        }
        Comparator<JSONObject> byTime = Comparator.comparing((JSONObject r) -> r.getString("planDate"))
                .thenComparing(r -> r.getIntValue("fromTime"));
        rows.sort(newestFirst ? byTime.reversed() : byTime);
        JSONArray out = new JSONArray();
        for (JSONObject row : rows) {
            JSONObject copy = (JSONObject) row.clone();
            INTERNAL.forEach(copy::remove);
            out.add(copy);
        }
        return out;
    }

    private static List<String> states(String sts) {
        return Arrays.asList((sts == null ? "" : sts).split(","));
    }

    private static JSONObject classesList(JSONArray rows) {
        return new JSONObject().fluentPut("classesContent", new JSONObject().fluentPut("classesList", rows));
    }

    private static JSONObject searchSchedule(Backend b, JSONObject req) {
        List<String> sts = states(req.getString("sts"));
        JSONArray rows = lessons(b, req.getString("studentId"), req.getString("type"), sts, !sts.contains("A"));
        return ok().fluentPut("pageNo", req.getIntValue("pageNo")).fluentPut("pageCount", pageCount(rows, req.get("pageSize")))
                .fluentPut("count", rows.size()).fluentPut("dataList", page(rows, req.get("pageNo"), req.get("pageSize")));
    }

    /** Booked lessons still to come, with the lessons left in the student's course packages. */
    private static JSONObject appointmentSuccessList(Backend b, JSONObject req) {
        JSONArray rows = lessons(b, req.getString("userId"), "", states("A,B,C"), false);
        int classNum = 0;
        for (int i = 0; i < b.list("coursePackages").size(); i++) {
            JSONObject p = b.list("coursePackages").getJSONObject(i);
            if (p.getString("userId").equals(req.getString("userId"))) {
                classNum += p.getIntValue("surplusNumber");
            }
        }
        return ok().fluentPut("pagNo", req.getIntValue("pNo")).fluentPut("pagCount", pageCount(rows, req.get("pageSize")))
                .fluentPut("classNum", classNum).fluentPut("resultContent", classesList(page(rows, req.get("pNo"), req.get("pageSize"))));
    }

    /** Lessons held (class review), latest first. */
    private static JSONObject lessonFinish(Backend b, JSONObject req) {
        JSONArray rows = lessons(b, req.getString("userId"), "", states("C,D"), true);
        if (rows.isEmpty()) {
            return fail("暂无课堂记录");
        }
        return ok().fluentPut("pagNo", String.valueOf(req.get("pNo"))).fluentPut("pagCount", String.valueOf(pageCount(rows, req.get("pageSize"))))
                .fluentPut("resultContent", classesList(page(rows, req.get("pNo"), req.get("pageSize"))));
    }

    private static JSONObject cancelLesson(Backend b, JSONObject req) {
        JSONObject row = find(b.list("schedules"), "id", req.getString("lessonId"));
        if (row == null) {
            return fail("课程不存在");
        }
        if (!"A".equals(row.getString("sts")) && !"B".equals(row.getString("sts"))) {
            return fail("该课程不能取消");
        }
        row.put("sts", "E");
        JSONObject pack = find(b.list("coursePackages"), "id", row.getString("packageId"));
        if (pack != null) {
            pack.put("surplusNumber", pack.getIntValue("surplusNumber") + 1);
        }
        return ok("取消成功");
    }

    /** A lesson the student may enter now: taught (teacher assigned), neither cancelled nor over. */
    private static JSONObject enterClassesRoom(Backend b, JSONObject req) {
        JSONObject row = find(b.list("schedules"), "id", req.getString("classesId"));
        if (row == null || !row.getString("studentId").equals(req.getString("userId"))) {
            return fail("课程不存在");
        }
        if ("A".equals(row.getString("sts"))) {
            return fail("正在给您分配老师，请耐心等待！");
        }
        if (!"B".equals(row.getString("sts")) && !"C".equals(row.getString("sts"))) {
            return fail("该课程已结束");
        }
        row.put("studentIntoDate", req.getString("studentEnterTime"));
        return ok("进入课堂").fluentPut("roomToken", row.getString("roomToken")).fluentPut("roomUuid", row.getString("roomUuid"))
                .fluentPut("sts", row.getString("sts"));
    }

    private static JSONObject enterManyClassesRoom(Backend b, JSONObject req) {
        JSONObject row = find(b.list("schedules"), "id", req.getString("classesId"));
        if (row == null || !"2".equals(row.getString("type"))) {
            return fail("课堂不存在");
        }
        return ok().fluentPut("roomToken", row.getString("roomToken")).fluentPut("roomUUID", row.getString("roomUuid"));
    }

    private static JSONObject exitClassesRoom(Backend b, JSONObject req) {
        JSONObject row = find(b.list("schedules"), "id", req.getString("classesId"));
        if (row == null) {
            return fail("课堂不存在");
        }
        row.put("studentExitDate", req.getString("studentEnterTime"));
        return ok("已退出课堂");
    }

    /** The student's group classes still to come, in the multi-person room list's shape. */
    private static JSONObject queryManyPersonClassesList(Backend b, JSONObject req) {
        JSONArray rows = lessons(b, req.getString("userId"), "2", states("A,B,C"), false);
        JSONArray list = new JSONArray();
        for (Object o : page(rows, req.get("pNo"), req.get("pageSize"))) {
            JSONObject row = (JSONObject) o;
            String time = row.getString("planDate") + " " + String.format("%02d:%02d", row.getIntValue("fromTime") / 60, row.getIntValue("fromTime") % 60);
            JSONArray teachers = new JSONArray();
            teachers.add(new JSONObject().fluentPut("isSpeaker", "Y").fluentPut("userId", row.getString("teacherId"))
                    .fluentPut("userImage", row.getString("teacherPhoto")).fluentPut("userName", row.getString("teacherName")));
            list.add(new JSONObject().fluentPut("plManyClassesId", row.getString("id")).fluentPut("beginTime", time + ":00")
                    .fluentPut("classesTitle", time + " " + row.getString("musicTypeName") + "课").fluentPut("classesType", row.getString("minute"))
                    .fluentPut("classesName", row.getString("musicTypeName")).fluentPut("musicImgUrl", row.getString("musicImgUrl"))
                    .fluentPut("personCount", row.getString("studentCount")).fluentPut("studentCount", row.getIntValue("studentCount"))
                    .fluentPut("sts", row.getString("sts")).fluentPut("teacherList", teachers));
        }
        return ok().fluentPut("pagNo", req.getString("pNo")).fluentPut("pagCount", String.valueOf(pageCount(rows, req.get("pageSize"))))
                .fluentPut("resultContent", new JSONObject().fluentPut("manyPersonClassesList", list));
    }

    /** The option rows offered for a star count. */
    private static JSONArray options(Backend b, String starNum) {
        JSONArray perStar = b.data().getJSONObject("teacherCommentConfig").getJSONArray("teacherComment");
        int star = Integer.parseInt(starNum);
        return perStar.getJSONObject(star - 1).getJSONArray(starNum);
    }

    private static JSONObject saveTeacherComment(Backend b, JSONObject req) {
        JSONObject row = find(b.list("schedules"), "id", req.getString("classId"));
        if (row == null || !"B".equals(row.getString("prepareSts"))) {
            return fail("该课程不能评价");
        }
        String starNum = req.getString("starNum");
        if (starNum == null || !starNum.matches("[1-5]")) {
            return fail("请至少选择一个评价！");
        }
        JSONArray ids = new JSONArray();
        JSONArray chosen = req.getJSONArray("commentDetails");
        for (int i = 0; chosen != null && i < chosen.size(); i++) {
            String id = chosen.getJSONObject(i).getString("selectCommentConfigId");
            if (find(options(b, starNum), "commentConfigId", id) == null) {
                return fail("评价内容无效");
            }
            ids.add(id);
        }
        if (ids.isEmpty()) {
            return fail("请至少选择一个评价内容");
        }
        b.data().getJSONObject("teacherComments").put(row.getString("id"), new JSONObject().fluentPut("starNum", starNum).fluentPut("commentConfigIds", ids));
        row.put("prepareSts", "C");
        return ok("评价成功");
    }

    private static JSONObject getTeacherComment(Backend b, JSONObject req) {
        JSONObject saved = b.data().getJSONObject("teacherComments").getJSONObject(req.getString("classId"));
        if (saved == null) {
            return fail("还未评价老师");
        }
        String starNum = saved.getString("starNum");
        JSONArray names = new JSONArray();
        for (Object id : saved.getJSONArray("commentConfigIds")) {
            names.add(find(options(b, starNum), "commentConfigId", id).getString("commentConfigName"));
        }
        String caption = b.data().getJSONObject("teacherCommentConfig").getJSONArray("starNumScripteArray").getString(Integer.parseInt(starNum) - 1);
        return ok().fluentPut("teacherComment", names).fluentPut("starNum", starNum).fluentPut("starNumScripte", caption);
    }

    private static JSONObject showCommentDetails(Backend b, JSONObject req) {
        JSONObject evaluation = b.data().getJSONObject("evaluations").getJSONObject(req.getString("classId"));
        if (evaluation == null) {
            return fail("老师还未点评");
        }
        return ok().fluentPutAll(evaluation);
    }

    /** The scores of a lesson of the student (EditCourseActivity); saving replaces them while the lesson is to come. */
    private static JSONObject classMusic(Backend b, JSONObject req, JSONArray newList) {
        JSONObject row = find(b.list("schedules"), "id", req.getString("classId"));
        if (row == null || !row.getString("studentId").equals(req.getString("userId"))) {
            return fail("课程不存在");
        }
        if (newList != null) {
            if (!"A".equals(row.getString("sts")) && !"B".equals(row.getString("sts"))) {
                return fail("课程已开始，不能修改");
            }
            if (newList.size() > 9) {
                return fail("最多添加9张乐谱");
            }
            row.put("musicList", newList);
        }
        String time = String.format("%02d:%02d", row.getIntValue("fromTime") / 60, row.getIntValue("fromTime") % 60);
        return ok(newList == null ? "" : "保存成功").fluentPut("musicTypeName", row.getString("musicTypeName"))
                .fluentPut("lessonDate", row.getString("planDate") + " " + time)
                .fluentPut("musicList", row.containsKey("musicList") ? row.getJSONArray("musicList") : new JSONArray());
    }

    private static JSONObject getTrainerCourseOrderList(Backend b, JSONObject req) {
        JSONArray rows = new JSONArray();
        for (int i = 0; i < b.list("coursePackages").size(); i++) {
            JSONObject p = b.list("coursePackages").getJSONObject(i);
            if (p.getString("userId").equals(req.getString("userId")) && p.getString("sts").equals(req.getString("sts"))) {
                rows.add(p);
            }
        }
        return ok().fluentPut("pageNo", String.valueOf(req.get("pageNo"))).fluentPut("pageCount", String.valueOf(pageCount(rows, req.get("pageSize"))))
                .fluentPut("dataList", page(rows, req.get("pageNo"), req.get("pageSize")));
    }
}
