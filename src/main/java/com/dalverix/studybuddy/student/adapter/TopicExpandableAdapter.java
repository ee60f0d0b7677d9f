/*
 * Backs an ExpandableListView of topic groups, each with child topics and question counts;
 * checkboxes record choices in the model's selected fields. Checking a group copies its state to
 * all its children. Checking a child marks the group as checked only when every child that has
 * questions is selected. Each change calls notifyDataSetChanged, so all rows redraw from the
 * updated flags.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.ChapterTopics;

import java.util.List;

public class TopicExpandableAdapter extends BaseExpandableListAdapter {
    private final List<ChapterTopics.TopicGroup> topics;
    private final Context context;

    public TopicExpandableAdapter(Context context, List<ChapterTopics.TopicGroup> topics) {
        this.context = context;
        this.topics = topics;
    }

    @Override
    public int getGroupCount() {
        return topics.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose topics list is null counts as having no children, so expanding it shows
        // nothing.
        if (topics.get(groupPosition).topics != null)
            return topics.get(groupPosition).topics.size();
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return topics.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return topics.get(groupPosition).topics.get(childPosition);
    }

    /**
     * Every id is 0 and hasStableIds returns false, so rows are tracked by position only.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return 0;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, so checkbox state and listeners come from the model
        // rather than from a recycled view.
        View view = LayoutInflater.from(context).inflate(R.layout.item_dpt_topic_group, null);
        TextView name = (TextView) view.findViewById(R.id.txtName);
        ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
        if (isExpanded) {
            arrow.setImageResource(R.drawable.arrow_up);
        } else {
            arrow.setImageResource(R.drawable.arrow_down);
        }
        CheckBox check = (CheckBox) view.findViewById(R.id.chkName);
        name.setText(topics.get(groupPosition).name + " (" + topics.get(groupPosition).questionCount + ")");
        if (topics.get(groupPosition).selected) {
            check.setChecked(true);
        } else {
            check.setChecked(false);
        }
        check.setOnClickListener(v -> {
            topics.get(groupPosition).selected = !topics.get(groupPosition).selected;
            syncChildrenChecked(topics.get(groupPosition));
            notifyDataSetChanged();
        });
        // Tapping the row toggles expansion using the isExpanded value from this bind. The cast
        // requires the adapter to be attached to an ExpandableListView.
        view.setOnClickListener(v -> {
            if (isExpanded) {
                ((ExpandableListView) parent).collapseGroup(groupPosition);
            } else {
                ((ExpandableListView) parent).expandGroup(groupPosition, true);
            }
        });
        return view;
    }

    private void syncChildrenChecked(ChapterTopics.TopicGroup topic) {
        if (topic.topics == null) {
            return;
        }
        for (int i = 0; i < topic.topics.size(); i++) {
            // Children with no questions also get the group's flag, but getChildView still shows
            // them unchecked and disabled.
            topic.topics.get(i).selected = topic.selected;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_dpt_topic_child, null);
        TextView name = (TextView) view.findViewById(R.id.txtName);
        CheckBox check = (CheckBox) view.findViewById(R.id.chkName);
        ChapterTopics.TopicChild topic = topics.get(groupPosition).topics.get(childPosition);
        name.setText(topic.name + " (" + topic.questionCount + ")");
        // A topic with zero questions shows disabled and unchecked, whatever its selected flag
        // says.
        if (topic.questionCount == 0) {
            check.setEnabled(false);
            check.setChecked(false);
        } else {
            check.setEnabled(true);
            if (topic.selected) {
                check.setChecked(true);
            } else {
                check.setChecked(false);
            }
        }
        check.setOnClickListener(v -> {
            topic.selected = !topic.selected;
            updateGroupChecked(topics.get(groupPosition));
            notifyDataSetChanged();
        });
        return view;
    }

    private void updateGroupChecked(ChapterTopics.TopicGroup topic) {
        boolean checkedAll = true;
        for (int i = 0; i < topic.topics.size(); i++) {
            // Zero-question children are ignored: with counts 4, 0 and 2, and the first and third
            // selected, the group counts as checked.
            if (!topic.topics.get(i).selected && topic.topics.get(i).questionCount > 0) {
                checkedAll = false;
                break;
            }
        }
        topic.selected = checkedAll;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows report no selection, so topics are chosen only through their checkboxes.
        return false;
    }
}
