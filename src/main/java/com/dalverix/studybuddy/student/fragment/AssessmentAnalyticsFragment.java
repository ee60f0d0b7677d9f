/*
 * Shows a student's analytics for the assessment named by the qid and gid arguments: rank and
 * averages, a three-row breakdown by answer type with marks deducted, and a list of error types.
 * The host builds it with newInstance. initData reads the arguments and creates the API client,
 * and initViews binds the views. loadContent then fires three independent requests, each under its
 * own loading dialog. Each callback dismisses its dialog, fills its part of the screen and derives
 * totals from what it shows, so views must be bound before any response arrives.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.student.adapter.QuestionErrorAdapter;
import com.dalverix.studybuddy.student.api.StudentApi2;
import com.dalverix.studybuddy.student.model.AssessmentAnalytics;
import com.dalverix.studybuddy.student.model.AssessmentScore;
import com.dalverix.studybuddy.student.model.ErrorCountResponse;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AssessmentAnalyticsFragment extends BaseFragment {

    /**
     * Rank and the two averages, filled only by onScoreLoaded on a successful response.
     */
    private TextView cumulativeRankText;
    private TextView myAverageText;
    private TextView classAverageText;
    /**
     * totalQuestionText and totalScoreText receive the sums of the three answer-type rows;
     * totalErrorsText and totalMarkDeductedText receive the sums over the error-type list.
     */
    private TextView totalQuestionText;
    private TextView totalScoreText;
    private TextView totalErrorsText;
    private TextView totalMarkDeductedText;
    /**
     * Three rows of label, count and marks deducted; onErrorCountsLoaded writes type 1 to row 1,
     * type 3 to row 2 and type 2 to row 3.
     */
    private TextView errorType1Text;
    private TextView errorNumber1Text;
    private TextView errorMarkDeducted1Text;
    private TextView errorType2Text;
    private TextView errorNumber2Text;
    private TextView errorMarkDeducted2Text;
    private TextView errorType3Text;
    private TextView errorNumber3Text;
    private TextView errorMarkDeducted3Text;
    private StudentApi2 webService;
    /**
     * The host BaseActivity's userId, used as the student id unless the host is in teacher mode,
     * and always used for the error-type request.
     */
    private int baseActivityIndex;
    private int questionId;
    private int groupId;
    private RecyclerView errorTypeList;

    /**
     * myAverage is stored under "percentage" and later shown verbatim, because the score response
     * is not used for the student's own average.
     */
    public static AssessmentAnalyticsFragment newInstance(int qid, int gid, String myAverage) {

        AssessmentAnalyticsFragment fragment = new AssessmentAnalyticsFragment();

        Bundle b = new Bundle();
        b.putInt("qid", qid);
        b.putInt("gid", gid);
        b.putString("percentage", myAverage);

        fragment.setArguments(b);

        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_assessment_analytics;
    }

    @Override
    public void initData() {

        // Missing arguments fall back to 0 for both ids.
        questionId = getArguments().getInt("qid", 0);
        groupId = getArguments().getInt("gid", 0);
        // The host must be a BaseActivity or this cast throws.
        baseActivityIndex = ((BaseActivity) getActivity()).userId;

        new LinearLayoutManager(getActivity());
        new LinearLayoutManager(getActivity());

        // One client serves all three fetches, so initData has to run before loadContent.
        webService = new StudentApi2(getActivity());

    }

    @Override
    public void initViews(View view) {

        // Nested scrolling is switched off on both lists so they do not scroll independently of
        // their parent.
        RecyclerView errorView = (RecyclerView) view.findViewById(R.id.student_error_view);

        errorTypeList = (RecyclerView) view.findViewById(R.id.student_error_type_view);
        RecyclerView.LayoutManager layoutmanager = new LinearLayoutManager(getActivity());

        errorTypeList.setLayoutManager(layoutmanager);

        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(errorView, false);
        android.support.v4.view.ViewCompat.setNestedScrollingEnabled(errorTypeList, false);

        LinearLayout lnrStrength = (LinearLayout) view.findViewById(R.id.lnrStrength);

        View view_line = (View) view.findViewById(R.id.strengths_view_line);


        TextView txtEmpty = (TextView) view.findViewById(R.id.txtEmpty);

        View view_line1 = (View) view.findViewById(R.id.weekness_view_line);

        LinearLayout lnrWeakness = (LinearLayout) view.findViewById(R.id.lnrWeakness);

        cumulativeRankText = (TextView) view.findViewById(R.id.txt_cumulative_rank);
        myAverageText = (TextView) view.findViewById(R.id.txt_myavarage);
        classAverageText = (TextView) view.findViewById(R.id.txt_classAvrage);

        errorType1Text = (TextView) view.findViewById(R.id.error_type1);
        errorNumber1Text = (TextView) view.findViewById(R.id.error_number1);
        errorMarkDeducted1Text = (TextView) view.findViewById(R.id.error_mark_deducted1);
        errorType2Text = (TextView) view.findViewById(R.id.error_type2);
        errorNumber2Text = (TextView) view.findViewById(R.id.error_number2);
        errorMarkDeducted2Text = (TextView) view.findViewById(R.id.error_mark_deducted2);
        errorType3Text = (TextView) view.findViewById(R.id.error_type3);
        errorNumber3Text = (TextView) view.findViewById(R.id.error_number3);
        errorMarkDeducted3Text = (TextView) view.findViewById(R.id.error_mark_deducted3);

        totalQuestionText = (TextView) view.findViewById(R.id.total_question);
        totalScoreText = (TextView) view.findViewById(R.id.total_score);
        totalErrorsText = (TextView) view.findViewById(R.id.txtNoOfErrors);
        totalMarkDeductedText = (TextView) view.findViewById(R.id.txtMarkDeduct);


    }

    @Override
    public void onReady() {
    }

    @Override
    public void loadContent() {

        // The requests are not chained: each shows its own dialog and the callbacks may arrive in
        // any order, so the screen fills piecemeal.
        fetchScore();
        fetchErrorCounts();
        fetchErrorTypes();

    }

    private void fetchScore() {

        // Teacher mode sends the parsed loggedInUserId, otherwise baseActivityIndex is sent, and 0
        // is sent when the fragment has no activity.
        int studentId;
        if (getActivity() != null) {
            if ((AssessmentResultActivity) getActivity() != null
                    && ((AssessmentResultActivity) getActivity()).teacherSide) {

                // loggedInUserId must hold a decimal integer string, since Integer.parseInt throws
                // otherwise.
                studentId = Integer.parseInt(BaseActivity.loggedInUserId);

            } else {
                studentId = baseActivityIndex;
            }
        } else {
            studentId = 0;
        }

        // The dialog is passed into the callback, which alone dismisses it.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        webService.fetchStudentResultAvgDetail(questionId, groupId, studentId, response -> onScoreLoaded(dialog, response));

    }

    private void onScoreLoaded(ProgressDialog dialog, ApiResponse response) {

        // Dismissed before branching so it closes on success and failure alike.
        dialog.dismiss();

        if (response.status == 1 && response.result != null) {

            AssessmentScore scoreResponse = (AssessmentScore) response.result;

            if (scoreResponse.getData() != null) {

                cumulativeRankText.setText(scoreResponse.getData().getRank() + "");
                // Comes from the fragment arguments, not from the response.
                myAverageText.setText(getArguments().getString("percentage"));
                // The class average gets a "%" suffix while the rank is shown as-is.
                classAverageText.setText(scoreResponse.getData().getClassAverage() + "%");
            }

        } else {

            // Any non-success status, or a missing result, surfaces the server message.
            showHtmlToast(response.message);
        }

    }

    private void fetchErrorCounts() {

        // Same student-id rule as fetchScore.
        int studentId;
        if (getActivity() != null) {
            if ((AssessmentResultActivity) getActivity() != null
                    && ((AssessmentResultActivity) getActivity()).teacherSide) {

                studentId = Integer.parseInt(BaseActivity.loggedInUserId);

            } else {
                studentId = baseActivityIndex;
            }
        } else {
            studentId = 0;
        }

        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        // Only the question id and student id are sent here, not the group id.
        webService.fetchStudentPerformanceSummary(questionId, studentId, response -> onErrorCountsLoaded(dialog, response));
    }

    private void onErrorCountsLoaded(ProgressDialog dialog, ApiResponse response) {

        dialog.dismiss();

        if (response.status == 1 && response.result != null) {

            ErrorCountResponse errosResponse = (ErrorCountResponse) response.result;

            if (errosResponse != null && errosResponse.getErrors() != null) {

                // Each entry fills the row for its type; types other than 1 to 3 are skipped, and
                // a repeated type overwrites the earlier entry's values.
                for (int i = 0; i < errosResponse.getErrors().size(); i++) {

                    switch (errosResponse.getErrors().get(i).getType()) {

                        case 1:
                            errorType1Text.setText("Correct");
                            errorNumber1Text.setText(errosResponse.getErrors().get(i).getCount() + "");
                            errorMarkDeducted1Text.setText(errosResponse.getErrors().get(i).getMarkDeducted() + "");

                            break;

                        // Type 2 goes to the third row, not the second.
                        case 2:
                            errorType3Text.setText("Partially Correct");
                            errorNumber3Text.setText(errosResponse.getErrors().get(i).getCount() + "");
                            errorMarkDeducted3Text.setText(errosResponse.getErrors().get(i).getMarkDeducted() + "");

                            break;

                        case 3:
                            errorType2Text.setText("Incorrect");
                            errorNumber2Text.setText(errosResponse.getErrors().get(i).getCount() + "");
                            errorMarkDeducted2Text.setText(errosResponse.getErrors().get(i).getMarkDeducted() + "");

                            break;
                    }
                }
            }

        } else {

            showHtmlToast(response.message);

        }

        // Totals are summed from whatever the three rows currently show.
        float markDeducted = 0;
        int errorCount = 0;

        // This runs after a failure too, so the totals then reflect whatever text the rows already
        // held; rows reading 4, 2 and 1 give a count of 7.
        errorCount = AppUtility.parseIntSafe(errorNumber1Text.getText().toString())
                + AppUtility.parseIntSafe(errorNumber2Text.getText().toString())
                + AppUtility.parseIntSafe(errorNumber3Text.getText().toString());

        totalQuestionText.setText(errorCount + "");

        // Float addition then string concatenation: marks of 1.5, 0.5 and 0 display as "2.0".
        markDeducted = AppUtility.parseFloatSafe(errorMarkDeducted1Text.getText().toString())
                + AppUtility.parseFloatSafe(errorMarkDeducted2Text.getText().toString())
                + AppUtility.parseFloatSafe(errorMarkDeducted3Text.getText().toString());

        totalScoreText.setText(markDeducted + "");
    }

    private void fetchErrorTypes() {

        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        // Unlike the other two requests, this always sends baseActivityIndex, without the
        // teacher-side check.
        webService.fetchStudentAssessmentAnalytics(questionId, baseActivityIndex,groupId, response -> onErrorTypesLoaded(dialog, response));
    }

    private void onErrorTypesLoaded(ProgressDialog dialog, ApiResponse response) {

        dialog.dismiss();



        // Three outcomes: success with a result uses its items, success with no result leaves the
        // list empty, and any other status shows one placeholder item.
        List<AssessmentAnalytics.ErrorItem> errorItems = new ArrayList<>();

        if(response.status == 1) {

            if (response.result != null) {

                final AssessmentAnalytics assessmentAnalytics = (AssessmentAnalytics) response.result;

                errorItems = assessmentAnalytics.getErrorItems();
            }

        }else{

            errorItems = new ArrayList<>();
            // The placeholder keeps the list from appearing blank when the request fails.
            errorItems.add(new AssessmentAnalytics.ErrorItem(0, "0.0", "Good !! No Error Found"));
        }

        // A new adapter replaces any earlier one on every response.
        QuestionErrorAdapter errorAdapter = new QuestionErrorAdapter(getActivity(), errorItems);

        errorTypeList.setAdapter(errorAdapter);

        int count = 0;
        float markDeducted = 0;
        // Totals include the placeholder on failure; items with error counts 2 and 3 give a total
        // of 5.
        for(int i=0; i<errorItems.size(); i++){

            count = count + errorItems.get(i).getErrorCount();
            markDeducted = markDeducted + AppUtility.parseFloatSafe(errorItems.get(i).getMarksDeducted());
        }

            totalErrorsText.setText(count+"");
            totalMarkDeductedText.setText(markDeducted+"");


    }
}
