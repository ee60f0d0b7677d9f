/*
 * Drives the assessment scheduling screen: each test logs a teacher in, queues a canned reply for
 * the schedule data, opens the activity with an assessment id and waits until that reply is on
 * screen. Dates are entered through pick, which fills the date dialog a field opens and then the
 * time dialog that follows, idling the main looper after each so the next dialog or value exists.
 * Save replies are queued just before the schedule button is tapped. The recorded requests are
 * then read back to check the posted form fields.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.ScheduleAssessmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 7: scheduling an assessment (menu "schedule" opens ScheduleAssessmentActivity) — the date
 * and time pickers, the end-time rule, the checks before saving and the save request.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleAssessmentTest extends PaperJobsSupport {

    /**
     * Queues the schedule-data reply before the activity starts, because setup makes the request.
     * The reschedule flag only adds the extra, so tests can compare the button label in both
     * modes.
     */
    private ScheduleAssessmentActivity open(boolean reschedule) throws Exception {
        loginTeacher();
        reply("GET", PAPERS, "assessment/getScheduleData",
                "{\"status\":true,\"data\":{\"id\":41,\"name\":\"Algebra unit test\",\"marks\":40,"
                        + "\"assessment_type\":\"Objective\",\"chapter_numbers\":\"1, 2\",\"time_in_minutes\":45,"
                        + "\"created_date\":\"2026-12-01 09:30:00\",\"assignee\":{\"group\":[{\"id\":5,"
                        + "\"display_name\":\"Class 8A\",\"students\":[{\"id\":31,\"name\":\"Ravi\"}]}]}}}");
        Intent intent = new Intent(context(), ScheduleAssessmentActivity.class)
                .putExtra("assessment_id", 41).putExtra("examType", "Default");
        if (reschedule) {
            intent.putExtra("reschedule", true);
        }
        ScheduleAssessmentActivity activity = Robolectric.buildActivity(ScheduleAssessmentActivity.class, intent).setup().get();
        // Waits for both the recorded request and the assessment name in its view, so later
        // assertions never run before the reply has been bound to the screen.
        waitUntil(() -> !requests("assessment/getScheduleData").isEmpty()
                && "Algebra unit test".equals(((TextView) activity.findViewById(R.id.txtName)).getText().toString()));
        return activity;
    }

    /** Taps a date field and picks day and time in the two dialogs that follow. */
    private static void pick(TextView field, Calendar when) {
        field.performClick();
        // The cast assumes the click opened a date dialog, so pick is only used where a date can
        // be chosen.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets the date dialog's positive callback open the time dialog
        // before it is looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(when.get(Calendar.HOUR_OF_DAY), when.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second idle lets the time callback write the combined date and time into the field
        // before the caller reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherSchedulesTheAssessmentForItsGroups() throws Exception {
        ScheduleAssessmentActivity activity = open(false);
        // The reply's created date is shown reformatted as day-month-year.
        assertTrue(screen(activity).contains("01-12-2026"));
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        assertEquals("Class 8A", tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.btn_schedule),
                ((TextView) activity.findViewById(R.id.btnSchedule)).getText().toString());

        // Two days ahead at 10:00 keeps the start in the future whatever day the test runs.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 2);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        // An end at 10:30 on the same day is only 30 minutes after the start, shorter than the
        // 45-minute test, so the screen must move it.
        Calendar tooEarlyEnd = (Calendar) start.clone();
        tooEarlyEnd.set(Calendar.MINUTE, 30);
        TextView startView = activity.findViewById(R.id.txtStartDate);
        TextView endView = activity.findViewById(R.id.txtEndDate);
        pick(startView, start);
        pick(endView, tooEarlyEnd);
        // The day is built with the same pattern the fields show, so the expected strings follow
        // the clock the test runs under.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(start.getTime());
        assertEquals(day + " 10:00:00", startView.getText().toString());
        // An end before start + 45 minutes + 5 is moved to that earliest end.
        assertEquals(day + " 10:50:00", endView.getText().toString());

        reply("POST", PAPERS, "assessment/saveSchedule", "{\"status\":true,\"message\":\"Saved\"}");
        activity.findViewById(R.id.btnSchedule).performClick();
        waitUntil(activity::isFinishing);
        // Reads the form fields of the only save request. created_by must carry the logged-in
        // teacher's id, 7.
        Map<String, String> form = (Map<String, String>) requests("assessment/saveSchedule").get(0).get("form");
        assertEquals("41", form.get("question_paper_id"));
        assertEquals(day + " 10:00:00", form.get("start"));
        assertEquals(day + " 10:50:00", form.get("end"));
        assertEquals("7", form.get("created_by"));
        // RESULT_OK together with the success toast shows the screen closed through its save path.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.question_paper_scheduled_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingDatesAreCaughtBeforeAnyRequest() throws Exception {
        ScheduleAssessmentActivity activity = open(true);
        assertEquals(activity.getString(R.string.btn_reschedule),
                ((TextView) activity.findViewById(R.id.btnSchedule)).getText().toString());
        // Tapping the end field before any start is set gives a toast instead of a dialog.
        activity.findViewById(R.id.txtEndDate).performClick();
        assertEquals(activity.getString(R.string.select_start_date), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnSchedule).performClick();
        assertEquals(activity.getString(R.string.please_select_start_date), ShadowToast.getTextOfLatestToast());
        // No save request is recorded, so both checks happen before anything is sent.
        assertTrue(requests("assessment/saveSchedule").isEmpty());
    }

    @Test
    public void refusedSaveKeepsTheScreenOpen() throws Exception {
        ScheduleAssessmentActivity activity = open(false);
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 9);
        // A 09:00 start and a 12:00 end on the same day, both with the current minute, leave three
        // hours, well past the minimum. The end is therefore not moved, and only the server's
        // refusal stops the save.
        Calendar end = (Calendar) start.clone();
        end.set(Calendar.HOUR_OF_DAY, 12);
        pick(activity.findViewById(R.id.txtStartDate), start);
        pick(activity.findViewById(R.id.txtEndDate), end);
        reply("POST", PAPERS, "assessment/saveSchedule", "{\"status\":false,\"message\":\"Overlaps another test\"}");
        activity.findViewById(R.id.btnSchedule).performClick();
        // A false status shows the generic error toast. Exactly one request and an unfinished
        // activity show there is no retry and no close.
        waitUntil(() -> activity.getString(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, requests("assessment/saveSchedule").size());
        assertTrue(!activity.isFinishing());
    }
}
