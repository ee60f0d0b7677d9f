/*
 * Shows a PDF answer sheet in a WebView-hosted viewer and builds a list of questions to request
 * re-evaluation for; with the "ismodelpaper" extra it shows only the model answer paper instead.
 * In the normal mode three cascading spinners pick a question, an optional sub-question (possibly
 * nested) and a question number, and each level's selection triggers a service call whose response
 * fills the next spinner. Save-and-next turns the current selection plus remarks into a TextFields
 * entry in the shared questions list and rejects duplicate labels. Submit sends that list with the
 * paper id and user id. The spinner listeners write the selected ids into string fields, and the
 * save handler reads them from there.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.RevaluationQuestionAdapter;
import com.dalverix.studybuddy.student.model.TextFields;
import com.dalverix.studybuddy.teacher.model.AnswerSheetResponse;
import com.dalverix.studybuddy.teacher.model.QuestionMarkResponse;
import com.dalverix.studybuddy.teacher.model.QuestionNumbers;
import com.dalverix.studybuddy.teacher.model.QuestionSubNumbers;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReEvaluate extends BaseActivity {

    /**
     * Question paper id from the "qid" extra, left at 0 when the extra is absent; it is used to
     * fetch questions and first-level sub-questions and is sent with the re-evaluation request.
     */
    private int questionId;

    private ArrayAdapter questionAdapter, subQuestionAdapter, questionNumberAdapter;

    AppCompatSpinner questionSpinner, subQuestionSpinner, subQuestionNoSpinner;

    /**
     * Set by the question listener from the chosen question's sub-question flag; validateSelection
     * only demands a sub-question choice while it is true.
     */
    private boolean hasSubQuestions = false;

    /**
     * Backing list for the question spinner without its prompt row, so spinner position p maps to
     * index p - 1.
     */
    private ArrayList<QuestionNumbers.QuestionNumber> questionNumbers;

    EditText remarksEdit;

    DrawerLayout drawerLayout;

    /**
     * Ids written by the spinner listeners and copied into each saved entry; they start as "0",
     * and the sub-question id goes back to "0" when the chosen question has no sub-questions.
     */
    private String selectedQuestionId = "0", selectedQuestionNumber = "0", selectedSubQuestionId = "0";

    /**
     * Entries queued for submission; each holds the label, question id, sub-question id, question
     * number id and remarks in its first to fifth values.
     */
    ArrayList<TextFields> questions;

    TextFields currentQuestion;

    RevaluationQuestionAdapter questionListAdapter;

    RecyclerView recyclerView;
    RecyclerView.LayoutManager layoutManager;

    Button saveNextButton, submitButton, cancelButton;

    /**
     * Rebuilt from the spinner texts on each save and compared with the queued labels to block
     * duplicates.
     */
    private String selectedQuestionLabel;

    private ImageView drawerButton, drawerOpenButton;

    WebView pdfWebView;

    /**
     * Chosen by the "ismodelpaper" extra; true shows only the model answer paper, locks the drawer
     * and hides the menu entry.
     */
    private boolean isModelPaper;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_re_evaluate;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_reevaluate);

        questions = new ArrayList<>();

        isModelPaper = getIntent().getBooleanExtra("ismodelpaper", false);

        if (getIntent().hasExtra("qid")) {
            questionId = getIntent().getIntExtra("qid", 0);
        }

        questionNumbers = new ArrayList<>();

    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        recyclerView = findViewById(R.id.student_analytic_view);

        questionSpinner = findViewById(R.id.que_no);

        drawerButton = findViewById(R.id.drawer_btn);

        drawerOpenButton = findViewById(R.id.drawer_btn_open);

        subQuestionSpinner = findViewById(R.id.sub_que);

        subQuestionNoSpinner = findViewById(R.id.sub_que_no);

        remarksEdit = findViewById(R.id.remarks_edt);

        pdfWebView = findViewById(R.id.webView_pdf);

        cancelButton = findViewById(R.id.cancel);

        drawerLayout = findViewById(R.id.drawer_layout);

        submitButton = findViewById(R.id.submit);

        // JavaScript and DOM storage are enabled for the bundled viewer page; universal file-URL
        // access is set only from API 16, where that setter exists.
        WebSettings webSettings = pdfWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= 16)
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(false);

        saveNextButton = findViewById(R.id.save_next);

        // Created once here and attached to the recycler on the first save.
        layoutManager = new LinearLayoutManager(this);

    }

    /**
     * Uses views found in setupListeners, so that method must have run first. In model-paper mode
     * only the key PDF is loaded and the drawer is locked shut with its button hidden; otherwise
     * the answer sheet and question list are requested.
     */
    @Override
    public void setupData() {

        getSupportActionBar().setTitle(R.string.revaluate);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (isModelPaper) {

            getSupportActionBar().setTitle(R.string.model_ans_paper);

            loadModelPaper();

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerButton.setVisibility(View.GONE);

        } else {

            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

            loadAnswerSheet();

            // Each spinner first gets a prompt-only adapter, so position 0 always exists and
            // validateSelection reports missing choices until server data fills them.
            resetQuestionSpinner();

            loadQuestions();

            resetSubQuestionSpinner();

            resetQuestionNumberSpinner();

        }


    }

    /**
     * Wires the save, drawer and submit handlers onto views found in setupListeners.
     */
    @Override
    public void setupToolbar() {

        saveNextButton.setOnClickListener(v -> {

            // Each save needs connectivity and a complete selection; validateSelection shows its
            // own message when a level is missing.
            if (!AppUtility.ensureInternet(ReEvaluate.this)) return;

            if (!validateSelection()) {

                return;
            }

            currentQuestion = new TextFields();

            // validateSelection has already rejected position 0, so this branch always runs; the
            // label joins the visible spinner texts with hyphens, e.g. question "Q3", sub-question
            // "a" and number "2" give "Q3-a-2".
            if (questionSpinner.getSelectedItemPosition() != 0) {

                selectedQuestionLabel = questionSpinner.getSelectedItem().toString();

                // With the sub-question spinner disabled that level is skipped, so the same
                // example gives "Q3-2".
                if (subQuestionSpinner.isEnabled()) {

                    if (subQuestionSpinner.getSelectedItemPosition() != 0) {

                        selectedQuestionLabel = selectedQuestionLabel + "-" + subQuestionSpinner.getSelectedItem().toString();

                        if (subQuestionNoSpinner.getSelectedItemPosition() != 0) {

                            selectedQuestionLabel = selectedQuestionLabel + "-" + subQuestionNoSpinner.getSelectedItem().toString();
                        }

                    }
                } else {

                    if (subQuestionNoSpinner.getSelectedItemPosition() != 0) {

                        selectedQuestionLabel = selectedQuestionLabel + "-" + subQuestionNoSpinner.getSelectedItem().toString();

                    }

                }
            }

            // Labels act as unique keys: repeating a queued label shows a message and adds
            // nothing, even if the remarks differ.
            if (!TextUtils.isEmpty(selectedQuestionLabel)) {

                for (int i = 0; i < questions.size(); i++) {

                    if (questions.get(i).getFirstValue().equals(selectedQuestionLabel)) {

                        showMessageRes(R.string.question_already_added);

                        return;

                    }
                }

                // The ids come from the last spinner callbacks, not from the current spinner
                // positions.
                currentQuestion.setFourthValue(selectedQuestionNumber);

                currentQuestion.setSecondValue(selectedQuestionId);

                currentQuestion.setFifthValue(remarksEdit.getText().toString());

                currentQuestion.setThirdValue(selectedSubQuestionId);

                currentQuestion.setFirstValue(selectedQuestionLabel);

                questions.add(currentQuestion);

                // A new adapter over the same list is built on every save rather than notifying
                // the existing one.
                recyclerView.setHasFixedSize(true);

                recyclerView.setLayoutManager(layoutManager);

                questionListAdapter = new RevaluationQuestionAdapter(this, questions);

                questionListAdapter.notifyDataSetChanged();

                recyclerView.setAdapter(questionListAdapter);

                // With more than five entries the list is capped at a fixed 300 pixels; otherwise
                // it wraps its content.
                if (questions.size() > 5) {

                    recyclerView.getLayoutParams().height = 300;

                } else {

                    recyclerView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                }

            }

        });


        // drawerButton opens the end-side drawer and drawerOpenButton closes it.
        drawerButton.setOnClickListener(v -> {

            drawerLayout.openDrawer(Gravity.END);

        });

        drawerOpenButton.setOnClickListener(v -> {

            drawerLayout.closeDrawer(Gravity.END);

        });


        // Submit needs at least one queued entry and also a complete current selection, although
        // only the queued list is sent.
        submitButton.setOnClickListener(v -> {

            if (!AppUtility.ensureInternet(ReEvaluate.this)) return;

            if (questions.size() == 0) {

                showMessageRes(R.string.add_question);

                return;
            }

            if (validateSelection()) {

                submitReEvaluation();

            }

        });

        // Cancel only closes the drawer; the queued entries stay in the list.
        cancelButton.setOnClickListener(v -> {

            drawerLayout.closeDrawer(Gravity.END);

        });

    }

    /**
     * Requests the answer sheet for the "qid" paper and the user from the "userId" extra, falling
     * back to the inherited userId. It then opens the bundled viewer with the sheet URL and key
     * name passed as UTF-8 encoded query parameters.
     */
    private void loadAnswerSheet() {

        // The dialog is shown before the request and dismissed first in the callback, whatever the
        // status.
        ProgressDialog dialog = ProgressDialog.show(this, "", "loading...");

        new QuestionPaperService(this).getAnswerSheet(getIntent().getIntExtra("qid", 0), getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : "" + userId, "", new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {

                dismissDialog(dialog);

                if (apiResponse.status == 1) {

                    AnswerSheetResponse answerSheetResponse = (AnswerSheetResponse) apiResponse.result;

                    // Any exception here, including a missing data object, is only printed and
                    // leaves the viewer unloaded.
                    try {

                        pdfWebView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + URLEncoder.encode(answerSheetResponse.getData().getAnswerSheetUrl(), "utf-8") + "&anskeyname=" + URLEncoder.encode(String.valueOf(answerSheetResponse.getData().getKeyName()), "utf-8") + "&ismobile=true");

                    } catch (Exception e) {

                        e.printStackTrace();

                    }
                } else {

                    showMessage(apiResponse.message);

                }


            }
        });
    }

    /**
     * Fetches the question list; the response replaces questionNumbers and rebuilds the spinner
     * with the prompt at position 0, followed by each entry's toString text.
     */
    private void loadQuestions() {

        ProgressDialog dialog = ProgressDialog.show(this, "", "loading...");

        new QuestionPaperService(this).getQuestionNumbers(questionId, null, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {

                dismissDialog(dialog);

                if (apiResponse.status == 1) {

                    QuestionNumbers data = (QuestionNumbers) apiResponse.result;

                    // A null data list leaves the prompt-only spinner from resetQuestionSpinner in
                    // place.
                    if (data.getData() != null) {

                        questionNumbers = new ArrayList<>();

                        questionNumbers.addAll(data.getData());

                        List<String> questionNumbersList = new ArrayList<>();

                        questionNumbersList.add(getResources().getString(R.string.select_question));

                        for (QuestionNumbers.QuestionNumber questionNumber : questionNumbers) {

                            questionNumbersList.add(questionNumber.toString());

                        }

                        questionAdapter = new ArrayAdapter<>(ReEvaluate.this, android.R.layout.simple_spinner_item, questionNumbersList);

                        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        questionSpinner.setAdapter(questionAdapter);

                        // Any choice clears the remarks. A real choice stores the question's
                        // template detail id, resets the sub-question spinner, and then loads
                        // either its sub-questions or, when it has none, its question numbers.
                        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                remarksEdit.setText("");

                                if (position > 0) {

                                    // Position 1 reads index 0, the first server entry, because
                                    // the prompt row exists only in the spinner's string list.
                                    selectedQuestionId = "" + questionNumbers.get(position - 1).getQuestionPaperTemplateDetailId();

                                    resetSubQuestionSpinner();

                                    if (questionNumbers.get(position - 1).getHasSubQuestion()) {

                                        subQuestionSpinner.setEnabled(true);

                                        hasSubQuestions = true;

                                        loadSubQuestions(questionId, selectedQuestionId);

                                    } else {

                                        selectedSubQuestionId = "0";

                                        subQuestionSpinner.setEnabled(false);

                                        hasSubQuestions = false;

                                        loadQuestionNumberItems(selectedQuestionId);

                                    }

                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }

                }

            }
        });

    }

    private ArrayList<QuestionSubNumbers.SubQuestionNumber> subQuestions;

    /**
     * Fetches one level of sub-questions for a parent id and replaces the sub-question spinner;
     * the prompt is stored as the list's first element, so spinner positions index the list
     * directly.
     */
    private void loadSubQuestions(int qpid, String questionnumberid) {

        new QuestionPaperService(this).getQuestionSubNumbers(qpid, questionnumberid, "", new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {

                if (apiResponse.status == 1) {

                    QuestionSubNumbers data = (QuestionSubNumbers) apiResponse.result;

                    if (data.getData() != null) {

                        subQuestions = new ArrayList<>();

                        subQuestions.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getResources().getString(R.string.select_sub_question)));

                        subQuestions.addAll(data.getData());

                        subQuestionAdapter = new ArrayAdapter<>(ReEvaluate.this, android.R.layout.simple_spinner_item, subQuestions);

                        subQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        subQuestionSpinner.setAdapter(subQuestionAdapter);

                        subQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                remarksEdit.setText("");

                                resetQuestionNumberSpinner();

                                if (position > 0) {

                                    // Unlike the question spinner, the prompt sits at index 0 of
                                    // subQuestions, so position 2 reads subQuestions.get(2), the
                                    // second server entry.
                                    selectedSubQuestionId = "" + subQuestions.get(position).getQuestionPaperTemplateDetailId();

                                    // A sub-question with its own children loads the next level
                                    // into this same spinner, replacing the current level; only a
                                    // leaf loads question numbers.
                                    if (subQuestions.get(position).getHasSubQuestion()) {

                                        // Nested levels read the paper id from the "qid" extra,
                                        // which always equals questionId because both default to
                                        // 0.
                                        loadSubQuestions(getIntent().getIntExtra("qid", 0), selectedSubQuestionId);

                                    } else {

                                        loadQuestionNumberItems(selectedSubQuestionId);

                                    }

                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }

                }

            }
        });

    }

    /**
     * Loads question numbers for a question or sub-question id and fills the number spinner; the
     * parameter shadows the questionId field.
     */
    private void loadQuestionNumberItems(String questionId) {

        new QuestionPaperService(this).getQuestionDetailNumbers(questionId, null, 0, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {

                if (apiResponse.status == 1) {

                    QuestionMarkResponse data = (QuestionMarkResponse) apiResponse.result;

                    if (data.getData() != null) {

                        questionNumberList = new ArrayList<>();

                        questionNumberList.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getResources().getString(R.string.select_question_number)));

                        // Each returned item is relabelled with its 1-based position, so the third
                        // item gets "3", while the value saved later is still the item's own id.
                        for (int i = 0; i < data.getData().size(); i++) {

                            questionNumberList.add(data.getData().get(i).setQuestionNumber("" + (i + 1)));

                        }

                        questionNumberAdapter = new ArrayAdapter<>(ReEvaluate.this, android.R.layout.simple_spinner_item, questionNumberList);

                        questionNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                        subQuestionNoSpinner.setAdapter(questionNumberAdapter);

                        subQuestionNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                remarksEdit.setText("");

                                if (position > 0) {

                                    // The position indexes questionNumberList directly because the
                                    // prompt is its first element.
                                    selectedQuestionNumber = "" + questionNumberList.get(position).getId();

                                }

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {

                            }
                        });

                    }

                }

            }
        });

    }

    /**
     * Sends the queued entries with the paper id and user id. On success it shows a message, moves
     * the deepest spinner that is not on its last row forward by one, and finishes the activity;
     * on failure the queue is kept for another try.
     */
    public void submitReEvaluation() {

        showLoading();

        // Clicks the viewer's save button so its annotations are stored before the request is sent
        pdfWebView.loadUrl("javascript:(function(){document.getElementById('save_json_btn').click();})()");

        new QuestionPaperService(this).requestReEvaluation("" + questionId, getIntent().hasExtra("userId") ? getIntent().getStringExtra("userId") : "" + userId, questions, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse apiResponse) {

                hideLoading();

                if (apiResponse.status == 1) {

                    showMessage(getString(R.string.request_sent_successfully));

                    // Checked from the number spinner upward, so only the first level that can
                    // still advance moves.
                    if (subQuestionNoSpinner.getSelectedItemPosition() < subQuestionNoSpinner.getAdapter().getCount() - 1) {

                        subQuestionNoSpinner.setSelection(subQuestionNoSpinner.getSelectedItemPosition() + 1);

                    } else if (subQuestionSpinner.getSelectedItemPosition() < subQuestionSpinner.getAdapter().getCount() - 1) {

                        subQuestionSpinner.setSelection(subQuestionSpinner.getSelectedItemPosition() + 1);

                    } else if (questionSpinner.getSelectedItemPosition() < questionSpinner.getAdapter().getCount() - 1) {

                        questionSpinner.setSelection(questionSpinner.getSelectedItemPosition() + 1);

                    }

                    finish();

                } else {

                    showMessageRes(R.string.not_save);
                }

            }
        });

    }

    /**
     * Restarts the question list empty and shows only the prompt row until loadQuestions replaces
     * both.
     */
    private void resetQuestionSpinner() {

        questionNumbers = new ArrayList<>();

        List<String> questionNumberList = new ArrayList<>();

        questionNumberList.add(getResources().getString(R.string.select_question));

        questionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questionNumberList);

        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        questionSpinner.setAdapter(questionAdapter);
    }

    /**
     * The prompt object stored as element 0 keeps sub-question spinner positions aligned with list
     * indexes.
     */
    private void resetSubQuestionSpinner() {

        subQuestions = new ArrayList<>();

        subQuestions.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getResources().getString(R.string.select_sub_question)));

        subQuestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subQuestions);

        subQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        subQuestionSpinner.setAdapter(subQuestionAdapter);

    }

    private ArrayList<QuestionMarkResponse.QuestionMark> questionNumberList;

    /**
     * As with sub-questions, the prompt is element 0, so the number listener can read position p
     * directly.
     */
    private void resetQuestionNumberSpinner() {

        questionNumberList = new ArrayList<>();

        questionNumberList.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getResources().getString(R.string.select_question_number)));

        questionNumberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questionNumberList);

        questionNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        subQuestionNoSpinner.setAdapter(questionNumberAdapter);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_pdfview, menu);

        // The menu's model-paper entry is retitled to the model answer paper string.
        menu.findItem(R.id.modelpaper).setTitle(R.string.model_ans_paper);

        return true;

    }

    /**
     * Without internet the item is passed to the base class, so neither the model paper nor the up
     * button is handled here; handled items still return false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!AppUtility.ensureInternet(ReEvaluate.this)) return super.onOptionsItemSelected(item);

        if (item.getItemId() == R.id.modelpaper) {

            // Opens another instance of this activity in model-paper mode for the same paper,
            // passing the current userId as a string.
            Intent intent = new Intent(this, ReEvaluate.class).putExtra("qid", questionId).putExtra("userId", "" + userId);

            intent.putExtra("ismodelpaper", true);

            startActivity(intent);

        } else if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return false;

    }

    /**
     * Hides the model-paper entry while already in model-paper mode, so that mode cannot reopen
     * itself.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (isModelPaper) {

            menu.findItem(R.id.modelpaper).setVisible(false);

        } else {

            menu.findItem(R.id.modelpaper).setVisible(true);

        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Requests a signed URL for the "qid" paper; the dialog is handed to onModelPaperLoaded, which
     * dismisses it.
     */
    private void loadModelPaper() {

        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));

        new QuestionPaperService(this).getSignedUrl(getIntent().getIntExtra("qid", 0), 1, response -> onModelPaperLoaded(dialog, response));

    }

    /**
     * Loads the viewer with the key PDF in model-paper mode, or the paper PDF otherwise. The URL
     * is read from the result map and UTF-8 encoded into the file parameter, and a non-success
     * status shows the server message.
     */
    private void onModelPaperLoaded(ProgressDialog dialog, ApiResponse apiResponse) {

        dismissDialog(dialog);

        if (apiResponse.status == 1) {

            try {

                String pdfUrl;

                Map<String, Object> data = (Map<String, Object>) apiResponse.result;

                if (isModelPaper) {

                    pdfUrl = URLEncoder.encode((String) data.get("pdfKeyUrl"), "utf-8");

                } else {

                    pdfUrl = URLEncoder.encode((String) data.get("pdfPaperUrl"), "utf-8");

                }

                Log.d("pdfurl", pdfUrl);

                pdfWebView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + pdfUrl + "&ismobile=true");

            } catch (UnsupportedEncodingException e) {

                e.printStackTrace();

            }

        } else {

            showMessage(apiResponse.message);

        }

    }

    /**
     * Checks in order: the question, then the sub-question only when the chosen question has
     * sub-questions, then the question number, which is always required. It stops at the first gap
     * and shows that level's message.
     */
    private boolean validateSelection() {

        if (questionSpinner.getSelectedItemPosition() == 0) {

            showMessageRes(R.string.please_select_question);
            return false;

        }

        if (hasSubQuestions) {

            if (subQuestionSpinner.getSelectedItemPosition() == 0) {

                showMessageRes(R.string.please_select_sub_question);
                return false;

            }

        }

        if (subQuestionNoSpinner.getSelectedItemPosition() == 0) {

            showMessageRes(R.string.please_select_sub_question_no);
            return false;

        }

        return true;

    }

    /**
     * The WebView cache, disk files included, is cleared on every pause, so cached viewer data
     * does not persist across pauses.
     */
    @Override
    protected void onPause() {
        super.onPause();

        pdfWebView.clearCache(true);
    }

}
