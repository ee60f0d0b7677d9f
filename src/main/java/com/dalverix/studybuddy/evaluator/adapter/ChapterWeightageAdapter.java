/*
 * Feeds an expandable list with one group row per chapter (number, name, total marks, weightage
 * and an arrow showing whether the group is open) and one child row per chapter. The child row
 * holds a horizontal RecyclerView whose nested ChapterCountsAdapter shows one item per marks value
 * of that chapter, with its question total. Both row kinds recycle their views by keeping a holder
 * object in the view's tag, so getGroupView and getChildView inflate only when convertView is null
 * and otherwise just rebind. The chapters list is kept by reference, and group positions index
 * straight into it.
 */
package com.dalverix.studybuddy.evaluator.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.ChapterWiseWeightageData;

import java.util.List;

public class ChapterWeightageAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * Group positions handed out by the list view are used directly as indexes into this list, so
     * it must not shrink while the list is shown.
     */
    private List<ChapterWiseWeightageData.Result_chapter_wise> chapters;

    // constructor
    public ChapterWeightageAdapter(Context context, List<ChapterWiseWeightageData.Result_chapter_wise> chapters) {
        this.context = context;
        this.chapters = chapters;

    }

    @Override
    public int getGroupCount() {
        // One group per chapter; an empty list gives an empty view.
        return chapters.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is fixed at one, so a chapter whose counts are null still gets a child row;
        // getChildView then clears that row's inner list.
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return chapters.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Child rows take their data straight from chapters in getChildView, so nothing is served
        // through this method.
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0; hasStableIds returning false tells the list view not to
        // treat these ids as stable.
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
        ChapterGroupHolder viewHolder;

        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(this.context);
            // Inflated with no parent, so unlike the child row the root layout's layout parameters
            // are not resolved against the list.
            convertView = infalInflater.inflate(R.layout.item_chapterwise_weightage_main, null);


            viewHolder = new ChapterGroupHolder();
            viewHolder.chapterNo = (TextView) convertView.findViewById(R.id.item_txt_chapter_no);
            viewHolder.chapterName = (TextView) convertView.findViewById(R.id.item_txt_chapter_name);
            viewHolder.totalMarks = (TextView) convertView.findViewById(R.id.item_txt_total_marks);
            viewHolder.weightage = (TextView) convertView.findViewById(R.id.item_txt_weightage);
            viewHolder.arrowImage = (ImageView) convertView.findViewById(R.id.iv_arrow_expand);

            // Storing the holder in the tag lets a recycled group view skip the findViewById
            // lookups on later binds.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterGroupHolder) convertView.getTag();
        }

        ChapterWiseWeightageData.Result_chapter_wise modelObject = (ChapterWiseWeightageData.Result_chapter_wise) getGroup(groupPosition);
        // The "" + prefix turns each value into text, so a numeric value is never passed to the
        // setText overload that expects a resource id; a null value shows as "null".
        viewHolder.chapterNo.setText("" + modelObject.getChapterNo());
        viewHolder.chapterName.setText("" + modelObject.getChapterName());
        viewHolder.totalMarks.setText("" + modelObject.getChapterWiseTotal());
        viewHolder.weightage.setText("" + modelObject.getChapterWiseWeightage());

        // The arrow is reset on every bind because a recycled group view may still show the state
        // of another group.
        if (isExpanded)
            viewHolder.arrowImage.setImageResource(R.drawable.icon_open);
        else
            viewHolder.arrowImage.setImageResource(R.drawable.icon_close);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChapterChildHolder viewHolder;

        if (convertView == null) {

            LayoutInflater infalInflater = LayoutInflater.from(this.context);
            convertView = infalInflater.inflate(R.layout.item_chapterwise_weightage_child, parent, false);

            viewHolder = new ChapterChildHolder();
            viewHolder.marksText = (TextView) convertView.findViewById(R.id.txt_marks);
            viewHolder.subjectText = (TextView) convertView.findViewById(R.id.txt_subject);
            viewHolder.countsList = (RecyclerView) convertView.findViewById(R.id.recyclerView_child);
            // Horizontal with reverseLayout true, so the list fills from its end edge and the
            // first count item sits at that end.
            viewHolder.countsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, true));
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ChapterChildHolder) convertView.getTag();
        }


        // A new counts adapter is built on every bind; setting a null adapter when there are no
        // counts stops a recycled child row from still showing another chapter's counts.
        if (chapters.get(groupPosition).getCounts() != null) {
            viewHolder.countsAdapter = new ChapterCountsAdapter(context, chapters.get(groupPosition).getCounts());
            viewHolder.countsList.setAdapter(viewHolder.countsAdapter);
        } else {
            viewHolder.countsList.setAdapter(null);
        }



        return (convertView);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows only display data and cannot be selected.
        return false;
    }

    private class ChapterGroupHolder {
        TextView chapterNo;
        TextView chapterName;
        TextView totalMarks;
        TextView weightage;
        ImageView arrowImage;
    }

    private class ChapterChildHolder {
        TextView marksText;
        TextView subjectText;
        RecyclerView countsList;
        ChapterCountsAdapter countsAdapter;
    }

    /**
     * An inner (non-static) class, so it can only be built from an instance of the outer adapter,
     * as getChildView does; it does no null check of its own, and getChildView only builds it when
     * the counts list is non-null.
     */
    public class ChapterCountsAdapter extends RecyclerView.Adapter<ChapterCountsAdapter.CountsViewHolder> {
        private Context context;
        private List<ChapterWiseWeightageData.Counts> counts;

        // constructor
        public ChapterCountsAdapter(Context context, List<ChapterWiseWeightageData.Counts> counts) {
            this.context = context;
            this.counts = counts;
        }

        @Override
        public CountsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_chapter_child_view, parent, false);
            return new ChapterCountsAdapter.CountsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CountsViewHolder holder, final int position) {
            // Both values go through "" + so numbers are shown as text rather than used as
            // resource ids.
            holder.marksText.setText("" + counts.get(position).getMarks());
            holder.questionsText.setText("" + counts.get(position).getTotalQuestion());
        }

        @Override
        public int getItemCount() {
            return counts.size();
        }

        public class CountsViewHolder extends RecyclerView.ViewHolder {
            TextView marksText;
            TextView questionsText;

            public CountsViewHolder(View v) {
                super(v);
                marksText = (TextView) v.findViewById(R.id.txt_marks_details);
                questionsText = (TextView) v.findViewById(R.id.txt_quetions_details);

            }
        }
    }
}
