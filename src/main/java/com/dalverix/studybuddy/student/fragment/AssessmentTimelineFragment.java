/*
 * Builds an assessment timeline, with per-item evaluation controls, for the paper id passed in the
 * arguments. Loading starts in onResume and runs as a chain of requests. The evaluation status
 * sets the enabled flag, the paper details may clear it and set attempted, and then the timeline
 * is fetched. The timeline callback starts both the old result request and the final review
 * request. Each of those two callbacks rebuilds the adapter from the fields gathered so far. The
 * review callback also starts a re-evaluation check, whose callback toggles evaluation on the
 * current adapter. The order matters because the flags and items are read when each adapter is
 * created.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.activity.AssessmentResultActivity;
import com.dalverix.studybuddy.student.adapter.TimelineAdapter;
import com.dalverix.studybuddy.student.model.QuestionPaperDetails;
import com.dalverix.studybuddy.student.model.ReEvaluationResponse;
import com.dalverix.studybuddy.student.model.StudentReviewData;
import com.dalverix.studybuddy.student.api.ReEvaluationService;
import com.dalverix.studybuddy.teacher.model.ExpiryDateResponse;
import com.dalverix.studybuddy.teacher.model.FinalReviewData;
import com.dalverix.studybuddy.teacher.model.TimelineData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class AssessmentTimelineFragment extends BaseFragment {

	private QuestionPaperService service;
	private ReEvaluationService timelineApi;
	private RecyclerView timelineList;
	private int paperId;
	/**
	 * Filled from the timeline response and shared by every adapter built afterwards.
	 */
	private ArrayList<TimelineData.Data> timelineItems;
	private TimelineAdapter timelineAdapter;
	private String userId;
	private View emptyView;
	/**
	 * Set by the old result callback. Whichever callback builds the adapter passes whatever has
	 * arrived by then, which may still be null.
	 */
	private StudentReviewData.ReviewDetail assessmentData;
	/**
	 * Starts true. checkAccess sets it false before deciding, and onPaperLoaded can set it false
	 * again.
	 */
	private boolean enabled = true;
	/**
	 * Set only on the student side, when the paper details report this user's id, and never reset.
	 */
	private boolean attempted;
	private int classId;
	private FinalReviewData.Data reviewData;

	public static AssessmentTimelineFragment newInstance(int id) {
		AssessmentTimelineFragment fragment = new AssessmentTimelineFragment();
		Bundle args = new Bundle();
		args.putInt("qid", id);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void initData() {
		paperId = getArguments().getInt("qid", 0);
		userId = "" + ((BaseActivity) getActivity()).userId;
		timelineItems = new ArrayList<>();
		// The activity's instituteId is passed as the class id to the timeline and re-evaluation
		// requests.
		classId = ((BaseActivity) getActivity()).instituteId;
		timelineApi = new ReEvaluationService(getActivity());
		service = new QuestionPaperService(getActivity());
	}

	@Override
	public void initViews(View view) {
		emptyView = view.findViewById(R.id.txtEmpty);
		timelineList = (RecyclerView) view.findViewById(R.id.recyclerView);
		timelineList.setLayoutManager(new LinearLayoutManager(getActivity()));
		timelineList.setHasFixedSize(true);
	}

	private void fetchTimeline() {
		String assessmentUserId = "";
		if (getActivity() != null) {
			if ((AssessmentResultActivity) getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {

				assessmentUserId = BaseActivity.loggedInUserId;

			} else {
				assessmentUserId = userId;
			}
		}
		// Uses BaseFragment's shared progress dialog, which the callback hides.
		showProgress();
		timelineApi.getStudentAssessmentTimeline(classId, paperId,
				assessmentUserId, response -> onTimelineLoaded(response));
	}

	private void onTimelineLoaded(ApiResponse response) {
		hideProgress();
		// Goes on only while attached: both requests below show a dialog on the activity.
		if (response.status == 1 && response.result != null && getActivity() != null) {
			TimelineData data = (TimelineData) response.result;
			// Clearing before adding keeps a single copy of the latest items when the chain reruns
			// on each resume.
			timelineItems.clear();
			timelineItems.addAll(data.getData());
			// These two requests run at the same time and can finish in either order. Each one
			// builds an adapter, so the one that finishes last decides which data the adapter
			// holds.
			fetchAssessment();

			fetchReview();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The whole chain runs on every resume, so returning to the screen fetches everything
		// again.
		checkAccess();
	}

	private void fetchSubmission() {
		String assessmentUserId = "";
		if (getActivity() != null) {
			if ((AssessmentResultActivity) getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {

				assessmentUserId = BaseActivity.loggedInUserId;

			} else {
				assessmentUserId = userId;
			}
		}
		showProgress();
		timelineApi.checkReEvaluation(paperId, assessmentUserId, classId,
				response -> onSubmissionLoaded(response));
	}

	private void onSubmissionLoaded(ApiResponse response) {
		hideProgress();
		if (response.status == 1 && response.result != null) {
			ReEvaluationResponse data = (ReEvaluationResponse) response.result;
			// Evaluation is allowed only when the server reports re-evaluation as available and
			// not already existing. Any missing data disables it.
			if (data == null || data.getData() == null
					|| !data.getData().isReEvaluationAvailable()
					|| data.getData().isReEvaluationExist()) {
				timelineAdapter.setEvaluationEnabled(false);
			} else {
				timelineAdapter.setEvaluationEnabled(true);
			}
		}

		// Runs even when the request fails, on whichever adapter was set most recently.
		timelineAdapter.notifyDataSetChanged();
	}

	private void fetchReview() {
		String assessmentUserId = "";
		if (getActivity() != null) {
			if (getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {

				assessmentUserId = BaseActivity.loggedInUserId;

			} else {
				assessmentUserId = userId;
			}
		}

		ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				getString(R.string.loading));

		service.getFinalReview(paperId, assessmentUserId, "", 0,
				response -> onReviewLoaded(pd, response));

	}

	private void onReviewLoaded(ProgressDialog pd, ApiResponse response) {
		pd.dismiss();

		if (response.status == 1) {
			FinalReviewData data = (FinalReviewData) response.result;

			if (data != null && data.getData() != null) {
				reviewData = data.getData();
			}

			// The check is asynchronous, so its callback acts on the adapter created just below.
			fetchSubmission();

		}

		if (timelineItems != null) {
			timelineAdapter = new TimelineAdapter(getActivity(), timelineItems,reviewData,
					assessmentData, paperId, enabled, attempted);
			timelineList.setAdapter(timelineAdapter);
			timelineList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			timelineList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Left empty because loading is driven from onResume through checkAccess.
	 */
	@Override
	public void loadContent() {

	}

	private void checkAccess() {
		((BaseActivity) getActivity())
				.loadEvaluationStatus(new ResponseCallback() {

					@Override
					public void onCallComplete(ApiResponse response) {
						// Reset first, so any failure or missing expiry date leaves evaluation
						// disabled.
						enabled = false;
						if (TextUtils.isEmpty(response.errorCode)) {
							if (response.status == 1) {

								ExpiryDateResponse date = (ExpiryDateResponse) response.result;

								// Evaluation is enabled only when an expiry date exists and
								// AppUtility.isDateInPast reports that it has not passed.
								if (date != null && date.getData() != null
										&& date.getData().getExpiryDate() != null
										&& !AppUtility
												.isDateInPast(date.getData()
														.getExpiryDate()
														.getDate())) {
									enabled = true;
								}
							} else if (response.status != 2) {
								TextUtils.isEmpty(response.message);
							}

							// Paper details are fetched only when errorCode is empty. A status
							// other than 1 still continues the chain, with enabled left false.
							fetchPaperDetails();
						}
					}
				});
	}

	private void fetchPaperDetails() {
		// Holds a user id as an int, parsed from the teacher-side or student id string.
		// Integer.parseInt throws NumberFormatException for non-numeric text.
		int PaperId = 0;
		if (getActivity() != null) {
			if (getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {
				PaperId = Integer.parseInt(BaseActivity.loggedInUserId);
			} else {
				PaperId = Integer.parseInt(userId);
			}
		}

		showProgress();
		// Copied into an effectively final local so the lambda can capture it.
		int finalPaperId = PaperId;
		service.getQuestionPaperDetail(paperId,
				PaperId, response -> onPaperLoaded(finalPaperId, response));
	}

	private void onPaperLoaded(int PaperId, ApiResponse response) {
		hideProgress();
		if (response.status == 1) {
			QuestionPaperDetails data = (QuestionPaperDetails) response.result;

			// Any of expired, blocked or not enabled turns evaluation off; nothing in this method
			// turns it back on.
			if (data.getData().getAnswerSheetStatus() != null
					&& (data.getData().getAnswerSheetStatus().isExpired()
							|| data.getData().getAnswerSheetStatus().isBlocked() || !data
							.getData().getAnswerSheetStatus().isEnabled())) {
				enabled = false;
			}

			if (getActivity() != null) {
				// On the student side, attempted is set when the paper's user id equals the id
				// that was sent with the request.
				if (!((AssessmentResultActivity) getActivity()).teacherSide
						&& data.getData().getUserId() == PaperId) {
					attempted = true;
				}
			}

			// The timeline is fetched only after a successful paper detail response.
			fetchTimeline();

		}
	}

	private void fetchAssessment() {
		String assessmentUserId = "";
		if (getActivity() != null) {
			if (getActivity() != null
					&& ((AssessmentResultActivity) getActivity()).teacherSide) {

				assessmentUserId = BaseActivity.loggedInUserId;

			} else {
				assessmentUserId = userId;
			}
		}

		ProgressDialog pd = ProgressDialog.show(getActivity(), "",
				getString(R.string.loading));

		timelineApi.getOldResult(assessmentUserId, paperId,
				response -> onAssessmentLoaded(pd, response));
	}

	private void onAssessmentLoaded(ProgressDialog pd, ApiResponse response) {
		pd.dismiss();

		if (response.status == 1) {
			StudentReviewData data = (StudentReviewData) response.result;

			if (data != null && data.getData() != null) {
				assessmentData = data.getData();
			}
		}

		// Built again here from whichever of reviewData and assessmentData has arrived, using the
		// current flags.
		if (timelineItems != null) {
			timelineAdapter = new TimelineAdapter(getActivity(), timelineItems,reviewData,
					assessmentData, paperId, enabled, attempted);
			timelineList.setAdapter(timelineAdapter);
			timelineList.setVisibility(View.VISIBLE);
			emptyView.setVisibility(View.GONE);
		} else {
			timelineList.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_assessment_timeline;
	}

	@Override
	public void onReady() {

	}

}
