/*
 * Displays a student's question totals, plain average percentage and strong/weak areas for a
 * SubjectCET result. showResults sums the counts and the mean percentage over all entries straight
 * into the views. showAreas sorts StrongWeakAreas entries by marker and opens the strength tab,
 * and two tab layouts switch one shared RecyclerView between the weak and strong lists. Both show
 * methods use views found in initViews, so they must run after it; openMqpDetails forwards only
 * the last test.
 */
package com.dalverix.studybuddy.student.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.StrongWeakAdapter;
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsCetMqpActivity;
import com.dalverix.studybuddy.student.model.StrongWeakAreas;
import com.dalverix.studybuddy.student.model.SubjectCET;

import java.util.ArrayList;
import java.util.List;

public class CetMqpAnalyticsFragment extends BaseFragment implements View.OnClickListener{
    private TextView averageText, rightAnswers,rightAnswersLabel,wrongAnswers,wrongAnswersLabel,
            unanswered,unansweredLabel,strengthText,weaknessText,emptyText;
    private LinearLayout strengthLayout,weaknessLayout;
    private RecyclerView listView;
    /**
     * Last result given to showResults; null until then, and passed on by openMqpDetails.
     */
    private SubjectCET test;
    /**
     * Set by showAreas; onClick checks it for null because a tab may be tapped first.
     */
    private StrongWeakAreas areas;

    /**
     * Puts packageId in the arguments bundle under the key package_id.
     */
    public static CetMqpAnalyticsFragment newInstance(int packageId) {
        CetMqpAnalyticsFragment fragment = new CetMqpAnalyticsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("package_id", packageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        // Uses the same layout id as the other analytics fragment, so every view id looked up
        // below must exist in that layout.
        return R.layout.fragment_analytics_ct;
    }

    @Override
    public void initViews(View v) {
        averageText = (TextView)v.findViewById(R.id.txtMyAverage);
        rightAnswers = (TextView)v.findViewById(R.id.txtRightAns);
        rightAnswersLabel = (TextView)v.findViewById(R.id.txtRightAnsText);
        wrongAnswers = (TextView)v.findViewById(R.id.txtWrongAns);
        wrongAnswersLabel = (TextView)v.findViewById(R.id.txtWrongAnsText);
        unanswered = (TextView)v.findViewById(R.id.txtUnanswered);
        unansweredLabel = (TextView)v.findViewById(R.id.txtUnansweredText);
        strengthLayout = (LinearLayout)v.findViewById(R.id.strength);
        strengthText = (TextView)v.findViewById(R.id.txt_strength);
        weaknessLayout = (LinearLayout)v.findViewById(R.id.weakness);
        weaknessText = (TextView)v.findViewById(R.id.txt_weakness);
        listView = (RecyclerView)v.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyText = (TextView)v.findViewById(R.id.txtEmpty);
        // Starts in the strength-tab empty state, to match the tab that showAreas opens.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
        emptyText.setText(R.string.no_strengths);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onReady() {
        strengthLayout.setOnClickListener(this);
        weaknessLayout.setOnClickListener(this);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.strength:
                // The placeholder icon and text are set first, so either visibility branch shows
                // the right message for this tab.
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
                emptyText.setText(R.string.no_strengths);
                strengthLayout.setBackgroundResource(R.drawable.bg_left_tab_red);
                strengthText.setTextColor(getResources().getColor(R.color.white));
                // Passing 0 clears the other tab's background.
                weaknessLayout.setBackgroundResource(0);
                weaknessText.setTextColor(getResources().getColor(R.color.gray_text));
                // areas or its lists may still be null here if showAreas has not run.
                if(areas != null && areas.strongArea != null && areas.strongArea.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.strongArea));
                    emptyText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.weakness:
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_weekness), null, null);
                emptyText.setText(R.string.no_weaknesses);
                strengthLayout.setBackgroundResource(0);
                strengthText.setTextColor(getResources().getColor(R.color.gray_text));
                weaknessLayout.setBackgroundResource(R.drawable.bg_right_tab_red);
                weaknessText.setTextColor(getResources().getColor(R.color.white));
                if(areas != null && areas.weakArea != null && areas.weakArea.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.weakArea));
                    emptyText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * There is no try here, so a null argument or a call before initViews throws to the caller.
     * The method rebuilds both lists, then selects the strength tab with the same styling that
     * onClick applies.
     */
    public void showAreas(StrongWeakAreas areas) {
        this.areas = areas;
        splitAreas();
        listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.strongArea));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
        emptyText.setText(R.string.no_strengths);
        strengthLayout.setBackgroundResource(R.drawable.bg_left_tab_red);
        strengthText.setTextColor(getResources().getColor(R.color.white));
        weaknessLayout.setBackgroundResource(0);
        weaknessText.setTextColor(getResources().getColor(R.color.gray_text));
        if(areas.strongArea.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.strongArea));
            emptyText.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    public void showResults(SubjectCET test) {
        // These counts are locals and are not kept after the call; the local unanswered shadows
        // the field of the same name, hence this.unanswered below.
        int total = 0, right = 0, wrong = 0, unanswered = 0;
        this.test = test;
        int percents = 0;
        for(int i = 0; i < test.getData().size(); i++) {
            total += test.getData().get(i).getTotalQuestions();
            right += test.getData().get(i).getTotalCorrectAnswers();
            wrong += test.getData().get(i).getTotalWrongAnswers();
            unanswered += test.getData().get(i).getTotalUnanswered();
            // Each percentage is cast to int before it is added, dropping its fraction.
            percents += (int)test.getData().get(i).getPercentage();
        }
        // A float mean over the entries, then rounded: percentages 80, 61 and 50 give 191/3 =
        // 63.67, shown as 64%. With no entries, 0/0 is NaN and Math.round returns 0, so 0% is
        // shown.
        float result = (float) percents / (float) test.getData().size();
        averageText.setText(Math.round(result) + "%");
        rightAnswers.setText(right + "");
        // All three labels show the overall total through the out_of format string.
        rightAnswersLabel.setText(String.format(getString(R.string.out_of), total));
        wrongAnswers.setText(wrong + "");
        wrongAnswersLabel.setText(String.format(getString(R.string.out_of), total));
        this.unanswered.setText(unanswered + "");
        unansweredLabel.setText(String.format(getString(R.string.out_of), total));
    }

    // Splits entries into weak and strong lists, flagging the first entry of each chapter
    private void splitAreas() {
        // The lists are replaced on each call; they hold the same entry objects as getData.
        areas.strongArea = new ArrayList<>();
        areas.weakArea = new ArrayList<>();
        List<String> weakIds = new ArrayList<>();
        List<String> strongIds = new ArrayList<>();
        for(int i = 0; i < areas.getData().size(); i++){
            // Only the marker w is weak and everything else is strong; a null marker throws here.
            if(areas.getData().get(i).getMarker().equals("w")){
                // Chapter ids are tracked separately per list, so each list flags its own first
                // entry per chapter; flags are only ever set to true.
                if(!weakIds.contains(areas.getData().get(i).getChapterId() + "")){
                    areas.getData().get(i).setFirst(true);
                    weakIds.add(areas.getData().get(i).getChapterId() + "");
                }
                areas.weakArea.add(areas.getData().get(i));
            }else {
                if(!strongIds.contains(areas.getData().get(i).getChapterId() + "")){
                    areas.getData().get(i).setFirst(true);
                    strongIds.add(areas.getData().get(i).getChapterId() + "");
                }
                areas.strongArea.add(areas.getData().get(i));
            }
        }
    }

    public void openMqpDetails() {
        // Only the test is forwarded, and it is null if showResults has not run.
        Intent intent = new Intent(getActivity(), AdvanceAnalyticsCetMqpActivity.class);
        intent.putExtra("cet_test", test);
        startActivity(intent);
    }
}
