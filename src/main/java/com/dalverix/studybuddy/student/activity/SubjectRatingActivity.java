/*
 * Lets a student rate and comment on all the subjects of one exam pack at once, and lists the
 * existing reviews. initViews turns the pack's subjects into an id array that every request sends.
 * setupData hides the comment and rating controls when every subject already has them, then loads
 * the reviews. Each request shows a progress dialog that its callback dismisses, and a successful
 * rating or comment sets RESULT_OK for the caller.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.ReviewAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.MyOrderData;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.student.model.ReviewList;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CommentInputFilter;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity class to rate and comment on the packages of an exam pack
 */

public class SubjectRatingActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private View emptyView;
    private EditText commentInput;
    private ReviewAdapter ratingAdapter;
    private StudentApi ratingApi;
    private int orderId;
    private MyOrderData.ExamPacks examPack;
    private RatingBar ratingBar;
    /**
     * Holds each subject's id as a string, in pack order; it is sent with every request, so a
     * rating or comment covers all subjects together.
     */
    private String[] packageNames;

    @Override
    public void initViews() {
        ratingApi = new StudentApi(this);
        examPack = (MyOrderData.ExamPacks) getIntent().getSerializableExtra("exam_pack");
        orderId = getIntent().getIntExtra("order_id", 0);

        // Subjects with ids 12 and 15 give {"12", "15"}. The "exam_pack" extra must be present,
        // since its subjects are read here.
        packageNames = new String[examPack.getSubjects().size()];
        for (int i = 0; i < examPack.getSubjects().size(); i++) {
            packageNames[i] = "" + examPack.getSubjects().get(i).getId();
        }
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        recyclerView = findViewById(R.id.recyclerView);
        emptyView = findViewById(R.id.viewEmpty);

        commentInput = findViewById(R.id.edtComment);
        // Typed text passes through CommentInputFilter before it reaches the field.
        commentInput.setFilters(new InputFilter[]{new CommentInputFilter()});

        ratingBar = findViewById(R.id.ratingBar);
        // Hidden straight away; setupData decides whether the rating panel appears.
        findViewById(R.id.lnrRating).setVisibility(View.GONE);

    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupData() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.title_subject_rating);
        }

        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        findViewById(R.id.lnrRating).setVisibility(View.GONE);

        // The comment input and send button hide only when every subject already has a review;
        // with no subjects the flag stays true and they hide as well.
        boolean isAllAlreadyCommented = true;
        for (int i = 0; i < examPack.getSubjects().size(); i++) {
            if (!examPack.getSubjects().get(i).isReviewGiven()) {
                isAllAlreadyCommented = false;
                break;
            }
        }
        if (isAllAlreadyCommented) {
            commentInput.setVisibility(View.GONE);
            findViewById(R.id.btnSend).setVisibility(View.GONE);
        }
        loadReviews();
        // The rating panel shows when at least one subject still lacks a rating, and stays hidden
        // for an empty subject list.
        boolean isAll = true;
        for (int i = 0; i < examPack.getSubjects().size(); i++) {
            if (!examPack.getSubjects().get(i).isRatingGiven()) {
                isAll = false;
                break;
            }
        }
        if (isAll) {
            findViewById(R.id.lnrRating).setVisibility(View.GONE);
        } else {
            findViewById(R.id.lnrRating).setVisibility(View.VISIBLE);
        }
    }

    private void submitRating() {
        // The rating is truncated, so 3.5 is sent as 3, and anything under 1 is refused with a
        // message.
        if ((int) ratingBar.getRating() > 0) {

            ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));


            // The user id comes from the "Userid" preference, or an empty string if it is unset,
            // and the action sent is "create".
            ratingApi.rateSubjectPackage(orderId, packageNames,
                    preferences.getString("Userid", ""), "create",
                    (int) ratingBar.getRating(), response -> onRatingSubmitted(progress, response));
        } else {
            showMessageRes(R.string.rating_msg);
        }
    }

    private void onRatingSubmitted(ProgressDialog progress, ApiResponse response) {
        // The dialog closes on every response; only a success with a result hides the rating
        // controls and shows the thank-you text.
        progress.dismiss();
        if (response.status == 1 && response.result != null) {
            ratingBar.setVisibility(View.GONE);
            findViewById(R.id.btnSubmit).setVisibility(View.GONE);
            findViewById(R.id.txtThankYou).setVisibility(View.VISIBLE);
            setResult(RESULT_OK);
        }
    }

    private void sendComment() {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
        // Sends the comment text as typed; onClick has already refused an empty one.
        ratingApi.reviewPackage(orderId, packageNames,
                preferences.getString("Userid", ""),
                commentInput.getText().toString(), response -> onCommentSent(progress, response));
    }

    private void onCommentSent(ProgressDialog progress, ApiResponse response) {
        progress.dismiss();
        // After a successful comment the list reloads and the input is hidden, so no second
        // comment can be sent from this screen.
        if (response.status == 1) {
            commentInput.setText("");
            loadReviews();
            setResult(RESULT_OK);
            commentInput.setVisibility(View.GONE);
            findViewById(R.id.btnSend).setVisibility(View.GONE);
        }
    }

    private void loadReviews() {
        ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
        // Unlike rating and commenting, this request uses the userId field rather than the
        // "Userid" preference.
        ratingApi.getReviewRatings(userId, packageNames, response -> onReviewsLoaded(progress, response));
    }

    private void onReviewsLoaded(ProgressDialog progress, ApiResponse response) {
        progress.dismiss();
        if (response.status == 1 && response.result != null) {
            ReviewList reviewList = (ReviewList) response.result;
            if (reviewList.getReviews() == null || reviewList.getReviews().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Keep only the first review per subject, newest last
                List<ReviewList.SubjectReview> list = new ArrayList<>();
                List<String> subjects = new ArrayList<>();
                // Reviews for subjects A, B, A keep the first A and the B; reversing gives B then
                // A, and the list scrolls to A at the end.
                for (int i = 0; i < reviewList.getReviews().size(); i++) {
                    if (!subjects.contains(reviewList.getReviews().get(i).getSubject())) {
                        subjects.add(reviewList.getReviews().get(i).getSubject());
                        list.add(reviewList.getReviews().get(i));
                    }
                }
                Collections.reverse(list);
                ratingAdapter = new ReviewAdapter(this, list);
                recyclerView.setAdapter(ratingAdapter);
                layoutManager.scrollToPosition(ratingAdapter.getItemCount() - 1);
            }
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // If the failure message equals the no-internet text, the empty view's text is
            // switched to the no-internet notice.
            if (response.message.equals(getString(R.string.no_internet_connection)))
                AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
        }
    }

    /**
     * Handles both buttons by id; a comment made only of spaces passes the length check.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.btnSubmit) {

            submitRating();
        } else if (view.getId() == R.id.btnSend) {
            if (commentInput.getText().toString().length() == 0) {
                showMessageRes(R.string.please_enter_comment);
            } else {
                hideKeyboard();
                sendComment();
            }
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_subject_rating;
    }
}
