/*
 * Covers changing one question of paper 55. open stubs the paper HTML, one question number, two
 * detail numbers and the used question id, then launches with extra id 55 and waits for the
 * question spinner to fill. pickQuestion chooses question 1 and its second detail number, 9002,
 * and tapChange presses the change button by its label. The tests cover automatic replacement
 * followed by saving, the toasts that block changing or saving, and the manual path through
 * ChangeQuestionActivity. On that path the picker's result is handed back so the paper is
 * reloaded.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.ChangePaperActivity;
import com.dalverix.studybuddy.teacher.activity.ChangeQuestionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Changing a question of a generated paper (menu "change", extra "id"): replaced automatically,
 * or by the teacher's pick in ChangeQuestionActivity, then saved.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangePaperTest extends PaperJobsSupport {

    private ChangePaperActivity open() throws Exception {
        loginTeacher();
        // All replies are registered before the activity is built, because the paper and its
        // question numbers are requested during setup.
        reply("GET", PAPERS, "QuestionPaper/loadHtml", "{\"status\":true,\"data\":\"<p>Paper 55</p>\"}");
        reply("GET", PAPERS, "QuestionPaper/questionNumbers", "{\"status\":true,\"data\":["
                + "{\"questionPaperTemplateDetailId\":301,\"questionNumber\":\"1\",\"hasSubQuestion\":false}]}");
        reply("GET", PAPERS, "QuestionPaper/questionDetailNumbers", "{\"status\":true,\"data\":[{\"id\":9001,\"mark\":2},{\"id\":9002,\"mark\":2}]}");
        reply("GET", PAPERS, "QuestionPaper/getQuestionId", "{\"status\":true,\"data\":\"9001\"}");
        Intent intent = new Intent(context(), ChangePaperActivity.class).putExtra("id", 55);
        ChangePaperActivity activity = Robolectric.buildActivity(ChangePaperActivity.class, intent).setup().get();
        Spinner questions = activity.findViewById(R.id.spinnerQue);
        // The reply has one question, yet the spinner counts 2, so position 0 holds an extra entry
        // ahead of the real question.
        waitUntil(() -> questions.getCount() == 2);
        return activity;
    }

    /** Picks question 1 and its second number, as the teacher does in the end drawer. */
    private void pickQuestion(ChangePaperActivity activity) {
        ((Spinner) activity.findViewById(R.id.spinnerQue)).setSelection(1);
        Spinner numbers = activity.findViewById(R.id.spinnerQueNo);
        // The same extra first entry shows here: two detail ids give a count of 3, so position 2
        // is id 9002. Exactly one detail request must have been made for the selected question.
        waitUntil(() -> numbers.getCount() == 3);
        assertEquals(1, requests("QuestionPaper/questionDetailNumbers").size());
        numbers.setSelection(2);
    }

    private void tapChange(ChangePaperActivity activity) {
        // The button is found by its visible label, so renaming the title_change_question string
        // breaks every test that taps it.
        withText(activity.getWindow().getDecorView(), activity.getString(R.string.title_change_question)).performClick();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void questionIsReplacedAutomaticallyAndThePaperSaved() throws Exception {
        // This reply is tied to the Auto_sel selection method, so a manual selection would not
        // receive it.
        replyWhen("GET", PAPERS, "QuestionPaper/getQuestionOption", "selectionMethod=Auto_sel",
                "{\"status\":true,\"data\":\"<p>Paper 55, new question 2</p>\"}");
        reply("GET", PAPERS, "QuestionPaper/saveQuestionPaper", "{\"status\":true,\"data\":\"saved\"}");
        ChangePaperActivity activity = open();
        // The first paper HTML is loaded into the WebView before anything changes.
        assertEquals("<p>Paper 55</p>", Shadows.shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadData().data);
        pickQuestion(activity);
        ((RadioButton) activity.findViewById(R.id.radio_auto_selection)).setChecked(true);
        tapChange(activity);
        waitUntil(() -> activity.getString(R.string.question_changed_successfully).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> asked = (Map<String, String>) requests("QuestionPaper/getQuestionOption").get(0).get("query");
        assertEquals("55", asked.get("questionPaperId"));
        // questionId is the picked detail number 9002, and usedQueId is the 9001 returned by
        // getQuestionId.
        assertEquals("9002", asked.get("questionId"));
        assertEquals("9001", asked.get("usedQueId"));
        assertEquals("<p>Paper 55, new question 2</p>",
                Shadows.shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadData().data);

        // Saving is triggered straight through the options handler, and a successful save finishes
        // the activity.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.icon_save_paper));
        waitUntil(activity::isFinishing);
        Map<String, String> saved = (Map<String, String>) requests("QuestionPaper/saveQuestionPaper").get(0).get("query");
        assertEquals("55", saved.get("questionPaperId"));
        assertEquals("12", saved.get("instituteId"));
    }

    @Test
    public void changeNeedsQuestionAndMethodAndSaveNeedsAChange() throws Exception {
        ChangePaperActivity activity = open();
        // With no question picked, tapping change only shows please_select_question.
        tapChange(activity);
        assertEquals(activity.getString(R.string.please_select_question), ShadowToast.getTextOfLatestToast());
        pickQuestion(activity);
        tapChange(activity);
        // A question is picked, but no selection method is checked, so a different toast appears.
        assertEquals(activity.getString(R.string.select_selection_method), ShadowToast.getTextOfLatestToast());

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.icon_save_paper));
        // No question has been changed yet, so saving is refused and the activity stays open.
        assertEquals(activity.getString(R.string.change_atleast_one_question), ShadowToast.getTextOfLatestToast());
        // getQuestionId is stubbed but never requested, so neither validation failure got as far
        // as the network.
        assertTrue(requests("QuestionPaper/getQuestionId").isEmpty());
        assertTrue(requests("QuestionPaper/saveQuestionPaper").isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherPicksTheNewQuestionByHand() throws Exception {
        // The manual reply carries a chapter map and two candidate questions, 7001 and 7002.
        replyWhen("GET", PAPERS, "QuestionPaper/getQuestionOption", "selectionMethod=Manual_sel",
                "{\"status\":true,\"data\":{\"chapterList\":{\"4\":\"Motion\",\"5\":\"Force\"},\"avilableQuestionList\":["
                        + "{\"id\":7001,\"chapter_id\":4,\"marks\":2,\"questionText\":\"<p>Define speed</p>\"},"
                        + "{\"id\":7002,\"chapter_id\":5,\"marks\":2,\"questionText\":\"<p>State Newton's first law</p>\"}]}}");
        reply("GET", PAPERS, "QuestionPaper/manualQuesChange", "{\"status\":true,\"data\":\"<p>Paper 55 with Newton</p>\"}");
        ChangePaperActivity activity = open();
        pickQuestion(activity);
        ((RadioButton) activity.findViewById(R.id.radio_manual_selection)).setChecked(true);
        tapChange(activity);
        // peek leaves the started intent queued, so follow can still use it, and the test keeps
        // the same intent to hand the result back later.
        waitUntil(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);
        Intent pickIntent = Shadows.shadowOf(activity).peekNextStartedActivity();
        assertEquals(55, pickIntent.getIntExtra("questionPaperId", 0));
        assertEquals(9002, pickIntent.getIntExtra("questionId", 0));
        ChangeQuestionActivity pick = follow(activity);
        RecyclerView list = pick.findViewById(R.id.recyclerView);
        // Both candidate questions from the manual reply are listed.
        assertEquals(2, list.getAdapter().getItemCount());

        // Nothing picked yet.
        withText(pick.getWindow().getDecorView(), pick.getString(R.string.change)).performClick();
        assertEquals(pick.getString(R.string.select_one_of_this_option), ShadowToast.getTextOfLatestToast());

        // Picking "Define speed" and then searching it out of the list leaves nothing picked.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The toast history is cleared so the next assertion reads the toast from the upcoming tap
        // and not an earlier one.
        ShadowToast.reset();
        // Search narrows the list to Newton's law, and the teacher picks the one row shown.
        SearchView search = (SearchView) ((Toolbar) pick.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search).getActionView();
        // The lower-case "newton" matches "Newton's first law", which leaves one row.
        search.setQuery("newton", false);
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        withText(pick.getWindow().getDecorView(), pick.getString(R.string.change)).performClick();
        assertEquals(pick.getString(R.string.select_one_of_this_option), ShadowToast.getTextOfLatestToast());
        // No manual change request has been sent while nothing is picked.
        assertTrue(requests("QuestionPaper/manualQuesChange").isEmpty());
        // After filtering, the list is laid out again so the single remaining row has a view
        // holder.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        withText(pick.getWindow().getDecorView(), pick.getString(R.string.change)).performClick();
        waitUntil(pick::isFinishing);
        Map<String, String> changed = (Map<String, String>) requests("QuestionPaper/manualQuesChange").get(0).get("query");
        assertEquals("55", changed.get("questionPaperId"));
        assertEquals("9002", changed.get("questionId"));
        // queOption is 7002, the id of the only row left after the search.
        assertEquals("7002", changed.get("queOption"));

        Intent result = Shadows.shadowOf(pick).getResultIntent();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pick).getResultCode());
        // The picker's result is delivered back with the original intent, and the activity reloads
        // the WebView with the HTML from the manualQuesChange reply.
        Shadows.shadowOf(activity).receiveResult(pickIntent, Activity.RESULT_OK, result);
        assertEquals("<p>Paper 55 with Newton</p>",
                Shadows.shadowOf((android.webkit.WebView) activity.findViewById(R.id.webView)).getLastLoadData().data);
    }
}
