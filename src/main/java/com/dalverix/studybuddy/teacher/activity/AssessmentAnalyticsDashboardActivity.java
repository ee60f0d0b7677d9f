/*
 * Shows analytics for one assessment, picked by the integer "assessmentId" intent extra: a summary
 * header and four collapsible sections for mark ranges, most committed errors, chapter performance
 * and student results. The summary is requested once from setupData. Each section sends its own
 * request through TeacherAnalyticsService every time it is expanded, and the callback either fills
 * that section's RecyclerView or shows its empty-state view. setupListeners must bind the view
 * fields before setupToolbar attaches click handlers and before any callback runs. The error,
 * chapter and student payloads, and the exam type from the summary, are kept in fields so the
 * "more" buttons can pass them to detail screens.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.AssessmentErrorAdapter;
import com.dalverix.studybuddy.teacher.adapter.AssessmentMarkRangeAdapter;
import com.dalverix.studybuddy.teacher.adapter.ChapterPerformanceAdapter;
import com.dalverix.studybuddy.teacher.adapter.StudentResultAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsChapterPerformance;
import com.dalverix.studybuddy.teacher.model.AnayticsStudentResultInfo;
import com.dalverix.studybuddy.teacher.model.AssessmentAnalyticsData;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

/**
 * The overridden hooks do other work than their names say: setupListeners binds views and sets up
 * the lists, while setupToolbar attaches every click handler and therefore needs the views bound
 * first.
 */
public class AssessmentAnalyticsDashboardActivity extends BaseActivity {

    // UI Components
    private TextView assignedDateText, completionDateText, averageResultText, totalStudentText;
    /**
     * Header views are written only by onSummaryResult; nothing else in this class changes their
     * text.
     */
    private TextView totalChaptersText, testTypeText;
    /**
     * These "more" rows open detail screens. The empty branches of the error, chapter and student
     * handlers hide them, and nothing in this class makes them visible again.
     */
    public LinearLayout moreMarkRangeLayout, moreMostErrorLayout, moreChpPerformanceLayout, moreStudentLayout;
    /**
     * Each outer layout is a clickable section header; the matching child layout is the body that
     * the header's click handler shows or hides.
     */
    private LinearLayout markRangeLayout, mostErrorLayout, chpPerformanceLayout, studentListLayout, childMarkRangeLayout,
            childMostErrorLayout, childChpPerformanceLayout, childStudentListLayout;
    /**
     * Each section's empty-state container is shown when its response has no data and when its
     * request fails.
     */
    private RelativeLayout emptyMarkRangeLayout, emptyMostErrorLayout, emptyChpPerformanceLayout, emptyStudentListLayout;
    /**
     * emptyTopStudentText is the empty-state text of the mark range section: onMarkRangeResult
     * writes to it.
     */
    private TextView emptyTopStudentText, emptyMostErrorText, emptyChpPerformanceText, emptyStudentText;
    private ImageView markRangeImage, mostErrorImage, chpPerformanceImage, studentListImage;
    /**
     * Each RecyclerView gets its own LinearLayoutManager, because a RecyclerView will not accept a
     * layout manager that is already attached to another one.
     */
    private RecyclerView markRangeRecycler, mostErrorRecycler, chpPerformanceRecycler, studentListRecycler;
    private LinearLayoutManager markRangeLayoutManager, mostErrorLayoutManager, chpPerformanceLayoutManager,
            studentListLayoutManager;

    // Data
    private AnalyticsChapterPerformance chapterPerformanceData;
    /**
     * Together with chapterPerformanceData above and studentResultData below, this holds the last
     * successful payload of one section, kept for the detail screens. It is assigned only in
     * onMostErrorResult, not by the mark range or summary handlers that read the same response
     * type. Until the error section has been opened once, the errors detail screen receives null.
     */
    private AssessmentAnalyticsData assessmentData;
    /**
     * Assigned only in onStudentResult. Like the field above, it is null until the student section
     * has been expanded and its request has returned status 1.
     */
    private AnayticsStudentResultInfo studentResultData;

    // Configuration
    public int assessmentId;
    /**
     * Set only from the summary response in onSummaryResult. It stays null if that call fails or
     * has no summary, and it is forwarded to the student result screen as is.
     */
    public String examType;
    private boolean dataLoaded = false;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_assessment_analytics_dashboard;
    }

    @Override
    protected void initViews() {
        // A missing extra gives 0, and that 0 is then sent as the assessment id in every request
        // this screen makes.
        assessmentId = getIntent().getIntExtra("assessmentId", 0);
    }

    @Override
    protected void setupListeners() {
        // Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the support action bar here, so the getSupportActionBar() call in
        // setupData can find it and set the title and up button.
        setSupportActionBar(toolbar);

        // Summary section - TextViews
        assignedDateText = findViewById(R.id.tv_assigned_date);
        completionDateText = findViewById(R.id.tv_completion_date);
        averageResultText = findViewById(R.id.tv_average_result);
        totalStudentText = findViewById(R.id.tv_total_student);
        totalChaptersText = findViewById(R.id.txt_total_chapters);
        testTypeText = findViewById(R.id.txt_type_test);

        // Clickable layout sections
        moreMarkRangeLayout = findViewById(R.id.lnr_more_mark_range);
        moreMostErrorLayout = findViewById(R.id.lnr_more_most_error);
        moreChpPerformanceLayout = findViewById(R.id.lnr_more_chp_performance);
        moreStudentLayout = findViewById(R.id.lnr_more_student);

        // Expandable data sections
        markRangeLayout = findViewById(R.id.lnr_mark_range);
        mostErrorLayout = findViewById(R.id.lnr_most_committed_error);
        chpPerformanceLayout = findViewById(R.id.lnr_chapter_performance);
        studentListLayout = findViewById(R.id.lnr_student_list);

        // Child data sections (expanded content)
        childMarkRangeLayout = findViewById(R.id.lnr_chlid_mark_range);
        childMostErrorLayout = findViewById(R.id.lnr_chlid_most_error);
        childChpPerformanceLayout = findViewById(R.id.lnr_chlid_chp_performance);
        childStudentListLayout = findViewById(R.id.lnr_chlid_student_list);

        // Empty state layouts
        emptyMarkRangeLayout = findViewById(R.id.txtEmptyMarkRange);
        emptyMostErrorLayout = findViewById(R.id.txtEmptyMostError);
        emptyChpPerformanceLayout = findViewById(R.id.txtChpPerformance);
        emptyStudentListLayout = findViewById(R.id.txtStudentList);

        // Empty state text views
        emptyTopStudentText = findViewById(R.id.empty_data_top_student);
        emptyMostErrorText = findViewById(R.id.empty_most_error);
        emptyChpPerformanceText = findViewById(R.id.empty_chp_performance);
        emptyStudentText = findViewById(R.id.empty_data_student);

        // Expand/collapse icons
        markRangeImage = findViewById(R.id.img_mark_range);
        mostErrorImage = findViewById(R.id.img_most_error);
        chpPerformanceImage = findViewById(R.id.img_chapter_performance);
        studentListImage = findViewById(R.id.img_student_list);

        // RecyclerViews
        markRangeRecycler = findViewById(R.id.recyle_mark_range);
        mostErrorRecycler = findViewById(R.id.recyle_most_error);
        chpPerformanceRecycler = findViewById(R.id.recyle_chp_performance);
        studentListRecycler = findViewById(R.id.recyle_student_list);

        // RecyclerView Layout Managers
        markRangeLayoutManager = new LinearLayoutManager(this);
        mostErrorLayoutManager = new LinearLayoutManager(this);
        chpPerformanceLayoutManager = new LinearLayoutManager(this);
        studentListLayoutManager = new LinearLayoutManager(this);

        // Configure RecyclerViews
        markRangeRecycler.setLayoutManager(markRangeLayoutManager);
        mostErrorRecycler.setLayoutManager(mostErrorLayoutManager);
        chpPerformanceRecycler.setLayoutManager(chpPerformanceLayoutManager);
        studentListRecycler.setLayoutManager(studentListLayoutManager);

        addItemDivider(markRangeRecycler, markRangeLayoutManager);
        addItemDivider(mostErrorRecycler, mostErrorLayoutManager);
        addItemDivider(chpPerformanceRecycler, chpPerformanceLayoutManager);
        addItemDivider(studentListRecycler, studentListLayoutManager);
    }

    @Override
    protected void setupData() {
        // Toolbar setup
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.assessment_ana);
        }

        // Load initial summary data
        loadSummaryData();
    }

    @Override
    protected void setupToolbar() {
        // Mark Range section expand/collapse
        markRangeLayout.setOnClickListener(v -> {
            if (childMarkRangeLayout.getVisibility() == View.GONE) {
                childMarkRangeLayout.setVisibility(View.VISIBLE);
                markRangeImage.setImageResource(R.drawable.icon_open);

                // Close other sections
                childMostErrorLayout.setVisibility(View.GONE);
                childChpPerformanceLayout.setVisibility(View.GONE);
                childStudentListLayout.setVisibility(View.GONE);
                mostErrorImage.setImageResource(R.drawable.icon_close);
                chpPerformanceImage.setImageResource(R.drawable.icon_close);
                studentListImage.setImageResource(R.drawable.icon_close);

                // Runs on every expand, so reopening a section shows a progress dialog again and
                // replaces the list adapter with a fresh one.
                loadMarkRangeData();
            } else {
                childMarkRangeLayout.setVisibility(View.GONE);
                markRangeImage.setImageResource(R.drawable.icon_close);
            }
        });

        // Most Error section expand/collapse
        mostErrorLayout.setOnClickListener(v -> {
            if (childMostErrorLayout.getVisibility() == View.GONE) {
                childMostErrorLayout.setVisibility(View.VISIBLE);
                mostErrorImage.setImageResource(R.drawable.icon_open);

                // Close other sections
                childMarkRangeLayout.setVisibility(View.GONE);
                childChpPerformanceLayout.setVisibility(View.GONE);
                childStudentListLayout.setVisibility(View.GONE);
                markRangeImage.setImageResource(R.drawable.icon_close);
                chpPerformanceImage.setImageResource(R.drawable.icon_close);
                studentListImage.setImageResource(R.drawable.icon_close);

                loadMostErrorData();
            } else {
                childMostErrorLayout.setVisibility(View.GONE);
                mostErrorImage.setImageResource(R.drawable.icon_close);
            }
        });

        // Chapter Performance section expand/collapse
        chpPerformanceLayout.setOnClickListener(v -> {
            if (childChpPerformanceLayout.getVisibility() == View.GONE) {
                childChpPerformanceLayout.setVisibility(View.VISIBLE);
                chpPerformanceImage.setImageResource(R.drawable.icon_open);

                // Close other sections
                childMarkRangeLayout.setVisibility(View.GONE);
                childMostErrorLayout.setVisibility(View.GONE);
                childStudentListLayout.setVisibility(View.GONE);
                markRangeImage.setImageResource(R.drawable.icon_close);
                studentListImage.setImageResource(R.drawable.icon_close);
                mostErrorImage.setImageResource(R.drawable.icon_close);

                loadChapterPerformanceData();
            } else {
                childChpPerformanceLayout.setVisibility(View.GONE);
                chpPerformanceImage.setImageResource(R.drawable.icon_close);
            }
        });

        // Student List section expand/collapse
        studentListLayout.setOnClickListener(v -> {
            if (childStudentListLayout.getVisibility() == View.GONE) {
                childStudentListLayout.setVisibility(View.VISIBLE);
                studentListImage.setImageResource(R.drawable.icon_open);

                // Close other sections
                childMarkRangeLayout.setVisibility(View.GONE);
                childMostErrorLayout.setVisibility(View.GONE);
                childChpPerformanceLayout.setVisibility(View.GONE);
                markRangeImage.setImageResource(R.drawable.icon_close);
                chpPerformanceImage.setImageResource(R.drawable.icon_close);
                mostErrorImage.setImageResource(R.drawable.icon_close);

                loadStudentData();
            } else {
                childStudentListLayout.setVisibility(View.GONE);
                studentListImage.setImageResource(R.drawable.icon_close);
            }
        });

        // More button for Most Error details
        moreMostErrorLayout.setOnClickListener(v -> {
            Intent intent = new Intent(AssessmentAnalyticsDashboardActivity.this,
                    AllAssessmentMostErrorsActivity.class);
            intent.putExtra("data", assessmentData);
            startActivity(intent);
        });

        // More button for Chapter Performance details
        moreChpPerformanceLayout.setOnClickListener(v -> {
            Intent intent = new Intent(AssessmentAnalyticsDashboardActivity.this,
                    AllAssessmentChapterPerformance.class);
            intent.putExtra("dataChapter", chapterPerformanceData);
            startActivity(intent);
        });

        // More button for Student List details
        moreStudentLayout.setOnClickListener(v -> {
            Intent intent = new Intent(AssessmentAnalyticsDashboardActivity.this,
                    AllAssessmentStudentResultActivity.class);
            intent.putExtra("dataStudent", studentResultData);
            intent.putExtra("assessmentId", assessmentId);
            intent.putExtra("examType", examType);
            startActivity(intent);
        });
    }

    // Data Loading Methods

    private void loadMarkRangeData() {
        // The dialog is created before the request and captured by the callback lambda, so the
        // handler dismisses this same dialog when the response arrives.
        ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        // Uses the same endpoint as the summary and the error section. This handler reads only the
        // marks range list and keeps the result in a local variable, not a field.
        new TeacherAnalyticsService(this).getAssessmentAnalytics(assessmentId, response -> onMarkRangeResult(progressDialog, response));
    }

    private void onMarkRangeResult(ProgressDialog progressDialog, ApiResponse response) {
        // Dismissing first means the dialog closes on the success, empty and failure paths alike.
        progressDialog.dismiss();

        if (response.status == 1) {

            AssessmentAnalyticsData responseData = (AssessmentAnalyticsData) response.result;

            // Data counts as present only when every level is non-null and the list is non-empty.
            // A response whose marks range is an empty list takes the empty branch, just as a null
            // one does.
            if (responseData != null && responseData.getData() != null &&
                    responseData.getData().getMarksRange() != null &&
                    responseData.getData().getMarksRange().size() != 0) {

                markRangeRecycler.setVisibility(View.VISIBLE);
                emptyMarkRangeLayout.setVisibility(View.GONE);

                // The adapter receives the whole data object, not just the marks range list.
                AssessmentMarkRangeAdapter adapter = new AssessmentMarkRangeAdapter(this, responseData.getData());
                markRangeRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                markRangeRecycler.setVisibility(View.GONE);
                emptyMarkRangeLayout.setVisibility(View.VISIBLE);
                emptyTopStudentText.setVisibility(View.VISIBLE);
                emptyTopStudentText.setText(R.string.no_data);
                // The no-data image is placed above the text: the second slot of
                // setCompoundDrawablesWithIntrinsicBounds is the top position.
                Drawable dra = getResources().getDrawable(R.mipmap.no_data);
                emptyTopStudentText.setCompoundDrawablesWithIntrinsicBounds(null, dra, null,
                        null);
            }
        } else {
            // On failure only the empty container is shown; the list's visibility is left as it
            // was.
            emptyMarkRangeLayout.setVisibility(View.VISIBLE);
            // Lack of connectivity is detected by exact equality with the localized no-internet
            // string. Any other message, including null, is passed to showMessage.
            if (response.message != null &&
                    response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyTopStudentText);
            } else {
                showMessage(response.message);
            }
        }
    }

    private void loadMostErrorData() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        // Sends the same request as the summary and the mark range section, but this handler reads
        // the error list and stores the response for the detail screen.
        new TeacherAnalyticsService(this).getAssessmentAnalytics(assessmentId, response -> onMostErrorResult(progressDialog, response));
    }

    private void onMostErrorResult(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();

        if (response.status == 1) {

            // The field is assigned before the emptiness check, so an empty but successful
            // response still replaces the earlier value.
            assessmentData = (AssessmentAnalyticsData) response.result;

            if (assessmentData != null && assessmentData.getData() != null &&
                    assessmentData.getData().getErrorInfo() != null &&
                    assessmentData.getData().getErrorInfo().size() != 0) {

                mostErrorRecycler.setVisibility(View.VISIBLE);
                emptyMostErrorLayout.setVisibility(View.GONE);

                AssessmentErrorAdapter adapter = new AssessmentErrorAdapter(
                        this, assessmentData.getData(), false);
                mostErrorRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                mostErrorRecycler.setVisibility(View.GONE);
                emptyMostErrorLayout.setVisibility(View.VISIBLE);
                emptyMostErrorText.setVisibility(View.VISIBLE);
                emptyMostErrorText.setText(R.string.no_data);
                // With no errors to list, the "more" row is hidden, so the detail screen cannot be
                // opened with empty data.
                moreMostErrorLayout.setVisibility(View.GONE);
                Drawable dra = getResources().getDrawable(R.mipmap.no_data);
                emptyMostErrorText.setCompoundDrawablesWithIntrinsicBounds(null, dra, null,
                        null);
            }
        } else {
            emptyMostErrorLayout.setVisibility(View.VISIBLE);
            if (response.message != null &&
                    response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyMostErrorText);
            } else {
                showMessage(response.message);
            }
        }
    }

    private void loadStudentData() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));

        // Unlike the other requests, this one also sends userId, a field this class inherits, with
        // the assessment id.
        new TeacherAnalyticsService(this).getStudentResultInfo(userId, assessmentId, response -> onStudentResult(progressDialog, response));
    }

    private void onStudentResult(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();

        if (response.status == 1) {

            studentResultData = (AnayticsStudentResultInfo) response.result;

            // Only null is checked here, not size. An empty student list shows an empty
            // RecyclerView and leaves the "more" row visible.
            if (studentResultData != null && studentResultData.getData() != null) {

                studentListRecycler.setVisibility(View.VISIBLE);
                emptyStudentListLayout.setVisibility(View.GONE);

                StudentResultAdapter adapter = new StudentResultAdapter(
                        this, studentResultData.getData(), false);
                studentListRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                studentListRecycler.setVisibility(View.GONE);
                emptyStudentListLayout.setVisibility(View.VISIBLE);
                emptyStudentText.setVisibility(View.VISIBLE);
                moreStudentLayout.setVisibility(View.GONE);
                emptyStudentText.setText(R.string.no_data);
                Drawable dra = getResources().getDrawable(R.mipmap.no_data);
                emptyStudentText.setCompoundDrawablesWithIntrinsicBounds(null, dra, null,
                        null);
            }
        } else {
            emptyStudentListLayout.setVisibility(View.VISIBLE);
            if (response.message != null &&
                    response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyStudentText);
            } else {
                showMessage(response.message);
            }
        }
    }

    private void loadChapterPerformanceData() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        // Chapter performance has its own endpoint, getChapterAnalytics, and its own response
        // type.
        new TeacherAnalyticsService(this).getChapterAnalytics(assessmentId, response -> onChapterPerformanceResult(progressDialog, response));
    }

    private void onChapterPerformanceResult(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();

        if (response.status == 1) {

            chapterPerformanceData = (AnalyticsChapterPerformance) response.result;

            // As with the student list, only null is checked, so an empty chapter list takes the
            // data branch and shows no rows.
            if (chapterPerformanceData != null && chapterPerformanceData.getData() != null) {

                chpPerformanceRecycler.setVisibility(View.VISIBLE);
                emptyChpPerformanceLayout.setVisibility(View.GONE);

                ChapterPerformanceAdapter adapter = new ChapterPerformanceAdapter(
                        this, chapterPerformanceData.getData(), false);
                chpPerformanceRecycler.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                chpPerformanceRecycler.setVisibility(View.GONE);
                emptyChpPerformanceLayout.setVisibility(View.VISIBLE);
                emptyChpPerformanceText.setVisibility(View.VISIBLE);
                emptyChpPerformanceText.setText(R.string.no_data);
                // Hiding the "more" row when there is no payload stops the chapter detail screen
                // from opening with null or empty data.
                moreChpPerformanceLayout.setVisibility(View.GONE);
                Drawable dra = getResources().getDrawable(R.mipmap.no_data);
                emptyChpPerformanceText.setCompoundDrawablesWithIntrinsicBounds(null, dra, null,
                        null);
            }
        } else {
            emptyChpPerformanceLayout.setVisibility(View.VISIBLE);
            if (response.message != null &&
                    response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyChpPerformanceText);
            } else {
                showMessage(response.message);
            }
        }
    }

    private void loadSummaryData() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        // This is the only request made without any user action; its callback fills the header.
        new TeacherAnalyticsService(this).getAssessmentAnalytics(assessmentId, response -> onSummaryResult(progressDialog, response));
    }

    /**
     * Handles the summary response. It fills the header and records examType for
     * the student details screen.
     */
    private void onSummaryResult(ProgressDialog progressDialog, ApiResponse response) {
        // Dismissed before the status check, so the dialog closes on both the success and the
        // failure paths.
        progressDialog.dismiss();

        // If status is 1 but the data or its statistics are missing, no header view is changed and
        // examType stays as it was.
        if (response.status == 1) {
            AssessmentAnalyticsData data = (AssessmentAnalyticsData) response.result;

            if (data != null && data.getData() != null &&
                    data.getData().getAssessmentStatistics() != null) {

                // Set average result
                averageResultText.setText(data.getData().getAssessmentStatistics().getAvgResult() + "%");

                // Set exam type
                examType = data.getData().getAssessmentStatistics().getExamType();

                // Set total chapters
                totalChaptersText.setText(data.getData().getAssessmentStatistics().getTotalChapters());

                // Set total students
                totalStudentText.setText(data.getData().getAssessmentStatistics().getTotalStudents());

                // Set test type
                testTypeText.setText(data.getData().getAssessmentStatistics().getQuePaperType());

                // Set assigned date
                if (data.getData().getAssignedDate() != null) {
                    // Dates are written only when the response has them, formatted with
                    // AppUtility.toShortDate. Otherwise the text from the layout, or from an
                    // earlier load, stays in place.
                    assignedDateText.setText(AppUtility.toShortDate(
                            data.getData().getAssignedDate().getDate()));
                }

                // Set completion date
                if (data.getData().getCompletionDate() != null) {
                    completionDateText.setText(AppUtility.toShortDate(
                            data.getData().getCompletionDate().getDate()));
                }
            }
        } else {
            // On failure the header shows "-" in the average, chapters, students, test type and
            // completion date views. The assigned date keeps its previous text, and examType keeps
            // its previous value, which is null if no summary has loaded.
            averageResultText.setText("-");
            totalChaptersText.setText("-");
            totalStudentText.setText("-");
            totalStudentText.setText("-");
            testTypeText.setText("-");
            completionDateText.setText("-");
        }
    }
}
