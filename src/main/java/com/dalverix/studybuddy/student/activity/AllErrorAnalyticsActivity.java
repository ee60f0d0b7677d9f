/*
 * Shows a chapter error analysis that arrives in the launching intent under "data", listing its
 * rows and totalling their error counts and deducted marks. initViews reads the analysis,
 * setupListeners binds the list and the two total labels, and setupData fills them. setupData uses
 * both the views and the analysis, so it must run after the other two.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.ErrorAnalysisAdapter;
import com.dalverix.studybuddy.student.model.ChapterErrorAnalysis;
import com.dalverix.studybuddy.utils.AppUtility;

public class AllErrorAnalyticsActivity extends BaseActivity {

    private RecyclerView errorList;
    private TextView totalErrorsText;
    private TextView totalMarksText;
    private ChapterErrorAnalysis errorAnalysis;

    @Override
    protected void initViews() {
        setScreenNameRes(R.string.ga_all_error_analytics);
        errorAnalysis = (ChapterErrorAnalysis) getIntent().getSerializableExtra("data");
    }

    @Override
    protected void setupToolbar() {
    }

    @Override
    protected void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        errorList = findViewById(R.id.listError);
        errorList.setLayoutManager(new LinearLayoutManager(this));
        totalErrorsText = findViewById(R.id.txtTotalNoOfError);
        totalMarksText = findViewById(R.id.txtTotalMarksDeducted);
    }

    @Override
    protected void setupData() {
        getSupportActionBar().setTitle(R.string.error_analysis);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        errorList.setAdapter(new ErrorAnalysisAdapter(errorAnalysis.getData(), true));

        // Each row's counts are strings parsed through parseFloatSafe and summed as floats. For
        // example, rows with errors "2" and "3" give 5.0, which shows as "5.0" because a float
        // concatenated with "" keeps its decimal part.
        float totalErrors = 0;
        float totalMarks = 0;
        for (int i = 0; i < errorAnalysis.getData().size(); i++) {
            totalErrors += AppUtility.parseFloatSafe(errorAnalysis.getData().get(i).getNoofErrors());
            totalMarks += AppUtility.parseFloatSafe(errorAnalysis.getData().get(i).getMarksDeducted());
        }

        totalErrorsText.setText(totalErrors + "");
        totalMarksText.setText(totalMarks + "");
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_all_error_analytics;
    }
}
