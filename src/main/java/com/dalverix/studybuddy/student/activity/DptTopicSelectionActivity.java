/*
 * Lets the student pick topics within a package's chapters and a question count, then requests a
 * practice quiz and hands it to TestActivity. loadTopics fills topics from the server and builds
 * the expandable adapter on that list. generateTest reads the selected flags on those same topic
 * objects, so the selection lives in that list. A successful quiz sets RESULT_OK, starts the test
 * and closes this screen.
 */
package com.dalverix.studybuddy.student.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TopicExpandableAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.ChapterTopics;
import com.dalverix.studybuddy.student.model.TestInfoResponse;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class DptTopicSelectionActivity extends BaseActivity {

    private ExpandableListView topicList;
    private EditText questionCountInput;
    private Button generateButton;

    private List<ChapterTopics.TopicGroup> topics;
    private TopicExpandableAdapter topicAdapter;
    private StudentApi api;
    /**
     * Used when the intent has no "package_id" extra. It is sent with both the topic request and
     * the quiz request.
     */
    private int packageId = 86;
    private ChapterTopics topicData;

    @Override
    public void initViews() {
        api = new StudentApi(this);

        if (getIntent().hasExtra("package_id")) {
            packageId = getIntent().getIntExtra("package_id", 0);
        }
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.title_practice_test);
        }

        topicList = (ExpandableListView) findViewById(R.id.list);
        questionCountInput = (EditText) findViewById(R.id.edtCount);
        generateButton = (Button) findViewById(R.id.btnGenerate);

        questionCountInput.setSelection(1);
    }

    @Override
    public void setupData() {
        loadTopics();
    }

    @Override
    public void setupToolbar() {
        generateButton.setOnClickListener(this::onGenerateClicked);
    }

    private void onGenerateClicked(View v) {
        hideKeyboard();
        if (AppUtility.isNetworkAvailable(DptTopicSelectionActivity.this)) {
            generateTest();
        } else {
            showMessageRes(R.string.no_internet_connection);
        }
    }

    private void loadTopics() {
        showLoading();
        // A status other than 1, or an empty group list, leaves the list empty with no message.
        api.getChapterTopics(packageId, res -> {
            hideLoading();
            if (res.status == 1) {
                topicData = (ChapterTopics) res.result;

                // For pack type 5 only the first group, if there is one, is offered.
                if (getIntent().getIntExtra("pack_type_id", 0) == 5) {
                    topics = new ArrayList<>();
                    if (topicData.groups != null && !topicData.groups.isEmpty()) {
                        topics.add(topicData.groups.get(0));
                    }
                } else {
                    topics = topicData.groups;
                }

                if (topics != null && topics.size() > 0) {
                    // Sums the question counts of the offered groups. If the total is 0, the main
                    // layout is replaced by the empty text.
                    int totalQuestions = 0;
                    for (int m = 0; m < topics.size(); m++) {
                        totalQuestions += topics.get(m).questionCount;
                    }

                    if (totalQuestions == 0) {
                        findViewById(R.id.lnrMain).setVisibility(View.GONE);
                        findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
                    } else {
                        topicAdapter = new TopicExpandableAdapter(DptTopicSelectionActivity.this, topics);
                        topicList.setAdapter(topicAdapter);
                    }
                }
            }
        });
    }

    private void generateTest() {
        // Collects the ids of selected topics and of each group with at least one selected topic.
        // It also adds up the selected topics' question counts.
        List<String> selectedTopicIds = new ArrayList<>();
        List<String> selectedChapterIds = new ArrayList<>();
        int selectedCount = 0;
        if (topics != null && topics.size() > 0) {
            for (int j = 0; j < topics.size(); j++) {
                boolean isChapterClicked = false;
                for (int home = 0; home < topics.get(j).topics.size(); home++) {
                    if (topics.get(j).topics.get(home).selected) {
                        selectedTopicIds.add(topics.get(j).topics.get(home).id + "");
                        selectedCount += topics.get(j).topics.get(home).questionCount;
                        isChapterClicked = true;
                    }
                }

                if (isChapterClicked) {
                    selectedChapterIds.add(topics.get(j).id + "");
                }
            }
        }

        // Validation order: at least one topic, then a request no larger than the available
        // questions, then a request from 5 to 50. Example: selected topics with 8 and 12 questions
        // allow 20, so a request of 25 fails the second check and 3 fails the third.
        if (selectedTopicIds.size() < 1) {
            showMessage(getString(R.string.select_topic));
            return;
        }

        if (AppUtility.parseIntSafe(questionCountInput.getText().toString()) > selectedCount) {
            showMessage(getString(R.string.select_more_topics));
            return;
        }

        if (AppUtility.parseIntSafe(questionCountInput.getText().toString()) < 5 || AppUtility.parseIntSafe(questionCountInput.getText().toString()) > 50) {
            showMessage(getString(R.string.enter_valid_questions));
            return;
        }

        showLoading();
        api.getQuizDpt(AppUtility.parseIntSafe(questionCountInput.getText().toString()), packageId, getStoredString("Userid"),
                selectedChapterIds, selectedTopicIds, res -> {
                    hideLoading();
                    if (res.status == 1 && res.result != null) {
                        TestInfoResponse quizObject = (TestInfoResponse) res.result;
                        if (quizObject.data != null) {
                            // The result is set before finish so the caller receives RESULT_OK.
                            // The quiz duration times 60 is passed for both time arguments.
                            setResult(RESULT_OK);
                            TestActivity.launchFromContext(this, quizObject.data.id,
                                    quizObject.data.totalQuestion,
                                    quizObject.data.duration * 60,
                                    quizObject.data.duration * 60, quizObject.data.name,
                                    packageId, 0);
                            finish();
                        }
                    }
                });
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_dpt_topic_selection;
    }
}
