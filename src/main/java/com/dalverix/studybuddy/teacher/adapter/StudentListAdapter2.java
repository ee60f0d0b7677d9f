/*
 * Shows StudentData rows with name, enrollment number and a check mark that is visible when the
 * row is selected. Locked rows are dimmed to half opacity and get no click listener. Taps on other
 * rows go, after an internet check, to an OnItemClickListener with the row's position. Selection
 * is read only during binding, so the check mark changes only after the data changes and the
 * adapter is notified.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.TestGridAdapter.OnItemClickListener;
import com.dalverix.studybuddy.teacher.model.StudentData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class StudentListAdapter2 extends RecyclerView.Adapter<StudentListAdapter2.StudentViewHolder> {


    private final Context context;
    private final List<StudentData> students;
    private OnItemClickListener listener;

    public StudentListAdapter2(Context context, List<StudentData> students) {
        this.context = context;
        this.students = students;
    }

    @Override
    public StudentViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {
        // Inflates with the adapter's Context but still passes parent with attachToRoot false, so
        // the row's layout parameters apply.
        final View view = LayoutInflater.from(context).inflate(
                R.layout.item_student_list, parent, false);

        return new StudentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudentViewHolder holder, final int position) {

        holder.nameText.setText(students.get(position).getName());
        holder.numberText.setText(students.get(position).getEnrollmentNumber());

        // Visibility is set in both branches because holders are recycled.
        if (students.get(position).isSelected()) {
            holder.checkImage.setVisibility(View.VISIBLE);
        } else {
            holder.checkImage.setVisibility(View.GONE);
        }
        // Locked students are dimmed and cannot be selected
        if (students.get(position).isLock()) {
            holder.rowLayout.setAlpha(.5f);
        } else {
            holder.rowLayout.setAlpha(1);
        }
        // With no listener and clickable false, the check mark does not consume touches, so taps
        // on it reach the row.
        holder.checkImage.setOnClickListener(null);
        holder.checkImage.setClickable(false);


        if (students.get(position).isLock()) {
            // A recycled holder could still carry a listener from an unlocked row; setting null
            // removes it.
            holder.rowLayout.setOnClickListener(null);
        } else {
            holder.rowLayout.setOnClickListener(view -> onRowClick(position, view));
        }
    }

    private void onRowClick(final int position, final View v) {

        // With no connection the listener is not called, and with no listener set the tap does
        // nothing.
        if (!AppUtility.ensureInternet(context)) return;
        if (listener != null) {
            listener.onItemClick(position);
        }
    }


    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCheckable(final boolean checkable) {

    }

    public class StudentViewHolder extends RecyclerView.ViewHolder {

        private final TextView nameText;
        private final TextView numberText;
        private final View rowLayout;
        private final ImageView checkImage;

        /**
         * StudentViewHolder
         *
         * @param v {@link View} of Item.
         */
        StudentViewHolder(final View v) {
            super(v);

            nameText = v.findViewById(R.id.txtName);
            numberText = v.findViewById(R.id.txtNumber);
            rowLayout = v.findViewById(R.id.lnrMain);
            checkImage = (ImageView) v.findViewById(R.id.imgCheck);
        }
    }




}
