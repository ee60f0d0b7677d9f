/*
 * Walks the four-page question paper wizard in RequestQuestionPaperActivity: paper details,
 * students, level, then template and chapters. replyWizardData registers every list the pages load
 * from the two hosts, and open waits until the first page shows its three exam types. page finds
 * an attached fragment of a given type, next presses that page's Next button, and step reads the
 * pager index (0 to 3); the tests chain these, waiting on step after each press, because page
 * changes and lists arrive asynchronously. The other tests cover validation and Back, the external
 * exam that skips the student page, and copying a paper passed under "data", including a refused
 * request.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CustomViewPager;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.fragment.OrderPaperFragment;
import com.dalverix.studybuddy.teacher.fragment.RequestPaperFragment;
import com.dalverix.studybuddy.teacher.fragment.SelectGroupFragment;
import com.dalverix.studybuddy.teacher.fragment.SelectLevelFragment;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Requesting a question paper through the four-step wizard (FAB of the assessment list), and
 * copying one (row menu "copy" with the assessment under "data").
 */
@RunWith(RobolectricTestRunner.class)
public class RequestQuestionPaperTest extends PaperJobsSupport {

    /**
     * Host for the board, medium, standard and subject lists; the other lists come from PAPERS.
     */
    static final String PORTAL = "api.portal.example";

    /**
     * Registers everything the wizard loads. Exam types 1 to 3 fill spinner positions 0 to 2, so
     * position 2 is External. Group 4 has students 101 and 102, and there are two chapters, 501
     * and 502. Template 61 is second, with 20 marks and 45 minutes, and the first paper type, size
     * and print option have ids 1, 1 and 2.
     */
    private void replyWizardData() throws Exception {
        loginTeacher();
        reply("GET", PAPERS, "assessment/examType", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"Default\"},{\"id\":2,\"name\":\"In class\"},{\"id\":3,\"name\":\"External\"}]}");
        reply("GET", PAPERS, "assessment/groupStudentTree", "{\"status\":true,\"data\":{\"groups\":[{\"id\":4,\"name\":\"7-A\",\"students\":["
                + "{\"id\":101,\"name\":\"Ravi\",\"enrollment_number\":\"E1\"},{\"id\":102,\"name\":\"Meena\",\"enrollment_number\":\"E2\"}]}]}}");
        reply("GET", PAPERS, "Teacher/assessmentSelectedGroupsSubjectCount", "{\"status\":true,\"data\":[]}");
        reply("GET", PORTAL, "teacher/groupBoards", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"State board\"}]}");
        reply("GET", PORTAL, "teacher/groupMedium", "{\"status\":true,\"data\":[{\"id\":2,\"name\":\"English\"}]}");
        reply("GET", PORTAL, "teacher/groupStandard", "{\"status\":true,\"data\":[{\"id\":21,\"name\":\"Class 7\"}]}");
        reply("GET", PORTAL, "teacher/groupSubject", "{\"status\":true,\"data\":[{\"id\":31,\"name\":\"Science\"}]}");
        reply("GET", PAPERS, "teacher/groupChapter", "{\"status\":true,\"data\":[{\"id\":501,\"name\":\"Motion\"},{\"id\":502,\"name\":\"Force\"}]}");
        reply("GET", PAPERS, "QuestionPaper/getTemplatesForOrderPaper", "{\"status\":true,\"data\":["
                + "{\"id\":60,\"name\":\"Quick quiz\",\"marks\":10,\"timeInMinutes\":20},{\"id\":61,\"name\":\"Unit test\",\"marks\":20,\"timeInMinutes\":45}]}");
        reply("GET", PAPERS, "QuestionPaper/QuestionPaperType", "{\"status\":true,\"data\":[{\"id\":1,\"label\":\"Objective\"},{\"id\":2,\"label\":\"Subjective\"}]}");
        reply("GET", PAPERS, "QuestionPaper/PrintPaperSize", "{\"status\":true,\"data\":[{\"id\":1,\"label\":\"A4\"}]}");
        reply("GET", PAPERS, "QuestionPaper/PrintOption", "{\"status\":true,\"data\":[{\"id\":2,\"label\":\"Single side\"}]}");
    }

    private RequestQuestionPaperActivity open(Intent intent) {
        RequestQuestionPaperActivity wizard = Robolectric.buildActivity(RequestQuestionPaperActivity.class, intent).setup().get();
        // Both conditions are needed: the fragment must have a view, and the exam type reply must
        // have filled its spinner.
        waitUntil(() -> page(wizard, RequestPaperFragment.class) != null
                && ((Spinner) page(wizard, RequestPaperFragment.class).getView().findViewById(R.id.spinner_exam_type)).getCount() == 3);
        return wizard;
    }

    /**
     * Returns the first attached fragment of the type that has a view, skipping pages whose views
     * are not created; returns null if none matches, and callers dereference the result at once.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(RequestQuestionPaperActivity wizard, Class<T> type) {
        for (Fragment fragment : wizard.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return (T) fragment;
            }
        }
        return null;
    }

    private static void next(RequestQuestionPaperActivity wizard, Class<? extends Fragment> type) {
        page(wizard, type).getView().findViewById(R.id.btnNext).performClick();
    }

    /**
     * Zero-based pager index: 0 details, 1 students, 2 level, 3 template and chapters.
     */
    private static int step(RequestQuestionPaperActivity wizard) {
        return ((CustomViewPager) wizard.findViewById(R.id.pager)).getCurrentItem();
    }

    /** Steps 2 and 3: the groups' students are all picked, and the level follows the groups. */
    private void pickStudentsAndLevel(RequestQuestionPaperActivity wizard) {
        waitUntil(() -> screen(wizard).contains("Meena"));
        // The toolbar checkbox picks every student of the loaded groups.
        wizard.findViewById(R.id.toolbar_checkbox).performClick();
        next(wizard, SelectGroupFragment.class);
        waitUntil(() -> step(wizard) == 2);
        Spinner subjects = page(wizard, SelectLevelFragment.class).getView().findViewById(R.id.spinnerSubject);
        // Count 2 with one subject means position 0 is not a subject; waiting for position 1
        // confirms that Science was selected without a tap.
        waitUntil(() -> subjects.getCount() == 2 && subjects.getSelectedItemPosition() == 1);
        next(wizard, SelectLevelFragment.class);
        waitUntil(() -> step(wizard) == 3);
    }

    /** Step 4: the template and every chapter. */
    private void pickTemplateAndChapters(RequestQuestionPaperActivity wizard) {
        OrderPaperFragment order = page(wizard, OrderPaperFragment.class);
        Spinner templates = order.getView().findViewById(R.id.spinnerTemplate);
        // Waits for the templates and for the single chapter request, which the form checks reuse
        // later.
        waitUntil(() -> templates.getCount() == 2 && requests("teacher/groupChapter").size() == 1);
        // Position 1 is template 61, whose 45 minutes fill the time field.
        templates.setSelection(1);
        waitUntil(() -> "45 Minutes".contentEquals(((EditText) order.getView().findViewById(R.id.edtTime)).getText()));
        order.getView().findViewById(R.id.frmSelectChapters).performClick();
        AlertDialog chapters = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking only the first item of the chapter list leads to both chapters being counted,
        // as the wait below requires.
        chapters.getListView().performItemClick(null, 0, 0);
        chapters.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> ("2 " + wizard.getString(R.string.chapters_selected))
                .contentEquals(((TextView) order.getView().findViewById(R.id.txtChapters)).getText()));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void teacherRequestsAPaperThroughTheFourSteps() throws Exception {
        replyWizardData();
        reply("POST", PAPERS, "QuestionPaper/request", "{\"status\":true,\"message\":\"Requested\"}");
        // Without a "data" extra, the wizard opens in new-paper mode with the generate title.
        RequestQuestionPaperActivity wizard = open(new Intent(context(), RequestQuestionPaperActivity.class));
        assertEquals(wizard.getString(R.string.generate_question_paper), ((TextView) wizard.findViewById(R.id.toolbar_title)).getText().toString());
        View0 first = new View0(page(wizard, RequestPaperFragment.class));
        first.name.setText("Unit test 2");
        first.description.setText("Motion and force");
        next(wizard, RequestPaperFragment.class);
        waitUntil(() -> step(wizard) == 1);
        pickStudentsAndLevel(wizard);
        pickTemplateAndChapters(wizard);

        // Next on the last page sends the request, sets RESULT_OK and finishes.
        next(wizard, OrderPaperFragment.class);
        waitUntil(wizard::isFinishing);
        Map<String, String> form = (Map<String, String>) requests("QuestionPaper/request").get(0).get("form");
        assertEquals("Unit test 2", form.get("name"));
        assertEquals("Motion and force", form.get("description"));
        // Both picked students are sent comma-joined in list order.
        assertEquals("101,102", form.get("igsmIds"));
        assertEquals("1", form.get("boardId"));
        assertEquals("2", form.get("mediumId"));
        // Compared after trimming, since the sent value may carry surrounding whitespace.
        assertEquals("21", form.get("standardId").trim());
        assertEquals("31", form.get("subjectId"));
        // Template 61 brings its own marks (20) and time (45) into the form.
        assertEquals("61", form.get("template"));
        assertEquals("20", form.get("marks"));
        assertEquals("45", form.get("time"));
        assertEquals("1", form.get("type"));
        assertEquals("1", form.get("paperSize"));
        assertEquals("2", form.get("printOption"));
        assertEquals("1", form.get("exam_type"));
        // Chapters go as indexed fields, one per selected chapter id.
        assertEquals("501", form.get("chapter[0]"));
        assertEquals("502", form.get("chapter[1]"));
        assertEquals("7", form.get("userId"));
        assertEquals("12", form.get("instituteId"));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(wizard).getResultCode());
        assertEquals(wizard.getString(R.string.question_paper_generated_successfully), ShadowToast.getTextOfLatestToast());
        Map<String, String> chapterQuery = (Map<String, String>) requests("teacher/groupChapter").get(0).get("query");
        // The chapter list was requested with the picked group 4 and the chosen standard and
        // subject.
        assertEquals("4", chapterQuery.get("groupIds"));
        assertEquals("21", chapterQuery.get("standardId"));
        assertEquals("31", chapterQuery.get("subjectId"));
    }

    @Test
    public void eachStepChecksItsFieldsAndBackReturns() throws Exception {
        replyWizardData();
        RequestQuestionPaperActivity wizard = open(new Intent(context(), RequestQuestionPaperActivity.class));
        View0 first = new View0(page(wizard, RequestPaperFragment.class));
        // Validation order on page 0: empty name, then a name under three characters ("Ut" has
        // two), then an empty description.
        next(wizard, RequestPaperFragment.class);
        assertEquals(wizard.getString(R.string.enter_paper_name), ShadowToast.getTextOfLatestToast());
        first.name.setText("Ut");
        next(wizard, RequestPaperFragment.class);
        assertEquals(wizard.getString(R.string.enter_atleast_3_chars), ShadowToast.getTextOfLatestToast());
        first.name.setText("Unit test 2");
        next(wizard, RequestPaperFragment.class);
        assertEquals(wizard.getString(R.string.enter_paper_description), ShadowToast.getTextOfLatestToast());
        first.description.setText("Motion and force");
        next(wizard, RequestPaperFragment.class);
        waitUntil(() -> step(wizard) == 1 && screen(wizard).contains("Meena"));

        // Next with no student picked shows a toast and leaves the pager on page 1.
        next(wizard, SelectGroupFragment.class);
        assertEquals(wizard.getString(R.string.please_select_student), ShadowToast.getTextOfLatestToast());
        assertEquals(1, step(wizard));
        // Back moves to the previous page instead of closing the wizard.
        wizard.onBackPressed();
        assertEquals(0, step(wizard));
        assertFalse(wizard.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void externalExamSkipsTheGroupStep() throws Exception {
        replyWizardData();
        // External exams load their boards from a separate endpoint, queried with the teacher's
        // userId.
        reply("GET", PORTAL, "Teacher/groupBoardsExternal", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"State board\"}]}");
        RequestQuestionPaperActivity wizard = open(new Intent(context(), RequestQuestionPaperActivity.class));
        View0 first = new View0(page(wizard, RequestPaperFragment.class));
        first.name.setText("Term exam");
        first.description.setText("Printed paper");
        ((Spinner) page(wizard, RequestPaperFragment.class).getView().findViewById(R.id.spinner_exam_type)).setSelection(2);
        next(wizard, RequestPaperFragment.class);
        // The pager goes from page 0 straight to page 2.
        waitUntil(() -> step(wizard) == 2);
        Spinner boards = page(wizard, SelectLevelFragment.class).getView().findViewById(R.id.spinnerBoard);
        // One board gives a count of 2, with the board list left enabled for a manual choice.
        waitUntil(() -> boards.getCount() == 2);
        assertTrue(boards.isEnabled());
        assertEquals("7", ((Map<String, String>) requests("Teacher/groupBoardsExternal").get(0).get("query")).get("userId"));
        // The student tree is never requested, because the student page was skipped.
        assertTrue(requests("assessment/groupStudentTree").isEmpty());
        next(wizard, SelectLevelFragment.class);
        assertEquals(wizard.getString(R.string.please_select_board), ShadowToast.getTextOfLatestToast());
        // Back from page 2 returns to page 0, skipping the student page again.
        wizard.onBackPressed();
        assertEquals(0, step(wizard));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void copyStartsFromTheAssessmentAndAsksFirst() throws Exception {
        replyWizardData();
        // This reply is registered against "id=41", the copied assessment's id; its description
        // and single student 102 show up on the later pages.
        replyWhen("GET", PAPERS, "QuestionPaper/getQpGroupStudents", "id=41", "{\"status\":true,\"data\":["
                + "{\"boardId\":1,\"mediumId\":2,\"standardId\":21,\"subjectId\":31,\"studentId\":\"102\",\"examTypeId\":1,"
                + "\"name\":\"Unit test 1\",\"description\":\"Motion only\",\"timeInMinutes\":\"30\",\"questionTypeId\":\"2\","
                + "\"paperSizeId\":\"1\",\"printOptionsId\":\"2\",\"templateId\":\"61\"}]}");
        // One chapter id here gives the "1 chapters selected" label checked later.
        reply("GET", PAPERS, "QuestionPaper/getQpSubjectChapters", "{\"status\":true,\"data\":[501]}");
        // This reply refuses the request with status false.
        reply("POST", PAPERS, "QuestionPaper/request", "{\"status\":false,\"message\":\"Not enough questions\"}");
        // An assessment object under the "data" extra puts the wizard into copy mode.
        TeacherAssessmentResponse.Data copied = new TeacherAssessmentResponse.Data();
        copied.setId(41);
        copied.setName("Unit test 1");
        copied.setExamType("Default");
        RequestQuestionPaperActivity wizard = open(new Intent(context(), RequestQuestionPaperActivity.class).putExtra("data", copied));
        assertEquals(wizard.getString(R.string.copy_question_paper), ((TextView) wizard.findViewById(R.id.toolbar_title)).getText().toString());
        View0 first = new View0(page(wizard, RequestPaperFragment.class));
        assertEquals("Unit test 1", first.name.getText().toString());
        // The description comes only from the details reply, so this shows the reply was applied
        // to page 0.
        assertEquals("Motion only", first.description.getText().toString());
        next(wizard, RequestPaperFragment.class);
        waitUntil(() -> step(wizard) == 1 && screen(wizard).contains("Meena"));
        // Only the student of the copied paper is picked.
        next(wizard, SelectGroupFragment.class);
        waitUntil(() -> step(wizard) == 2);
        // The subject count query receives just student 102, the one named in the copied paper.
        assertEquals("102", ((Map<String, String>) requests("assessmentSelectedGroupsSubjectCount").get(0).get("query")).get("gsmIds"));
        Spinner subjects = page(wizard, SelectLevelFragment.class).getView().findViewById(R.id.spinnerSubject);
        waitUntil(() -> subjects.getCount() == 2 && subjects.getSelectedItemPosition() == 1);
        next(wizard, SelectLevelFragment.class);
        waitUntil(() -> step(wizard) == 3);
        OrderPaperFragment order = page(wizard, OrderPaperFragment.class);
        TextView chapters = order.getView().findViewById(R.id.txtChapters);
        // Template position 1 is id 61, the copied paper's templateId.
        waitUntil(() -> ("1 " + wizard.getString(R.string.chapters_selected)).contentEquals(chapters.getText())
                && ((Spinner) order.getView().findViewById(R.id.spinnerTemplate)).getSelectedItemPosition() == 1);
        // In copy mode the last button reads coppy_paper.
        assertEquals(wizard.getString(R.string.coppy_paper), ((TextView) order.getView().findViewById(R.id.btnNext)).getText().toString());

        // Copy asks for confirmation before sending anything.
        next(wizard, OrderPaperFragment.class);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(requests("QuestionPaper/request").isEmpty());
        confirm.findViewById(R.id.btnYes).performClick();
        // The stand-in refuses: the teacher is told too few questions exist and picks chapters again.
        waitUntil(() -> wizard.getString(R.string.not_enough_question_available).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> form = (Map<String, String>) requests("QuestionPaper/request").get(0).get("form");
        // The copied chapter and template are sent even though the request is then refused.
        assertEquals("501", form.get("chapter[0]"));
        assertEquals("61", form.get("template"));
        // A refused request keeps the wizard open so the teacher can change chapters.
        assertFalse(wizard.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
    }

    @Test
    public void copyingAnExternalPaperPresetsItsSubject() throws Exception {
        replyWizardData();
        // Exam type 3 copies load their details from getQuestionPaperDetails and the level lists
        // from the External endpoints.
        reply("GET", PAPERS, "QuestionPaper/getQuestionPaperDetails", "{\"status\":true,\"data\":["
                + "{\"boardId\":1,\"mediumId\":2,\"standardId\":21,\"subjectId\":32,\"examTypeId\":3,"
                + "\"name\":\"Term exam\",\"description\":\"Printed paper\",\"timeInMinutes\":\"45\",\"questionTypeId\":\"2\","
                + "\"paperSizeId\":\"1\",\"printOptionsId\":\"2\",\"templateId\":\"61\"}]}");
        reply("GET", PORTAL, "Teacher/groupBoardsExternal", "{\"status\":true,\"data\":[{\"id\":1,\"name\":\"State board\"}]}");
        reply("GET", PORTAL, "Teacher/groupMediumExternal", "{\"status\":true,\"data\":[{\"id\":2,\"name\":\"English\"}]}");
        reply("GET", PORTAL, "Teacher/groupStandardExternal", "{\"status\":true,\"data\":[{\"id\":21,\"name\":\"Class 7\"}]}");
        // Two subjects give a count of 3; subject 32 is listed second.
        reply("GET", PORTAL, "Teacher/groupSubjectExternal", "{\"status\":true,\"data\":[{\"id\":31,\"name\":\"Science\"},"
                + "{\"id\":32,\"name\":\"Maths\"}]}");
        TeacherAssessmentResponse.Data copied = new TeacherAssessmentResponse.Data();
        copied.setId(41);
        copied.setName("Term exam");
        copied.setExamType("External");
        RequestQuestionPaperActivity wizard = open(new Intent(context(), RequestQuestionPaperActivity.class).putExtra("data", copied));
        next(wizard, RequestPaperFragment.class);
        waitUntil(() -> step(wizard) == 2);
        Spinner subjects = page(wizard, SelectLevelFragment.class).getView().findViewById(R.id.spinnerSubject);
        waitUntil(() -> subjects.getCount() == 3 && !requests("Teacher/groupSubjectExternal").isEmpty());
        // Waiting for outstanding replies lets the subject preset run after the list fills.
        waitForReplies();
        // Maths is selected from the copied subjectId 32, although Science comes first in the
        // list.
        assertEquals("Maths", subjects.getSelectedItem().toString());
    }

    /** The name and description fields of step 1. */
    private static final class View0 {
        final EditText name;
        final EditText description;

        /**
         * Looks up both fields once from page 0's view; the tests use them only while that page is
         * showing.
         */
        View0(RequestPaperFragment page) {
            name = page.getView().findViewById(R.id.edtName);
            description = page.getView().findViewById(R.id.edtDescription);
        }
    }
}
