/*
 * Lists the chapters of a package and opens a chapter's test. Chapter data arrives through
 * onChaptersLoaded, which builds the adapter. loadContent reuses the stored chapters when the view
 * is rebuilt. The adapter calls openChapter with a position, which fetches that chapter's
 * questions and launches CetTestActivity. Whether the list or the empty text is shown depends only
 * on network availability.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CetTestActivity;
import com.dalverix.studybuddy.student.adapter.CetChapterAdapter;
import com.dalverix.studybuddy.student.model.CetChapterTest;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class CetChapterFragment extends BaseFragment {
	/**
	 * The package id is stored in the arguments, where openChapter and onTestLoaded read it back.
	 */
	public static CetChapterFragment newInstance(int package_id) {
		CetChapterFragment fragmentCet = new CetChapterFragment();
		Bundle args = new Bundle();

		args.putInt("package_id", package_id);
		fragmentCet.setArguments(args);
		return fragmentCet;
	}

	private RecyclerView chaptersList;
	private View emptyView;
	/**
	 * Null until onChaptersLoaded receives data. A null data argument keeps the previous list.
	 */
	private List<Chapter_data.Data> chapters;

	@Override
	public void initData() {

	}

	@Override
	public void initViews(View view) {
		chaptersList = (RecyclerView) view.findViewById(R.id.recyclerView_chapters);

		emptyView = view.findViewById(R.id.txtEmpty);
	}

	@Override
	public void loadContent() {
		chaptersList.setHasFixedSize(true);
		LinearLayoutManager lManager = new LinearLayoutManager(getActivity());
		chaptersList.setLayoutManager(lManager);
		// When the view is recreated after chapters have arrived, the adapter is set right away.
		if (chapters != null) {
			CetChapterAdapter adapter = new CetChapterAdapter(this, chapters);
			chaptersList.setAdapter(adapter);
		}
		// The empty text is shown when offline, whatever the chapter count.
		if (!AppUtility.isNetworkAvailable(getActivity())) {
			emptyView.setVisibility(View.VISIBLE);
			chaptersList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			chaptersList.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onReady() {

	}

	public void onChaptersLoaded(Chapter_data data) {
		// Data arriving after the fragment is detached is ignored.
		if (getActivity() == null)
			return;
		if (data != null) {
			chapters = data.data;
		}

		// Adapter creation is wrapped, so a failure only prints the stack trace and the visibility
		// update below still runs.
		try {
			CetChapterAdapter adapter = new CetChapterAdapter(this, chapters);
			chaptersList.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (!AppUtility.isNetworkAvailable(getActivity())) {
			emptyView.setVisibility(View.VISIBLE);
			chaptersList.setVisibility(View.GONE);
		} else {
			emptyView.setVisibility(View.GONE);
			chaptersList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getLayoutId() {
		return R.layout.cet_chapter_frg;
	}

	private CetChapterTest cetChapterTest;

	public void openChapter(int position) {
		if (!AppUtility.isNetworkAvailable(getActivity())) {
			showToast(R.string.no_internet_connection);
			return;
		}
		ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
		StudentApi api = new StudentApi(getActivity());

		// position indexes chapters, so it must match the list given to the adapter. The user id
		// comes from the "Userid" preference.
		api.getChapterMcq(chapters.get(position).id + "", getStringPreference("Userid"), getArguments().getInt("package_id") + "",
				(response) -> onTestLoaded(progressDialog, response));
	}

	private void onTestLoaded(ProgressDialog progressDialog, ApiResponse response) {
		// dismiss can throw IllegalArgumentException once the dialog's window is detached. It is
		// caught so the response is still handled.
		try {
			progressDialog.dismiss();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		if (getActivity() == null)
			return;
		// Only status 1 opens the test; any other status ends the flow with no message.
		if (response.status == 1) {
			cetChapterTest = (CetChapterTest) response.result;
			CetTestActivity.start2(getArguments().getInt("package_id"), getActivity(), cetChapterTest, false);
		}
	}
}
