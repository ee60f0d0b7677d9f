/*
 * Shows one generate button tinted a fixed color and, when tapped while online, requests a chapter
 * MCQ set for the package id given to newInstance, then opens CetTestActivity with the returned
 * test. The package id lives in the fragment arguments under "package_id", so instances must come
 * from newInstance; both the click handler and the response callback read it back from there. The
 * progress dialog shown before the request is passed to the callback, which dismisses it whatever
 * the status and only launches the test when status is 1.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CetTestActivity;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.CetChapterTest;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class ChapterTestFragment extends BaseFragment {

    private View generateButton;
    private CetChapterTest chapterTest;

    public ChapterTestFragment() {
    }

    public static ChapterTestFragment newInstance(int packageId) {

        ChapterTestFragment fragment = new ChapterTestFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("package_id", packageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mqp;
    }

    @Override
    public void initViews(View view) {

        generateButton = view.findViewById(R.id.btnGenerate);

        // A single empty state set matches every view state, so the one color applies whether the
        // button is pressed, focused or disabled.
        int[][] states = new int[][]{new int[]{}};
        int[] colors = new int[]{0xff00C100};
        ColorStateList myList = new ColorStateList(states, colors);
        ((AppCompatButton) generateButton).setSupportBackgroundTintList(myList);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onReady() {

        generateButton.setOnClickListener(view -> onGenerateClicked(view));
    }

    private void onGenerateClicked(View view) {

        if (!AppUtility.isNetworkAvailable(getActivity())) {
            showToast(R.string.no_internet_connection);
            return;
        }

        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // The package id is sent as a string by appending an empty string, and the user id is read
        // from the "Userid" preference.
        new StudentApi(getActivity()).generateSubjectMcq(getStringPreference("Userid"), getArguments().getInt("package_id") + "",
                response -> onTestLoaded(pd, response));
    }

    private void onTestLoaded(ProgressDialog pd, ApiResponse response) {

        pd.dismiss();
        // Any status other than 1 leaves the screen unchanged and shows no message; the dialog is
        // already gone either way.
        if (response.status == 1) {

            chapterTest = (CetChapterTest) response.result;
            CetTestActivity.start2(getArguments().getInt("package_id"), getActivity(), chapterTest, true);
        }
    }
}
