/*
 * Lists the discussions of one package and lets the student start a new one. The list loads only
 * when fetchDiscussions is called, since loadContent and onReady do nothing; this fragment calls
 * it itself only after a new discussion is posted. showAddDialog takes a title, posts it with the
 * "package" scope and the package id, and reloads the list on success. openComments opens
 * DiscussCommentActivity for the tapped item with request code 100.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.DiscussCommentActivity;
import com.dalverix.studybuddy.student.adapter.DiscussAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.DiscussData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.CommentInputFilter;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class DiscussionFragment extends BaseFragment {
    private StudentApi webService;
    private RecyclerView recycler;
    private TextView emptyView;
    private List<DiscussData.Data> discussList;
    /**
     * Read from the arguments in initData and sent as a string together with the "package" scope.
     */
    private int packageId;

    public static DiscussionFragment newInstance(int packageId) {
        DiscussionFragment fragment = new DiscussionFragment();
        Bundle args = new Bundle();
        args.putInt("package_id", packageId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void initData() {
        webService = new StudentApi(getActivity());
        packageId = getArguments().getInt("package_id");
    }

    @Override
    public void initViews(View root) {
        recycler = (RecyclerView) root.findViewById(R.id.recyclerView);
        emptyView = (TextView) root.findViewById(R.id.txtEmpty);

        // The layout manager is set when views are bound, so it is in place before any fetch
        // result sets an adapter.
        recycler.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recycler.setLayoutManager(llm);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_discuss;
    }

    @Override
    public void loadContent() {
    }

    @Override
    public void onReady() {
    }

    public void fetchDiscussions() {
        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        webService.getDiscussions("package", "" + packageId, (response) -> onDiscussionsLoaded(pd, response));
    }

    private void onDiscussionsLoaded(ProgressDialog pd, ApiResponse response) {
        pd.dismiss();
        // On failure the empty view replaces the list. A no-internet failure also shows the
        // dedicated no-internet state, while the fragment is still attached.
        if (response.status == 1) {
            discussList = ((DiscussData)response.result).data;
            showList();
        }
        else {
            // On failure the list is hidden but keeps its old adapter.
            emptyView.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);

            if (getActivity() != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyView);
            }
        }
    }

    private void showList() {
        // An empty list only switches the views; the earlier adapter is not replaced.
        if (discussList.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recycler.setVisibility(View.GONE);
        }
        else {
            recycler.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // A new adapter is built on every load; it is given this fragment along with the list.
            DiscussAdapter discussAdapter = new DiscussAdapter(this, discussList);
            recycler.setAdapter(discussAdapter);
        }
    }

    public void openComments(int position) {
        Intent intent = new Intent(getActivity(), DiscussCommentActivity.class);
        intent.putExtra("data", discussList.get(position));
        // onActivityResult below only calls super, so nothing is done with the result for request
        // code 100.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


    }

    public void showAddDialog() {
        final Dialog dialog = new Dialog(getActivity(), R.style.theme_dialog);
        dialog.setContentView(R.layout.dialog_add_discuss);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        EditText edtTitle = (EditText) dialog.findViewById(R.id.edtName);
        // setFilters replaces any filters the field had with just this CommentInputFilter.
        InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new CommentInputFilter();
        edtTitle.setFilters(FilterArray);

        // The 100 ms delay means the focus and keyboard request run after dialog.show() below has
        // returned.
        new Handler().postDelayed(()-> focusInput(edtTitle), 100);

        View btnAdd = dialog.findViewById(R.id.btnAdd);
        btnAdd.setOnClickListener(v -> submitDiscussion(edtTitle, dialog, v));

        dialog.show();
    }

    private void focusInput(EditText edtTitle) {
        edtTitle.requestFocus();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(edtTitle, InputMethodManager.SHOW_IMPLICIT);
    }

    private void submitDiscussion(EditText edtTitle, Dialog dialog, View v) {
        // Only an empty title is rejected; a title of just spaces has a non-zero length and is
        // sent.
        if(edtTitle.getText().toString().length() != 0) {
            hideKeyboard();

            ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            webService.createDiscuss("package", "" + packageId, getStringPreference("Userid"),
                    edtTitle.getText().toString(), (response)->onSubmitted(pd, dialog, response));
        }
        else {
            showToast(R.string.enter_discuss_topic);
        }
    }

    private void onSubmitted(ProgressDialog pd, Dialog dialog, ApiResponse response) {
        pd.dismiss();
        // On failure the progress dialog closes but the add dialog stays open with its text, and
        // no message is shown.
        if (response.status == 1) {
            dialog.dismiss();

            fetchDiscussions();
        }
    }
}
