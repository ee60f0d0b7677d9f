/*
 * Shows a student's results for a subject, either as a whole or for one chapter, chosen by the
 * position argument. Position 0 shows the report card and the subject-wide mark sheet, error
 * analysis and assessments, while any other position shows the chapter held in chapterData. The
 * BaseFragment overrides initData, initViews, loadContent and onReady read the arguments, bind
 * views and start the badge, mark sheet and error requests, and onResume loads the assessment
 * list. Each request goes through StudentApi2 with its own progress dialog and fills a list or its
 * empty view in the callback. Answer sheets are uploaded by picking a PDF or by scanning, and
 * uploadPending keeps onResume from reloading while a choice is open.
 */
package com.dalverix.studybuddy.student.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.AllErrorAnalyticsActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.student.adapter.AnalyticsBreakupAdapter;
import com.dalverix.studybuddy.student.adapter.ChapterAssessmentAdapter;
import com.dalverix.studybuddy.student.adapter.ErrorAnalysisAdapter;
import com.dalverix.studybuddy.student.adapter.ImportantQuestionAdapter;
import com.dalverix.studybuddy.student.adapter.MarksSheetAdapter;
import com.dalverix.studybuddy.student.adapter.SubjectAssessmentAdapter;
import com.dalverix.studybuddy.student.api.StudentApi2;
import com.dalverix.studybuddy.student.model.ChapterBadgeData;
import com.dalverix.studybuddy.student.model.ChapterErrorAnalysis;
import com.dalverix.studybuddy.student.model.ChapterMarksSheetData;
import com.dalverix.studybuddy.student.model.GroupChapterData;
import com.dalverix.studybuddy.student.model.ReportCardData;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class SubjectDetailChapterFragment extends BaseFragment {
    private TextView totalObtainedText, totalOutOfText,
            totalErrorCountText, totalMarksDeductedText, assessmentTitleText;
    private TextView chapterNumberText, chapterNameText;
    private ImageView badgeImage;
    private RecyclerView markSheetList, errorList, reportCardList, importantQuestionList, assessmentList;
    private View viewMoreButton, markSheetLayout, markSheetEmptyView, errorLayout, errorEmptyView, reportCardEmptyView, assessmentEmptyView;
    /**
     * Chapter shown at a nonzero position; position 0 never reads it, so newInstance may be given
     * null for that mode.
     */
    private GroupChapterData.Data chapterData;
    /**
     * Last error analysis loaded; the view-more button opens the full list only once this and its
     * data are non-null.
     */
    private ChapterErrorAnalysis errorAnalysis;
    private StudentApi2 chapterService;
    /**
     * classId and academicYearId are copied in initData from the host activity's userId and
     * instituteId fields; questionId is set by requestAnswerSheet and sent with an uploaded PDF.
     */
    private int classId, academicYearId, questionId;
    private String groupId;

    /**
     * Packs the arguments the other methods read back: position picks subject-wide mode (0) or
     * chapter mode, color tints the chapter number, and data is stored only when non-null.
     */
    public static SubjectDetailChapterFragment newInstance(String groupId, int position, GroupChapterData.Data chapterData, int color) {
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putString("groupId", groupId);
        bundle.putInt("color", color);
        if (chapterData != null) {
            bundle.putSerializable("data", chapterData);
        }
        SubjectDetailChapterFragment fragment = new SubjectDetailChapterFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_subject_detail_chapter;
    }

    @Override
    public void initData() {
        chapterData = (GroupChapterData.Data) getArguments().getSerializable("data");
        chapterService = new StudentApi2(getActivity());
        // The host activity must be a BaseActivity, since these ids are read from its fields.
        classId = ((BaseActivity) getActivity()).userId;
        academicYearId = ((BaseActivity) getActivity()).instituteId;
        groupId = getArguments().getString("groupId");
    }

    @Override
    public void initViews(View parentView) {
        totalObtainedText = parentView.findViewById(R.id.txtTotalObtained);
        totalOutOfText = parentView.findViewById(R.id.txtTotalOutOf);
        markSheetEmptyView = parentView.findViewById(R.id.txtMarkSheet);
        totalErrorCountText = parentView.findViewById(R.id.txtTotalNoOfError);
        totalMarksDeductedText = parentView.findViewById(R.id.txtTotalMarksDeducted);
        markSheetLayout = parentView.findViewById(R.id.lnrMarkSheet);
        errorEmptyView = parentView.findViewById(R.id.txtError);
        errorLayout = parentView.findViewById(R.id.lnrError);
        reportCardEmptyView = parentView.findViewById(R.id.txtReportCard);
        assessmentEmptyView = parentView.findViewById(R.id.txtAssessment);
        chapterNumberText = parentView.findViewById(R.id.txtNumber);
        chapterNameText = parentView.findViewById(R.id.txtChapterName);
        assessmentTitleText = parentView.findViewById(R.id.txt_assessment_title);
        badgeImage = parentView.findViewById(R.id.imgBadge);
        markSheetList = parentView.findViewById(R.id.listMarksheet);
        // Nested scrolling is turned off on each list, here and below, so none of them takes part
        // in nested scrolling with its parent.
        markSheetList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewCompat.setNestedScrollingEnabled(markSheetList, false);
        viewMoreButton = parentView.findViewById(R.id.view_more);
        errorList = parentView.findViewById(R.id.listError);
        errorList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewCompat.setNestedScrollingEnabled(errorList, false);
        reportCardList = parentView.findViewById(R.id.listReportCard);
        // Report card entries run horizontally, unlike the other four lists.
        reportCardList.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        ViewCompat.setNestedScrollingEnabled(reportCardList, false);
        importantQuestionList = parentView.findViewById(R.id.listImportantQue);
        importantQuestionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewCompat.setNestedScrollingEnabled(importantQuestionList, false);
        assessmentList = parentView.findViewById(R.id.listAssessment);
        assessmentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewCompat.setNestedScrollingEnabled(assessmentList, false);
        // Position 0 hides the chapter header and important questions and shows the report card;
        // any other position does the reverse.
        if (getArguments().getInt("position", 0) == 0) {
            parentView.findViewById(R.id.lnrChapter).setVisibility(View.GONE);
            parentView.findViewById(R.id.lnrImportantQue).setVisibility(View.GONE);
            parentView.findViewById(R.id.lnrReportCard).setVisibility(View.VISIBLE);
        } else {
            parentView.findViewById(R.id.lnrChapter).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.lnrImportantQue).setVisibility(View.VISIBLE);
            parentView.findViewById(R.id.lnrReportCard).setVisibility(View.GONE);
        }
    }

    @Override
    public void loadContent() {
        // Chapter header fields are filled only in chapter mode, e.g. chapter number 3 gives an
        // assessment title of the assessment_title string followed by " 3". The
        // important-questions adapter is given null data.
        if (getArguments().getInt("position", 0) != 0) {
            importantQuestionList.setAdapter(new ImportantQuestionAdapter(getActivity(), null));
            chapterNameText.setText(chapterData.getName());
            chapterNumberText.setText(chapterData.getNumber() + "");
            chapterNumberText.setBackground(AppUtility.createColorDot(getArguments().getInt("color", 0)));
            assessmentTitleText.setText(getString(R.string.assessment_title) + " " + chapterData.getNumber());
        }
        if (getArguments().getInt("position", 0) == 0) {
            loadReportCard();
        } else {
            // In chapter mode the badge loads only when the chapter's assessments flag is set.
            if (chapterData.isAssessmentsFlag()) {
                loadChapterBadge();
            }
        }
        // Position 0 always loads both; a chapter loads them only when its assessments flag is
        // set. The || short-circuit keeps chapterData unread at position 0.
        if (getArguments().getInt("position", 0) == 0 || (getArguments().getInt("position", 0) != 0 && chapterData.isAssessmentsFlag())) {
            loadMarksSheet();
            loadErrorAnalysis();
        }
    }

    @Override
    public void onReady() {
        // Before loadErrorAnalysis has stored a result, taps on this button do nothing.
        viewMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorAnalysis != null && errorAnalysis.getData() != null) {
                    Intent intent = new Intent(getActivity(), AllErrorAnalyticsActivity.class);
                    intent.putExtra("data", errorAnalysis);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Assessments load here rather than in loadContent, so they refresh each time the fragment
        // resumes, except while uploadPending is true.
        if (!uploadPending) {
            if (getArguments().getInt("position", 0) == 0) {
                loadAllAssessments();
            } else {
                if (chapterData.isAssessmentsFlag()) {
                    loadChapterAssessments();
                }
            }
        }
    }

    private void loadReportCard() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        // Status 1 means success; any other status hides the list and shows the empty view. The
        // progress dialog is dismissed first on both paths.
        chapterService.fetchOverallBreakUp(classId, groupId, response -> {
            progressDialog.dismiss();
            if (response.status == 1) {
                ReportCardData responseData = (ReportCardData) response.result;
                AnalyticsBreakupAdapter adapter =
                        new AnalyticsBreakupAdapter(getActivity(), responseData.getData());
                reportCardList.setAdapter(adapter);
                reportCardList.setVisibility(View.VISIBLE);
                reportCardEmptyView.setVisibility(View.GONE);
            } else {
                reportCardList.setVisibility(View.GONE);
                reportCardEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadChapterBadge() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        // On success the thumb value, turned into a String by + "", is loaded by Picasso into
        // badgeImage; on failure the badge is hidden.
        chapterService.fetchChapterAvgPercentDetail(academicYearId, classId, groupId, chapterData.getId(), response -> {
            progressDialog.dismiss();
            if (response.status == 1) {
                ChapterBadgeData responseData = (ChapterBadgeData) response.result;
                Picasso.with(getActivity())
                        .load(responseData.getData().getThumb() + "")
                        .into(badgeImage);
            } else {
                badgeImage.setVisibility(View.GONE);
            }
        });
    }

    private void loadMarksSheet() {
        // The chapter id sent is the literal "all" at position 0 and the chapter's id otherwise,
        // e.g. id 42 becomes "42".
        String chapterId = "all";
        if (getArguments().getInt("position", 0) != 0) {
            chapterId = chapterData.getId() + "";
        }
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        chapterService.fetchStudentChapterMarksheet(chapterId, classId, groupId, response -> {
            progressDialog.dismiss();
            if (response.status == 1) {
                ChapterMarksSheetData responseData = (ChapterMarksSheetData) response.result;
                MarksSheetAdapter adapter = new MarksSheetAdapter(getActivity(), responseData.getData());
                markSheetList.setAdapter(adapter);
                markSheetLayout.setVisibility(View.VISIBLE);
                markSheetEmptyView.setVisibility(View.GONE);

                // Totals sum every row through parseFloatSafe; e.g. rows of 8 out of 10 and 12.5
                // out of 20 show 20.5 and 30.0, since a float concatenated to a String keeps its
                // decimal.
                float totalObt = 0, totalOutOf = 0;
                for (int i = 0; i < responseData.getData().size(); i++) {
                    totalObt += AppUtility.parseFloatSafe(responseData.getData().get(i).getObtainedMarks());
                    totalOutOf += AppUtility.parseFloatSafe(responseData.getData().get(i).getMaxMarks());
                }
                totalObtainedText.setText(totalObt + "");
                totalOutOfText.setText(totalOutOf + "");
            } else {
                markSheetLayout.setVisibility(View.GONE);
                markSheetEmptyView.setVisibility(View.VISIBLE);
                // On failure the totals read "0" rather than keeping earlier values.
                totalObtainedText.setText("0");
                totalOutOfText.setText("0");
            }
        });
    }

    private void loadErrorAnalysis() {
        String chapterId = "all";
        if (getArguments().getInt("position", 0) != 0) {
            chapterId = chapterData.getId() + "";
        }
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        // chapterId is reassigned above, so the lambda needs this effectively final copy.
        String finalChapterId = chapterId;
        chapterService.fetchStudentErrorAnalysis(chapterId, classId, groupId, response -> {
            progressDialog.dismiss();
            // Unlike the mark sheet, a success status with a null result is also shown as empty
            // here.
            if (response.status == 1 && response.result != null) {
                errorAnalysis = (ChapterErrorAnalysis) response.result;
                LogUtils.log("asdf", finalChapterId + " " + errorAnalysis.getData().size());
                ErrorAnalysisAdapter adapter = new ErrorAnalysisAdapter(errorAnalysis.getData(), false);
                errorList.setAdapter(adapter);
                errorLayout.setVisibility(View.VISIBLE);
                viewMoreButton.setVisibility(View.VISIBLE);
                errorEmptyView.setVisibility(View.GONE);

                // Totals cover only the first five entries shown in the list
                float totalEr = 0, totalMark = 0;
                // The bound is min(size, 5); e.g. with 7 entries only indices 0 to 4 are summed,
                // and with 3 entries all three are.
                for (int i = 0; i < (errorAnalysis.getData().size() < 5 ? errorAnalysis.getData().size() : 5); i++) {
                    totalEr += AppUtility.parseFloatSafe(errorAnalysis.getData().get(i).getNoofErrors());
                    totalMark += AppUtility.parseFloatSafe(errorAnalysis.getData().get(i).getMarksDeducted());
                }
                totalErrorCountText.setText(totalEr + "");
                totalMarksDeductedText.setText(totalMark + "");
                // Overrides the VISIBLE set above: 4 entries hide the button, while 5 or 7 show
                // it.
                if (errorAnalysis.getData().size() < 5) {
                    viewMoreButton.setVisibility(View.GONE);
                } else {
                    viewMoreButton.setVisibility(View.VISIBLE);
                }
            } else {
                viewMoreButton.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                errorEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadAllAssessments() {
        // Clears the old adapter first so a stale list is not shown while the request runs.
        assessmentList.setAdapter(null);
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        chapterService.fetchStudentGroupAssessment(classId, groupId, response -> {
            progressDialog.dismiss();
            if (response.status == 1) {
                if (response.result != null) {
                    StudentGroupAssesmentData intakeData = (StudentGroupAssesmentData) response.result;
                    List<StudentGroupAssesmentData.Data> data = new ArrayList<>();
                    for (int i = 0; i < intakeData.getData().size(); i++) {
                        // Entries with qpStatus 2 are left out; the rest keep their order.
                        if (intakeData.getData().get(i).getQpStatus() != 2) {
                            data.add(intakeData.getData().get(i));
                        }
                    }
                    SubjectAssessmentAdapter adapter = new SubjectAssessmentAdapter(this, data);
                    assessmentList.setAdapter(adapter);
                    assessmentList.setVisibility(View.VISIBLE);
                    assessmentEmptyView.setVisibility(View.GONE);
                } else {
                    // A success status with no result is shown the same way as a failure.
                    assessmentList.setVisibility(View.GONE);
                    assessmentEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                assessmentList.setVisibility(View.GONE);
                assessmentEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    private void loadChapterAssessments() {
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        // Same flow as loadAllAssessments, but for one chapter id and without clearing the list
        // first.
        chapterService.fetchStudentGroupChapAssessment(classId, groupId, chapterData.getId(), response -> {
            progressDialog.dismiss();
            if (response.status == 1) {
                if (response.result != null) {
                    StudentGroupAssesmentData intakeData = (StudentGroupAssesmentData) response.result;
                    List<StudentGroupAssesmentData.Data> data = new ArrayList<>();
                    for (int i = 0; i < intakeData.getData().size(); i++) {
                        if (intakeData.getData().get(i).getQpStatus() != 2) {
                            data.add(intakeData.getData().get(i));
                        }
                    }
                    ChapterAssessmentAdapter adapter = new ChapterAssessmentAdapter(this, data, false);
                    assessmentList.setAdapter(adapter);
                    assessmentList.setVisibility(View.VISIBLE);
                    assessmentEmptyView.setVisibility(View.GONE);
                } else {
                    assessmentList.setVisibility(View.GONE);
                    assessmentEmptyView.setVisibility(View.VISIBLE);
                }
            } else {
                assessmentList.setVisibility(View.GONE);
                assessmentEmptyView.setVisibility(View.VISIBLE);
            }
        });
    }

    // Suppresses the assessment reload in onResume while an upload choice is in progress
    private boolean uploadPending;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // 101 is the PDF picker started from showUploadOptions. 111 is UploadAnswersheetActivity. Both
            // are ignored unless the result is RESULT_OK.
            if (requestCode == 101) {
                // The URI's string form is what uploadAnswerSheet later sends as the file path;
                // isValidPdf checks the URI before the confirm dialog opens.
                Uri uri = data.getData();
                String path = uri.toString();
                if (AppUtility.isValidPdf(getActivity(), uri)) {
                    // uploadPending stays true while this dialog is open, so a resume does not
                    // reload the list; both answers clear it.
                    AppUtility.showConfirmDialog(getActivity(),
                            getString(R.string.answer_sheet_dailog),
                            getString(R.string.yes),
                            getString(R.string.no), new AppUtility.DialogCallback() {
                                @Override
                                public void onPositive() {
                                    uploadPending = false;
                                    // With no network the upload is dropped and a toast is shown,
                                    // so the user must pick the file again.
                                    if (AppUtility.isNetworkAvailable(getActivity())) {
                                        uploadAnswerSheet(path);
                                    } else {
                                        showToast(R.string.no_internet_connection);
                                    }
                                }

                                @Override
                                public void onNegative() {
                                    uploadPending = false;
                                }
                            });
                } else {
                    uploadPending = false;
                    showToast(R.string.select_valid_pdf);
                }
            } else if (requestCode == 111) {
                reloadAssessments();
            }
        } else if (requestCode == 101) {
            // A cancelled or failed PDF pick clears the flag; a non-OK result from request 111
            // changes nothing.
            uploadPending = false;
        }
    }

    /**
     * Makes the same choice of loader as onResume; it is called after a scan returns or an upload
     * succeeds.
     */
    private void reloadAssessments() {
        if (getArguments().getInt("position", 0) == 0) {
            loadAllAssessments();
        } else if (chapterData.isAssessmentsFlag()) {
            loadChapterAssessments();
        }
    }

    private void uploadAnswerSheet(String filePath) {
        final ProgressDialog dialog = ProgressDialog.show(getActivity(),
                "", getString(R.string.loading));
        QuestionPaperService service = new QuestionPaperService(getActivity());
        // Sends the questionId field stored by requestAnswerSheet, not the parameter of
        // showUploadOptions. On success the assessment list reloads; on failure the invalid-PDF
        // message is shown.
        service.submitAnswerSheet(((BaseActivity) getActivity()).userId, questionId, filePath, response -> {
            dismissDialog(dialog);
            if (response.status == 1) {
                showHtmlToast(getString(R.string.answer_sheet_uploaded));
                reloadAssessments();
            } else {
                showToast(R.string.select_valid_pdf);
            }
        });
    }

    /**
     * The id is stored even when the fragment is detached, but the options open only while it is
     * attached to an activity.
     */
    public void requestAnswerSheet(int questionId) {
        this.questionId = questionId;
        if (getActivity() == null) {
            return;
        }
        showUploadOptions(this.questionId);
    }

    public void showUploadOptions(final int questionId) {
        if (getActivity() == null) {
            return;
        }
        ((BaseActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                // Set before the dialog shows, so a resume while the user is choosing does not
                // reload the assessments.
                uploadPending = true;
                final CharSequence[] options = {getString(R.string.upload_pdf),
                        getString(R.string.scan_document), getString(R.string.cancel)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setItems(options, (dialog, item) -> {
                    // Choices are matched by their literal English text, so the upload_pdf and
                    // scan_document strings must read exactly these words. Any other text,
                    // including Cancel, clears uploadPending.
                    if (options[item].equals("Upload PDF")) {
                        Intent intent = new Intent();
                        intent.setType("application/pdf");
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                        // Request 101 leaves uploadPending set; onActivityResult clears it once
                        // the pick is confirmed, declined, rejected or cancelled.
                        startActivityForResult(Intent.createChooser(intent, "Select File"), 101);
                    } else if (options[item].equals("Scan Document")) {
                        // Cleared before the scan screen starts, so returning from it lets
                        // onResume reload; request 111 also reloads on RESULT_OK.
                        uploadPending = false;
                        Intent intent = new Intent(getActivity(), UploadAnswersheetActivity.class);
                        intent.putExtra("qid", questionId);
                        startActivityForResult(intent, 111);
                    } else {
                        uploadPending = false;
                    }
                });
                // Dismissing the dialog without choosing, such as with back, also clears the flag.
                builder.setOnCancelListener(dialog -> {
                    uploadPending = false;
                    LogUtils.log("cancel", "cancel");
                });
                builder.show();
            }

            @Override
            public void onDenied() {

            }
        });
    }
}
