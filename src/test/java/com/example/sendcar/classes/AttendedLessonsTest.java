/*
 * Rates a lesson's teacher in the popup form and then checks that the same row shows the rating
 * read-only, using the tab, list and row helpers of ClassesTestBase. The tests also check that a
 * rating without a comment tag is refused, that a lesson's evaluation screen opens, and that a
 * recycled row hides the prompt.
 */
package com.example.sendcar.classes;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.example.sendcar.R;
import com.example.sendcar.activity.ViewSprContentActivity;
import com.example.sendcar.view.MyViewGroup;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** 已上课程 tab: rating the teacher of a lesson and opening the teacher's evaluation. */
public class AttendedLessonsTest extends ClassesTestBase {

    /**
     * Returns null until some popup has been shown; the identity check against form later waits
     * for a new popup.
     */
    private static View latestPopup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    @Test
    public void rateTheTeacherThenSeeTheRatingReadOnly() {
        // Row 1 is the unrated lesson of 李老师, whose rating is stored under lesson key 503.
        ListView list = listOf(tapTab(R.id.tab_keep_train).getView(), 4);
        View lesson = row(list, 1);
        assertEquals("李老师", text(lesson, R.id.teacher_name));
        assertEquals("请对老师评价", text(lesson, R.id.teacher_assess));
        lesson.findViewById(R.id.evaluate_teacher_layout).performClick();
        View form = latestPopup();
        // A face of 4 plus tag 1 makes a complete form; submitting it stores starNum "4".
        form.findViewById(R.id.smile4).performClick();
        ((MyViewGroup) form.findViewById(R.id.view_group)).getChildAt(1).performClick();
        form.findViewById(R.id.up_load).performClick();
        waitUntil(() -> "评价成功".equals(lastToast()));
        assertEquals("4", backend.data().getJSONObject("teacherComments").getJSONObject("503").getString("starNum"));

        // After the reply the row is redrawn with the viewing prompt, and the same tap then opens
        // a read-only popup instead of the form.
        waitUntil(() -> list.getAdapter().getCount() == 4 && "查看对老师评价".equals(text(row(list, 1), R.id.teacher_assess)));
        row(list, 1).findViewById(R.id.evaluate_teacher_layout).performClick();
        waitUntil(() -> latestPopup() != form);
        View shown = latestPopup();
        assertEquals("我对李老师的评价 (已评价)", text(shown, R.id.teacher_txt));
        assertEquals("满意", text(shown, R.id.starNumScripteTv));
        MyViewGroup tags = (MyViewGroup) shown.findViewById(R.id.view_group);
        assertEquals("很有耐心", ((android.widget.TextView) tags.getChildAt(0)).getText().toString());
        // The shown tag is disabled and the submit button is gone, so the rating cannot be
        // changed.
        assertFalse(tags.getChildAt(0).isEnabled());
        assertEquals(View.GONE, shown.findViewById(R.id.up_load).getVisibility());
    }

    @Test
    public void ratingNeedsAChosenComment() {
        ListView list = listOf(tapTab(R.id.tab_keep_train).getView(), 4);
        row(list, 1).findViewById(R.id.evaluate_teacher_layout).performClick();
        View form = latestPopup();
        form.findViewById(R.id.smile5).performClick();
        // A face alone is refused before anything is sent, so no comment exists for lesson 503.
        form.findViewById(R.id.up_load).performClick();
        assertEquals("请至少选择一个评价内容", lastToast());
        assertEquals(null, backend.data().getJSONObject("teacherComments").get("503"));
    }

    @Test
    public void openTheTeachersEvaluation() {
        ListView list = listOf(tapTab(R.id.tab_keep_train).getView(), 4);
        row(list, 0).findViewById(R.id.class_result_btn).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        ViewSprContentActivity evaluation = Robolectric.buildActivity(ViewSprContentActivity.class, next).setup().get();
        // The text helper takes a View, so the screen's decor view is passed; the wait covers the
        // reply that fills the title.
        waitUntil(() -> "演奏大师".equals(text(evaluation.getWindow().getDecorView(), R.id.assess_title)));
        assertEquals(" x2", text(evaluation.getWindow().getDecorView(), R.id.flower_num_tv));
        assertEquals("音符节奏：", text(evaluation.getWindow().getDecorView(), R.id.note_scoring_title));
    }

    @Test
    public void aReusedRowOfAnUnratedLessonOffersNoRating() {
        ListView list = listOf(tapTab(R.id.tab_keep_train).getView(), 4);
        // Passes row 0's view as convertView for position 2, as ListView does when it recycles
        // rows; the unrated lesson must not keep the rating prompt of the reused row.
        View reused = list.getAdapter().getView(2, row(list, 0), list);
        // Walks from the prompt up to the row root; any hidden view on the way hides the prompt
        // and passes the test, otherwise it fails.
        for (View v = reused.findViewById(R.id.teacher_assess); v != reused; v = (View) v.getParent()) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
        }
        fail("the unrated lesson shows " + text(reused, R.id.teacher_assess));
    }
}
