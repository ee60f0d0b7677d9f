/*
 * Runs a teacher's re-evaluation screen for one student's answer sheet. It shows the sheet, or a
 * model answer paper, in a bundled PDF viewer inside a WebView. It lists the student's
 * re-evaluation requests so the teacher can accept or decline each one, and it lets the teacher
 * re-mark answers. Intent extras read in initViews set the mode, and setupListeners and setupData
 * branch on inProgress, viewReEvaluate and modelPaper to choose the layout, the drawer lock and
 * the loading path. Marking works as a cascade of spinners (question, optional sub-question,
 * question number), each filled from QuestionPaperService when its parent is picked, and
 * loadQuestionDetails fills answer, marks and error type from saved data. The id fields,
 * answerIndex and marksValue are shared state written by those callbacks and read by
 * saveEvaluation, which advances the innermost spinner after a successful save so the next
 * question loads.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.ReEvaluateAdapter;
import com.dalverix.studybuddy.teacher.model.AnswerResponse;
import com.dalverix.studybuddy.teacher.model.AnswerSheetResponse;
import com.dalverix.studybuddy.teacher.model.ErrorResponse;
import com.dalverix.studybuddy.teacher.model.QuestionMarkResponse;
import com.dalverix.studybuddy.teacher.model.QuestionNumbers;
import com.dalverix.studybuddy.teacher.model.QuestionSubNumbers;
import com.dalverix.studybuddy.teacher.model.TeacherReEvaluateData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.DividerItemDecoration;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses showLoading, hideLoading, showMessage, showMessageRes and userId, none of which is declared
 * here, so they come from BaseActivity. The overridden init and setup hooks share state through
 * the fields below.
 */
public class TeacherReEvaluateActivity extends BaseActivity {
    private WebView pdfWebView;
    private ArrayAdapter questionAdapter;
    private AppCompatSpinner errorSpinner;
    private AppCompatSpinner subQuestionNoSpinner,marksSpinner,questionSpinner, subQuestionSpinner;
    private AppCompatSpinner answerSpinner;
    private EditText descriptionEdit, remarksEdit;
    /**
     * Holds the answer spinner position as a string: "1" correct, "2" partially correct, "3"
     * incorrect, "4" not attempted, following the order in setupAnswerSpinner. It is sent as the
     * answer on save, and loadQuestionDetails turns a saved answer back into a spinner position.
     */
    private String answerIndex;
    private Button saveNextButton,cancelButton;
    private ImageView drawerBtn,drawerBtnOpen;
    private Button finalReviewButton;
    private Handler handler;
    private ReEvaluateAdapter reEvaluateAdapter;
    private Button proceedButton;
    /**
     * Each id defaults to "0", and that is what saveEvaluation sends when no value was chosen.
     * loadQuestionDetails also resets empty server values to "0" so the save request never carries
     * an empty id.
     */
    private String questionNumberId = "0", subQuestionId = "0", marksValue = "0",questionId = "0",errorTypeId = "0",questionRowId = "0",studentId,examType,optionalData="";
    private ArrayList<QuestionNumbers.QuestionNumber> questionNumbers;
    private ArrayList<QuestionMarkResponse.QuestionMark> questionNumberList;
    private ArrayList<QuestionSubNumbers.SubQuestionNumber> subQuestionNumbers;
    private ArrayList<ErrorResponse.ErrorMessage> errorList;
    private ArrayList<String> marksList;
    private ArrayAdapter<QuestionMarkResponse.QuestionMark> questionNumberAdapter;
    private ArrayAdapter<QuestionSubNumbers.SubQuestionNumber> subQuestionAdapter;
    private ArrayAdapter<ErrorResponse.ErrorMessage> errorAdapter;
    private ArrayAdapter<String> marksAdapter;
    private RecyclerView recyclerView;
    private DrawerLayout drawerLayout;
    private QuestionPaperService apiClient;
    /**
     * inProgress marks an active re-marking session, and back press then asks for confirmation.
     * viewReEvaluate opens the read-only request list first. finishAfterSave lets the WebView's
     * "Data Saved" console message close the activity. saved permits final review after at least
     * one save. hasSubQuestions makes the sub-question spinner mandatory in validateSelections.
     */
    private boolean modelPaper, inProgress, viewReEvaluate, finishAfterSave, saved,hasSubQuestions=false;
    private AnswerSheetResponse pdfData;
    /**
     * Question paper id from the intent, defaulting to 0. It is passed to every service call and
     * forwarded to the model paper and final review screens.
     */
    private int qid;
    private FrameLayout errorFrame;
    /**
     * Re-evaluation requests shown in the recycler view. The same list instance is handed to
     * ReEvaluateAdapter, and onProceedClick reads each entry's accept state from it.
     */
    private List<TeacherReEvaluateData.ReEvaluateEntry> reEvaluateItems;
    private LinearLayout viewQueMarkLayout;
    private ScrollView mainPaperLayout;
    @Override
    public void initViews() {
        // Only reads extras and creates helpers. No views are touched here, because they are bound
        // later in setupListeners.
        setScreenNameRes(R.string.ga_re_evaluate);
        reEvaluateItems=new ArrayList<>();
        // Missing extras fall back to false or 0, so an intent carrying only ismodelpaper and qid,
        // as sent from onOptionsItemSelected, takes the plain paper path in setupData.
        inProgress = getIntent().getBooleanExtra("inprogress", false);
        studentId = getIntent().getStringExtra("student_id");
        examType=getIntent().getStringExtra("examType");
        qid = getIntent().getIntExtra("qid", 0);
        apiClient = new QuestionPaperService(this);
        // Handler that runs refreshTask. onResume posts it and onStop removes it.
        handler = new Handler();
        modelPaper = getIntent().getBooleanExtra("ismodelpaper",false);
        viewReEvaluate=getIntent().getBooleanExtra("view_re_evaluate",false);
    }

    @Override
    public void setupListeners() {
        // Binds every view that setupData and setupToolbar later use. Those methods therefore
        // depend on this one having run first, or their findViewById results would be null.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pdfWebView = (WebView) findViewById(R.id.webView_pdf);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerBtn = (ImageView) findViewById(R.id.drawer_btn);
        drawerBtnOpen=(ImageView)findViewById(R.id.drawer_btn_open);
        questionSpinner = (AppCompatSpinner) findViewById(R.id.que_no);
        subQuestionSpinner = (AppCompatSpinner) findViewById(R.id.sub_que);
        subQuestionNoSpinner = (AppCompatSpinner) findViewById(R.id.sub_que_no);
        answerSpinner = (AppCompatSpinner) findViewById(R.id.answer);
        marksSpinner = (AppCompatSpinner) findViewById(R.id.marks);
        errorSpinner = (AppCompatSpinner) findViewById(R.id.error_text);
        descriptionEdit = (EditText) findViewById(R.id.description);
        errorFrame = (FrameLayout) findViewById(R.id.error_fl);
        remarksEdit = (EditText) findViewById(R.id.remarks);
        saveNextButton = (Button) findViewById(R.id.save_next);
        cancelButton = (Button) findViewById(R.id.cancel);
        finalReviewButton = (Button) findViewById(R.id.finalreview);
        viewQueMarkLayout=(LinearLayout)findViewById(R.id.view_que_mark_ll);
        mainPaperLayout=(ScrollView) findViewById(R.id.main_paper_ll);
        WebSettings webSettings = pdfWebView.getSettings();
        // The drawer starts locked closed, so the re-evaluation list can't be swiped open unless
        // the mode checks below unlock it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // The bundled PDF viewer is a JavaScript page, and saving also works by running script in
        // it. JavaScript and DOM storage must stay enabled for both.
        pdfWebView.getSettings().setJavaScriptEnabled(true);
        pdfWebView.getSettings().setDomStorageEnabled(true);
        studentId=getIntent().getStringExtra("student_id");
        recyclerView = (RecyclerView) findViewById(R.id.teacher_recycler_view);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        proceedButton=(Button)findViewById(R.id.btn_proceed);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(this));
        finalReviewButton.setVisibility(View.GONE);
        // Unlocks the drawer and shows final review in both re-evaluation modes. The inProgress
        // block below then overrides the button's visibility.
        if (inProgress||viewReEvaluate) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            finalReviewButton.setVisibility(View.VISIBLE);
        }
        // Example: viewReEvaluate true and inProgress false first shows finalreview, then this
        // else branch hides it again, so the button is visible only while inProgress. The branch
        // also picks the marking form when in progress and the question and marks summary
        // otherwise.
        if(inProgress){
            mainPaperLayout.setVisibility(View.VISIBLE);
            viewQueMarkLayout.setVisibility(View.GONE);
            findViewById(R.id.finalreview).setVisibility(View.VISIBLE);
        }else{
            mainPaperLayout.setVisibility(View.GONE);
            viewQueMarkLayout.setVisibility(View.VISIBLE);
            findViewById(R.id.finalreview).setVisibility(View.GONE);
        }
        // Model paper mode runs last so it wins over the unlock above, and it hides the drawer
        // button because that instance has no re-evaluation list.
        if(modelPaper){
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerBtn.setVisibility(View.GONE);
        }
        webSettings.setAllowUniversalAccessFromFileURLs(true);
        webSettings.setBuiltInZoomControls(false);
    }

    @Override
    public void setupData() {
        // Both re-evaluation modes get the re-evaluate title, and every other case is titled as
        // the answer paper.
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if(inProgress||viewReEvaluate){
                getSupportActionBar().setTitle(R.string.revaluate);
            }else {
                getSupportActionBar().setTitle(getString(R.string.answer_paper) + "");
            }
        }
        // Each setup method installs a spinner holding only its placeholder item, so validation
        // reports "select" until real data arrives.
        setupQuestionSpinner();
        setupSubQuestionSpinner();
        setupQuestionNumberSpinner();
        setupErrorSpinner();
        setupAnswerSpinner();
        setupMarksSpinner();
        // Re-evaluation modes load the answer sheet, the question list and the request list
        // together. Otherwise only the paper, or the model key, is shown through a signed URL.
        if(inProgress||viewReEvaluate){
            // In view mode this passes true, which leaves out the answer key parameters.
            // submitEvaluation passes false once editing begins.
            loadPdf(viewReEvaluate);
            loadQuestions();
            loadReEvaluationQuestions();
        }else{
            loadPaper();
        }
    }

    @Override
    public void setupToolbar() {
        // Wires the buttons, drawer, WebView clients and save action. It needs the views bound in
        // setupListeners and the mode flags read in initViews.
        proceedButton.setOnClickListener(v->onProceedClick(v));
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            // Final review is disabled while the drawer is open and enabled again when it closes,
            // so the button can't be pressed underneath the drawer.
            @Override
            public void onDrawerOpened(View drawerView) {
                finalReviewButton.setEnabled(false);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                finalReviewButton.setEnabled(true);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        cancelButton.setOnClickListener(v->lockDrawer((View) v));
        pdfWebView.setWebViewClient(new WebViewClient() {
        });
        // The chrome client hooks viewer alerts and console output, which are how the page reports
        // back to the activity.
        pdfWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Shows the viewer's alert text in a non-cancelable dialog. The JsResult is
                // confirmed right away, so the page continues without waiting for the button.
                new AlertDialog.Builder(view.getContext())
                        .setTitle("")
                        .setCancelable(false)
                        .setMessage(message)
                        .setPositiveButton("OK", (dialog, which) -> onAlertConfirmed(dialog, which)
                        ).create().show();
                result.confirm();
                return true;
            }

            // Pressing OK on any viewer alert closes the whole activity.
            private void onAlertConfirmed(DialogInterface dialog, int which) {
                finish();
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // The viewer logs "Data Saved" after its save button runs. The activity closes
                // only when onFinishConfirmed has set finishAfterSave, and the saves started by
                // saveEvaluation leave it unchanged.
                if (consoleMessage.message().equals("Data Saved") && finishAfterSave) {
                    finish();
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
        // In view mode the first press switches to the marking form and rebinds the button (see
        // switchToEditMode). Otherwise the button saves right away.
        if(viewReEvaluate){
            saveNextButton.setOnClickListener(v->switchToEditMode(v));
        }else {
            saveNextButton.setOnClickListener(v -> onSaveClick(v));
        }
        drawerBtn.setOnClickListener(v->openDrawer((View) v));
        drawerBtnOpen.setOnClickListener(v->closeDrawer((View)v));
    }

    /**
     * Does nothing without internet. Before submitting, every listed request must have an accept
     * or decline choice. A single entry with a null getIsAccepted stops it with a message. An
     * empty list skips the check and submits at once.
     */
    private void onProceedClick(View view) {
        if(!AppUtility.ensureInternet(this))
            return;
        if(reEvaluateItems.size()!=0){
            for(int i=0;i<reEvaluateItems.size();i++){
                if(reEvaluateItems.get(i).getIsAccepted()==null){
                    showMessageRes(R.string.select_accept_or_decline);
                    return;
                }
            }
        }
        submitEvaluation();
    }

    private void lockDrawer(View view) {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    /**
     * Swaps the summary layout for the marking form and replaces this click listener, so later
     * presses on the same button validate and save instead of switching again.
     */
    private void switchToEditMode(View view) {
        if(!AppUtility.ensureInternet(this))
            return;
        mainPaperLayout.setVisibility(View.VISIBLE);
        viewQueMarkLayout.setVisibility(View.GONE);
        saveNextButton.setText(getResources().getString(R.string.save_next));
        saveNextButton.setOnClickListener(v-> onSaveNextClick(v));
    }

    /**
     * Runs after switchToEditMode has rebound the button. It sets saved only when all required
     * spinners have a real choice, which unblocks onFinalReviewClick.
     */
    private void onSaveNextClick(View v) {
        if(!AppUtility.ensureInternet(this))
            return;
        if(validateSelections(true)==true){
            saved=true;
            saveEvaluation();
        }
    }

    /**
     * Same flow as onSaveNextClick, bound directly when the screen isn't opened in view mode.
     */
    private void onSaveClick(View view) {
        if(!AppUtility.ensureInternet(this))
            return;
        if(validateSelections(true)==true){
            saved=true;
            saveEvaluation();
        }
    }

    /**
     * The drawer sits at the end edge. drawerBtn opens it and drawerBtnOpen closes it.
     */
    private void openDrawer(View view) {
        drawerLayout.openDrawer(GravityCompat.END);
    }

    private void closeDrawer(View view) {
        drawerLayout.closeDrawer(GravityCompat.END);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    /**
     * Polling task. Each run of checkReviewStarted posts this task again 30 seconds later, so
     * polling continues until onStop removes the pending callback.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            checkReviewStarted();
        }
    };

    /**
     * Uses a local service instance that shadows the apiClient field. A status of 1 is only
     * logged, and the next poll is scheduled whatever the response.
     */
    private void checkReviewStarted() {
        QuestionPaperService apiClient=new QuestionPaperService(TeacherReEvaluateActivity.this);
        apiClient.checkReviewStarted(studentId,qid+"",response -> {
            if (response.status == 1) {
                Log.e("called","called");
            }
        });
        handler.postDelayed(refreshTask, 30000);
    }

    /**
     * Fills the drawer's request list. The loading indicator is hidden on every response, and a
     * non-1 status shows the server message.
     */
    private void loadReEvaluationQuestions() {
        showLoading();
        apiClient.getRequestedReEvaluationQuestions(qid,studentId,response -> {
            hideLoading();
            if (response.status == 1) {
                if(response.result!=null){
                    TeacherReEvaluateData obj=(TeacherReEvaluateData)response.result;
                    if(obj.getData()!=null){
                        // Clears and refills the existing list rather than replacing it, because
                        // onProceedClick reads the same instance. A new adapter is attached on
                        // every load.
                        reEvaluateItems.clear();
                        reEvaluateItems.addAll(obj.getData());
                        reEvaluateAdapter=new ReEvaluateAdapter(this,reEvaluateItems,studentId);
                        recyclerView.setAdapter(reEvaluateAdapter);
                    }
                }
            }else{
                showMessage( response.message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Resetting finishAfterSave first means a "Data Saved" message from an earlier save can't
        // close the screen. Only a confirmed dialog sets it again.
        finishAfterSave = false;
        // While in progress, leaving needs confirmation. Any other mode goes back at once.
        if (inProgress) {
            new AlertDialog.Builder(this)
                    .setMessage(R.string.finish_pdf_message)
                    .setPositiveButton(R.string.yes, (dialog, which) -> onFinishConfirmed(dialog, which))
                    .setNegativeButton(R.string.no, (dialog, which) -> onFinishDeclined(dialog, which)).show();
        } else
            super.onBackPressed();
    }

    /**
     * Clicks the viewer page's save_json_btn through script. The activity closes later, when the
     * page logs "Data Saved" and onConsoleMessage sees finishAfterSave set here.
     */
    private void onFinishConfirmed(DialogInterface dialog, int which) {
        pdfWebView.loadUrl("javascript:(function(){document.getElementById('save_json_btn').click();})()");
        finishAfterSave = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A model paper instance shows no menu, so it can't open yet another model paper screen.
        if (!modelPaper) {
            getMenuInflater().inflate(R.menu.menu_pdfview, menu);
            MenuItem item = menu.findItem(R.id.modelpaper);
            item.setTitle(R.string.model_ans_paper);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without internet the selection is passed to the superclass, so neither branch below
        // runs.
        if(!AppUtility.ensureInternet(this))
            return super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.modelpaper) {
            // Opens a second instance of this activity with only ismodelpaper and qid. Its
            // inProgress and viewReEvaluate default to false, so its setupData calls loadPaper,
            // which picks pdfKeyUrl.
            Intent intent = new Intent(this, TeacherReEvaluateActivity.class);
            intent.putExtra("ismodelpaper", true);
            intent.putExtra("qid", qid);
            startActivity(intent);
        } else if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    /**
     * Resets marks to the placeholder alone. setupMarksRange later rebuilds the list once a
     * question's maximum mark is known.
     */
    private void setupMarksSpinner() {
        marksList = new ArrayList<>();
        marksList.add(getResources().getString(R.string.select_marks));
        marksAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, marksList);
        marksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        marksSpinner.setAdapter(marksAdapter);
    }

    /**
     * The order of these entries defines answer codes 1 to 4, which answerIndex,
     * loadQuestionDetails and the switch in setupMarksRange all depend on.
     */
    private void setupAnswerSpinner(){

        ArrayList<String> AnswerList=new ArrayList<>();
        AnswerList.add(getResources().getString(R.string.select_answer));
        AnswerList.add(getResources().getString(R.string.correct));
        AnswerList.add(getResources().getString(R.string.partially_correct));
        AnswerList.add(getResources().getString(R.string.incorrect));
        AnswerList.add(getResources().getString(R.string.not_attempted));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, AnswerList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        answerSpinner.setAdapter(adapter);
    }

    /**
     * Placeholder-only error list. loadErrorTypes swaps in the real types for the loaded question.
     */
    private void setupErrorSpinner(){

        errorList=new ArrayList<>();
        errorList.add(new ErrorResponse.ErrorMessage().setErrorType(getResources().getString(R.string.select_error)));
        errorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,errorList);
        errorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        errorSpinner.setAdapter(errorAdapter);
    }

    /**
     * Placeholder-only list for the question number spinner. loadQuestionNumbers replaces it once
     * a question or sub-question is chosen.
     */
    private void setupQuestionNumberSpinner(){

        questionNumberList=new ArrayList<>();
        questionNumberList.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getResources().getString(R.string.select_question_number)));
        questionNumberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,questionNumberList);
        questionNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subQuestionNoSpinner.setAdapter(questionNumberAdapter);
    }

    /**
     * Calling this resets the sub-question spinner to its placeholder. The question spinner's
     * listener relies on that to clear lower levels when a new question is picked.
     */
    private void setupSubQuestionSpinner(){

        subQuestionNumbers=new ArrayList<>();
        subQuestionNumbers.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getResources().getString(R.string.select_sub_question)));
        subQuestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,subQuestionNumbers);
        subQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subQuestionSpinner.setAdapter(subQuestionAdapter);
    }

    /**
     * questionNumbers starts empty here. The question spinner's adapter holds only display
     * strings, and loadQuestions keeps the model objects separately.
     */
    private void setupQuestionSpinner(){
        questionNumbers=new ArrayList<>();
        List<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.select_question));
        questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(questionAdapter);
    }

    /**
     * Loads the student's answer sheet into the viewer. With viewPdf false it also adds the answer
     * key name and isviewpdf=false to the viewer URL. Any error while building the URL is only
     * printed.
     */
    private void loadPdf(boolean viewPdf) {
        apiClient.getAnswerSheet(qid, studentId,examType,response -> {
            if (response.status == 1) {
                pdfData = (AnswerSheetResponse) response.result;
                try {
                    String anskeyname = "";
                    if (!viewPdf){
                        anskeyname = "&anskeyname=" + pdfData.getData().getKeyName() + "&isviewpdf=false";
                    }
                    // The sheet URL is encoded as UTF-8 so that it fits inside the viewer's file
                    // query parameter.
                    pdfWebView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + URLEncoder.encode(pdfData.getData().getAnswerSheetUrl(), "utf-8") + anskeyname + "&ismobile=true");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showMessage( response.message);
            }
        });
    }

    /**
     * Sends the accept and decline decisions. The status is read from the raw JSON body:
     * data.re_evaluation_status of 3 closes the screen. Any other value moves into in-progress
     * marking, loading the sheet with key parameters and the question list, and sets inProgress so
     * back press asks for confirmation.
     */
    private void submitEvaluation() {
        showLoading();
        apiClient.proceedReEvaluation(userId+"",studentId,qid,response -> {
            hideLoading();
            if (response.status == 1) {
                try{
                    JSONObject jsonObj=new JSONObject(response.rawBody);
                    if(jsonObj.has("data")){
                        // If "data" is missing nothing changes. A missing re_evaluation_status
                        // throws and is only printed. A non-1 response status is ignored without
                        // any message.
                        int re_evalution_status = jsonObj.getJSONObject("data").getInt("re_evaluation_status");
                        if(re_evalution_status==3){
                            finish();
                        }else {
                            mainPaperLayout.setVisibility(View.VISIBLE);
                            viewQueMarkLayout.setVisibility(View.GONE);
                            findViewById(R.id.finalreview).setVisibility(View.VISIBLE);
                            loadPdf(false);
                            loadQuestions();
                            inProgress=true;
                        }


                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the saved marking for one question and copies it into the shared ids and the form.
     * The questionId parameter shadows the field of the same name, so the field is written through
     * TeacherReEvaluateActivity.this. mark is the question's maximum mark, and with submitForm
     * true final review opens once the data is applied.
     */
    private void loadQuestionDetails(int questionId,int mark,boolean submitForm) {
        new QuestionPaperService(this).getEvaluatedData(qid,studentId,questionId+"",response -> {
            if (response.status == 1) {
                try {
                    AnswerResponse answerResponse = (AnswerResponse) response.result;
                    if (answerResponse.getData() != null) {
                        AnswerResponse.AnswerDetail data=answerResponse.getData();
                        questionNumberId=data.getMainQuestionId();
                        if(TextUtils.isEmpty(questionNumberId)){
                            questionNumberId="0";
                        }
                        subQuestionId=data.getSubQuestionId();
                        if(TextUtils.isEmpty(subQuestionId)){
                            subQuestionId = "0";
                        }
                        // Row id used to look up error types. If it comes back empty, the else
                        // branch below falls back to the questionId parameter.
                        questionRowId=data.getChildQuestionId()+"";
                        String answer=data.getAnswer();
                        String marks=data.getMarks()+"";
                        if(!TextUtils.isEmpty(data.getTcQuestionMessageTypeId())){
                            errorTypeId=data.getTcQuestionMessageTypeId();
                        }else{
                            errorTypeId="0";
                        }
                        descriptionEdit.setText(data.getDescription());
                        remarksEdit.setText(data.getRemarks());
                        TeacherReEvaluateActivity.this.questionId = data.getId()+"";
                        // A saved answer code such as "3" selects "incorrect", position 3 in the
                        // answer spinner. A non-numeric value throws and is caught below, so the
                        // rest of the form stays as it was.
                        if (!TextUtils.isEmpty(answer)) {
                            answerIndex = answer;
                            answerSpinner.setSelection(Integer.parseInt(answer));
                        }
                        // Rebuilds the marks choices for this question's maximum mark and selects
                        // the saved marks value when it is in the list.
                        if(!TextUtils.isEmpty(marks)){
                            setupMarksRange(marks,mark);
                        }
                        if (!TextUtils.isEmpty(questionRowId)) {
                            loadErrorTypes(questionRowId,data.getQuestionPaperId());
                        }else{
                            errorTypeId="0";
                            setupMarksRange("0",mark);
                            questionRowId=questionId+"";
                            loadErrorTypes(questionId +"",data.getQuestionPaperId());
                        }
                        if(submitForm)
                            onFinalReviewClick(null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the top-level questions and installs the cascade's first listener. The spinner's list
     * has a placeholder at index 0 that questionNumbers lacks, which is why the listener reads
     * position-1.
     */
    private void loadQuestions() {
        QuestionPaperService questionPaperService=new QuestionPaperService(this);
        questionPaperService.getQuestionNumbers(qid,studentId,response -> {
            if (response.status == 1) {
                try {
                    QuestionNumbers questionNumbersResponse = (QuestionNumbers) response.result;
                    if (questionNumbersResponse.getData() != null) {
                        questionNumbers=new ArrayList<>();
                        questionNumbers.addAll(questionNumbersResponse.getData());
                        List<String> list = new ArrayList<String>();
                        list.add(getResources().getString(R.string.select_question));
                        for (QuestionNumbers.QuestionNumber q : questionNumbers) {
                            list.add(q.toString());
                        }
                        questionAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
                        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        questionSpinner.setAdapter(questionAdapter);

                        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            // Every selection, the placeholder included, clears description and
                            // remarks and resets all lower spinners, so the form never mixes
                            // values from two questions.
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                descriptionEdit.setText("");
                                remarksEdit.setText("");
                                setupSubQuestionSpinner();
                                setupQuestionNumberSpinner();
                                setupErrorSpinner();
                                setupAnswerSpinner();
                                setupMarksSpinner();
                                if (position > 0) {
                                    descriptionEdit.setText("");
                                    remarksEdit.setText("");
                                    subQuestionSpinner.setSelection(0);
                                    subQuestionNoSpinner.setSelection(0);
                                    answerSpinner.setSelection(0);
                                    marksSpinner.setSelection(0);
                                    errorSpinner.setSelection(0);
                                    subQuestionSpinner.setEnabled(true);
                                    // Example: picking position 2 reads questionNumbers index 1.
                                    // With sub-questions it loads the sub-question spinner.
                                    // Without them the sub-question spinner is disabled and the
                                    // question numbers load directly from the chosen question.
                                    questionNumberId = questionNumbers.get(position-1).getQuestionPaperTemplateDetailId()+"";
                                    if(questionNumbers.get(position-1).getHasSubQuestion()){
                                        loadSubQuestions(qid,questionNumberId);
                                        hasSubQuestions=true;
                                    }else{
                                        hasSubQuestions=false;
                                        subQuestionSpinner.setEnabled(false);
                                        loadQuestionNumbers(questionNumberId);
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showMessage( response.message);
            }
        });
    }

    /**
     * Fills the sub-question spinner for a question or a nested sub-question. This list keeps its
     * placeholder at index 0, so the listener reads get(position) without an offset.
     */
    private void loadSubQuestions(int qid,String questionPaperTemplateDetailId) {
        QuestionPaperService questionPaperService=new QuestionPaperService(this);
        questionPaperService.getQuestionSubNumbers(qid,questionPaperTemplateDetailId,studentId,response -> {
            if (response.status == 1) {
                try {
                    QuestionSubNumbers subQuestionNumbersResponse=(QuestionSubNumbers) response.result;
                    if (subQuestionNumbersResponse.getData() != null) {
                        subQuestionNumbers=new ArrayList<>();
                        subQuestionNumbers.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getResources().getString(R.string.select_sub_question)));
                        subQuestionNumbers.addAll(subQuestionNumbersResponse.getData());
                        subQuestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,subQuestionNumbers);
                        subQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subQuestionSpinner.setAdapter(subQuestionAdapter);
                        subQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                descriptionEdit.setText("");
                                remarksEdit.setText("");
                                setupQuestionNumberSpinner();
                                setupErrorSpinner();
                                setupAnswerSpinner();
                                setupMarksSpinner();
                                if (position > 0) {
                                    subQuestionId = subQuestionNumbers.get(position).getQuestionPaperTemplateDetailId()+"";
                                    if(subQuestionNumbers.get(position).getHasSubQuestion()){
                                        hasSubQuestions=true;
                                        loadSubQuestions(getIntent().getIntExtra("qid",0),subQuestionId);
                                    } else {
                                        loadQuestionNumbers(subQuestionId);
                                        hasSubQuestions=false;
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showMessage( response.message);
            }
        });
    }

    /**
     * Fills the question number spinner for the chosen question or leaf sub-question. The
     * subQuestionId parameter shadows the field and is used only for the request.
     */
    private void loadQuestionNumbers(String subQuestionId) {
        new QuestionPaperService(this).getQuestionDetailNumbers(subQuestionId,studentId,qid,response -> {
            if (response.status == 1) {
                try {
                    QuestionMarkResponse questionNumbers=(QuestionMarkResponse) response.result;
                    if (questionNumbers.getData() != null) {
                        questionNumberList=new ArrayList<>();
                        questionNumberList.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getResources().getString(R.string.select_question_number)));
                        for(int i=0;i<questionNumbers.getData().size();i++){
                            // Writes each item's question number back through the setter in string
                            // form before adding it to the list after the placeholder.
                            questionNumberList.add(questionNumbers.getData().get(i).setQuestionNumber(questionNumbers.getData().get(i).getQuestionNumber()+""));
                        }
                        questionNumberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,questionNumberList);
                        questionNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        subQuestionNoSpinner.setAdapter(questionNumberAdapter);
                        subQuestionNoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                descriptionEdit.setText("");
                                remarksEdit.setText("");
                                setupErrorSpinner();
                                setupAnswerSpinner();
                                setupMarksSpinner();
                                if (position > 0) {
                                    loadQuestionDetails(questionNumberList.get(position).getId(),questionNumberList.get(position).getMark(),false);
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showMessage( response.message);
            }
        });
    }

    /**
     * Loads the error types for a question. It selects the saved errorTypeId when one matches,
     * otherwise the placeholder stays. hideLoading runs on every response. A non-1 status shows an
     * empty message.
     */
    private void loadErrorTypes(String questionNumbersId,int qpid) {
        QuestionPaperService questionPaperService=new QuestionPaperService(this);
        questionPaperService.getTcQuestionMessageTypes(questionNumbersId,qpid,response -> {
            hideLoading();
            if (response.status == 1) {
                try {
                    ErrorResponse errorMessage=(ErrorResponse) response.result;
                    if (errorMessage.getData() != null) {
                        errorList=new ArrayList<>();
                        errorList.add(new ErrorResponse.ErrorMessage().setErrorType(getResources().getString(R.string.select_error)));
                        errorList.addAll(errorMessage.getData());
                        errorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,errorList);
                        errorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        errorSpinner.setAdapter(errorAdapter);
                        // Selects the first entry whose message id, as a string, equals
                        // errorTypeId. With the default "0", only an entry whose id is 0 would
                        // match.
                        for(int i=0;i<errorList.size();i++){
                            if(String.valueOf(errorList.get(i).getMsgId()).equals(errorTypeId)){
                                errorSpinner.setSelection(i);
                                break;
                            }
                        }
                        // Stored in a one-element array so the listener can change it. It records
                        // the position that was restored from saved data.
                        final int[] savedPosition = {errorSpinner.getSelectedItemPosition()};
                        errorSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                if (position > 0) {
                                    errorTypeId=errorList.get(position).getMsgId()+"";
                                    String description = errorList.get(position).getErrorDescription();
                                    // The first callback at the restored position keeps a
                                    // description that loadQuestionDetails already filled. The
                                    // reset to 0 means every later pick replaces the description
                                    // with the type's HTML text converted to plain text.
                                    boolean keepSaved = position==savedPosition[0] && !TextUtils.isEmpty(descriptionEdit.getText().toString());
                                    savedPosition[0] = 0;
                                    if(description!=null && !keepSaved){
                                        try{
                                            descriptionEdit.setText(Html.fromHtml(description).toString());
                                        }catch (Exception e){
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                showMessage( "");
            }
        });
    }

    /**
     * Loads either the question paper or, for a model paper instance, its answer key through a
     * signed URL request that passes qid and 1. Only the encoding exception is caught.
     */
    private void loadPaper() {
        new QuestionPaperService(this).getSignedUrl( getIntent().getIntExtra("qid",0),1, response -> {
            if (response.status == 1) {
                try {
                    String url="";
                    // Reads pdfKeyUrl or pdfPaperUrl from the result map depending on modelPaper,
                    // then encodes it as the viewer's file parameter.
                    Map map=((Map) response.result);
                    if(modelPaper){
                        url=URLEncoder.encode(((String) map.get("pdfKeyUrl")), "utf-8");
                    }else{
                        url=URLEncoder.encode(((String) map.get("pdfPaperUrl")), "utf-8");
                    }
                    Log.d("pdfurl",url);
                    pdfWebView.loadUrl("file:///android_asset/newpdf/web/viewer.html?file=" + url +"&ismobile=true");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }else{
                showMessage( response.message);
            }
        });
    }

    /**
     * Rebuilds the marks spinner for a question and installs the answer rules that depend on it.
     * With maxMark of 0 or less, the marks list keeps only its placeholder, and neither the
     * adapter nor the listeners change.
     */
    private void setupMarksRange(String selectMark,int maxMark) {
        marksList = new ArrayList<>();
        marksList.add(getResources().getString(R.string.select_marks));
        if(maxMark>0) {
            // Marks are offered in steps of 0.5 from 0 up to maxMark
            for (int i = 0; i < (maxMark * 2.0F) + 1.0F; i++) {
                    marksList.add((0.5 * i) + "");
            }
            marksAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, marksList);
            marksAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            marksSpinner.setAdapter(marksAdapter);
            marksSpinner.setSelection(((ArrayAdapter) marksSpinner.getAdapter()).getPosition(selectMark));
            marksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Only a real mark updates marksValue. Picking the placeholder keeps the
                    // previous value.
                    if (position > 0) {
                        marksValue = marksList.get(position);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            answerSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (position > 0) {
                        // If the chosen answer equals answerIndex, the marks position held before
                        // the switch is restored at the end. A saved partial mark therefore
                        // survives reloading that same answer, and choosing a different answer
                        // applies the defaults below.
                        boolean keepMarks = (position+"").equals(answerIndex);
                        int savedMarks = marksSpinner.getSelectedItemPosition();
                        answerIndex=position+"";
                        switch (position) {
                            case 1:
                                // Correct: selects the last item, the full mark ("3.0" for maxMark
                                // 3), hides error and description, and locks the marks spinner.
                                marksSpinner.setSelection(marksSpinner.getAdapter().getCount()-1);
                                errorFrame.setVisibility(View.GONE);
                                descriptionEdit.setVisibility(View.GONE);
                                marksSpinner.setSelection(marksSpinner.getAdapter().getCount()-1);
                                marksSpinner.setEnabled(false);
                                break;
                            case 2:
                                errorSpinner.setSelection(0);
                                // Partially correct: with 8 items, (8-1)/2+1 = 4 selects "1.5",
                                // half of 3. It shows the error fields and leaves marks editable.
                                marksSpinner.setSelection(((marksSpinner.getAdapter().getCount()-1)/2) + 1);
                                errorFrame.setVisibility(View.VISIBLE);
                                descriptionEdit.setVisibility(View.VISIBLE);
                                marksSpinner.setEnabled(true);
                                break;
                            case 3:
                                errorSpinner.setSelection(0);
                                // Incorrect: position 1 is "0.0". It shows the error fields,
                                // resets the error choice and locks the marks.
                                marksSpinner.setSelection(1);
                                errorFrame.setVisibility(View.VISIBLE);
                                descriptionEdit.setVisibility(View.VISIBLE);
                                marksSpinner.setEnabled(false);
                                break;
                            case 4:
                                // Not attempted: zero marks, error fields hidden and marks locked.
                                marksSpinner.setSelection(1);
                                errorFrame.setVisibility(View.GONE);
                                descriptionEdit.setVisibility(View.GONE);
                                marksSpinner.setEnabled(false);
                                break;
                        }
                        if (keepMarks) marksSpinner.setSelection(savedMarks);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }
    }

    /**
     * Clicks the viewer's save button so its page data is stored along with the marking, then
     * sends the shared ids, answer, marks, error type, texts, userId and optionalData.
     * finishAfterSave isn't set here, so the resulting "Data Saved" message doesn't close the
     * screen.
     */
    private void saveEvaluation() {
        showLoading();
        pdfWebView.loadUrl("javascript:(function(){document.getElementById('save_json_btn').click();})()");
        new QuestionPaperService(this).saveEvaluation(qid + "", studentId + "", questionId + "", questionNumberId + "", subQuestionId, questionRowId, answerIndex + "", marksValue + "", errorTypeId + "", descriptionEdit.getText().toString() + "", remarksEdit.getText().toString(), userId + "", optionalData,response -> {
            hideLoading();
            if(response.status==1){
                showMessageRes( R.string.save_successfully);
                // After a success it advances the deepest spinner that still has items left
                // (number, then sub-question, then question), and the new selection's listener
                // loads the next question. When all three are at their last items, it loads the
                // last question with submitForm true and also opens final review directly.
                int qPos = questionSpinner.getSelectedItemPosition();
                int sPos = subQuestionSpinner.getSelectedItemPosition();
                int qPos1 = subQuestionNoSpinner.getSelectedItemPosition();
                if (qPos == questionSpinner.getAdapter().getCount() - 1 && sPos == subQuestionSpinner.getAdapter().getCount() - 1 && qPos1 == subQuestionNoSpinner.getAdapter().getCount() - 1){
                    loadQuestionDetails(questionNumberList.get(qPos1).getId(),questionNumberList.get(qPos1).getMark(),true);
                    onFinalReviewClick(null);
                }
                else if (qPos1 < subQuestionNoSpinner.getAdapter().getCount() - 1){
                    subQuestionNoSpinner.setSelection(qPos1 + 1);
                }
                else if (sPos < subQuestionSpinner.getAdapter().getCount() - 1)
                    subQuestionSpinner.setSelection(sPos + 1);
                else if (qPos < questionSpinner.getAdapter().getCount() - 1)
                    questionSpinner.setSelection(qPos + 1);
            }else{
                showMessageRes( R.string.not_save);
            }
        });
    }

    /**
     * Checks the spinners in cascade order and reports only the first unset one when isShow is
     * true. Sub-question is required only when hasSubQuestions is set. It returns true only when
     * every required spinner is off its placeholder.
     */
    private boolean validateSelections(boolean isShow){
        if (questionSpinner.getSelectedItemPosition() == 0){
            if (isShow)
                showMessageRes( R.string.please_select_question);
        }
        else if (hasSubQuestions && subQuestionSpinner.getSelectedItemPosition() == 0){
            if (isShow)
                showMessageRes( R.string.please_select_sub_question);
        }
        else if (subQuestionNoSpinner.getSelectedItemPosition() == 0){
            if (isShow)
                showMessageRes( R.string.please_select_sub_question_no);
        }
        else if (answerSpinner.getSelectedItemPosition() == 0){
            if (isShow)
                showMessageRes( R.string.please_select_answer);
        }
        else if (marksSpinner.getSelectedItemPosition() == 0){
            if (isShow)
                showMessageRes( R.string.please_select_mark);
        }
        else {
            return true;
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts polling 30 seconds after each resume. Together with onStop, the poll only runs
        // while the activity is in view.
        handler.postDelayed(refreshTask, 30000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Removes every pending refreshTask, which stops the self-rescheduling chain in
        // checkReviewStarted.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_teachar_re_evaluate;
    }

    /**
     * The "no" answer to the leave dialog does nothing, so the dialog just closes and the user
     * stays on the screen.
     */
    private static void onFinishDeclined(DialogInterface dialog, int which) {
    }

    /**
     * Opens final review only after a save in this session, or when in progress or viewing
     * re-evaluation. Otherwise it shows the not-started message. Request code 1 matches
     * onActivityResult, which closes this screen when the review returns RESULT_OK.
     */
    public void onFinalReviewClick(View view) {
        if(!AppUtility.ensureInternet(this))
            return;
        if (!saved&&!inProgress&&!viewReEvaluate) {
            showMessageRes( R.string.question_paper_not_started);
        }else {
            Intent intent = new Intent(this, FinalReviewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("qid", qid);
            intent.putExtra("examType",examType);
            intent.putExtra("evaluation", 1);
            intent.putExtra("studentId", studentId);
            startActivityForResult(intent, 1);
        }
    }
}
