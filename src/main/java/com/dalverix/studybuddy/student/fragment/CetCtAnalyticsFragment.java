/*
 * Displays a student's question totals, average percentage and strong/weak areas for a SubjectCET
 * result. A caller passes a SubjectCET to showResults, which sums question counts over all entries
 * and averages percentages first per chapter and then across chapters. A caller passes a
 * StrongWeakAreas to showAreas, which sorts its entries by marker into two lists and opens the
 * strength tab. Two tab layouts switch one shared RecyclerView between those lists, or show a
 * placeholder when the chosen list is empty. Both show methods use views found in initViews, so
 * they must run after it; the counts showResults stores feed openDetailedAnalytics.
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
import com.dalverix.studybuddy.student.activity.AdvanceAnalyticsCetCtActivity;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.StrongWeakAreas;
import com.dalverix.studybuddy.student.model.SubjectCET;

import java.util.ArrayList;
import java.util.List;

public class CetCtAnalyticsFragment extends BaseFragment implements View.OnClickListener {
    private TextView averageText, rightAnswers, rightAnswersLabel, wrongAnswers, wrongAnswersLabel,
            unanswered, unansweredLabel, strengthText, weaknessText, emptyText;
    private LinearLayout strengthLayout, weaknessLayout;
    private RecyclerView listView;
    /**
     * Last result passed to showResults; null until then, and forwarded as the cet_test extra.
     */
    private SubjectCET test;
    /**
     * Set by showAreas; onClick checks it for null because a tab can be tapped before any areas
     * arrive.
     */
    private StrongWeakAreas areas;
    /**
     * Question totals from the last showResults call, zero until then; kept as fields so
     * openDetailedAnalytics can forward them.
     */
    private int total = 0;
    private int rightCount = 0;
    private int wrongCount = 0;
    private int unansweredCount = 0;

    /**
     * Stores packageId in the arguments bundle under the key package_id.
     */
    public static CetCtAnalyticsFragment newInstance(int packageId) {
        CetCtAnalyticsFragment fragment = new CetCtAnalyticsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("package_id", packageId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_analytics_ct;
    }

    @Override
    public void initViews(View v) {
        averageText = (TextView) v.findViewById(R.id.txtMyAverage);
        rightAnswers = (TextView) v.findViewById(R.id.txtRightAns);
        rightAnswersLabel = (TextView) v.findViewById(R.id.txtRightAnsText);
        wrongAnswers = (TextView) v.findViewById(R.id.txtWrongAns);
        wrongAnswersLabel = (TextView) v.findViewById(R.id.txtWrongAnsText);
        unanswered = (TextView) v.findViewById(R.id.txtUnanswered);
        unansweredLabel = (TextView) v.findViewById(R.id.txtUnansweredText);
        strengthLayout = (LinearLayout) v.findViewById(R.id.strength);
        strengthText = (TextView) v.findViewById(R.id.txt_strength);
        weaknessLayout = (LinearLayout) v.findViewById(R.id.weakness);
        weaknessText = (TextView) v.findViewById(R.id.txt_weakness);
        listView = (RecyclerView) v.findViewById(R.id.listView);
        listView.setHasFixedSize(true);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        emptyText = (TextView) v.findViewById(R.id.txtEmpty);
        // Starts in the strength-tab empty state, so the placeholder matches the tab that
        // showAreas opens.
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
        emptyText.setText(R.string.no_strengths);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onReady() {
        // Both tab layouts share this fragment as their listener, and onClick tells them apart by
        // view id.
        strengthLayout.setOnClickListener(this);
        weaknessLayout.setOnClickListener(this);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.strength:
                // The placeholder icon and text are swapped before the emptiness check, so
                // whichever branch runs, the placeholder already describes the selected tab.
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
                emptyText.setText(R.string.no_strengths);
                // The selected tab gets the red background and white text; passing 0 to
                // setBackgroundResource removes the other tab's background.
                strengthLayout.setBackgroundResource(R.drawable.bg_left_tab_red);
                strengthText.setTextColor(getResources().getColor(R.color.white));
                weaknessLayout.setBackgroundResource(0);
                weaknessText.setTextColor(getResources().getColor(R.color.gray_text));
                // Each level is checked because this can run before showAreas, while areas or its
                // lists are still null; a new adapter is set on every tap.
                if (areas != null && areas.strongArea != null && areas.strongArea.size() > 0) {
                    listView.setVisibility(View.VISIBLE);
                    listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.strongArea));
                    emptyText.setVisibility(View.GONE);
                } else {
                    listView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.weakness:
                // Mirrors the strength case with the weakness placeholder, right-hand tab styling
                // and weakArea.
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_weekness), null, null);
                emptyText.setText(R.string.no_weaknesses);
                strengthLayout.setBackgroundResource(0);
                strengthText.setTextColor(getResources().getColor(R.color.gray_text));
                weaknessLayout.setBackgroundResource(R.drawable.bg_right_tab_red);
                weaknessText.setTextColor(getResources().getColor(R.color.white));
                if (areas != null && areas.weakArea != null && areas.weakArea.size() > 0) {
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

    public void openDetailedAnalytics() {
        // Forwards the last test and the counts summed by showResults; before any showResults the
        // test extra is null and all counts are zero.
        Intent intent = new Intent(getActivity(), AdvanceAnalyticsCetCtActivity.class);
        intent.putExtra("cet_test", test);
        intent.putExtra("right", rightCount);
        intent.putExtra("wrong", wrongCount);
        intent.putExtra("unanswered", unansweredCount);
        intent.putExtra("total", total);
        startActivity(intent);
    }

    public void setChapterAnalytics(Chapter_Analitics chapterAnalitics) {

    }

    /**
     * Stores areas, rebuilds the two lists with splitAreas, then opens the strength tab with the
     * same styling a tap on it applies. Any exception, such as a null argument or a call before
     * initViews, is printed, and the views keep whatever state they reached before the failing
     * step.
     */
    public void showAreas(StrongWeakAreas areas) {
        try {
            this.areas = areas;
            splitAreas();
            listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.strongArea));
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_strength), null, null);
            emptyText.setText(R.string.no_strengths);
            strengthLayout.setBackgroundResource(R.drawable.bg_left_tab_red);
            strengthText.setTextColor(getResources().getColor(R.color.white));
            weaknessLayout.setBackgroundResource(0);
            weaknessText.setTextColor(getResources().getColor(R.color.gray_text));
            if (areas.strongArea.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                listView.setAdapter(new StrongWeakAdapter(getActivity(), areas.strongArea));
                emptyText.setVisibility(View.GONE);
            } else {
                listView.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void showResults(SubjectCET test) {
        try {
            // The counters are fields, so they are reset here to stop them from adding up over
            // repeated calls.
            total = 0;
            rightCount = 0;
            wrongCount = 0;
            unansweredCount = 0;
            int sum = 0;
            int avg;
            this.test = test;
            // Three parallel lists share one index: the chapter number as text, the summed integer
            // percentage, and the number of entries seen for that chapter.
            List<String> chapterNames = new ArrayList<>();
            List<Integer> scores = new ArrayList<>();
            List<Integer> scoresCounts = new ArrayList<>();
            for (int i = 0; i < test.getData().size(); i++) {
                total += test.getData().get(i).getTotalQuestions();
                rightCount += test.getData().get(i).getTotalCorrectAnswers();
                wrongCount += test.getData().get(i).getTotalWrongAnswers();
                unansweredCount += test.getData().get(i).getTotalUnanswered();
                // Chapter numbers are compared as strings; a repeated chapter adds to its existing
                // slot, and a new chapter appends a slot to all three lists.
                if (chapterNames.contains(test.getData().get(i).getChapterNumber() + "")) {
                    int scoreIndex = chapterNames.indexOf(test.getData().get(i).getChapterNumber() + "");
                    // Each percentage is cast to int before it is added, so its fraction is
                    // dropped.
                    scores.set(scoreIndex, scores.get(scoreIndex) + (int) test.getData().get(i).getPercentage());
                    scoresCounts.set(scoreIndex, scoresCounts.get(scoreIndex) + 1);
                } else {
                    chapterNames.add(test.getData().get(i).getChapterNumber() + "");
                    scores.add((int) test.getData().get(i).getPercentage());
                    scoresCounts.add(1);
                }
            }
            // average per chapter first, then across chapters
            for (int i = 0; i < scores.size(); i++) {
                // Integer division is used at both steps. Entries for chapter 3 at 80 and 61 and
                // for chapter 5 at 50 give chapter averages 141/2 = 70 and 50, then 120/2 = 60, so
                // each chapter weighs the same however many entries it has.
                scores.set(i, scores.get(i) / scoresCounts.get(i));
                sum += scores.get(i);
            }
            // With no entries, scores is empty and this division throws ArithmeticException; the
            // catch prints it, the texts keep their old values, and the reset counters stay zero.
            avg = sum / scores.size();


            averageText.setText(avg + "%");
            rightAnswers.setText(rightCount + "");
            // All three labels show the same overall question total through the out_of format
            // string.
            rightAnswersLabel.setText(String.format(getString(R.string.out_of), total));
            wrongAnswers.setText(wrongCount + "");
            wrongAnswersLabel.setText(String.format(getString(R.string.out_of), total));
            unanswered.setText(unansweredCount + "");
            unansweredLabel.setText(String.format(getString(R.string.out_of), total));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Splits entries into weak and strong lists, flagging the first entry of each chapter
    private void splitAreas() {
        // Both lists are replaced on each call, so repeated showAreas calls do not duplicate
        // entries; the lists hold the same entry objects as getData.
        areas.strongArea = new ArrayList<>();
        areas.weakArea = new ArrayList<>();
        List<String> weakIds = new ArrayList<>();
        List<String> strongIds = new ArrayList<>();
        for (int i = 0; i < areas.getData().size(); i++) {
            // Only the marker w counts as weak and every other value goes to the strong list; a
            // null marker throws here.
            if (areas.getData().get(i).getMarker().equals("w")) {
                if (!weakIds.contains(areas.getData().get(i).getChapterId() + "")) {
                    // Chapter ids are tracked per list, so a chapter with both weak and strong
                    // entries gets one flagged entry in each list. Later entries are never set
                    // back to false, so a flag set by an earlier call stays true.
                    areas.getData().get(i).setFirst(true);
                    weakIds.add(areas.getData().get(i).getChapterId() + "");
                }
                areas.weakArea.add(areas.getData().get(i));
            } else {
                if (!strongIds.contains(areas.getData().get(i).getChapterId() + "")) {
                    areas.getData().get(i).setFirst(true);
                    strongIds.add(areas.getData().get(i).getChapterId() + "");
                }
                areas.strongArea.add(areas.getData().get(i));
            }
        }
    }
}
