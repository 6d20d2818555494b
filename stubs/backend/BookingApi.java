/*
 * Stand-in for the app's server: lesson booking area (booking options, teachers free at a time, a
 * teacher's free hours, booking 1:1 lessons by time or teacher, the old booking form, buying a lesson
 * package). Options and teachers are in data/booking.json; a booking appends a row to "schedules" (the
 * rows the classes area lists, see ClassesApi) and uses up one lesson of the student's matching course
 * package ("coursePackages"); with none left the reply asks to buy one, paid from "balances".
 */
package backend;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import static backend.Backend.fail;
import static backend.Backend.find;
import static backend.Backend.nextId;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pageCount;

public class BookingApi {

    private static final String WEEK = "日一二三四五六";
    private static final String[] TEACHER_FIELDS = {"teacherId", "teacherUrl", "teacherName", "teacherType", "teacherTel",
            "classOverNum", "classDuration", "teacherInfo", "teacherLevel", "teacherSex", "teacherClassAvg", "seniority",
            "graduateUniversity", "teachSpecialty", "experience"};

    static void register(Backend b) {
        b.on("initAppointment", req -> initAppointment(b, req));
        b.on("findTeacherArrangeTime", req -> teacherPage(b, req, false));
        b.on("findTeacherArrangeTeacher", req -> teacherPage(b, req, true));
        b.on("findTeacherArrangeNow", req -> ok().fluentPut("lists", freeHours(b, req.getString("teacherId"), req.getString("dateTimeId"))));
        b.on("saveScheduleStudent", req -> saveScheduleStudent(b, req));
        b.on("makeLesson", req -> makeLesson(b, req));
        b.on("buyCoursePackage", req -> buyCoursePackage(b, req));
    }

    /** A top-level array of the data, made empty when no data file has it. */
    private static JSONArray rows(Backend b, String key) {
        if (b.list(key) == null) {
            b.data().put(key, new JSONArray());
        }
        return b.list(key);
    }

    private static String day(Date d) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d);
    }

    /** The next 7 days from today: {id, dateTimeId, week, flag "A"}. */
    private static JSONArray nextDays() {
        JSONArray days = new JSONArray();
        Calendar c = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            String id = day(c.getTime());
            days.add(new JSONObject().fluentPut("id", id).fluentPut("dateTimeId", id).fluentPut("flag", "A")
                    .fluentPut("week", String.valueOf(WEEK.charAt(c.get(Calendar.DAY_OF_WEEK) - 1))));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static JSONObject initAppointment(Backend b, JSONObject req) {
        boolean hasPackage = false;
        for (Object o : rows(b, "coursePackages")) {
            JSONObject p = (JSONObject) o;
            hasPackage |= p.getString("userId").equals(req.getString("userId")) && "A".equals(p.getString("sts"));
        }
        JSONObject content = new JSONObject().fluentPut("MusicalInstruments", b.list("musicalInstruments"))
                .fluentPut("plClassProductTypeList", b.list("classProductTypes")).fluentPut("dateLists", nextDays())
                .fluentPut("ageList", b.list("ageList")).fluentPut("studyDuration", b.list("studyDuration"))
                .fluentPut("oneClassNumber", 0).fluentPut("halfClassNumber", "0");
        return ok().fluentPut("isAppointment", hasPackage ? "Y" : "N").fluentPut("resultContent", content);
    }

    /** Whether a teacher's lessons (not cancelled) on the date overlap from..to (minutes from midnight). */
    private static boolean busy(Backend b, String teacherId, String date, int from, int to) {
        for (Object o : rows(b, "schedules")) {
            JSONObject r = (JSONObject) o;
            if (teacherId.equals(r.getString("teacherId")) && date.equals(r.getString("planDate")) && !"E".equals(r.getString("sts"))
                    && r.getIntValue("fromTime") < to && from < r.getIntValue("toTime")) {
                return true;
            }
        }
        return false;
    }

    /** Whether the teacher teaches the instrument and is free on the date from..to. */
    private static boolean free(Backend b, JSONObject t, String musicTypeId, String date, int from, int to) {
        return t.getJSONArray("musicTypeIds").contains(musicTypeId) && t.getJSONArray("hours").contains(from / 60)
                && !busy(b, t.getString("teacherId"), date, from, to);
    }

    /** The hours a teacher ("": any teacher) still has free on a date. */
    private static JSONArray freeHours(Backend b, String teacherId, String date) {
        JSONArray hours = new JSONArray();
        for (int h = 0; h < 24; h++) {
            for (Object o : b.list("teachers")) {
                JSONObject t = (JSONObject) o;
                if ((teacherId == null || teacherId.isEmpty() || teacherId.equals(t.getString("teacherId")))
                        && t.getJSONArray("hours").contains(h) && !busy(b, t.getString("teacherId"), date, h * 60, h * 60 + 60)) {
                    hours.add(h);
                    break;
                }
            }
        }
        return hours;
    }

    private static int minute(Backend b, String typeId) {
        JSONObject type = find(b.list("classProductTypes"), "id", typeId);
        return type == null ? 0 : type.getIntValue("minute");
    }

    /**
     * The instrument's teachers: by time, those free at date for the duration; by teacher, all of them,
     * each with the days ahead it teaches (allScheduleList).
     */
    private static JSONObject teacherPage(Backend b, JSONObject req, boolean byTeacher) {
        String date = req.getString("date");
        JSONArray list = new JSONArray();
        for (Object o : b.list("teachers")) {
            JSONObject t = (JSONObject) o;
            if (!t.getJSONArray("musicTypeIds").contains(req.getString("musicalInstrumentsValue"))) {
                continue;
            }
            JSONObject row = new JSONObject();
            for (String k : TEACHER_FIELDS) {
                row.put(k, t.get(k));
            }
            if (byTeacher) {
                JSONArray days = new JSONArray();
                for (Object d : nextDays()) {
                    if (!freeHours(b, t.getString("teacherId"), ((JSONObject) d).getString("id")).isEmpty()) {
                        days.add(d);
                    }
                }
                list.add(row.fluentPut("allScheduleList", days));
            } else if (date != null && date.length() >= 16) {
                int from = Integer.parseInt(date.substring(11, 13)) * 60 + Integer.parseInt(date.substring(14, 16));
                if (free(b, t, req.getString("musicalInstrumentsValue"), date.substring(0, 10), from, from + minute(b, req.getString("typeValue")))) {
                    list.add(row);
                }
            }
        }
        if (list.isEmpty()) {
            return fail("该时间暂无可预约的老师，请换个时间试试");
        }
        return ok().fluentPut("pagNo", req.get("pNo")).fluentPut("pagCount", pageCount(list, req.get("pageSize")))
                .fluentPut("teacherList", page(list, req.get("pNo"), req.get("pageSize")));
    }

    /** The student's package (state A, lessons left) for 1:1 lessons of this instrument and length, or null. */
    private static JSONObject coursePackage(Backend b, String userId, String musicTypeName, int minute) {
        for (Object o : rows(b, "coursePackages")) {
            JSONObject p = (JSONObject) o;
            if (p.getString("userId").equals(userId) && "1".equals(p.getString("type")) && "A".equals(p.getString("sts"))
                    && p.getString("musicTypeName").equals(musicTypeName) && p.getIntValue("minute") == minute
                    && p.getIntValue("surplusNumber") > 0) {
                return p;
            }
        }
        return null;
    }

    /**
     * Books one 1:1 lesson from the student's package: a "schedules" row, state A (teacher still to be
     * assigned) or B (teacher given, who must teach the instrument and be free then).
     */
    private static JSONObject book(Backend b, String userId, String teacherId, String musicTypeId, String musicTypeName,
                                   String typeId, String beginDate, JSONArray musicList) {
        JSONObject student = AuthApi.student(b, userId);
        JSONObject type = find(b.list("classProductTypes"), "id", typeId);
        if (student == null || type == null || musicTypeName == null || beginDate == null || beginDate.length() < 16) {
            return fail("预约信息不完整");
        }
        String date = beginDate.substring(0, 10);
        int from = Integer.parseInt(beginDate.substring(11, 13)) * 60 + Integer.parseInt(beginDate.substring(14, 16));
        int minute = type.getIntValue("minute");
        JSONObject teacher = teacherId == null || teacherId.isEmpty() ? null : find(b.list("teachers"), "teacherId", teacherId);
        if (teacher != null && !free(b, teacher, musicTypeId, date, from, from + minute)) {
            return fail("该老师此时间段不能上课，请重新选择");
        }
        JSONObject pack = coursePackage(b, userId, musicTypeName, minute);
        if (pack == null) {
            JSONObject product = find(b.list("packageProducts"), "minuteId", typeId);
            Double balance = b.data().getJSONObject("balances") == null ? null : b.data().getJSONObject("balances").getDouble(userId);
            return ok("请先购买课时").fluentPut("needPayFlag", true).fluentPut("productId", product.getString("productId"))
                    .fluentPut("price", product.getString("price")).fluentPut("balance", String.format(Locale.US, "%.2f", balance == null ? 0 : balance));
        }
        pack.put("surplusNumber", pack.getIntValue("surplusNumber") - 1);
        JSONArray schedules = rows(b, "schedules");
        String id = schedules.isEmpty() ? "1" : nextId(schedules, "id");
        String teacherName = teacher == null ? "" : teacher.getString("teacherName");
        schedules.add(new JSONObject().fluentPut("id", id).fluentPut("type", "1").fluentPut("studentId", userId)
                .fluentPut("studentName", student.getString("name")).fluentPut("companyId", student.getString("companyId"))
                .fluentPut("teacherId", teacher == null ? "" : teacherId).fluentPut("teacherName", teacherName)
                .fluentPut("lastName", teacherName.isEmpty() ? "" : teacherName.substring(0, 1))
                .fluentPut("teacherPhoto", teacher == null ? "" : teacher.getString("teacherUrl"))
                .fluentPut("musicTypeId", musicTypeId).fluentPut("musicTypeName", musicTypeName).fluentPut("planDate", date)
                .fluentPut("fromTime", from).fluentPut("toTime", from + minute).fluentPut("minute", minute)
                .fluentPut("minuteId", typeId).fluentPut("minuteName", type.getString("value"))
                .fluentPut("sts", teacher == null ? "A" : "B").fluentPut("stsDate", day(new Date())).fluentPut("prepareSts", "A")
                .fluentPut("zoomId", "z" + id).fluentPut("planId", "p" + id).fluentPut("teacherIntoDate", "").fluentPut("studentIntoDate", "")
                .fluentPut("roomUuid", "").fluentPut("roomToken", "").fluentPut("packageId", pack.getString("id"))
                .fluentPut("musicList", musicList == null ? new JSONArray() : musicList));
        return ok("预约成功").fluentPut("needPayFlag", false);
    }

    private static JSONObject saveScheduleStudent(Backend b, JSONObject req) {
        JSONArray teacherIds = req.getJSONArray("teacherIds");
        return book(b, req.getString("userId"), teacherIds == null || teacherIds.isEmpty() ? "" : teacherIds.getString(0),
                req.getString("musicTypeId"), req.getString("musicTypeName"), req.getString("minuteId"),
                req.getString("beginDate"), req.getJSONArray("musicList"));
    }

    /** The old form: a lesson of the form's length ("type", in minutes), the teacher assigned later. */
    private static JSONObject makeLesson(Backend b, JSONObject req) {
        JSONObject reply = book(b, req.getString("userId"), "", req.getString("musicTypeId"), req.getString("musicTypeName"),
                req.getString("type"), req.getString("goToClassDate"), req.getJSONArray("musicList"));
        return reply.getBooleanValue("needPayFlag") ? fail("您的课时已用完，请先购买课时") : reply;
    }

    /** Adds a package product (for the booking's instrument) paid from the balance (type "Y") or by a paid pay order. */
    private static JSONObject buyCoursePackage(Backend b, JSONObject req) {
        String userId = req.getString("userId");
        JSONObject product = find(b.list("packageProducts"), "productId", req.getString("productId"));
        if (product == null) {
            return fail("课时包不存在");
        }
        if ("Y".equals(req.getString("type"))) {
            JSONObject balances = b.data().getJSONObject("balances");
            double price = product.getDoubleValue("price");
            if (balances == null || balances.getDoubleValue(userId) < price) {
                return fail("余额不足，请先充值");
            }
            balances.put(userId, balances.getDoubleValue(userId) - price);
            rows(b, "accountLogs").add(0, new JSONObject().fluentPut("userId", userId).fluentPut("type", "X")
                    .fluentPut("money", product.getString("price"))
                    .fluentPut("creatTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date())));
        } else {
            JSONObject paid = null;
            for (Object o : rows(b, "payOrders")) {
                JSONObject p = (JSONObject) o;
                if (userId.equals(p.getString("userId")) && product.getString("productId").equals(p.getString("productId"))
                        && "PAID".equals(p.getString("status"))) {
                    paid = p;
                }
            }
            if (paid == null) {
                return fail("订单尚未支付");
            }
            paid.put("status", "USED");
        }
        JSONArray packs = rows(b, "coursePackages");
        int minute = minute(b, product.getString("minuteId"));
        packs.add(new JSONObject().fluentPut("id", packs.isEmpty() ? "1" : nextId(packs, "id")).fluentPut("userId", userId)
                .fluentPut("type", "1").fluentPut("musicTypeName", req.getString("musicTypeName"))
                .fluentPut("name", req.getString("musicTypeName") + "一对一" + minute + "分钟课时包")
                .fluentPut("actualNumber", product.getIntValue("lessonCount")).fluentPut("surplusNumber", product.getIntValue("lessonCount"))
                .fluentPut("minute", String.valueOf(minute)).fluentPut("sts", "A"));
        return ok("购买成功");
    }
}
