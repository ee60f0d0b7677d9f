/*
 * Feeds an expandable list of evaluator work history in which each group is a dated summary record
 * and its children are the single evaluations from that date. Children live in a map keyed by the
 * group position written as a string, so group 0 reads key "0" and group 3 reads key "3"; the map
 * and the group list must stay aligned by index. getGroupView draws the summary with an expand
 * arrow. getChildView draws one evaluation row, showing a header only above the first child and a
 * footer background only on the last.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.evaluator.model.EvaluatorWorkHistoryModel;
import com.dalverix.studybuddy.evaluator.model.MyWorkHistoryChild;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.HashMap;
import java.util.List;

public class EvaluatorWorkHistoryExpandableAdapter extends BaseExpandableListAdapter {

    private Context context;
    private List<EvaluatorWorkHistoryModel.Data> workHistoryGroups;
    /**
     * Keys are decimal strings of group positions, not dates or ids.
     */
    private HashMap<String, List<MyWorkHistoryChild.WorkHistoryItem>> workHistoryChildren;

    public EvaluatorWorkHistoryExpandableAdapter(Context context, List<EvaluatorWorkHistoryModel.Data> workHistoryGroups,
                                                 HashMap<String, List<MyWorkHistoryChild.WorkHistoryItem>> workHistoryChildren) {

        this.context = context;
        this.workHistoryGroups = workHistoryGroups;
        this.workHistoryChildren = workHistoryChildren;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Called only for positions within the count from getChildrenCount, which is 0 when the
        // key is absent.
        return this.workHistoryChildren.get(groupPosition + "").get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Ids are plain positions; because hasStableIds returns false, the list does not expect
        // them to survive data changes.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        MyWorkHistoryChild.WorkHistoryItem child = (MyWorkHistoryChild.WorkHistoryItem) getChild(groupPosition, childPosition);

        // Reuses a recycled row when one is given, otherwise inflates a new one without attaching
        // it to a parent.
        convertView = convertView == null ? ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movies_view, null) : convertView;

        TextView noRecordText = (TextView)convertView.findViewById(R.id.txt_no_record);
        TextView noText = (TextView)convertView.findViewById(R.id.txt_no);
        TextView subjectText = (TextView)convertView.findViewById(R.id.txt_subject);
        TextView timeText = (TextView)convertView.findViewById(R.id.txt_time);
        TextView markText = (TextView)convertView.findViewById(R.id.txt_mark);
        TextView amountText = (TextView)convertView.findViewById(R.id.txt_amout);
        TextView timeTakenText = (TextView)convertView.findViewById(R.id.txt_time_tiken);
        LinearLayout mainLayout = (LinearLayout)convertView.findViewById(R.id.lnrMain);
        LinearLayout childLayout = (LinearLayout)convertView.findViewById(R.id.lnrChild);

        // The column header inside each row shows only for the first child, so each expanded group
        // has a single header above its rows.
        if (childPosition == 0) {
            mainLayout.setVisibility(View.VISIBLE);
        } else {
            mainLayout.setVisibility(View.GONE);
        }
        // The last child gets the footer background that closes the box, and earlier rows use the
        // three-sided border; e.g. with 3 children, position 2 gets the footer.
        if (childPosition == this.workHistoryChildren.get(groupPosition+"").size()-1) {
            childLayout.setBackgroundResource(R.drawable.bg_tab_footer);
        } else {
            childLayout.setBackgroundResource(R.drawable.bg_threeside_border);
        }

        // A child without a subject stands for a date with no entries and shows the no-record
        // text. The else branch hides that text again so a recycled row does not keep it.
        if (child.getSubject() == null) {
            noRecordText.setVisibility(View.VISIBLE);
            noRecordText.setText(R.string.no_record_found);
        }
        else {
            // Row numbers start at 1, so childPosition 0 shows "1".
            noText.setText((childPosition + 1) + "");
            subjectText.setText("" + child.getSubject());
            timeText.setText("" + child.getEvaluationTime());
            markText.setText("" + child.getMarks());
            amountText.setText("\u20B9 " + child.getAmount());
            timeTakenText.setText("" + child.getTimeTaken());
            noRecordText.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group with no map entry reports no children, so expanding it shows nothing.
        if (this.workHistoryChildren.get(groupPosition+"") != null) {
            return this.workHistoryChildren.get(groupPosition+"").size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.workHistoryGroups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.workHistoryGroups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        EvaluatorWorkHistoryModel.Data moviesCategory = (EvaluatorWorkHistoryModel.Data) getGroup(groupPosition);

        convertView = convertView == null ? ((LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.movie_category_view, null) : convertView;

        TextView dateText = (TextView)convertView.findViewById(R.id.txt_date);
        ImageView arrowImage = (ImageView)convertView.findViewById(R.id.iv_arrow_expand);
        TextView paperText = (TextView)convertView.findViewById(R.id.txt_paper);
        TextView marksText = (TextView)convertView.findViewById(R.id.txt_markes);
        TextView amountText = (TextView)convertView.findViewById(R.id.txt_amount);
        TextView baseRateText = (TextView)convertView.findViewById(R.id.txt_base_rate);

        dateText.setText("" + moviesCategory.getEvaluationDate());
        marksText.setText("" + moviesCategory.getTotalMarks());
        paperText.setText("" + moviesCategory.getTotalEvaluation());
        // Without an evaluation amount the base rate applies
        if (AppUtility.parseFloatSafe(moviesCategory.getTotalEvaluationAmount()) == 0) {
            // Example: a total evaluation amount that parses to 0 shows the final amount with the
            // base-rate label, while "150" shows ₹ 150 and hides the label.
            amountText.setText("\u20B9 " + moviesCategory.getFinalAmount());
            baseRateText.setText("(" + context.getString(R.string.base_rate) + " )");
            baseRateText.setVisibility(View.VISIBLE);
        } else {
            amountText.setText("\u20B9 " + moviesCategory.getTotalEvaluationAmount());
            baseRateText.setVisibility(View.GONE);
        }

        // The arrow icon follows the expanded state each time the group view is drawn.
        if (isExpanded) {
            arrowImage.setImageResource(R.drawable.icon_open);
        } else {
            arrowImage.setImageResource(R.drawable.icon_close);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are reported as selectable so that child clicks reach the list's listeners.
        return true;
    }
}
