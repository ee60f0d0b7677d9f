/*
 * Fetches the chapter-wise marks for the question id passed as the "qid" extra and shows them in
 * an expandable list where only one chapter is open at a time. loadChapterWeightage shows a
 * blocking loading dialog and calls QuestionPaperService. Its callback, onChapterWeightageLoaded,
 * dismisses that dialog and then either binds a ChapterWeightageAdapter or switches to the empty
 * layout. The views are looked up in setupListeners, so setupToolbar and the callback both depend
 * on that having run first.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.ChapterWeightageAdapter;
import com.dalverix.studybuddy.teacher.model.ChapterWiseWeightageData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class ChapterWiseWeightageActivity extends BaseActivity {

    private Toolbar toolbar;
    private ExpandableListView chaptersList;
    private RelativeLayout emptyLayout;
    private TextView emptyDataView;
    /**
     * Stays null when the launching intent has no "qid" extra, and that null is passed on to
     * getChapterWiseMarks as is.
     */
    private String questionId;
    private ChapterWeightageAdapter adapter;

    @Override
    protected void initViews() {
        setSupportActionBar(toolbar);
        if (getIntent().hasExtra("qid")) {
            questionId = getIntent().getStringExtra("qid");
        }
    }

    @Override
    protected void setupListeners() {

        chaptersList = (ExpandableListView) findViewById(R.id.expandableListView);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmpty);
        emptyDataView = (TextView) findViewById(R.id.empty_data);

        toolbar = (Toolbar) findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.chapter_wise_weightage);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    }

    @Override
    protected void setupData() {
        loadChapterWeightage();

    }

    @Override
    protected void setupToolbar() {
        // keep only one chapter expanded at a time
        chaptersList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            // Lives in the anonymous listener so it persists between expansions; -1 means no group
            // has been expanded yet.
            int lastExpandedGroup = -1;

            @Override
            public void onGroupExpand(int i) {
                // Expanding group 2 and then group 5 collapses 2 and records 5; expanding the
                // group already recorded skips the collapse.
                if (i != lastExpandedGroup) {
                    chaptersList.collapseGroup(lastExpandedGroup);
                }
                lastExpandedGroup = i;
            }
        });

    }

    private void loadChapterWeightage() {
        // The dialog is handed to the callback so the same instance is dismissed when the response
        // arrives.
        ProgressDialog loadingDialog = ProgressDialog.show(ChapterWiseWeightageActivity.this, "", getString(R.string.loading));
        new QuestionPaperService(ChapterWiseWeightageActivity.this).getChapterWiseMarks(questionId, response -> onChapterWeightageLoaded(loadingDialog, response));
    }

    private void onChapterWeightageLoaded(ProgressDialog loadingDialog, ApiResponse response) {
        dismissDialog(loadingDialog);
        // Success needs both status 1 and a non-null result; the cast below assumes the service
        // put a ChapterWiseWeightageData there for this call.
        if (response.status == 1 && response.result != null) {
            ChapterWiseWeightageData chapterWiseWeightageData = (ChapterWiseWeightageData) response.result;
            // A successful response that has no data or no chapter list is shown as "no data
            // found" rather than as an error.
            if (chapterWiseWeightageData.getData() != null && chapterWiseWeightageData.getData().getResultChapterWise() != null) {
                chaptersList.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.GONE);
                adapter = new ChapterWeightageAdapter(ChapterWiseWeightageActivity.this, chapterWiseWeightageData.getData().getResultChapterWise());
                chaptersList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            } else {
                chaptersList.setVisibility(View.GONE);
                emptyDataView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
                emptyDataView.setText(R.string.no_data_found);
                emptyDataView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
            }
        } else {
            chaptersList.setVisibility(View.GONE);
            emptyDataView.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
            // Only the exact no-internet string gets the dedicated no-internet view; any other
            // message, including null, goes to showMessage.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyDataView);
            } else {
                showMessage(response.message);
            }
        }

    }


    @Override
    protected int getLayoutResource() {
        return R.layout.activity_chapter_wise_weightage;
    }
}
