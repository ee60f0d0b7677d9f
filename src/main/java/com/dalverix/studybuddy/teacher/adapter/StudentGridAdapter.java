/*
 * Fills a grid with either subject groups or the students of one standard, chosen once by
 * showStudents. In student mode the list comes from buildStudentList and getFilter narrows it by
 * name or enrollment number. Each student's image opens a popup menu to edit, delete or view the
 * profile. Deleting asks for confirmation, calls TeacherWebService.removeStudent and, on success,
 * asks the StandardStudentsFragment to refresh. The menu handlers index filteredStudents, and the
 * Context is cast to BaseActivity for the loading indicator, messages and the institute id.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.activity.StudentProfileActivity;
import com.dalverix.studybuddy.teacher.fragment.StandardStudentsFragment;
import com.dalverix.studybuddy.teacher.model.GetStudentsResponse.Semester;
import com.dalverix.studybuddy.teacher.model.GetStudentsResponse.Standard;
import com.dalverix.studybuddy.teacher.model.GetStudentsResponse.Student;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse.UserGroup;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StudentGridAdapter extends RecyclerView.Adapter<StudentGridAdapter
        .StudentGridViewHolder> implements Filterable {


    /**
     * Source of the student lists and of teacherId, which decides whether the menu offers edit and
     * delete.
     */
    private final Standard standard;
    private final Context context;
    private final List<UserGroup> subjects;
    /**
     * Decides both which list onBindViewHolder reads and what getItemCount counts.
     */
    private boolean showStudents;
    /**
     * Full student list that filtering starts from; it stays null when standard is null, so
     * student mode needs a standard.
     */
    private List<Student> allStudents;
    /**
     * The list currently shown; it is the same object as allStudents until a filter publishes a
     * different one.
     */
    private List<Student> filteredStudents;
    /**
     * Set only by the fragment constructor; called back after a delete to reload.
     */
    private StandardStudentsFragment fragment;

    public StudentGridAdapter(final Context context,
                              final Standard standard,
                              final List<UserGroup> subjects,
                              final boolean showStudents) {
        this.subjects = subjects;
        this.standard = standard;
        this.context = context;
        this.showStudents = showStudents;
        if (standard != null) {
            allStudents = buildStudentList();
        }
        filteredStudents = allStudents;
    }

    public StudentGridAdapter(final StandardStudentsFragment context,
                              final Standard standard,
                              final List<UserGroup> subjects,
                              final boolean showStudents) {
        this.subjects = subjects;
        this.standard = standard;
        this.fragment = context;
        // The Context comes from the fragment's activity, so the fragment must be attached when
        // the adapter is built.
        this.context = context.getActivity();
        this.showStudents = showStudents;
        if (standard != null) {
            allStudents = buildStudentList();
        }
        filteredStudents = allStudents;
    }

    @Override
    public StudentGridViewHolder onCreateViewHolder(final ViewGroup parent, final int
            viewType) {
        // Inflating with a null root means the layout's own layout_ parameters are not applied,
        // and the RecyclerView's LayoutManager supplies its defaults.
        final View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.griditems, null);
        return new StudentGridViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final StudentGridViewHolder holder, final int position) {
        // Shows either the subject groups or the students of the standard
        if (!showStudents) {
            // Subject mode reads subjects by position; the student total is concatenated with ""
            // so it is shown as text rather than used as a resource id.
            holder.titleText.setText(subjects.get(position).getDisplayName());
            holder.groupText.setText(subjects.get(position).getTotalStudents() + "");

            // The placeholder is set first and stays until Picasso delivers the thumbnail; setting
            // it on every bind also replaces an image left on a recycled view.
            holder.profileImage.setImageResource(R.drawable.mathematics);
            Picasso.with(context).load(subjects.get(position).getThumb()).into(holder.profileImage);
        } else {
            // Student mode reads filteredStudents, so the cells follow the current filter.
            holder.titleText.setText(filteredStudents.get(position).name);
            holder.groupText.setText(filteredStudents.get(position).enrollment_number);
            holder.profileImage.setImageResource(R.drawable.studenticon);

            holder.profileImage.setOnClickListener(view -> onStudentImageClick(holder, position, view));
            // Students whose status is false are shown at half opacity; the else branch resets the
            // opacity to full because holders are recycled.
            if (!filteredStudents.get(position).status) {
                holder.mainLayout.setAlpha(.5f);
            } else {
                holder.mainLayout.setAlpha(1);
            }
        }
    }

    private void onStudentImageClick(final StudentGridViewHolder holder, final int position, final View view) {
        showPopupMenu(holder.profileImage, position);
    }

    private void showPopupMenu(final View v, final int position) {

        // With no connection no menu is shown.
        if (!AppUtility.ensureInternet(context)) return;

        final PopupMenu popup = new PopupMenu(this.context, v);

        //Populating the Menu items from Menu XML
        popup.getMenuInflater().inflate(R.menu.poupup_menu, popup.getMenu());

        // Students created by another teacher cannot be edited or removed
        if (filteredStudents.get(position).createdBy != null && !filteredStudents.get(position).createdBy.equalsIgnoreCase(standard.teacherId)) {
            // createdBy "T1" against teacherId "t1" matches ignoring case, so nothing is hidden,
            // while "T2" hides both edit and delete. A student this teacher created, or one with
            // no createdBy, that has no ac_code_expiry_date keeps edit and loses delete.
            popup.getMenu().findItem(R.id.menu2).setVisible(false);
            popup.getMenu().findItem(R.id.menu1).setVisible(false);
        } else if (filteredStudents.get(position).ac_code_expiry_date == null) {
            popup.getMenu().findItem(R.id.menu1).setVisible(false);
        }

        //registering popup with OnMenuItemClickListener
        popup.setOnMenuItemClickListener(item -> onPopupMenuItemClick(position, item));

        popup.show(); //showing popup menu
    }


    private boolean onPopupMenuItemClick(final int position, final MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menu2:
                final Intent intent = new Intent(context, AddStudentMainActivity.class);

                // Edit mode is requested with isedit true and the student's id under userid.
                intent.putExtra("userid", filteredStudents.get(position).id);
                intent.putExtra("isedit", true);
                context.startActivity(intent);

                break;
            case R.id.menu1:
                // Deletion goes through a confirmation dialog instead of calling the service
                // directly.
                confirmDelete(filteredStudents.get(position));
                break;

            case R.id.menu3:
                final Intent intent1 = new Intent(context, StudentProfileActivity.class);
                // The profile screen also gets the creator's id.
                intent1.putExtra("userid", filteredStudents.get(position).id);
                intent1.putExtra("createdBy", filteredStudents.get(position).createdBy);
                context.startActivity(intent1);
                break;
            default:
                break;
        }
        return false;
    }

    private void confirmDelete(final Student student) {
        final AlertDialog.Builder adb = new AlertDialog.Builder(context);

        adb.setMessage(R.string.alert_student_group);

        // Yes is the neutral button; AlertDialog dismisses itself after either button, so the No
        // handler needs no body.
        adb.setNeutralButton(context.getText(R.string.yes),
                (dialog, which) -> deleteStudent(student, dialog, which))
                .setNegativeButton(context.getString(R.string.no),
                        (dialog, which) -> onNegativeClick(dialog, which)
                );

        adb.show();
    }

    private void deleteStudent(final Student student, final DialogInterface dialog, final int
            which) {
        ((BaseActivity) context).showLoading();

        // The loading indicator shown just before this is hidden in onDeleteResponse. The request
        // uses the BaseActivity's instituteId and the student's id.
        final TeacherWebService service = new TeacherWebService(this.context);
        service.removeStudent(((BaseActivity) context).instituteId, student.id,
                response -> onDeleteResponse(response));
    }

    private void onDeleteResponse(final ApiResponse response) {
        ((BaseActivity) context).hideLoading();

        // With status 1, success also needs the raw body to contain the text {"status":true, and
        // otherwise nothing is shown; any other status shows the response message.
        if (response.status == 1) {

            // Only a body with a true status counts as a successful delete
            if (response.rawBody.contains("{\"status\":true,")) {
                ((BaseActivity) context).showMessageRes(R.string
                        .student_delete_successfully);

                // Reloads through the fragment; this adapter's own lists are not changed here.
                fragment.refresh();

            }
        } else {
            ((BaseActivity) context).showMessage(response.message);
        }
    }

    @Override
    public int getItemCount() {
        // Subject mode counts subjects whatever the filter, so 4 groups always give 4; student
        // mode counts the filtered rows.
        if (!showStudents) {
            return subjects.size();
        } else {
            return filteredStudents.size();
        }
    }

    // Students of the semesters, or those of the standard when no semester has any
    private List<Student> buildStudentList() {
        // Example: semesters holding 3 and 0 students give those 3, and standard.student is
        // ignored. If no semester has students, standard.student is used, and if that is null too
        // the list is empty.
        final List<Student> students = new ArrayList<Student>();
        boolean anySemester = false;
        if (this.standard.semester != null && this.standard.semester.size() > 0) {
            for (Semester semester : this.standard.semester) {
                if (semester.student != null && semester.student.size() > 0) {
                    students.addAll(semester.student);
                    anySemester = true;
                }
            }
        }
        if (!anySemester && this.standard.student != null) {
            students.addAll(this.standard.student);
        }
        return students;
    }

    @Override
    public Filter getFilter() {
        // Each call returns a new Filter; android.widget.Filter runs performFiltering on a
        // background thread and publishResults on the UI thread.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(final CharSequence charSequence) {
                final String charString = charSequence.toString();
                final List<Student> result;
                if (charString.isEmpty()) {
                    // An empty query returns allStudents itself, which restores the full list.
                    result = allStudents;
                } else {
                    // Matching is a case-insensitive substring check in the default locale, so
                    // "ab" keeps a student named "Abel" and one enrolled as "XAB12".
                    final List<Student> filteredList = new ArrayList<>();
                    for (final Student row : allStudents) {
                        // match on name or enrollment number
                        if (row.name.toLowerCase().contains(charString.toLowerCase()) || row
                                .enrollment_number.toLowerCase().contains(charString
                                        .toLowerCase())) {
                            filteredList.add(row);
                        }
                    }
                    result = filteredList;
                }
                final FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(final CharSequence constraint, final FilterResults results) {
                // Replacing the list and notifying rebinds every visible cell, so popup positions
                // then refer to the filtered rows.
                filteredStudents = (List<Student>) results.values;
                LogUtils.log("size", filteredStudents.size() + "");
                notifyDataSetChanged();
            }
        };
    }

    private static void onNegativeClick(final DialogInterface dialog, final int which) {

    }

    /**
     * Holds the views of one grid cell; the same holder serves both modes.
     */
    class StudentGridViewHolder extends RecyclerView.ViewHolder {


        final TextView titleText;

        final ImageView profileImage;

        final TextView groupText;

        private final LinearLayout mainLayout;

        /**
         * ViewHolder
         *
         * @param view {@link View} of Item.
         */
        StudentGridViewHolder(final View view) {
            super(view);

            titleText = view.findViewById(R.id.txtItem);
            profileImage = view.findViewById(R.id.profile_image);
            groupText = view.findViewById(R.id.group_student);
            // This layout's alpha marks inactive students.
            mainLayout = (LinearLayout) view.findViewById(R.id.main_ll);

        }

    }

}
