/*
 * Shows a list of students in a three-column grid and, when selection is enabled, toggles a
 * student's selected flag on tap. newInstance stores the list and flags in the arguments; initData
 * reads them, initViews sets up the grid, and loadContent builds a StudentListAdapter2 or shows
 * the empty view. Taps reach onItemClick, which updates the student, redraws the grid and forwards
 * the position to the listener set by setListener. setStudents swaps in a new list.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.TestGridAdapter.OnItemClickListener;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.adapter.StudentListAdapter2;
import com.dalverix.studybuddy.teacher.model.StudentData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StudentsFragment extends BaseFragment implements OnItemClickListener {

    private List<StudentData> students;
    private RecyclerView studentList;
    private StudentListAdapter2 studentsAdapter;
    private TextView emptyView;
    private boolean selectable;
    private OnItemClickListener listener;
    private boolean editable;

    /**
     * The removable parameter is stored under "isSelectable", which initData reads into
     * selectable. The select parameter is stored under "isSelected", which this class does not
     * read.
     */
    public static Fragment newInstance(List<StudentData> data, boolean select, boolean removable, boolean editable) {
        Fragment studentsFragment = new StudentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", (Serializable) data);
        args.putBoolean("isSelected", select);
        args.putBoolean("isSelectable", removable);
        args.putBoolean("isEditable", editable);
        studentsFragment.setArguments(args);
        return studentsFragment;
    }

    @Override
    public void initData() {
        // The cast requires the stored list to be an ArrayList, so the list passed to newInstance
        // must be one.
        students = (ArrayList<StudentData>) getArguments().getSerializable("data");
        selectable = getArguments().getBoolean("isSelectable");
        setHasOptionsMenu(true);
        editable = getArguments().getBoolean("isEditable");
    }

    @Override
    public void initViews(View rootView) {
        studentList = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.txtEmpty);
        studentList.setHasFixedSize(true);
        studentList.setLayoutManager(new GridLayoutManager(getActivity(), 3));
    }

    @Override
    public void loadContent() {
        if (students != null && students.size() != 0) {
            studentsAdapter = new StudentListAdapter2(getActivity(), students);
            studentsAdapter.setOnItemClickListener(this);
            // The editable flag decides whether the adapter shows items as checkable. Taps toggle
            // selection only when selectable is set.
            studentsAdapter.setCheckable(editable);
            studentList.setAdapter(studentsAdapter);
            emptyView.setVisibility(View.GONE);
            studentList.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.VISIBLE);
            studentList.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReady() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_students;
    }

    @Override
    public void onItemClick(int position) {
        // Taps are ignored unless selectable is set. When it is set, the selected flag changes
        // before the listener hears the position, so the listener sees the new state.
        if (selectable) {
            students.get(position).toggleSelected();
            studentsAdapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onItemClick(position);
            }
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The list is redisplayed only if an adapter already exists. While the first list was null or
     * empty, the new list is stored but the grid is not rebuilt here.
     */
    public void setStudents(List<StudentData> students) {
        this.students = students;
        if (studentsAdapter != null) {
            loadContent();
        }
    }
}
