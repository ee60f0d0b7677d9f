/*
 * Covers answer-sheet scanning for question 320, from the scan screen through the camera, the
 * image preview, the editor and the upload. Two Robolectric shadows replace the hardware:
 * PictureCamera hands each shot a small white JPEG, and PdfPages records finished page sizes and
 * writes them as a short text PDF the test can read back. The setup grants storage and camera
 * permissions, registers a back camera and fixes the folder the camera writes to. openCamera keeps
 * the camera's request intent so its result can later be returned to the scan screen.
 */
package com.dalverix.studybuddy.student.institute;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.AdobeImageEditorActivity;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CameraActivity;
import com.dalverix.studybuddy.student.activity.ImagePreviewActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Photographing answer-sheet pages: the scan screen's camera, flash and focus, the preview pager
 * with the editor, and the pages sent as one PDF.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PhotographAnswerSheetTest.PictureCamera.class, PhotographAnswerSheetTest.PdfPages.class})
public class PhotographAnswerSheetTest extends InstituteTestSupport {

    /** The camera hardware: each shot is a small JPEG page. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * The Camera this shadow stands behind, handed back to the picture callback.
         */
        @RealObject
        private Camera camera;

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The page is 60 by 80, a height-to-width ratio of 80/60 that the PDF page sizes must
            // keep.
            Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, out);
            // Only the jpeg callback is invoked, synchronously inside takePicture; the shutter and
            // raw callbacks are ignored.
            jpeg.onPictureTaken(out.toByteArray(), camera);
        }
    }

    /**
     * Android's PDF writer, whose native part the host lacks: pages are drawn on plain canvases and
     * the document is written as a short PDF header naming its page sizes.
     */
    @Implements(PdfDocument.class)
    public static class PdfPages {
        /**
         * Holds one " WxH" entry per finished page, in the order pages are finished.
         */
        private final StringBuilder pages = new StringBuilder();

        /**
         * Left empty so constructing a PdfDocument needs no native setup.
         */
        @Implementation
        protected void __constructor__() {
        }

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
            // Each page draws on a bitmap of its own page size, so the app's drawing on the canvas
            // runs without native code.
            Bitmap sheet = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            // Page's constructor is not public, so it is reached by reflection. This throws if no
            // constructor takes a Canvas and a PageInfo.
            Constructor<PdfDocument.Page> page = PdfDocument.Page.class.getDeclaredConstructor(Canvas.class, PdfDocument.PageInfo.class);
            page.setAccessible(true);
            return page.newInstance(new Canvas(sheet), info);
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
            // Two finished 714 by 952 pages leave pages as " 714x952 714x952".
            pages.append(' ').append(page.getInfo().getPageWidth()).append('x').append(page.getInfo().getPageHeight());
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            // The output is the fixed header followed by the recorded sizes, read back by the
            // upload test.
            out.write(("%PDF-1.4 pages" + pages).getBytes(StandardCharsets.UTF_8));
        }

        @Implementation
        protected void close() {
        }
    }

    private File folder;
    private Intent cameraRequest;

    @Before
    public void student() {
        loginStudent();
        // Permissions are granted up front so neither screen stops at a permission request.
        Shadows.shadowOf(context()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Registers camera 0 as back-facing so the camera screen has a camera to open.
        ShadowCamera.addCameraInfo(0, back);
        // The folder is named after qid 320. openCamera checks that the camera is given this path,
        // and pages() counts the jpg files in it.
        folder = new File(Environment.getExternalStorageDirectory(), "Studybuddy/Upload Files/320");
    }

    private UploadAnswersheetActivity scanScreen() {
        return Robolectric.buildActivity(UploadAnswersheetActivity.class, new Intent().putExtra("qid", 320)).setup().get();
    }

    private CameraActivity openCamera(UploadAnswersheetActivity scan) {
        // The add click offers its choices in an alert, and item 0 starts the camera for a result.
        scan.onAddClick(scan.findViewById(R.id.dndgridview));
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CameraActivity.class.getName(), camera.intent.getComponent().getClassName());
        assertEquals(folder.getAbsolutePath(), camera.intent.getStringExtra("path"));
        // Kept so the camera's result can be passed back to the scan screen later.
        cameraRequest = camera.intent;
        return Robolectric.buildActivity(CameraActivity.class, camera.intent).setup().get();
    }

    private static int pages(File folder) {
        // listFiles returns null when the folder does not exist, which is counted as zero pages.
        File[] files = folder.listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void pagesAreShotPreviewedEditedAndSentAsOnePdf() throws Exception {
        reply("POST", "api.service.example", "QuestionPaper/saveExternalAnswerSheet", "{\"status\":true}");
        UploadAnswersheetActivity scan = scanScreen();
        assertEquals(View.VISIBLE, scan.findViewById(R.id.txtEmpty).getVisibility());
        CameraActivity camera = openCamera(scan);

        // The toast is checked after the first press, then the camera is pressed again. Two jpg
        // files must end up in the folder, and the counter must read 2.
        camera.capturePhoto(camera.findViewById(R.id.imgCapture));
        assertEquals(camera.getString(R.string.capture_picture), ShadowToast.getTextOfLatestToast());
        camera.capturePhoto(camera.findViewById(R.id.imgCapture));
        waitUntil(() -> pages(folder) == 2);
        assertEquals("2", ((TextView) camera.findViewById(R.id.txtCount)).getText().toString());
        // The camera has already set RESULT_OK once pages are saved.
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(camera).getResultCode());

        // the thumbnail opens the preview of both pages, and the camera closes (while the last page
        // is still being written it says "please wait", and the user taps again)
        waitUntil(() -> {
            // The click is repeated on every poll until the camera is finishing, which covers the
            // please-wait case.
            camera.findViewById(R.id.img).performClick();
            return camera.isFinishing();
        });
        // The preview intent carries the shot paths under "array".
        Intent previewIntent = Shadows.shadowOf(camera).getNextStartedActivity();
        List<String> shots = previewIntent.getStringArrayListExtra("array");
        assertEquals(2, shots.size());
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class, previewIntent).setup().get();
        assertEquals(2, ((ViewPager) preview.findViewById(R.id.viewpager)).getAdapter().getCount());

        // the editor (a stand-in) gets the page on screen and its result is written back over it
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.menu1));
        // The menu item starts the editor for a result, with the first shot's file as its data.
        ShadowActivity.IntentForResult editor = Shadows.shadowOf(preview).getNextStartedActivityForResult();
        assertEquals(AdobeImageEditorActivity.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(shots.get(0))), editor.intent.getData());
        AdobeImageEditorActivity edit = Robolectric.buildActivity(AdobeImageEditorActivity.class, editor.intent).setup().get();
        // The editor's result is handed back by hand, after which the first shot's file must not
        // be empty.
        Shadows.shadowOf(preview).receiveResult(editor.intent, Shadows.shadowOf(edit).getResultCode(), Shadows.shadowOf(edit).getResultIntent());
        assertTrue(new File(shots.get(0)).length() > 0);

        // back on the scan screen the pages are listed, then sent as one PDF
        Shadows.shadowOf(scan).receiveResult(cameraRequest, Shadows.shadowOf(camera).getResultCode(), null);
        // After the camera result, the page grid must be shown.
        assertEquals(View.VISIBLE, scan.findViewById(R.id.dndgridview).getVisibility());
        scan.onUploadPaperClick(scan.findViewById(R.id.dndgridview));
        // A one-element array lets the lambda keep the last intent it read. Polling skips started
        // activities other than the question-paper check screen.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        waitUntil(() -> (started[0] = Shadows.shadowOf(scan).getNextStartedActivityForResult()) != null
                && QuestionPaperActivity.class.getName().equals(started[0].intent.getComponent().getClassName()));
        ShadowActivity.IntentForResult check = started[0];
        assertTrue(check.intent.getBooleanExtra("uploadsheet", false));
        // The PDF path is taken from the check screen's intent.
        File pdf = new File(check.intent.getStringExtra("pdf_path"));
        // one 714-wide page per shot, each 80/60 as tall as it is wide
        assertEquals("%PDF-1.4 pages 714x952 714x952", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.UTF_8));
        // Returning RESULT_OK from the check screen starts the upload, after which the scan screen
        // finishes.
        Shadows.shadowOf(scan).receiveResult(check.intent, Activity.RESULT_OK, null);
        waitUntil(scan::isFinishing);
        Map<String, Object> upload = requests("saveExternalAnswerSheet").get(0);
        String parts = String.valueOf(upload.get("parts"));
        // The multipart parts must include the pdfLocation field, question id 320 and user id 25.
        assertTrue(parts, parts.contains("name=pdfLocation") && parts.contains("value=320") && parts.contains("value=25"));
        assertEquals(scan.getString(R.string.answer_sheet_uploaded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flashStepsThroughItsModesAndATapFocuses() throws Exception {
        CameraActivity camera = openCamera(scanScreen());
        View flash = camera.findViewById(R.id.imgFlash);
        // Three presses step the flash on, then to the flash_out mode, then off, each announced by
        // a toast.
        camera.toggleFlash(flash);
        assertEquals(camera.getString(R.string.flash_on), ShadowToast.getTextOfLatestToast());
        camera.toggleFlash(flash);
        assertEquals(camera.getString(R.string.flash_out), ShadowToast.getTextOfLatestToast());
        camera.toggleFlash(flash);
        assertEquals(camera.getString(R.string.flash_off), ShadowToast.getTextOfLatestToast());

        View preview = camera.findViewById(R.id.camera);
        long now = SystemClock.uptimeMillis();
        // An ACTION_UP at (20, 30) on the preview must show the focus arc. After five seconds of
        // looper time it must be gone.
        preview.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 30, 0));
        assertEquals(View.VISIBLE, camera.findViewById(R.id.seekArc).getVisibility());
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.GONE, camera.findViewById(R.id.seekArc).getVisibility());
    }

    @Test
    public void nothingIsSentBeforeAPageIsShot() throws Exception {
        UploadAnswersheetActivity scan = scanScreen();
        // With no page shot, the upload click stops at the please-scan toast.
        scan.onUploadPaperClick(scan.findViewById(R.id.dndgridview));
        assertEquals(scan.getString(R.string.please_scan_paper), ShadowToast.getTextOfLatestToast());
        // An empty page list makes the editor menu item stop at the same toast, and no upload
        // request goes out in either case.
        ImagePreviewActivity preview = Robolectric.buildActivity(ImagePreviewActivity.class,
                new Intent().putStringArrayListExtra("array", new ArrayList<>())).setup().get();
        preview.onOptionsItemSelected(new RoboMenuItem(R.id.menu1));
        assertEquals(scan.getString(R.string.please_scan_paper), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("saveExternalAnswerSheet").isEmpty());
    }
}
