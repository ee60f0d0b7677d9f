/*
 * Shows one assessment's result report for the question paper id passed in the arguments.
 * loadContent starts a chain of requests. The breakup callback stores its data and then requests
 * the final review. The review callback fills the score texts, the mark details and the error
 * analysis lists. The breakup row is filled only after both responses have arrived, because its
 * adapter takes data from each; breakupsData and reportData are the state shared across the two
 * callbacks. Which user the requests are for depends on whether the host activity is in teacher
 * mode.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.teacher.activity.ErrorAnalysisAdapter;
import com.dalverix.studybuddy.teacher.adapter.AnalyticsBreakupsAdapter;
import com.dalverix.studybuddy.teacher.adapter.MarkDetailsAdapter;
import com.dalverix.studybuddy.teacher.model.AnalyticsBreakupsData;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class AssessmentReportFragment extends BaseFragment
{

	private RecyclerView breakupList;
	private TextView emptyAnalyticsText;

	private int questionId;
	private QuestionPaperService service;

	private TextView percentageView;
	private TextView marksView;

	private TextView totalObtainedView;
	private TextView totalView;
	/**
	 * Set only when the breakup response has status 1. It stays null otherwise, which later makes
	 * the breakup row show its empty text.
	 */
	private AnalyticsBreakupsData breakupsData;
	private AnalyticsBreakupsAdapter breakupAdapter;
	private RecyclerView detailList;
	private TextView reviewText;
	/**
	 * Set only by a successful review response, and read together with breakupsData when the
	 * breakup row is built.
	 */
	private FinalReviewData reportData;
	private String userId;
	private View markupBreakupLayout;
	private View markupBreakupText;
	private View errorAnalysisText;
	private RecyclerView errorList;

	/**
	 * Stores the id under "qid". initData reads it back, with a default of 0 when the key is
	 * absent.
	 */
	public static AssessmentReportFragment newInstance(int id) {
		AssessmentReportFragment fragment = new AssessmentReportFragment();
		Bundle args = new Bundle();
		args.putInt("qid", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initData() {
		// BaseFragment.onCreate calls initData before initViews. The service and user id are
		// therefore ready when loadContent starts the requests.
		questionId = getArguments().getInt("qid", 0);
		service = new QuestionPaperService(getActivity());
		if (getActivity() != null) {
			// Concatenating with "" turns the activity's user id into the string form the service
			// calls take.
			userId = "" + ((BaseActivity) getActivity()).userId;
		}
	}

	@Override
	public void initViews(View view) {

		breakupList = (RecyclerView) view.findViewById(R.id.recyclerView1);
		// A horizontal layout lays the breakup items out in a single sideways row.
		breakupList.setLayoutManager(new LinearLayoutManager(getActivity(),
				LinearLayoutManager.HORIZONTAL, false));
		// Nested scrolling is turned off on each of the three lists, so the enclosing layout
		// handles their scrolling.
		android.support.v4.view.ViewCompat.setNestedScrollingEnabled(breakupList, false);

		detailList = (RecyclerView) view.findViewById(R.id.recyclerView2);
		detailList.setLayoutManager(new LinearLayoutManager(getActivity()));
		android.support.v4.view.ViewCompat.setNestedScrollingEnabled(detailList, false);

		errorList = (RecyclerView) view.findViewById(R.id.recyclerView3);
		errorList.setLayoutManager(new LinearLayoutManager(getActivity()));
		android.support.v4.view.ViewCompat.setNestedScrollingEnabled(errorList, false);

		percentageView = (TextView) view.findViewById(R.id.txtPercentage);
		marksView = (TextView) view.findViewById(R.id.txtMarks);

		totalObtainedView = (TextView) view.findViewById(R.id.txtTotalObtained);
		totalView = (TextView) view.findViewById(R.id.txtTotal);

		emptyAnalyticsText = (TextView) view
				.findViewById(R.id.txtEmptyAnalytics);

		// The data container is shown and its empty text hidden from the start. Only the breakup
		// and error sections switch between placeholder and content later.
		view.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
		view.findViewById(R.id.lnrData).setVisibility(View.VISIBLE);

		markupBreakupLayout = view.findViewById(R.id.lnrMarkupBreakup);
		markupBreakupText = view.findViewById(R.id.txtMarkupBreakup);
		errorAnalysisText = view.findViewById(R.id.txtErrorAnalysis);

		reviewText = (TextView) view.findViewById(R.id.txt_review);

		// The markup breakup section stays hidden behind its placeholder text until a successful
		// review swaps the two in onReviewLoaded.
		markupBreakupLayout.setVisibility(View.GONE);
		markupBreakupText.setVisibility(View.VISIBLE);

		errorAnalysisText.setVisibility(View.VISIBLE);
	}

	@Override
	public void loadContent() {
		fetchAnalytics();
	}

	private void fetchAnalytics() {
		// Stays empty if the fragment is detached when this runs.
		String assessmentUserId = "";
		if (getActivity() != null) {
			// In teacher mode the request uses the static loggedInUserId from BaseActivity;
			// otherwise it uses the userId captured in initData.
			if ((AssessmentResultActivity) getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {

				assessmentUserId = BaseActivity.loggedInUserId;

			} else {
				assessmentUserId = userId;
			}
		}

		// Each request gets its own dialog, which is handed to the callback to dismiss.
		ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				getString(R.string.loading));

		service.getAssessmentBreakup(questionId, assessmentUserId,
				response -> onAnalyticsLoaded(pd, response));
	}

	private void onAnalyticsLoaded(ProgressDialog pd, ApiResponse response) {
		// The dialog is dismissed before the status check, so it also closes when the request
		// fails.
		pd.dismiss();

		if (response.status == 1) {
			breakupsData = (AnalyticsBreakupsData) response.result;
		}

		// The review is requested whatever the breakup status was, so the score section can still
		// be filled without breakup data.
		fetchReview();
	}

	private void fetchReview() {
		String assessmentUserId = "";
		if (getActivity() != null) {
			if ((AssessmentResultActivity) getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {

				assessmentUserId = BaseActivity.loggedInUserId;

			} else {
				assessmentUserId = userId;
			}
		}

		ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				getString(R.string.loading));

		service.getFinalReview(questionId, assessmentUserId, "", 0,
				response -> onReviewLoaded(pd, response));

	}

	private void onReviewLoaded(ProgressDialog pd, ApiResponse response) {
		pd.dismiss();

		if (response.status == 1) {

			reportData = (FinalReviewData) response.result;
			// The percentage is shown as returned, with a "%" suffix appended.
			percentageView.setText(reportData.getData().getObtainedPercent()
					+ "%");

			// Marks read as obtained/total, with both numbers passed through
			// AppUtility.formatNumber. The total is cast to double so it can go through the same
			// formatter.
			marksView
					.setText(AppUtility.formatNumber(reportData.getData()
							.getObtainedMarksTotal())
							+ "/"
							+ AppUtility.formatNumber((double) reportData.getData()
									.getQuestionPaperTotalMarks()));

			totalObtainedView.setText(""
					+ AppUtility.formatNumber(reportData.getData()
							.getObtainedMarksTotal()));

			// Unlike the marks line, this total is concatenated directly, without formatNumber.
			totalView.setText(""
					+ reportData.getData().getQuestionPaperTotalMarks());

			// A null or empty message leaves whatever text the layout already holds.
			if (!TextUtils.isEmpty(reportData.getData()
					.getAssessmentFinalReviewMessage())) {
				reviewText.setText(reportData.getData()
						.getAssessmentFinalReviewMessage());
			}

			detailList.setAdapter(new MarkDetailsAdapter(getActivity(),
					reportData.getData().getEvaluatedMarks()));

			markupBreakupLayout.setVisibility(View.VISIBLE);
			markupBreakupText.setVisibility(View.GONE);

			// A null or empty error list shows the placeholder text instead of the list.
			if (reportData.getData().getErrorAnalysis() == null
					|| reportData.getData().getErrorAnalysis().size() == 0) {
				errorAnalysisText.setVisibility(View.VISIBLE);
				errorList.setVisibility(View.GONE);
			} else {
				errorAnalysisText.setVisibility(View.GONE);
				errorList.setVisibility(View.VISIBLE);
				errorList.setAdapter(new ErrorAnalysisAdapter(reportData
						.getData().getErrorAnalysis()));
			}

		}

		// This runs for any review status. A failed review leaves reportData null and shows the
		// empty text even when the breakup loaded.
		if (breakupsData != null && reportData != null) {
			breakupAdapter = new AnalyticsBreakupsAdapter(getActivity(), false,
					breakupsData.getData(), reportData.getData()
							.getSavedAnalyticBreakUp());
			breakupList.setAdapter(breakupAdapter);
			emptyAnalyticsText.setVisibility(View.GONE);
			breakupList.setVisibility(View.VISIBLE);
		} else {
			emptyAnalyticsText.setVisibility(View.VISIBLE);
			breakupList.setVisibility(View.GONE);
		}

	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_assessment_report;
	}

	/**
	 * Nothing happens at this step; the requests start in loadContent.
	 */
	@Override
	public void onReady() {

	}
}
