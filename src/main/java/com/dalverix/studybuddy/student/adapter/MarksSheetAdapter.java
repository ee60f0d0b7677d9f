/*
 * Shows one row per entry of a chapter marks sheet: the question's mark value as a "N - Marks
 * Question" label, beside the obtained and maximum marks. The list is held by reference and read
 * at bind time, and its size sets the item count.
 */
package com.dalverix.studybuddy.student.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.model.ChapterMarksSheetData;

import java.util.List;

public class MarksSheetAdapter extends RecyclerView.Adapter<MarksSheetAdapter.MarksSheetViewHolder> {

    private final List<ChapterMarksSheetData.Data> marks;

    public MarksSheetAdapter(Context mContext , List<ChapterMarksSheetData.Data> marks) {
        this.marks=marks;
    }

    @Override
    public MarksSheetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_marksheet, parent, false);
        return new MarksSheetViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MarksSheetViewHolder holder, int position) {

        // For example, a QMarks of 2 gives "2 - Marks Question".
        holder.questionType.setText(marks.get(position).getQMarks() + " - Marks Question");
        // Concatenating with an empty string turns the value into text, so setText always gets a
        // string whatever the getter returns.
        holder.obtainedText.setText("" +marks.get(position).getObtainedMarks());
        holder.outOfText.setText("" +marks.get(position).getMaxMarks());

    }

    @Override
    public int getItemCount() {
        return marks.size();
    }

    public class MarksSheetViewHolder extends RecyclerView.ViewHolder {
        final TextView questionType;
        final TextView obtainedText;
        final TextView outOfText;

        MarksSheetViewHolder(View itemView) {
            super(itemView);
            // The holder looks up its three text views once, so binding only sets text.
            questionType = itemView.findViewById(R.id.txtQueType);
            obtainedText = itemView.findViewById(R.id.txtObtained);
            outOfText = itemView.findViewById(R.id.txtOutOf);

        }
    }
}
