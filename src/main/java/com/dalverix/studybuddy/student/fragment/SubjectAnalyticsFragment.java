/*
 * Shows a student's analytics for one package: headline counts and averages, strength and weakness
 * chapter lists behind two tabs, and test-wise data that can be passed to
 * AdvanceAnalyticsActivity. loadContent calls fetchAnalytics, which chains three requests: package
 * counts, then chapter analysis, then quiz analysis. Each request starts only after the previous
 * one succeeds, and all three run under one dialog that the user cannot cancel. Whichever step
 * ends the chain dismisses that dialog. The chapter step splits chapter names into strength and
 * weakness lists. onClick swaps those lists into the shared ListView and restyles the tabs.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsActivity;
import com.dalverix.studybuddy.student.api.StudentApiClient;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.PackageQAcount;
import com.dalverix.studybuddy.student.model.Testwise_Analitics;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectAnalyticsFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Replaced by the chapter response's data and forwarded by openAdvanceAnalytics.
     */
    private List<Chapter_Analitics.Data> chapterwiseList;
    private TextView emptyText;
    private ListView listView;
    private int packageId;
    private TextView rankText;
    private TextView myAverageText;
    private TextView classAverageText;
    private TextView rightAnswersText;
    private TextView totalRightText;
    private TextView wrongAnswersText;
    private TextView totalWrongText;
    private TextView unansweredText;
    private TextView unansweredLabelText;
    private LinearLayout strengthLayout;
    private TextView strengthText;
    private LinearLayout weaknessLayout;
    private TextView weaknessText;
    /**
     * Chapter names split by onChapterAnalyticsLoaded; they are null until fetchAnalytics runs, so
     * onClick needs loadContent to have run first.
     */
    private List<String> strengthNames;
    private List<String> weaknessNames;
    /**
     * Stored from the quiz-analysis response and only forwarded to AdvanceAnalyticsActivity.
     */
    private List<Testwise_Analitics.Data> testwiseList;

    public static SubjectAnalyticsFragment newInstance(int packageId) {
        SubjectAnalyticsFragment fragment = new SubjectAnalyticsFragment();
        Bundle args = new Bundle();
        args.putInt("package_id", packageId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.anlytics_subject;
    }

    @Override
    public void initData() {
        // Bundle.getInt yields 0 when the argument is missing.
        packageId = getArguments().getInt("package_id");

    }

    @Override
    public void initViews(View view) {
        rankText = (TextView) view.findViewById(R.id.tv_cummuative);
        myAverageText = (TextView) view.findViewById(R.id.tv_my_avg);
        classAverageText = (TextView) view.findViewById(R.id.tv_class_avg);
        rightAnswersText = (TextView) view.findViewById(R.id.tv_right_ans);
        totalRightText = (TextView) view.findViewById(R.id.tv_total_right);
        wrongAnswersText = (TextView) view.findViewById(R.id.tv_wrong_ans);
        totalWrongText = (TextView) view.findViewById(R.id.tv_total_wrong);
        unansweredText = (TextView) view.findViewById(R.id.txtUnanswered);
        unansweredLabelText = (TextView) view.findViewById(R.id.txtUnansweredText);
        strengthLayout = (LinearLayout) view.findViewById(R.id.strength);
        strengthText = (TextView) view.findViewById(R.id.txt_strength);

        weaknessLayout = (LinearLayout) view.findViewById(R.id.weakness);
        weaknessText = (TextView) view.findViewById(R.id.txt_weakness);
        listView = (ListView) view.findViewById(R.id.listview_analytics);
        emptyText = (TextView) view.findViewById(R.id.txtEmpty);

        // The empty state starts in its strengths form to match the strength tab being the initial
        // selection.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
        emptyText.setText(R.string.no_strengths);
    }

    @Override
    public void loadContent() {
        fetchAnalytics();
    }

    @Override
    public void onReady() {

        // Needs the layouts bound in initViews.
        strengthLayout.setOnClickListener(this);
        weaknessLayout.setOnClickListener(this);

    }

    /**
     * The two cases mirror each other: restyle both tabs, where background resource 0 clears the
     * unselected one, then swap the empty-state icon and text, and finally show either the tab's
     * names or the empty text, never both.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weakness:
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_weekness), null, null);
                emptyText.setText(R.string.no_weaknesses);
                strengthLayout.setBackgroundResource(0);
                strengthText.setTextColor(getResources().getColor(R.color.gray_text));
                weaknessLayout.setBackgroundResource(R.drawable.bg_right_tab_red);
                weaknessText.setTextColor(getResources().getColor(R.color.white));
                // An empty list hides the ListView and shows the weakness empty-state message
                // instead.
                if (weaknessNames.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_strength, R.id.txtName, weaknessNames));
                    emptyText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                return;
            case R.id.strength:
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
                emptyText.setText(R.string.no_strengths);
                strengthLayout.setBackgroundResource(R.drawable.bg_left_tab_red);
                strengthText.setTextColor(getResources().getColor(R.color.white));
                weaknessLayout.setBackgroundResource(0);
                weaknessText.setTextColor(getResources().getColor(R.color.gray_text));
                if (strengthNames.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_strength, R.id.txtName, strengthNames));
                    emptyText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                return;
            default:
                return;
        }
    }

    private void showPackageStats(PackageQAcount.Data data) {
        // TextUtils.isEmpty covers null and "", so myAverage "72" shows "72%" while a missing
        // value shows "0%"; the counts default to "0".
        String myAvg = TextUtils.isEmpty(data.myAverage) ? "0%" : data.myAverage + "%";
        String classAverage = TextUtils.isEmpty(data.classAverage) ? "0%" : data.classAverage + "%";
        String totalRight = TextUtils.isEmpty(data.TotalRight) ? "0" : data.TotalRight;
        String totalQuestion = TextUtils.isEmpty(data.TotalQuestion) ? "0" : data.TotalQuestion;
        String totalWrong = TextUtils.isEmpty(data.TotalWrong) ? "0" : data.TotalWrong;
        String totalUnanswered = TextUtils.isEmpty(data.TotalUnAnswered) ? "0" : data.TotalUnAnswered;

        // The rank is set directly, with no default applied.
        rankText.setText(data.rank);
        myAverageText.setText(myAvg);
        classAverageText.setText(classAverage);
        rightAnswersText.setText(totalRight);
        // The same parsed question total is the denominator for the right, wrong and unanswered
        // labels, so a TotalQuestion of "20" feeds 20 into all three.
        totalRightText.setText(String.format(getString(R.string.out_of), AppUtility.parseIntSafe(totalQuestion)));
        wrongAnswersText.setText(totalWrong);
        totalWrongText.setText(String.format(getString(R.string.out_of), AppUtility.parseIntSafe(totalQuestion)));
        unansweredText.setText("" + totalUnanswered);
        unansweredLabelText.setText(String.format(getString(R.string.out_of), AppUtility.parseIntSafe(totalQuestion)));
    }

    public void fetchAnalytics() {

        // Resetting the lists makes a repeated fetch start fresh instead of appending to earlier
        // names.
        chapterwiseList = new ArrayList<>();
        testwiseList = new ArrayList<>();
        strengthNames = new ArrayList<>();
        weaknessNames = new ArrayList<>();


        // The dialog stays up across the chained package, chapter and test requests.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading), false, false);
        // The user id is read from the "Userid" preference and the package id is sent as a string;
        // the same pair goes to all three requests.
        new StudentApiClient(getActivity())
                .fetchPackageQaCount(
                        getStringPreference("Userid"),
                        packageId + "",
                        response -> onPackageStatsLoaded(dialog, response));
    }

    private void onPackageStatsLoaded(ProgressDialog dialog, ApiResponse response) {

        // Success with a result shows the stats and continues the chain. A missing result
        // dismisses silently, and a failure dismisses and toasts any non-empty message. Either
        // stop leaves the chapter and test lists empty.
        if (response.status == 1) {
            if (response.result != null) {

                PackageQAcount packageResponse = (PackageQAcount) response.result;

                // Stats are shown before the next request starts, so they appear while the dialog
                // is still up.
                showPackageStats(packageResponse.data);

                fetchChapterAnalytics(dialog);

            } else
                dialog.dismiss();
        } else {
            dialog.dismiss();
            if (!TextUtils.isEmpty(response.message)) {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void fetchChapterAnalytics(ProgressDialog dialog) {
        new StudentApiClient(getActivity())
                .fetchSubjectAnalysis(
                        getStringPreference("Userid"),
                        packageId + "",
                        response -> onChapterAnalyticsLoaded(dialog, response));
    }

    private void onChapterAnalyticsLoaded(ProgressDialog dialog, ApiResponse response) {

        // Same three outcomes as the package step; only a successful result continues to the quiz
        // request.
        if (response.status == 1) {
            if (response.result != null) {

                Chapter_Analitics chapterwiseResponse = (Chapter_Analitics) response.result;

                chapterwiseList = chapterwiseResponse.data;

                // Chapters marked "s" are strengths, all others weaknesses.
                for (int i = 0; i < chapterwiseList.size(); i++) {
                    // The match is exact and case-sensitive, so "S" or "" count as weaknesses;
                    // markups s, w, s give two strengths and one weakness.
                    if (chapterwiseList.get(i).strongMarkup.equals("s")) {
                        strengthNames.add(chapterwiseList.get(i).name);
                    } else {
                        weaknessNames.add(chapterwiseList.get(i).name);
                    }
                }

                // The list shows strengths here to match the initial strength-tab styling.
                if (strengthNames.size() > 0) {
                    emptyText.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new ArrayAdapter(getActivity(), R.layout.item_strength, R.id.txtName, strengthNames));
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }

                // The same dialog is handed on, so it stays visible until the last step.
                fetchTestwiseAnalytics(dialog);

            } else
                dialog.dismiss();
        } else {
            dialog.dismiss();
            if (!TextUtils.isEmpty(response.message)) {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void fetchTestwiseAnalytics(ProgressDialog dialog) {
        new StudentApiClient(getActivity())
                .fetchSubjectQuizAnalysis(
                        getStringPreference("Userid"),
                        packageId + "",
                        response -> onTestwiseAnalyticsLoaded(dialog, response));
    }

    private void onTestwiseAnalyticsLoaded(ProgressDialog dialog, ApiResponse response) {
        // The final step dismisses the dialog on every branch.
        dialog.dismiss();
        if (response.status == 1) {
            if (response.result != null) {

                Testwise_Analitics testwiseResponse = (Testwise_Analitics) response.result;

                // On failure or a null result, testwiseList stays the empty list set by
                // fetchAnalytics.
                testwiseList = testwiseResponse.getData();

            }
        } else {
            if (!TextUtils.isEmpty(response.message)) {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The extras carry whatever the chain has stored so far, which may be empty lists. The casts
     * require each list's runtime type to implement Serializable: the ArrayLists from
     * fetchAnalytics do, and lists replaced from responses must as well.
     */
    public void openAdvanceAnalytics() {

        Intent intent = new Intent(getActivity(), AdvanceAnalyticsActivity.class);
        intent.putExtra("chapterwise", (Serializable) chapterwiseList);
        intent.putExtra("testwise", (Serializable) testwiseList);

        startActivity(intent);

    }
}
