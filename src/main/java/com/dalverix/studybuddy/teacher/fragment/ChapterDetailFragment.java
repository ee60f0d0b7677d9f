/*
 * Shows one student group's analytics, either across all chapters when the position argument is 0
 * or for a single chapter at any other position. newInstance packs the group, position, colour and
 * optional chapter into the arguments; initData reads them back, initViews binds the views and
 * picks the visible sections, and loadContent starts the network requests. Each request shows its
 * own progress dialog and passes its ApiResponse to a handler that dismisses the dialog and shows
 * each list or its placeholder view. On chapter screens the group assessment, analytics and badge
 * requests all run at once, and only the group assessment response fills the assessment list.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.AnalyticsBreakupAdapter;
import com.dalverix.studybuddy.student.adapter.ChapterAssessmentAdapter;
import com.dalverix.studybuddy.student.adapter.ErrorAnalysisAdapter;
import com.dalverix.studybuddy.student.adapter.MarksSheetAdapter;
import com.dalverix.studybuddy.student.api.StudentApi2;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.student.model.ChapterBadgeData;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.teacher.adapter.AssessmentAdapter2;
import com.dalverix.studybuddy.teacher.model.StudentAnalyticsResponse;
import com.dalverix.studybuddy.teacher.model.StudentInfoResponse;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChapterDetailFragment extends BaseFragment {

    private ImageView badge;
    private StudentInfoResponse.Chapters chapter;
    private TeacherAnalyticsService api;
    /**
     * Comes from the host activity's instituteId rather than the arguments, and is sent only with
     * the badge request.
     */
    private int classId;
    private int groupId;
    private TextView totalObtained, totalOutOf, totalErrors, totalDeducted;
    private TextView chapterNumber, chapterName;
    private View markSheetLayout, markSheetTitle;
    private View errorLayout, errorTitle;
    private View reportCardTitle;
    private View assessmentTitle;
    private RecyclerView marksSheetList, errorList, reportCardList, assessmentList;

    /**
     * Position 0 selects the overview. Any other position needs a non-null chapter, because
     * loadContent and the chapter requests read it. The colour is used only on chapter screens, to
     * tint the chapter number dot.
     */
    public static ChapterDetailFragment newInstance(int group, int position, StudentInfoResponse.Chapters chapter, int color) {
        Bundle bundle = new Bundle();
        ChapterDetailFragment detailsFragment = new ChapterDetailFragment();
        bundle.putInt("position", position);
        bundle.putInt("groupId", group);
        bundle.putInt("color", color);
        if (chapter != null) {
            bundle.putSerializable("data", chapter);
        }
        detailsFragment.setArguments(bundle);
        return detailsFragment;
    }

    @Override
    public void initData() {
        chapter = (StudentInfoResponse.Chapters) getArguments().getSerializable("data");
        api = new TeacherAnalyticsService(getActivity());
        // The cast requires the host activity to be a BaseActivity.
        classId = ((BaseActivity) getActivity()).instituteId;
        groupId = getArguments().getInt("groupId");
    }

    @Override
    public void initViews(View rootView) {
        //total
        totalObtained = rootView.findViewById(R.id.txtTotalObtained);
        totalOutOf = rootView.findViewById(R.id.txtTotalOutOf);
        markSheetTitle = rootView.findViewById(R.id.txtMarkSheet);

        //total error
        totalErrors = rootView.findViewById(R.id.txtTotalNoOfError);
        totalDeducted = rootView.findViewById(R.id.txtTotalMarksDeducted);
        markSheetLayout = rootView.findViewById(R.id.lnrMarkSheet);
        errorTitle = rootView.findViewById(R.id.txtError);
        errorLayout = rootView.findViewById(R.id.lnrError);
        reportCardTitle = rootView.findViewById(R.id.txtReportCard);

        assessmentTitle = rootView.findViewById(R.id.txtAssessment);

        chapterNumber = rootView.findViewById(R.id.txtNumber);
        chapterName = rootView.findViewById(R.id.txtChapterName);
        badge = rootView.findViewById(R.id.imgBadge);

        marksSheetList = rootView.findViewById(R.id.listMarksheet);
        marksSheetList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Nested scrolling is turned off on every list, so each list does not run its own nested
        // scroll inside the page.
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(marksSheetList, false);

        errorList = rootView.findViewById(R.id.listError);
        errorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(errorList, false);

        reportCardList = rootView.findViewById(R.id.listReportCard);
        // Report card items run horizontally, unlike the other three lists.
        reportCardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(reportCardList, false);

        assessmentList = rootView.findViewById(R.id.listAssessment);
        assessmentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(assessmentList, false);

        // The overview hides the chapter header and shows the assessment and report card sections.
        // Chapter screens hide the report card section, so the breakup list that onAnalyticsLoaded
        // fills stays hidden there.
        if (getArguments().getInt("position", 0) == 0) {
            rootView.findViewById(R.id.lnrChapter).setVisibility(View.GONE);
            rootView.findViewById(R.id.lnrAssessment).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.lnrReportCard).setVisibility(View.VISIBLE);
        }
        else {
            rootView.findViewById(R.id.lnrChapter).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.lnrReportCard).setVisibility(View.GONE);
        }
    }

    @Override
    public void loadContent() {
        // Only chapter screens load group assessments and the badge; the overview makes the
        // analytics request alone.
        if (getArguments().getInt("position", 0) != 0) {
            loadGroupAssessments();
            chapterName.setText(chapter.getName());
            chapterNumber.setText(chapter.getNumber() + "");
            chapterNumber.setBackground(AppUtility.createColorDot(getArguments().getInt("color", 0)));
            loadChapterBadge();
        }

        // Runs for every position. On chapter screens the assessment list is filled only by the
        // group assessment response; this response fills it on the overview.
        loadAnalytics();
    }

    private void loadGroupAssessments() {
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        StudentApi2 studentApi2 = new StudentApi2(getActivity());
        StudentApi2 studentApi = studentApi2;
        // Integer.parseInt throws NumberFormatException if loggedInUserId is not numeric. The
        // other requests pass the id as a String.
        studentApi.fetchStudentGroupChapAssessment(Integer.parseInt(BaseActivity.loggedInUserId), groupId + "", chapter.getId(), (apiResponse) -> {
            onGroupAssessmentsLoaded(pd, apiResponse);
        });
    }

    /**
     * A non-null result replaces the assessment list. Both a failed status and a null result hide
     * the list and show assessmentTitle, which serves as its empty placeholder.
     */
    private void onGroupAssessmentsLoaded(ProgressDialog pd, ApiResponse apiResponse) {
        dismissDialog(pd);
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                StudentGroupAssesmentData studentGroupAssesmentData = (StudentGroupAssesmentData) apiResponse.result;
                List<StudentGroupAssesmentData.Data> assignments = new ArrayList<>();
                // Entries whose qpStatus is 2 are dropped; statuses 1, 2 and 0 keep two entries.
                for (int i = 0; i < studentGroupAssesmentData.getData().size(); i++) {
                    if (studentGroupAssesmentData.getData().get(i).getQpStatus() != 2) {
                        assignments.add(studentGroupAssesmentData.getData().get(i));
                    }
                }
                // If every entry is filtered out, the list is still shown with an empty adapter
                // and the placeholder stays hidden.
                ChapterAssessmentAdapter chapterAssessmentAdapter = new ChapterAssessmentAdapter(this, assignments, true);
                assessmentList.setAdapter(chapterAssessmentAdapter);
                assessmentList.setVisibility(View.VISIBLE);
                assessmentTitle.setVisibility(View.GONE);
            }
            else {
                assessmentList.setVisibility(View.GONE);
                assessmentTitle.setVisibility(View.VISIBLE);
            }
        }
        else {
            assessmentList.setVisibility(View.GONE);
            assessmentTitle.setVisibility(View.VISIBLE);
        }
    }

    private void loadAnalytics() {
        // Chapter id 12 gives "12"; the overview asks for "all" chapters.
        String chapIds = (getArguments().getInt("position", 0) != 0) ? chapter.getId() + "" : "all";
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        api.getQuestionPaperAnalytics(chapIds, groupId, BaseActivity.loggedInUserId, (apiResponse) -> {
            onAnalyticsLoaded(pd, apiResponse);
        });
    }

    /**
     * On success, each section (marksheet, errors, assessments, breakup) is filled from its own
     * list in the response, or collapsed to its placeholder when that list is null or empty. On
     * failure every section is collapsed.
     */
    private void onAnalyticsLoaded(ProgressDialog pd, ApiResponse apiResponse) {
        dismissDialog(pd);
        if (apiResponse.status == 1) {
            StudentAnalyticsResponse response = (StudentAnalyticsResponse) apiResponse.result;
            float total = 0, obtained = 0;
            float totalErrorParam = 0, mintDeduction = 0;

            if (response.getData().getMarksheet() != null && response.getData().getMarksheet().size() != 0) {
                MarksSheetAdapter marksSheetAdapter = new MarksSheetAdapter(getActivity(), response.getData().getMarksheet());
                marksSheetList.setAdapter(marksSheetAdapter);

                markSheetLayout.setVisibility(View.VISIBLE);
                markSheetTitle.setVisibility(View.GONE);
                // Marks arrive as strings and are summed as floats; obtained "4" and "3.5" give
                // 7.5.
                for (int i = 0; i < response.getData().getMarksheet().size(); i++) {
                    obtained = obtained + AppUtility.parseFloatSafe(response.getData().getMarksheet().get(i).getObtainedMarks());
                    total = total + AppUtility.parseFloatSafe(response.getData().getMarksheet().get(i).getMaxMarks());
                }

                // Concatenating a float keeps the decimal, so a whole sum of 7 is shown as "7.0".
                totalObtained.setText(obtained + "");
                totalOutOf.setText(total + "");
            }
            else {
                markSheetLayout.setVisibility(View.GONE);
                markSheetTitle.setVisibility(View.VISIBLE);
                totalObtained.setText("0");
                totalOutOf.setText("0");

            }

            // Error counts and deducted marks are summed the same way as the marks. When the list
            // is empty, only the visibility changes; the two total texts keep whatever they held.
            if (response.getData().getErrorAnalytics() != null && response.getData().getErrorAnalytics().size() != 0) {

                ErrorAnalysisAdapter chapterWiseErrorAdapter = new ErrorAnalysisAdapter(response.getData().getErrorAnalytics(), true);
                errorList.setAdapter(chapterWiseErrorAdapter);
                errorLayout.setVisibility(View.VISIBLE);
                errorTitle.setVisibility(View.GONE);

                for (int i = 0; i < response.getData().getErrorAnalytics().size(); i++) {
                    totalErrorParam = totalErrorParam + AppUtility.parseFloatSafe(response.getData().getErrorAnalytics().get(i).getNoofErrors());
                    mintDeduction = mintDeduction + AppUtility.parseFloatSafe(response.getData().getErrorAnalytics().get(i).getMarksDeducted());
                }
                totalErrors.setText(totalErrorParam + "");
                totalDeducted.setText(mintDeduction + "");
            }
            else {
                errorLayout.setVisibility(View.GONE);
                errorTitle.setVisibility(View.VISIBLE);
            }

            if (getArguments().getInt("position", 0) != 0) {
                // Chapter screens take the assessment list from the group assessment load.
            }
            else if (response.getData().getAssessment() != null && response.getData().getAssessment().size() != 0) {
                List<StudentGroupAssesmentData.Data> assignments = new ArrayList<>();
                for (int i = 0; i < response.getData().getAssessment().size(); i++) {
                    if (response.getData().getAssessment().get(i).getQpStatus() != 2) {
                        assignments.add(response.getData().getAssessment().get(i));
                    }
                }

                AssessmentAdapter2 chapterAssessmentAdapter = new AssessmentAdapter2(this, assignments);
                assessmentList.setAdapter(chapterAssessmentAdapter);
                assessmentList.setVisibility(View.VISIBLE);
                assessmentTitle.setVisibility(View.GONE);
            }
            else {
                assessmentList.setVisibility(View.GONE);
                assessmentTitle.setVisibility(View.VISIBLE);
            }

            // The breakup fills the horizontal report card list; on chapter screens its section is
            // already hidden.
            if (response.getData().getBreakUp() != null && response.getData().getBreakUp().size() != 0) {
                AnalyticsBreakupAdapter analyticsBreakupAdapter = new AnalyticsBreakupAdapter(getActivity(), response.getData().getBreakUp());
                reportCardList.setAdapter(analyticsBreakupAdapter);
                reportCardList.setVisibility(View.VISIBLE);
                reportCardTitle.setVisibility(View.GONE);
            }
            else {
                reportCardList.setVisibility(View.GONE);
                reportCardTitle.setVisibility(View.VISIBLE);
            }
        }
        else {
            // A failed response resets the totals to "0" and collapses the marksheet, error and
            // report card sections.
            markSheetLayout.setVisibility(View.GONE);
            markSheetTitle.setVisibility(View.VISIBLE);
            totalObtained.setText("0");
            totalOutOf.setText("0");

            errorLayout.setVisibility(View.GONE);
            errorTitle.setVisibility(View.VISIBLE);
            reportCardList.setVisibility(View.GONE);
            reportCardTitle.setVisibility(View.VISIBLE);
            // On chapter screens the assessment list is left alone, so a group assessment response
            // that arrived earlier or later is not overwritten by this failure.
            if (getArguments().getInt("position", 0) == 0) {
                assessmentList.setVisibility(View.GONE);
                assessmentTitle.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadChapterBadge() {
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // Sends classId, the chapter id, the group and the user id, and loads the returned
        // thumbnail into the badge view.
        api.getStudentChapterAvgPercentDetail(classId, chapter.getId(), groupId, BaseActivity.loggedInUserId, (apiResponse) -> {
            onBadgeLoaded(pd, apiResponse);
        });
    }

    private void onBadgeLoaded(ProgressDialog pd, ApiResponse apiResponse) {
        dismissDialog(pd);
        if (apiResponse.status == 1) {
            ChapterBadgeData chapterBadgeData = (ChapterBadgeData) apiResponse.result;
            // Concatenating with "" turns the thumb into a String; a null thumb becomes the text
            // "null".
            Picasso.with(getActivity()).load(chapterBadgeData.getData().getThumb() + "").into(badge);
        }
        else {
            // A failed request hides the badge instead of leaving it empty.
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReady() {
    }

    @Override
    public int getLayoutId() {
        // The layout must contain every id looked up in initViews, including the lnrChapter,
        // lnrAssessment and lnrReportCard sections.
        return R.layout.fragment_student_assessment_detail;
    }
}
