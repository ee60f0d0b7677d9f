/*
 * Opens a PDF in a bundled web viewer inside a WebView. When marking, it drives a chain of
 * spinners from question to sub-question, question number, answer, marks and error type. Each
 * spinner is filled by an asynchronous QuestionPaperService call started by the pick above it. The
 * intent extras read in initViews fix the mode for the whole screen and decide which layouts show
 * and which calls are made. Save and next sends the form to the server, asks the viewer to save
 * its annotations, and advances the spinners so the next item loads by itself, while leaving
 * always goes through leave.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.activity.EvaluatorNevigationActivity;
import com.dalverix.studybuddy.teacher.model.AnswerResponse;
import com.dalverix.studybuddy.teacher.model.AnswerSheetResponse;
import com.dalverix.studybuddy.teacher.model.ErrorResponse;
import com.dalverix.studybuddy.teacher.model.QuestionMarkResponse;
import com.dalverix.studybuddy.teacher.model.QuestionMarksResponse;
import com.dalverix.studybuddy.teacher.model.QuestionNumbers;
import com.dalverix.studybuddy.teacher.model.QuestionSubNumbers;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Shows a question paper ("view_pdf"), its model answer ("ismodelpaper") or one student's answer
 * sheet. The sheet is marked question by question with "evaluate" or "inprogress", and shown with
 * the marks given so far with "view_evaluate". Marking ends in FinalReviewActivity. An evaluator
 * (who passes "EvaluationSessionHistoryId") goes back to EvaluatorNevigationActivity at the end.
 */
public class PdfViewActivity extends BaseActivity {
    private WebView pdfWebView;
    private ScrollView markingLayout;
    private View buttonsLayout;
    private ListView marksListView;
    private AppCompatSpinner questionSpinner, subQuestionSpinner, subQuestionNoSpinner, answerSpinner, marksSpinner, errorSpinner;
    private FrameLayout errorFrame;
    private EditText descriptionEdit, remarksEdit;
    private Button saveNextButton;
    private QuestionPaperService apiClient;
    private int qid;
    private String studentId, examType, sessionHistoryId;
    /**
     * Ids and choices of the current item, kept as strings for saveEvaluation and put back to "0"
     * as the user moves between items.
     */
    private String questionNumberId = "0", subQuestionId = "0", questionRowId = "0", questionId = "0", errorTypeId = "0", marksValue = "0", answerIndex = "0";
    /**
     * saved becomes true after the first successful save; it lets final review open and stops back
     * from releasing the sheet. finishAfterSave is set only by saveAndLeave and lets the viewer's
     * save message close the screen.
     */
    private boolean viewPaper, modelPaper, evaluate, inProgress, viewEvaluate, hasSubQuestions, saved, finishAfterSave;
    /**
     * Start of timing for the current item, restarted after each save.
     */
    private long startTime;
    /**
     * Spinner backing lists. questionNumbers has no title row, so picks index it with position -
     * 1; the other four hold their title row at 0 and are indexed with position directly.
     * resetSpinners replaces these lists, so they must be read after a reset rather than held from
     * before it.
     */
    private List<QuestionNumbers.QuestionNumber> questionNumbers = new ArrayList<>();
    private List<QuestionSubNumbers.SubQuestionNumber> subQuestionNumbers = new ArrayList<>();
    private List<QuestionMarkResponse.QuestionMark> questionNumberList = new ArrayList<>();
    private List<ErrorResponse.ErrorMessage> errorList = new ArrayList<>();
    private List<String> marksList = new ArrayList<>();

    @Override
    public int getLayoutResource() {
        return R.layout.activity_pdf_view;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_pdf_view);
        apiClient = new QuestionPaperService(this);
        qid = getIntent().getIntExtra("qid", 0);
        studentId = getIntent().getStringExtra("student_id");
        examType = getIntent().getStringExtra("examType");
        // Kept non-null because onBackPressed calls contains on it and every sheet request sends
        // it.
        if (examType == null) examType = "";
        sessionHistoryId = getIntent().getStringExtra("EvaluationSessionHistoryId");
        viewPaper = getIntent().getBooleanExtra("view_pdf", false);
        modelPaper = getIntent().getBooleanExtra("ismodelpaper", false);
        evaluate = getIntent().getBooleanExtra("evaluate", false);
        inProgress = getIntent().getBooleanExtra("inprogress", false);
        viewEvaluate = getIntent().getBooleanExtra("view_evaluate", false);
        // The first item's time counts from screen creation, loading included.
        startTime = System.currentTimeMillis();
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pdfWebView = (WebView) findViewById(R.id.webView_pdf);
        markingLayout = (ScrollView) findViewById(R.id.main_paper_ll);
        buttonsLayout = findViewById(R.id.lnr_buttons);
        marksListView = (ListView) findViewById(R.id.marks_list);
        questionSpinner = (AppCompatSpinner) findViewById(R.id.que_no);
        subQuestionSpinner = (AppCompatSpinner) findViewById(R.id.sub_que);
        subQuestionNoSpinner = (AppCompatSpinner) findViewById(R.id.sub_que_no);
        answerSpinner = (AppCompatSpinner) findViewById(R.id.answer);
        marksSpinner = (AppCompatSpinner) findViewById(R.id.marks);
        errorSpinner = (AppCompatSpinner) findViewById(R.id.error_text);
        errorFrame = (FrameLayout) findViewById(R.id.error_fl);
        descriptionEdit = (EditText) findViewById(R.id.description);
        remarksEdit = (EditText) findViewById(R.id.remarks);
        saveNextButton = (Button) findViewById(R.id.save_next);
        WebSettings webSettings = pdfWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(false);
        // Both evaluate and inprogress show the marking form and buttons, and only view_evaluate
        // shows the marks list; these reads rely on initViews having set the flags first.
        boolean marking = evaluate || inProgress;
        markingLayout.setVisibility(marking ? View.VISIBLE : View.GONE);
        buttonsLayout.setVisibility(marking ? View.VISIBLE : View.GONE);
        marksListView.setVisibility(viewEvaluate ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (modelPaper) {
                getSupportActionBar().setTitle(R.string.model_ans_paper);
            } else if (viewPaper) {
                getSupportActionBar().setTitle(R.string.question_paper);
            } else if (viewEvaluate) {
                getSupportActionBar().setTitle(R.string.answer_paper);
            } else {
                getSupportActionBar().setTitle(R.string.evaluation);
            }
        }
        // Paper and model answer only show a PDF; any other mode loads the student's sheet, opened
        // with the annotation key unless view_evaluate is set.
        if (modelPaper || viewPaper) {
            loadPaper();
        } else {
            loadPdf(viewEvaluate);
            if (viewEvaluate) {
                loadEvaluatedMarks();
            } else {
                // Gives every spinner a title-only adapter before the question list arrives.
                resetSpinners(0);
                loadQuestions();
            }
        }
    }

    @Override
    public void setupToolbar() {
        // A plain WebViewClient keeps page navigation inside this WebView.
        pdfWebView.setWebViewClient(new WebViewClient());
        pdfWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Any alert from the viewer page is shown, and its OK button closes the screen.
                new AlertDialog.Builder(view.getContext())
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton(R.string.ok, (dialog, which) -> finish()).create().show();
                // The alert is confirmed at once, so the page's script goes on while the dialog is
                // still up.
                result.confirm();
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Closes the screen on the viewer's save message only after the user chose yes in
                // the back dialog.
                if (consoleMessage.message().equals("Data Saved") && finishAfterSave) {
                    leave();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        saveNextButton.setOnClickListener(v -> onSaveClick(v));
    }

    /**
     * The question paper or its model answer, through the signed URL the teacher may read.
     */
    private void loadPaper() {
        // The result is read as a map holding both URLs; a missing entry for the requested one
        // reports no data.
        apiClient.getSignedUrl(qid, 1, response -> {
            if (response.status == 1) {
                try {
                    Map map = (Map) response.result;
                    String url = (String) map.get(modelPaper ? "pdfKeyUrl" : "pdfPaperUrl");
                    if (url == null) {
                        showMessageRes(R.string.no_data_found);
                        return;
                    }
                    // The PDF URL is encoded into the viewer's file parameter so its own query
                    // string stays intact.
                    pdfWebView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + URLEncoder.encode(url, "utf-8") + "&ismobile=true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showMessage(response.message);
            }
        });
    }

    /**
     * The student's answer sheet. While marking, the viewer gets the key under which it saves its
     * annotations; viewing opens it without.
     */
    private void loadPdf(boolean viewPdf) {
        apiClient.getAnswerSheet(qid, studentId, examType, response -> {
            if (response.status == 1) {
                AnswerSheetResponse pdfData = (AnswerSheetResponse) response.result;
                try {
                    String anskeyname = "";
                    if (!viewPdf) {
                        // The key name and isviewpdf=false go to the viewer only while marking.
                        anskeyname = "&anskeyname=" + pdfData.getData().getKeyName() + "&isviewpdf=false";
                    }
                    pdfWebView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + URLEncoder.encode(pdfData.getData().getAnswerSheetUrl(), "utf-8") + anskeyname + "&ismobile=true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                showMessage(response.message);
            }
        });
    }

    /**
     * Read-only list of the marks given per question, e.g. "Q-1(a)-2 : 1.5".
     */
    private void loadEvaluatedMarks() {
        apiClient.getEvaluatedDataAll(qid, studentId, examType, response -> {
            if (response.status == 1 && response.result != null && ((QuestionMarksResponse) response.result).getData() != null) {
                List<String> rows = new ArrayList<>();
                for (QuestionMarksResponse.QuestionMarks marks : ((QuestionMarksResponse) response.result).getData()) {
                    rows.add("Q-" + marks.getMainQuestionNumber() + "(" + marks.getSubQuestionNumber() + ")-" + marks.getChildQuestionNumber() + " : " + marks.getObtainedMarks());
                }
                marksListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
            } else {
                showMessage(response.message);
            }
        });
    }

    /**
     * Empties the spinners below the given level: 0 question, 1 sub-question, 2 question number,
     * 3 answer, marks and error.
     */
    private void resetSpinners(int level) {
        // The levels fall through: level 0 also runs the level 1 and 2 blocks, and answer, marks,
        // error and both text fields are cleared at every level. Example: resetSpinners(2) keeps
        // the question and sub-question and rebuilds the question-number list with only its title
        // row.
        if (level <= 0) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.select_question));
            setAdapter(questionSpinner, list);
        }
        if (level <= 1) {
            subQuestionNumbers = new ArrayList<>();
            subQuestionNumbers.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getString(R.string.select_sub_question)));
            setAdapter(subQuestionSpinner, subQuestionNumbers);
        }
        if (level <= 2) {
            questionNumberList = new ArrayList<>();
            questionNumberList.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getString(R.string.select_question_number)));
            setAdapter(subQuestionNoSpinner, questionNumberList);
        }
        // Answer positions are fixed: 1 correct, 2 partially correct, 3 incorrect, 4 not
        // attempted. setupMarksRange and the saved answer index depend on this order.
        List<String> answers = new ArrayList<>();
        answers.add(getString(R.string.select_answer));
        answers.add(getString(R.string.correct));
        answers.add(getString(R.string.partially_correct));
        answers.add(getString(R.string.incorrect));
        answers.add(getString(R.string.not_attempted));
        setAdapter(answerSpinner, answers);
        marksList = new ArrayList<>();
        marksList.add(getString(R.string.select_marks));
        setAdapter(marksSpinner, marksList);
        errorList = new ArrayList<>();
        errorList.add(new ErrorResponse.ErrorMessage().setErrorType(getString(R.string.select_error)));
        setAdapter(errorSpinner, errorList);
        descriptionEdit.setText("");
        remarksEdit.setText("");
    }

    /**
     * A new adapter replaces the old one, but an item-selected listener set earlier stays on the
     * spinner.
     */
    private <T> void setAdapter(AppCompatSpinner spinner, List<T> items) {
        ArrayAdapter<T> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    private void loadQuestions() {
        apiClient.getQuestionNumbers(qid, studentId, response -> {
            if (response.status == 1 && response.result != null && ((QuestionNumbers) response.result).getData() != null) {
                questionNumbers = ((QuestionNumbers) response.result).getData();
                List<String> list = new ArrayList<>();
                list.add(getString(R.string.select_question));
                for (QuestionNumbers.QuestionNumber q : questionNumbers) {
                    list.add(q.toString());
                }
                setAdapter(questionSpinner, list);
                // Spinner items start at 1 after the title row, so position - 1 indexes
                // questionNumbers.
                questionSpinner.setOnItemSelectedListener(new SelectionListener(position -> {
                    // Clears everything below the question before the next load.
                    resetSpinners(1);
                    subQuestionSpinner.setEnabled(true);
                    questionNumberId = questionNumbers.get(position - 1).getQuestionPaperTemplateDetailId() + "";
                    hasSubQuestions = questionNumbers.get(position - 1).getHasSubQuestion();
                    if (hasSubQuestions) {
                        loadSubQuestions(questionNumberId);
                    } else {
                        // With no sub-questions, the sub spinner is disabled and subQuestionId
                        // goes out as "0"; question numbers load straight from the question's
                        // template detail id.
                        subQuestionSpinner.setEnabled(false);
                        subQuestionId = "0";
                        loadQuestionNumbers(questionNumberId);
                    }
                }));
            } else {
                showMessage(response.message);
            }
        });
    }

    private void loadSubQuestions(String templateDetailId) {
        apiClient.getQuestionSubNumbers(qid, templateDetailId, studentId, response -> {
            if (response.status == 1 && response.result != null && ((QuestionSubNumbers) response.result).getData() != null) {
                // The reset must come before addAll, because it replaces subQuestionNumbers with a
                // new one-item list.
                resetSpinners(1);
                subQuestionNumbers.addAll(((QuestionSubNumbers) response.result).getData());
                setAdapter(subQuestionSpinner, subQuestionNumbers);
                subQuestionSpinner.setOnItemSelectedListener(new SelectionListener(position -> {
                    resetSpinners(2);
                    // subQuestionNumbers keeps its title row, so position indexes it directly.
                    subQuestionId = subQuestionNumbers.get(position).getQuestionPaperTemplateDetailId() + "";
                    if (subQuestionNumbers.get(position).getHasSubQuestion()) {
                        // A nested sub-question reloads this same spinner with its children, one
                        // level deeper on each pick.
                        loadSubQuestions(subQuestionId);
                    } else {
                        loadQuestionNumbers(subQuestionId);
                    }
                }));
            } else {
                showMessage(response.message);
            }
        });
    }

    private void loadQuestionNumbers(String templateDetailId) {
        apiClient.getQuestionDetailNumbers(templateDetailId, studentId, qid, response -> {
            if (response.status == 1 && response.result != null && ((QuestionMarkResponse) response.result).getData() != null) {
                // Reset before adding for the same reason: questionNumberList is replaced with a
                // fresh list.
                resetSpinners(2);
                for (QuestionMarkResponse.QuestionMark mark : ((QuestionMarkResponse) response.result).getData()) {
                    // Each mark entry gets its question number as text, which the spinner shows.
                    questionNumberList.add(mark.setQuestionNumber(mark.getQuestionNumber() + ""));
                }
                setAdapter(subQuestionNoSpinner, questionNumberList);
                subQuestionNoSpinner.setOnItemSelectedListener(new SelectionListener(position -> {
                    resetSpinners(3);
                    // Passes the row id and the item's maximum mark, which sizes the marks list.
                    loadQuestionDetails(questionNumberList.get(position).getId(), questionNumberList.get(position).getMark());
                }));
            } else {
                showMessage(response.message);
            }
        });
    }

    /**
     * Fills the form with what was saved for this question before, if anything.
     */
    private void loadQuestionDetails(int childQuestionId, int maxMark) {
        // Ids from the previous item are cleared before the request, so nothing carries over when
        // nothing was saved for this one.
        questionRowId = childQuestionId + "";
        questionId = "0";
        errorTypeId = "0";
        answerIndex = "0";
        apiClient.getEvaluatedData(qid, studentId, childQuestionId + "", response -> {
            // A failed or empty response counts as nothing saved.
            AnswerResponse.AnswerDetail data = response.status == 1 && response.result != null ? ((AnswerResponse) response.result).getData() : null;
            String marks = "0";
            if (data != null) {
                questionId = data.getId() + "";
                if (!TextUtils.isEmpty(data.getTcQuestionMessageTypeId())) errorTypeId = data.getTcQuestionMessageTypeId();
                if (!TextUtils.isEmpty(data.getAnswer())) answerIndex = data.getAnswer();
                marks = data.getMarks() + "";
                descriptionEdit.setText(data.getDescription());
                remarksEdit.setText(data.getRemarks());
            }
            // Built before the answer is selected, so the answer listener is already in place when
            // the setSelection below fires it.
            setupMarksRange(marks, maxMark);
            try {
                // The saved answer is the spinner position as text; a non-number is caught, and
                // the answer stays on its title row.
                if (data != null && !TextUtils.isEmpty(data.getAnswer())) {
                    answerSpinner.setSelection(Integer.parseInt(data.getAnswer()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Error types load last, once errorTypeId holds the saved choice to restore.
            loadErrorTypes(questionRowId, qid);
        });
    }

    private void loadErrorTypes(String childQuestionId, int questionPaperId) {
        apiClient.getTcQuestionMessageTypes(childQuestionId, questionPaperId, response -> {
            if (response.status == 1 && response.result != null && ((ErrorResponse) response.result).getData() != null) {
                errorList = new ArrayList<>();
                errorList.add(new ErrorResponse.ErrorMessage().setErrorType(getString(R.string.select_error)));
                errorList.addAll(((ErrorResponse) response.result).getData());
                setAdapter(errorSpinner, errorList);
                // Selects the row whose message id matches the saved errorTypeId; with no match
                // the selection stays where the new adapter put it.
                for (int i = 0; i < errorList.size(); i++) {
                    if (String.valueOf(errorList.get(i).getMsgId()).equals(errorTypeId)) {
                        errorSpinner.setSelection(i);
                        break;
                    }
                }
                // A one-element array, so the listener can change it. It holds the restored row,
                // and when the listener first fires for that row with a description already
                // filled, the saved description is kept. After that first call it is 0, a position
                // the listener never receives, so every later pick replaces the description with
                // the error's text.
                final int[] savedPosition = {errorSpinner.getSelectedItemPosition()};
                errorSpinner.setOnItemSelectedListener(new SelectionListener(position -> {
                    errorTypeId = errorList.get(position).getMsgId() + "";
                    boolean keepSaved = position == savedPosition[0] && !TextUtils.isEmpty(descriptionEdit.getText().toString());
                    savedPosition[0] = 0;
                    if (errorList.get(position).getErrorDescription() != null && !keepSaved) {
                        descriptionEdit.setText(Html.fromHtml(errorList.get(position).getErrorDescription()).toString());
                    }
                }));
            }
        });
    }

    /**
     * Marks in steps of 0.5 from 0 to maxMark. The answer picks the marks: correct gives full
     * marks, partially correct half, incorrect and not attempted 0.
     */
    private void setupMarksRange(String selectMark, int maxMark) {
        marksList = new ArrayList<>();
        marksList.add(getString(R.string.select_marks));
        // maxMark * 2 + 1 steps of 0.5. Example: maxMark 3 gives the title, then 0.0, 0.5 … 3.0,
        // eight entries in all.
        for (int i = 0; i < maxMark * 2 + 1; i++) {
            marksList.add((0.5 * i) + "");
        }
        setAdapter(marksSpinner, marksList);
        // indexOf needs the exact text, such as "1.5"; text not in the list gives -1, and the
        // title row stays selected.
        marksSpinner.setSelection(Math.max(0, marksList.indexOf(selectMark)));
        marksSpinner.setOnItemSelectedListener(new SelectionListener(position -> marksValue = marksList.get(position)));
        answerSpinner.setOnItemSelectedListener(new SelectionListener(position -> {
            // answerIndex holds the saved answer at first, so the selection restored in
            // loadQuestionDetails keeps the saved marks; any other answer picks the marks again.
            boolean keepMarks = answerIndex.equals(position + "");
            answerIndex = position + "";
            int last = marksSpinner.getAdapter().getCount() - 1;
            // With maxMark 3, last is 7 ("3.0"); partially correct picks 7 / 2 + 1 = 4 ("1.5"),
            // and incorrect or not attempted pick 1 ("0.0").
            if (!keepMarks) marksSpinner.setSelection(position == 1 ? last : position == 2 ? last / 2 + 1 : 1);
            // Only a partially correct answer lets the marks be changed by hand.
            marksSpinner.setEnabled(position == 2);
            // Error type and description show for partially correct and incorrect answers.
            errorFrame.setVisibility(position == 2 || position == 3 ? View.VISIBLE : View.GONE);
            descriptionEdit.setVisibility(errorFrame.getVisibility());
        }));
    }

    private void onSaveClick(View view) {
        // Nothing is sent unless both checks pass; each failed check shows its own message.
        if (!AppUtility.ensureInternet(this) || !validateSelections()) return;
        showLoading();
        // The viewer saves the annotations made on the sheet.
        pdfWebView.loadUrl("javascript:(function(){document.getElementById('save_json_btn').click();})()");
        // Whole seconds spent on this item since startTime.
        String timeTaken = "" + (System.currentTimeMillis() - startTime) / 1000;
        // The viewer's annotation save is only triggered above; this request does not wait for it.
        apiClient.saveEvaluation(qid + "", studentId, questionId, questionNumberId, subQuestionId, questionRowId, answerIndex, marksValue, errorTypeId,
                descriptionEdit.getText().toString(), remarksEdit.getText().toString(), userId + "", timeTaken, response -> {
                    hideLoading();
                    if (response.status != 1) {
                        showMessageRes(R.string.not_save);
                        return;
                    }
                    saved = true;
                    // Timing restarts so the next item is timed on its own.
                    startTime = System.currentTimeMillis();
                    showMessageRes(R.string.save_successfully);
                    int qPos = questionSpinner.getSelectedItemPosition();
                    int sPos = subQuestionSpinner.getSelectedItemPosition();
                    int nPos = subQuestionNoSpinner.getSelectedItemPosition();
                    // Moves to the next entry at the deepest level that has one. Example: a
                    // question-number spinner holding the title and three numbers has count 4, so
                    // positions 1 and 2 step to the next number, and position 3 moves on to the
                    // next sub-question or question.
                    if (nPos < subQuestionNoSpinner.getAdapter().getCount() - 1) {
                        // setSelection fires that spinner's listener, which loads the next item as
                        // if the user had picked it.
                        subQuestionNoSpinner.setSelection(nPos + 1);
                    } else if (hasSubQuestions && sPos < subQuestionSpinner.getAdapter().getCount() - 1) {
                        subQuestionSpinner.setSelection(sPos + 1);
                    } else if (qPos < questionSpinner.getAdapter().getCount() - 1) {
                        questionSpinner.setSelection(qPos + 1);
                    } else {
                        // Past the last question, final review opens.
                        onFinalReviewClick(null);
                    }
                });
    }

    private boolean validateSelections() {
        // Position 0 is each spinner's title row, meaning nothing was picked; the sub-question
        // check applies only when the current question has sub-questions.
        if (questionSpinner.getSelectedItemPosition() == 0) {
            showMessageRes(R.string.please_select_question);
        } else if (hasSubQuestions && subQuestionSpinner.getSelectedItemPosition() == 0) {
            showMessageRes(R.string.please_select_sub_question);
        } else if (subQuestionNoSpinner.getSelectedItemPosition() == 0) {
            showMessageRes(R.string.please_select_sub_question_no);
        } else if (answerSpinner.getSelectedItemPosition() == 0) {
            showMessageRes(R.string.please_select_answer);
        } else if (marksSpinner.getSelectedItemPosition() == 0) {
            showMessageRes(R.string.please_select_mark);
        } else {
            return true;
        }
        return false;
    }

    public void onFinalReviewClick(View view) {
        if (!AppUtility.ensureInternet(this)) return;
        // Final review opens only after a save in this session or for a sheet opened with
        // inprogress.
        if (!saved && !inProgress) {
            showMessageRes(R.string.question_paper_not_started);
            return;
        }
        Intent intent = new Intent(this, FinalReviewActivity.class);
        intent.putExtra("qid", qid);
        intent.putExtra("examType", examType);
        intent.putExtra("evaluation", 0);
        intent.putExtra("studentId", studentId);
        // Request code 1 is matched in onActivityResult.
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful final review closes this screen too and passes RESULT_OK on to its caller.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK);
            leave();
        }
    }

    /**
     * Leaving a sheet under marking saves the viewer's annotations first. A sheet opened with
     * "evaluate" and left with nothing saved is released again, so it can be evaluated later.
     */
    @Override
    public void onBackPressed() {
        // Cleared so a viewer save message cannot close the screen unless yes is chosen again.
        finishAfterSave = false;
        if (evaluate && !saved) {
            // The release sends 1 for exam types containing "External" and 0 otherwise, and the
            // screen is left whatever the response.
            apiClient.clearEvaluation(studentId, examType.contains("External") ? 1 : 0, qid, response -> leave());
        } else if (evaluate || inProgress) {
            // Marking with something saved, or an inprogress sheet, asks first; choosing no keeps
            // the screen open.
            new AlertDialog.Builder(this)
                    .setMessage(R.string.finish_pdf_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> saveAndLeave(dialog, which))
                    .setNegativeButton(R.string.no, null).show();
        } else {
            leave();
        }
    }

    private void saveAndLeave(DialogInterface dialog, int which) {
        // The screen closes only when the viewer logs its save message, which onConsoleMessage
        // watches for.
        finishAfterSave = true;
        pdfWebView.loadUrl("javascript:(function(){document.getElementById('save_json_btn').click();})()");
    }

    /**
     * An evaluator who was marking returns to the evaluation session in
     * EvaluatorNevigationActivity.
     */
    private void leave() {
        // Only an evaluator who was marking goes back; the task flags clear the activities beneath
        // it, and finish runs in every case.
        if (sessionHistoryId != null && (evaluate || inProgress)) {
            Intent intent = new Intent(this, EvaluatorNevigationActivity.class);
            intent.putExtra("ComeFrom", "PDFViewActivity");
            intent.putExtra("EvaluationSessionHistoryId", sessionHistoryId);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The model answer screen gets no menu, so it cannot open itself again.
        if (!modelPaper) {
            getMenuInflater().inflate(R.menu.menu_pdfview, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.modelpaper) {
            if (AppUtility.ensureInternet(this)) {
                // The model answer opens as another PdfViewActivity on top of this one.
                startActivity(new Intent(this, PdfViewActivity.class).putExtra("ismodelpaper", true).putExtra("qid", qid));
            }
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls back only for picks past the title row at position 0.
     */
    private static class SelectionListener implements AdapterView.OnItemSelectedListener {
        private final OnPick onPick;

        SelectionListener(OnPick onPick) {
            this.onPick = onPick;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the title row and is ignored, so a freshly filled spinner starts no
            // load.
            if (position > 0) onPick.onPick(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    private interface OnPick {
        void onPick(int position);
    }
}
