/*
 * Checks the two routes by which answer sheets for assessment 41 reach
 * QuestionPaper/saveExternalAnswerSheet. The multiple-PDF screen receives its first file through
 * the uri, user_id and que_id extras. Its add button opens a PDF chooser, whose answer is fed back
 * through receiveResult. Non-PDF files and repeats are refused with toasts, and upload posts one
 * request per listed file before finishing with RESULT_OK. The scan screen takes only qid and
 * refuses upload until a page is gathered. It offers a source list on add, fills its grid from a
 * gallery pick, and uploads the PDF file on disk once request 300 returns OK. The small helpers
 * locate buttons by label and pick entries from the latest dialog's list.
 */
package com.dalverix.studybuddy.teacher.assessment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.teacher.activity.UploadMultipleAnswersheetActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Job 8: answer sheets for assessment 41 — picked PDFs uploaded one after another
 * (UploadMultipleAnswersheetActivity, reached through the "Upload PDF" choice), or gallery pages
 * turned into one PDF (UploadAnswersheetActivity, the "Scan Document" choice).
 */
@RunWith(RobolectricTestRunner.class)
public class UploadAnswerSheetsTest extends PaperJobsSupport {

    /**
     * Fails with a message naming the label when no button carries it, instead of a bare
     * NullPointerException.
     */
    private static void tap(View root, String text) {
        Button button = find(root, text);
        assertTrue("no button " + text, button != null);
        button.performClick();
    }

    /**
     * Depth-first search of the view tree. The first button whose text equals the label wins, so
     * duplicate labels resolve to the earliest in child order, and hidden buttons are not skipped.
     */
    private static Button find(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Clicks entry item of the latest dialog's list, then drains the main looper so the click's
     * work runs before the caller reads the started intent.
     */
    private static void choose(int item) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt takes the index among drawn rows, which equals the list position only while
        // the list is unscrolled.
        list.performItemClick(list.getChildAt(item), item, item);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Writes the text into the test data directory; the content's length later serves as the
     * expected upload part size.
     */
    private File file(String name, String content) throws Exception {
        File file = data.resolve(name).toFile();
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void pickedPdfsAreUploadedOneAfterAnother() throws Exception {
        loginTeacher();
        // Granted before the activity is built, so its start-up runs with storage access already
        // in place.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What BaseActivity.onActivityResult(1004) starts once the PDF picker returns a PDF.
        File first = file("ravi.pdf", "%PDF-1.4 Ravi");
        UploadMultipleAnswersheetActivity upload = Robolectric.buildActivity(UploadMultipleAnswersheetActivity.class,
                new Intent(context(), UploadMultipleAnswersheetActivity.class).putExtra("uri", Uri.fromFile(first).toString())
                        .putExtra("user_id", 7).putExtra("que_id", 41)).setup().get();
        // The first file arrives through the uri extra and is listed by name before any picking.
        waitUntil(() -> screen(upload).contains("ravi.pdf"));

        tap(upload.getWindow().getDecorView(), upload.getString(R.string.add));
        Intent picker = Shadows.shadowOf(upload).getNextStartedActivity();
        // The started intent is a chooser; the wrapped EXTRA_INTENT carries the PDF mime type.
        assertEquals("application/pdf", ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File second = file("meena.pdf", "%PDF-1.4 Meena");
        // Feeds the chooser's answer back as though the user had picked the second file.
        Shadows.shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
        waitUntil(() -> screen(upload).contains("meena.pdf"));

        // The save path is answered before upload; one request per listed file is then expected,
        // two in all.
        reply("POST", PAPERS, "QuestionPaper/saveExternalAnswerSheet", "{\"status\":true,\"message\":\"Saved\"}");
        tap(upload.getWindow().getDecorView(), upload.getString(R.string.upload));
        waitUntil(upload::isFinishing);
        List<Map<String, Object>> sent = requests("QuestionPaper/saveExternalAnswerSheet");
        assertEquals(2, sent.size());
        // Index 1 is the second upload. Its pdfLocation part size must equal the 14 characters of
        // "%PDF-1.4 Meena" (8 + 1 + 5), which ties the part to that file.
        List<Map<String, Object>> parts = (List<Map<String, Object>>) sent.get(1).get("parts");
        Map<String, String> form = (Map<String, String>) sent.get(1).get("form");
        assertEquals("41", form.get("assessmentid"));
        assertEquals("7", form.get("userid"));
        assertTrue(parts.stream().anyMatch(p -> "pdfLocation".equals(p.get("name"))
                && ((Number) p.get("size")).intValue() == "%PDF-1.4 Meena".length()));
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(upload).getResultCode());
        assertEquals(upload.getString(R.string.answer_sheet_uploaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFileThatIsNoPdfOrIsAddedTwiceIsRefused() throws Exception {
        loginTeacher();
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File first = file("ravi.pdf", "%PDF-1.4 Ravi");
        UploadMultipleAnswersheetActivity upload = Robolectric.buildActivity(UploadMultipleAnswersheetActivity.class,
                new Intent(context(), UploadMultipleAnswersheetActivity.class).putExtra("uri", Uri.fromFile(first).toString())
                        .putExtra("user_id", 7).putExtra("que_id", 41)).setup().get();
        tap(upload.getWindow().getDecorView(), upload.getString(R.string.add));
        Intent picker = Shadows.shadowOf(upload).getNextStartedActivity();
        // A plain-text file is offered while ravi.pdf is already listed, and it is refused with
        // the valid-PDF toast.
        Shadows.shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file("notes.txt", "hello"))));
        assertEquals(upload.getString(R.string.select_valid_pdf), ShadowToast.getTextOfLatestToast());
        tap(upload.getWindow().getDecorView(), upload.getString(R.string.add));
        picker = Shadows.shadowOf(upload).getNextStartedActivity();
        // The first file, already listed from the uri extra, is picked again and refused as a
        // duplicate.
        Shadows.shadowOf(upload).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(first)));
        assertEquals(upload.getString(R.string.already_added), ShadowToast.getTextOfLatestToast());
        // No request path contains AnswerSheet, so neither refusal reached the server.
        assertTrue(server.requests().stream().noneMatch(r -> String.valueOf(r.get("path")).contains("AnswerSheet")));
    }

    @Test
    public void theUpArrowLeavesTheScanScreenWithoutOfferingASource() throws Exception {
        loginTeacher();
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        UploadAnswersheetActivity scan = Robolectric.buildActivity(UploadAnswersheetActivity.class,
                new Intent(context(), UploadAnswersheetActivity.class).putExtra("qid", 41)).setup().get();
        // android.R.id.home is the up arrow's item id. Idling afterwards lets any posted work run
        // before checking that the screen finished and no dialog appeared.
        scan.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(scan.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void galleryPagesAreGatheredAndTheirPdfUploaded() throws Exception {
        loginTeacher();
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // What the "Scan Document" choice of BaseActivity.showUploadOptions starts.
        UploadAnswersheetActivity scan = Robolectric.buildActivity(UploadAnswersheetActivity.class,
                new Intent(context(), UploadAnswersheetActivity.class).putExtra("qid", 41)).setup().get();
        // Upload with no gathered pages is refused with a toast before any request is made.
        tap(scan.getWindow().getDecorView(), scan.getString(R.string.upload));
        assertEquals(scan.getString(R.string.please_scan_paper), ShadowToast.getTextOfLatestToast());

        tap(scan.getWindow().getDecorView(), scan.getString(R.string.add));
        choose(1);
        Intent gallery = Shadows.shadowOf(scan).getNextStartedActivity();
        assertEquals("image/*", ((Intent) gallery.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        File page = data.resolve("page1.png").toFile();
        // A real 60 by 80 PNG is written, so the picked page is a decodable image.
        ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "png", page);
        Shadows.shadowOf(scan).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(page)));
        // Adding a page hides the empty view and reveals the grid.
        waitUntil(() -> scan.findViewById(R.id.txtEmpty).getVisibility() == View.GONE
                && scan.findViewById(R.id.dndgridview).getVisibility() == View.VISIBLE);

        // Building the PDF (android.graphics.pdf.PdfDocument) needs the platform's native PDF
        // writer, which Robolectric lacks; the PDF it writes is put in its place here, and the
        // preview screen (QuestionPaperActivity, request 300) returns OK as after "upload".
        File pdf = new File(Environment.getExternalStorageDirectory(), "Studybuddy/Upload Files/AnswerSheet_41.pdf");
        // The path must match where the activity reads assessment 41's sheet; its length, 14 bytes
        // for "%PDF-1.4 pages", is what the part size is compared with.
        Files.write(pdf.toPath(), "%PDF-1.4 pages".getBytes());
        reply("POST", PAPERS, "QuestionPaper/saveExternalAnswerSheet", "{\"status\":true,\"message\":\"Saved\"}");
        // Calling onActivityResult directly with request 300 and RESULT_OK starts the upload
        // without running the preview screen.
        scan.onActivityResult(300, Activity.RESULT_OK, new Intent());
        waitUntil(scan::isFinishing);
        Map<String, Object> sent = requests("QuestionPaper/saveExternalAnswerSheet").get(0);
        assertEquals("41", ((Map<String, String>) sent.get("form")).get("assessmentid"));
        // The size is compared as a long against the file length on disk rather than a fixed
        // number.
        assertTrue(((List<Map<String, Object>>) sent.get("parts")).stream().anyMatch(p -> "pdfLocation".equals(p.get("name"))
                && ((Number) p.get("size")).longValue() == pdf.length()));
    }
}
