/*
 * Tests the final review of student 31's sheet for assessment 41, opened with the paper id, the
 * exam type and the student id as extras. open registers the analytics breakups and a single
 * review reply under both the default and the external paths, so either exam type renders the same
 * data. It also registers the list of questions not yet evaluated, which decides whether saving
 * goes ahead. A test rates breakups in the horizontal strip through a dialog, taps the Save
 * button, confirms, and then checks the posted forms, the RESULT_OK result and the finish. The
 * external type posts to its own save path and also requests the PDF.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.FinalReviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Job 10: the final review of student 31's sheet for assessment 41, as marking in PdfViewActivity
 * opens it — marks shown, breakups rated, review saved; for an external exam the external save
 * and the PDF creation request.
 */
@RunWith(RobolectricTestRunner.class)
public class FinalReviewTest extends PaperJobsSupport {

    /**
     * notEvaluated is the JSON array sent as the unevaluated questions; "[]" lets the save
     * proceed, and any entry blocks it.
     */
    private FinalReviewActivity open(String examType, String notEvaluated) throws Exception {
        loginTeacher();
        reply("GET", PAPERS, "QuestionPaper/analyticsBreakUp", "{\"status\":true,\"data\":[{\"id\":4,\"name\":\"Grammar\","
                + "\"breakupId\":71},{\"id\":8,\"name\":\"Concept clarity\",\"breakupId\":72}]}");
        String review = "{\"status\":true,\"data\":{\"studentInfo\":{\"name\":\"Ravi Kumar\",\"enrollmentNumber\":\"EN-31\","
                + "\"standard\":\"8\",\"subject\":\"Maths\",\"groupName\":\"Class 8A\",\"chapters\":\"1, 2\"},"
                + "\"questionPaperTotalMarks\":40,\"obtainedMarksTotal\":31,\"obtainedPercent\":\"77.5\","
                + "\"evaluatedMarks\":[{\"question_number\":1,\"obtained_marks\":2,\"total_marks\":2}],"
                + "\"errorAnalysis\":[],\"savedAnalyticBreakUp\":[]}}";
        reply("GET", PAPERS, "QuestionPaperEvaluation/finalReviewData", review);
        reply("GET", PAPERS, "QuestionPaperEvaluation/finalReviewExternalData", review);
        reply("GET", PAPERS, "QuestionPaperEvaluation/notEvaluatedQuestions", "{\"status\":true,\"data\":" + notEvaluated + "}");
        FinalReviewActivity activity = Robolectric.buildActivity(FinalReviewActivity.class,
                new Intent(context(), FinalReviewActivity.class).putExtra("qid", 41).putExtra("examType", examType)
                        .putExtra("evaluation", 0).putExtra("studentId", "31")).setup().get();
        // Both the unevaluated check and the breakup strip must be in place before a test taps
        // Save or rates a breakup.
        waitUntil(() -> !requests("notEvaluatedQuestions").isEmpty()
                && ((RecyclerView) activity.findViewById(R.id.recyclerView1)).getChildCount() > 0);
        return activity;
    }

    private static void rate(FinalReviewActivity activity, int row, float stars) {
        // The breakups sit in a horizontal strip; the teacher swipes to the one to rate.
        RecyclerView strip = activity.findViewById(R.id.recyclerView1);
        // Scrolling and idling make sure the holder for that position exists; without them
        // findViewHolderForAdapterPosition could return null.
        strip.scrollToPosition(row);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        strip.findViewHolderForAdapterPosition(row).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.rating)).setRating(stars);
        dialog.findViewById(R.id.btnOk).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherRatesTheBreakupsAndSavesTheReview() throws Exception {
        FinalReviewActivity activity = open("Default", "[]");
        String shown = screen(activity);
        // Obtained marks are shown as a decimal over the integer total, 31.0/40, and the percent
        // comes from the reply with a % sign added.
        assertTrue(shown, shown.contains("Ravi Kumar") && shown.contains("EN-31") && shown.contains("77.5%")
                && shown.contains("31.0/40") && shown.contains("Grammar"));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recyclerView1)).getAdapter().getItemCount());
        rate(activity, 0, 4);
        ((EditText) activity.findViewById(R.id.edtReview)).setText("  Good grasp of algebra ");

        reply("POST", PAPERS, "QuestionPaperEvaluation/saveFinalReview", "{\"status\":true}");
        tapSave(activity);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.dialog_title_evaluated), Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        Map<String, String> form = (Map<String, String>) requests("QuestionPaperEvaluation/saveFinalReview").get(0).get("form");
        assertEquals("31", form.get("studentId"));
        assertEquals("41", form.get("questionPaperId"));
        assertEquals("Good grasp of algebra", form.get("review"));
        // The obtained total is sent in the same decimal form as it is shown.
        assertEquals("31.0", form.get("obtainedMarksTotal"));
        assertEquals("7", form.get("created_by"));
        // Breakup ratings are keyed by breakupId, not by id. The rated breakup, 71, carries 4
        // stars, and the unrated 72 is sent as 0.
        assertEquals("4", form.get("breakUpIds[71]"));
        assertEquals("0", form.get("breakUpIds[72]"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
        assertEquals(activity.getString(R.string.final_review_saved_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void externalReviewIsSavedAndItsPdfRequested() throws Exception {
        // The external type fetches the external review data only, so the default path is never
        // requested.
        FinalReviewActivity activity = open("External", "[]");
        assertTrue(requests("finalReviewData").isEmpty());
        // Rates the second breakup, id 72, with 3 stars.
        rate(activity, 1, 3);
        reply("POST", PAPERS, "QuestionPaperEvaluation/saveFinalReviewExternal", "{\"status\":true}");
        reply("POST", PAPERS, "QuestionPaperEvaluation/toCreatePdf", "{\"status\":true}");
        tapSave(activity);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(activity::isFinishing);
        // The external save also carries the student's details, the percent and each breakup's
        // name keyed by breakupId.
        Map<String, String> saved = (Map<String, String>) requests("saveFinalReviewExternal").get(0).get("form");
        assertEquals("Ravi Kumar", saved.get("name"));
        assertEquals("Maths", saved.get("subject"));
        assertEquals("77.5", saved.get("obtainedPercent"));
        assertEquals("Concept clarity", saved.get("breakUpIdsNames[72]"));
        assertEquals("3", saved.get("breakUpIds[72]"));
        // The PDF request names every breakup, not only the rated one, and carries the student
        // info as a JSON string.
        Map<String, String> pdf = (Map<String, String>) requests("QuestionPaperEvaluation/toCreatePdf").get(0).get("form");
        assertEquals("31", pdf.get("studentId"));
        assertEquals("41", pdf.get("questionPaperId"));
        assertEquals("Grammar", pdf.get("breakUpIdsNames[71]"));
        assertTrue(pdf.get("studentData").contains("\"name\":\"Ravi Kumar\""));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(activity).getResultCode());
    }

    @Test
    public void questionsLeftUnevaluatedStopTheSave() throws Exception {
        // Three unevaluated entries produce the count "3" in the message; closing it leaves the
        // review unsaved and the activity open.
        FinalReviewActivity activity = open("Default", "[{\"id\":1},{\"id\":2},{\"id\":3}]");
        tapSave(activity);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("3 questions are not evaluated yet.", Shadows.shadowOf(info).getMessage().toString());
        info.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(requests("saveFinalReview").isEmpty());
        assertTrue(!activity.isFinishing());
    }

    /** The Save button (layout onClick "onSaveClick"). */
    private static void tapSave(FinalReviewActivity activity) {
        // The button has no id, so it is found as the sibling laid out directly after the review
        // field; a layout that moves it would make this click another view.
        ViewGroup parent = (ViewGroup) activity.findViewById(R.id.edtReview).getParent();
        parent.getChildAt(parent.indexOfChild(activity.findViewById(R.id.edtReview)) + 1).performClick();
    }
}
