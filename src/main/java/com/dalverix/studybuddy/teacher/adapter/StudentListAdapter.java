/*
 * Binds the students of a group detail screen, showing each student's name, email, phone and
 * profile photo, and keeps no selection or click state.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.teacher.model.StudentData;
import com.squareup.picasso.Picasso;

import java.util.List;

/*
* This class contain "adapter" which is used to bind the student list
* */
public class StudentListAdapter extends RecyclerView.Adapter<StudentListAdapter.StudentViewHolder> {

    /**
     * Read by position on each bind, and its size is the item count.
     */
    private final List<StudentData> students; // students list arrayList

    /**
     * Used both to inflate rows and as the Picasso context.
     */
    private final Context context;

    // StudentListAdapter class constructor
    public StudentListAdapter(Context context, List<StudentData> students) {
        this.context = context;
        this.students = students;
    }

    @NonNull
    @Override
    public StudentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.item_student_list_group_detail, parent, false);
        return new StudentViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull final StudentViewHolder holder, int position) {
        holder.nameText.setText(students.get(position).getName());
        holder.emailText.setText(students.get(position).getEmail());
        holder.phoneText.setText(students.get(position).getPhone());
        // Appending "" turns the photo value into a string, so a null value becomes the text
        // "null". The placeholder image is shown while the photo loads.
        Picasso.with(context)
                .load(students.get(position).getDp() + "")
                .placeholder(R.drawable.profile_pic)
                .into(holder.photoView);

    }

    @Override
    public int getItemCount() {
        return students.size();
    }

    /**
     * photoView is a CircleImageView, so photos are drawn in a circle.
     */
    public class StudentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText;
        private final TextView emailText;
        private final TextView phoneText;
        private final CircleImageView photoView;

        StudentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_student_name);
            emailText = itemView.findViewById(R.id.txt_student_email);
            phoneText = itemView.findViewById(R.id.txt_student_phone_number);
            photoView = itemView.findViewById(R.id.imgProfile);
        }
    }
}
