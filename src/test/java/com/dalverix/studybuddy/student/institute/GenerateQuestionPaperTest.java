/*
 * Drives the question-paper generation screen under Robolectric against canned backend replies.
 * open() logs a student in, registers the pack and generate replies, launches the activity with
 * the subject's package, type and order lists, and waits until the marks spinner is filled. Tests
 * then pick a marks option and let the main looper run so the remaining count and chapter limits
 * update. They choose chapters through pickChapters and press the generate button, checking
 * request forms and toasts. The last test launches with empty package lists and expects the screen
 * to close without asking the server.
 */
package com.dalverix.studybuddy.student.institute;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.AppCompatSpinner;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.GenerateQuestionPaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Generating a question paper from a purchased exam pack, as the subject dashboard's button opens it.
 */
@RunWith(RobolectricTestRunner.class)
public class GenerateQuestionPaperTest extends InstituteTestSupport {

    private GenerateQuestionPaperActivity open() throws Exception {
        loginStudent();
        // The pack reply offers three mark options. The 50-mark one has remainingQuantity 0, which
        // the first test expects to be left out of the spinner. The 25-mark one allows 1 to 2
        // chapters, which the limit test relies on.
        reply("POST", "api.example", "questionPaper/getQuestionPaperPack",
                "{\"status\":true,\"data\":{\"marks\":["
                        + "{\"id\":3,\"marks\":25,\"quantity\":5,\"generatedQuantity\":2,\"remainingQuantity\":3,\"min_chapters\":1,\"max_chapters\":2},"
                        + "{\"id\":4,\"marks\":50,\"quantity\":2,\"generatedQuantity\":2,\"remainingQuantity\":0,\"min_chapters\":2,\"max_chapters\":4},"
                        + "{\"id\":5,\"marks\":80,\"quantity\":2,\"generatedQuantity\":0,\"remainingQuantity\":2,\"min_chapters\":2,\"max_chapters\":4}],"
                        + "\"Chapters\":[{\"id\":41,\"number\":1,\"name\":\"Algebra\"},{\"id\":42,\"number\":2,\"name\":\"Geometry\"},"
                        + "{\"id\":43,\"number\":3,\"name\":\"Ratio\"}]}}");
        reply("POST", "api.example", "questionPaper/generateQuestionPaperPack",
                "{\"status\":true,\"message\":\"Question paper generated\",\"data\":{}}");
        // Package "77" and order "901" set here reappear as package_id and order_id[0] in the pack
        // request form.
        Intent intent = new Intent().putExtra("subject", "Mathematics").putExtra("subject_id", "31")
                .putStringArrayListExtra("packages", new ArrayList<>(Arrays.asList("77")))
                .putStringArrayListExtra("packages_type", new ArrayList<>(Arrays.asList("16")))
                .putStringArrayListExtra("orders", new ArrayList<>(Arrays.asList("901")));
        GenerateQuestionPaperActivity generate = Robolectric.buildActivity(GenerateQuestionPaperActivity.class, intent).setup().get();
        AppCompatSpinner marks = generate.findViewById(R.id.spn_marks);
        // The spinner adapter is set only once the pack reply has been handled, so every caller
        // starts with the mark options loaded.
        waitUntil(() -> marks.getAdapter() != null);
        return generate;
    }

    /** Opens the chapter picker and taps the given rows (0 is "select all"). */
    private void pickChapters(GenerateQuestionPaperActivity generate, int... rows) {
        generate.findViewById(R.id.spn_chapter).performClick();
        // The chapter picker is an AlertDialog whose list is read from its shadow. Row 0 is select
        // all, so row n stands for chapter n.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView list = (ListView) Shadows.shadowOf(dialog).getView();
        for (int row : rows) {
            list.getAdapter().getView(row, null, list).performClick();
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the positive button's result reach the selected-chapters label before the
        // caller reads it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void studentGeneratesAPaperFromTheirPack() throws Exception {
        GenerateQuestionPaperActivity generate = open();
        AppCompatSpinner marks = generate.findViewById(R.id.spn_marks);
        // the 50-mark option has none left and is not offered
        assertEquals(2, marks.getAdapter().getCount());
        assertEquals("25 Marks", marks.getAdapter().getItem(0));
        assertEquals("80 Marks", marks.getAdapter().getItem(1));
        marks.setSelection(0);
        // The 100 ms of looper time lets the spinner's selection callback run and fill the
        // remaining label from the 25-mark option's remainingQuantity of 3.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Remaining papers - 3", ((TextView) generate.findViewById(R.id.txt_remaining)).getText().toString());
        Map<String, String> packForm = (Map<String, String>) requests("getQuestionPaperPack").get(0).get("form");
        assertEquals("77", packForm.get("package_id"));
        assertEquals("901", packForm.get("order_id[0]"));
        // User id 25 comes from the preferences written by loginStudent.
        assertEquals("25", packForm.get("user_id"));

        // Rows 1 and 3 are chapters 1 and 3, ids 41 and 43. The generate form below must send them
        // as "41,43", together with the 25-mark option's id 3.
        pickChapters(generate, 1, 3);
        assertEquals("Chapters 1,3", ((TextView) generate.findViewById(R.id.txt_selected_chapters)).getText().toString());
        generate.findViewById(R.id.btnGeneratePaper).performClick();
        waitUntil(() -> !requests("generateQuestionPaperPack").isEmpty());
        Map<String, String> form = (Map<String, String>) requests("generateQuestionPaperPack").get(0).get("form");
        assertEquals("3", form.get("id"));
        assertEquals("25", form.get("marks"));
        assertEquals("41,43", form.get("chapters"));
        assertEquals("77", form.get("package_id"));
        // Waits until a task is scheduled on the main looper after the reply. Idling seven seconds
        // then runs it, after which the screen must be finishing with RESULT_OK and the server's
        // message toasted.
        waitUntil(() -> Shadows.shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
        assertTrue(generate.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(generate).getResultCode());
        assertEquals("Question paper generated", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chaptersMustBePickedWithinTheMinimumAndMaximum() throws Exception {
        GenerateQuestionPaperActivity generate = open();
        AppCompatSpinner marks = generate.findViewById(R.id.spn_marks);
        marks.setSelection(0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // With no chapter picked, the button must stop at the select-chapters toast.
        generate.findViewById(R.id.btnGeneratePaper).performClick();
        assertEquals(generate.getString(R.string.select_chapters), ShadowToast.getTextOfLatestToast());

        // Select all picks three chapters, one more than the 25-mark option's max_chapters of 2.
        // The press is therefore refused with the 1-to-2 message, and no generate request is sent.
        pickChapters(generate, 0);
        assertEquals("Chapters 1,2,3", ((TextView) generate.findViewById(R.id.txt_selected_chapters)).getText().toString());
        generate.findViewById(R.id.btnGeneratePaper).performClick();
        assertEquals("Please select between 1 and 2 chapters", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("generateQuestionPaperPack").isEmpty());
    }

    @Test
    public void changingTheMarksDropsThePickedChapters() throws Exception {
        GenerateQuestionPaperActivity generate = open();
        AppCompatSpinner marks = generate.findViewById(R.id.spn_marks);
        marks.setSelection(0);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        pickChapters(generate, 1, 3);
        // Switching to the second option (80 Marks) must clear the label and the picked chapters,
        // so generating falls back to the select-chapters toast.
        marks.setSelection(1);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("", ((TextView) generate.findViewById(R.id.txt_selected_chapters)).getText().toString());
        generate.findViewById(R.id.btnGeneratePaper).performClick();
        assertEquals(generate.getString(R.string.select_chapters), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("generateQuestionPaperPack").isEmpty());
    }

    @Test
    public void withoutPurchasedPacksTheScreenCloses() throws Exception {
        loginStudent();
        // This intent has no subject_id or packages_type, and its package and order lists are
        // empty. The activity must finish during setup, before any pack request goes out.
        Intent intent = new Intent().putExtra("subject", "Mathematics")
                .putStringArrayListExtra("packages", new ArrayList<>())
                .putStringArrayListExtra("orders", new ArrayList<>());
        GenerateQuestionPaperActivity generate = Robolectric.buildActivity(GenerateQuestionPaperActivity.class, intent).setup().get();
        assertTrue(generate.isFinishing());
        assertEquals("No question papers purchased", ShadowToast.getTextOfLatestToast());
        assertTrue(requests("getQuestionPaperPack").isEmpty());
    }
}
