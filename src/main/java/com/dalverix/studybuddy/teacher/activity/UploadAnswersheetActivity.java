/*
 * Builds a scanned answer sheet for one question and uploads it as a PDF. Page images live as JPEG
 * files in Studybuddy/Upload Files/<qid> on external storage. imagePaths holds their absolute
 * paths in page order and is the same list the grid adapter shows. Loading, camera and gallery
 * import, editing and deleting all change that list, and each change is followed by
 * updateEmptyState. Upload runs in three steps: generatePdf renders every path to one page each,
 * QuestionPaperActivity previews the file, and a return with request code 300 calls uploadPdf. The
 * directory fields are set only after storage permission is granted in setupData, and the add and
 * menu paths rely on them.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.adobe.creativesdk.aviary.internal.filters.ToolsFactory;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.DndGridview.DNDGridView;
import com.dalverix.studybuddy.student.activity.CameraActivity;
import com.dalverix.studybuddy.student.activity.QuestionPaperActivity;
import com.dalverix.studybuddy.student.adapter.UploadImageAdapter;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class UploadAnswersheetActivity extends BaseActivity {

    /**
     * Absolute image paths; list order is the PDF page order.
     */
    private ArrayList<String> imagePaths;
    private UploadImageAdapter imageAdapter;

    /**
     * Set only in setupData's permission callback, and null until then.
     */
    private File baseDir, uploadDir, answerDir;
    /**
     * 0 when the "qid" extra is absent; it names both the image folder and the PDF.
     */
    private int questionId;
    private TextView emptyView;

    private DNDGridView gridView;
    /**
     * Position of the image sent to the editor, read back when result 103 arrives.
     */
    private int editIndex;
    private QuestionPaperService teacherService;


    @Override
    public int getLayoutResource() {
        return R.layout.activity_upload_pdf;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_upload_answersheet);
        if (getIntent().hasExtra("qid"))
            questionId = getIntent().getIntExtra("qid", 0);

        imagePaths = new ArrayList<>();
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        gridView = (DNDGridView) findViewById(R.id.dndgridview);
        teacherService = new QuestionPaperService(this);

        emptyView = (TextView) findViewById(R.id.txtEmpty);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_upload_answersheet);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        }
        // Nothing touches external storage before this grant; a denial shows a message and closes
        // the screen.
        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                baseDir = new File(Environment.getExternalStorageDirectory(), "Studybuddy");
                uploadDir = new File(baseDir, "Upload Files");
                answerDir = new File(uploadDir, questionId + "");

                // Images from an earlier session stay in the folder and are reloaded here, so
                // pages survive across launches.
                if (answerDir.exists()) {
                    loadExistingImages();
                }

                imageAdapter = new UploadImageAdapter(UploadAnswersheetActivity.this, imagePaths);
                gridView.setAdapter(imageAdapter);

                updateEmptyState();
            }

            @Override
            public void onDenied() {
                showMessage(getString(R.string.storage_permission));
                UploadAnswersheetActivity.this.finish();
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    /**
     * Also notifies the adapter, so callers use it after any change to imagePaths.
     */
    private void updateEmptyState() {
        imageAdapter.notifyDataSetChanged();

        if (imageAdapter.getCount() == 0) {
            gridView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            gridView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the list from the folder listing, whose order File.list does not guarantee. Names
     * containing ".nomedia" are skipped, and a null listing leaves the list empty.
     */
    private void loadExistingImages() {
        imagePaths.clear();
        File folder = new File(answerDir.getAbsolutePath());
        String[] contents = folder.list();
        if (contents != null) {
            for (String img : contents) {

                if (!img.contains(".nomedia"))
                    imagePaths.add(answerDir.getAbsolutePath() + "/" + img);
            }
        }
    }

    public void onAddClick(View v) {
        // Internet is required before adding pages, even though adding only writes local files.
        if (!AppUtility.ensureInternet(this)) return;

        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // The directories are created one level at a time, parent first, because mkdir
                // does not create missing parents.
                if (!baseDir.exists()) {
                    baseDir.mkdir();
                }
                if (!uploadDir.exists()) {
                    uploadDir.mkdir();
                }
                if (!answerDir.exists()) {
                    answerDir.mkdir();
                }

                // The .nomedia file keeps Android's media scanner out of the folder; if it can't
                // be created, the error is only logged and the flow continues.
                if (!new File(answerDir, ".nomedia").exists()) {
                    try {
                        new File(answerDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                showImageSourceDialog();
            }

            @Override
            public void onDenied() {
                showMessage(getString(R.string.storage_permission));
            }
        });
    }

    private void showImageSourceDialog() {
        final CharSequence[] options = {getString(R.string.take_photo), getString(R.string.choose_from_gallery), getString(R.string.cancel)}; //Menu array to be displayed

        AlertDialog.Builder builder = new AlertDialog.Builder(this);//Create an object to AlertDialog Builder class

        builder.setItems(options, (dialog, item) -> onImageSourceSelected(dialog, item));

        builder.show(); //show the menu
    }

    /**
     * The item index follows the options array: 0 is the camera, 1 the gallery, 2 cancel.
     */
    private void onImageSourceSelected(DialogInterface dialog, int item) {
        switch (item) {
            case 0://If user select Take Photo from Menu
                requestPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {

                        Intent cameraIntent = new Intent(UploadAnswersheetActivity.this, CameraActivity.class);
                        // The camera screen is given the answer folder, and on result 102 the list
                        // is re-read from that folder instead of from the returned intent.
                        cameraIntent.putExtra("path", answerDir.getAbsolutePath());
                        startActivityForResult(cameraIntent, 102);
                    }

                    @Override
                    public void onDenied() {

                    }
                });
                break;

            case 1://if user select Choose Photo from gallery
                // Select single or multiple images
                Intent intent = new Intent();
                intent.setType("image/*");
                // Multiple selection means the result can come back as ClipData or as a single
                // data Uri; importImages handles both.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, "Select Pictures"), 101);
                break;
            case 2:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Listener callback for the answer of activities
     *
     * @param requestCode Request Code
     * @param resultCode  Result Code
     * @param data        Intent Data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so a cancelled pick, edit or preview leaves
        // everything unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 101:
                    startImport(data);
                    break;
                case 102:
                    loadExistingImages();
                    updateEmptyState();
                    break;
                case 103:
                    // The editor's output Uri is saved as JPEG over the original file, and
                    // Picasso's cache entry for that file is dropped so the thumbnail redraws.
                    Uri urinew = data.getParcelableExtra("extra-output-uri");

                    String filePath = imagePaths.get(editIndex);
                    AppUtility.saveUriAsJpeg(filePath, this, urinew);

                    Picasso.with(this)
                            .invalidate(new File(filePath));
                    imagePaths.set(editIndex, filePath);

                    updateEmptyState();
                    break;
                case 300:
                    String pdfUrl = Uri.fromFile(new File(uploadDir, "AnswerSheet_" + questionId + ".pdf")).toString();
                    uploadPdf(pdfUrl);
                    break;
            }
        }
    }

    private void startImport(Intent data) {
        final ProgressDialog dialog = ProgressDialog.show(this, "", "Loading...");
        // Copying and encoding run off the UI thread; the dialog is dismissed through
        // runOnUiThread once importImages finishes.
        new Thread(() -> importImages(data, dialog)).start();
    }

    private void importImages(Intent data, ProgressDialog dialog) {
        if (data.getClipData() != null) {
            ClipData c = data.getClipData();
            for (int i = 0; i < c.getItemCount(); i++) {
                Uri uri = c.getItemAt(i).getUri();

                // Each copy is named by the current time in milliseconds plus ".jpg", inside the
                // answer folder.
                String filePath = new File(answerDir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
                AppUtility.saveUriAsJpeg(filePath, this, uri);

                File file = new File(filePath);
                // A copy that exists with nonzero length is kept. A zero-length copy is deleted,
                // and a missing one is skipped.
                if (file.exists())
                    if (file.length() != 0)
                        imagePaths.add(filePath);
                    else {
                        file.delete();
                    }
            }
        } else if (data.getData() != null) {
            Uri uri = data.getData();

            String filePath = new File(answerDir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
            AppUtility.saveUriAsJpeg(filePath, this, uri);

            File file = new File(filePath);
            if (file.exists())
                if (file.length() != 0)
                    imagePaths.add(filePath);
                else {
                    file.delete();
                }
        }

        runOnUiThread(() -> onImagesImported(dialog));
    }

    private void onImagesImported(ProgressDialog dialog) {
        dialog.dismiss();
        updateEmptyState();
    }

    /**
     * Records the position first, so the 103 result writes back over the same file, then opens the
     * image editor with seven tools on that file's Uri.
     */
    public void editImage(int pos) {
        editIndex = pos;
        Uri mysourceuri = Uri.fromFile(new File(imagePaths.get(pos)));

        com.adobe.creativesdk.aviary.internal.filters.ToolsFactory.Tools[] tools = new com.adobe.creativesdk.aviary.internal.filters.ToolsFactory.Tools[]{ToolsFactory.Tools.ENHANCE,
                ToolsFactory.Tools.CROP, ToolsFactory.Tools.ADJUST, ToolsFactory.Tools.SHARPNESS,
                ToolsFactory.Tools.ORIENTATION, ToolsFactory.Tools.WHITEN, ToolsFactory.Tools.PERSPECTIVE};

        Intent newIntent = new com.adobe.creativesdk.aviary.AdobeImageIntent.Builder(this)
                .setData(mysourceuri)
                .withToolList(tools)
                .build();

        startActivityForResult(newIntent, 103);
    }

    /**
     * After confirmation, the file is deleted and the entry at the same position is removed, which
     * keeps the list and the folder in step.
     */
    public void deleteImage(final int pos) {
        AppUtility.showConfirmDialog(this, "Are you sure you want to delete file?", "Yes", "No", new AppUtility.DialogCallback() {
            @Override
            public void onPositive() {
                new File(imagePaths.get(pos)).delete();
                imagePaths.remove(pos);
                updateEmptyState();
            }

            @Override
            public void onNegative() {

            }
        });
    }

    private void generatePdf() {
        // The PDF goes in uploadDir, not answerDir, so loadExistingImages never lists it as a
        // page.
        final File file = new File(uploadDir, "AnswerSheet_" + questionId + ".pdf");

        final ProgressDialog dialog = ProgressDialog.show(UploadAnswersheetActivity.this, "", "Generating PDF...");
        // The progress dialog stays up until onPdfGenerated dismisses it after rendering.
        dialog.show();
        new Thread(() -> buildPdf(file, dialog)).start();
    }

    private void buildPdf(File file, ProgressDialog dialog) {
        PdfDocument document = new PdfDocument();

        // Each page is sized from its image, no wider than 714 and no taller than 1010.
        int maxWidth = 714;
        int maxHeight = 1010;

        for (int i = 0; i < imagePaths.size(); i++) {
            String path = imagePaths.get(i);

            Bitmap bitmap = AppUtility.decodeSampledBitmap(path, maxHeight, maxWidth);

            // The page is fitted to full width first. A 2000x1000 image gives reqH = 714*1000/2000
            // = 357, under 1010, so the page is 714x357. A 1000x2000 image gives 1428, which is
            // too tall, so reqW = 1010*1000/2000 = 505 and the page is 505x1010.
            int reqH = maxWidth * bitmap.getHeight() / bitmap.getWidth();
            int reqW;
            Log.e("reqH", "=" + reqH);

            if (reqH < maxHeight) { // fits the page height at full width
                reqW = maxWidth;
            } else { // too tall: scale to the page height
                reqW = maxHeight * bitmap.getWidth() / bitmap.getHeight();
                reqH = maxHeight;

                Log.e("reqW", "=" + reqW);
            }

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(reqW, reqH, 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);

            Canvas canvas = page.getCanvas();
            Log.e("PDF", "pdf = " + bitmap.getWidth() + "x" + bitmap.getHeight());
            // The bitmap is scaled to fill the whole reqW x reqH page.
            canvas.drawBitmap(bitmap, null, new Rect(0, 0, reqW, reqH), null);
            document.finishPage(page);

        }

        FileOutputStream output;
        // A write failure is only logged; the preview still opens with whatever file exists.
        try {
            output = new FileOutputStream(file);
            document.writeTo(output);
            document.close();
            output.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        runOnUiThread(() -> onPdfGenerated(dialog, file));
    }

    private void onPdfGenerated(ProgressDialog dialog, File file) {
        dialog.dismiss();

        // The preview gets the PDF path, the "uploadsheet" flag and the question id, and its
        // result comes back with request code 300.
        startActivityForResult(new Intent(UploadAnswersheetActivity.this, QuestionPaperActivity.class)
                .putExtra("pdf_path", file.getAbsolutePath())
                .putExtra("uploadsheet", true)
                .putExtra("qid", questionId), 300);
    }

    /**
     * On success, a message is shown and the screen finishes with RESULT_OK; any other status just
     * hides the loading indicator.
     */
    private void uploadPdf(String url) {
        showLoading();

        //Call Service
        teacherService.submitExternalAnswerSheet(userId, questionId, 0, url, apiResponse -> {
            hideLoading();

            if (apiResponse.status == 1) {
                showMessage(getString(R.string.answer_sheet_uploaded));
                UploadAnswersheetActivity.this.setResult(RESULT_OK);
                UploadAnswersheetActivity.this.finish();
            }
        });
    }

    public void onUploadPaperClick(View v) {
        if (!AppUtility.ensureInternet(this)) return;

        // An empty list asks the user to scan pages first, because buildPdf would otherwise
        // produce a document with no pages.
        if (imagePaths.size() == 0) {
            showMessage(getResources().getString(R.string.please_scan_paper));
        } else {
            generatePdf();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_menu, menu);
        // The single menu item is given a different icon and title.
        menu.getItem(0).setIcon(R.drawable.ic_menu_more1);
        menu.getItem(0).setTitle(R.string.select_group);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes straight to the default handling. Any other item, when online, runs the same
        // folder preparation and source dialog as onAddClick.
        if (item.getItemId() == android.R.id.home) return super.onOptionsItemSelected(item);
        if (!AppUtility.ensureInternet(this)) {
            return super.onOptionsItemSelected(item);
        }

        requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
            @Override
            public void onGranted() {
                if (!baseDir.exists()) {
                    baseDir.mkdir();
                }
                if (!uploadDir.exists()) {
                    uploadDir.mkdir();
                }
                if (!answerDir.exists()) {
                    answerDir.mkdir();
                }

                if (!new File(answerDir, ".nomedia").exists()) {
                    try {
                        new File(answerDir, ".nomedia").createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                showImageSourceDialog();
            }

            @Override
            public void onDenied() {
                showMessage(getString(R.string.storage_permission));
            }
        });

        // The permission prompt and dialog run asynchronously, so this returns before any image is
        // chosen.
        return super.onOptionsItemSelected(item);
    }
}
