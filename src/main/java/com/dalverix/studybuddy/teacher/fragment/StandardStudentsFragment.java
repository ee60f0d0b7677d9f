/*
 * Shows one standard's students in a three-column grid and filters them by a search query.
 * newInstance stores the standard in the arguments, and onCreateView reads it back and builds a
 * StudentGridAdapter only when the standard has students; otherwise it shows the empty text.
 * filterStudents passes the query to that adapter's filter and shows a toast when nothing matches.
 * refresh asks the StudentListFragment given to setCallback to reload.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.activity.StudentListFragment;
import com.dalverix.studybuddy.teacher.adapter.StudentGridAdapter;
import com.dalverix.studybuddy.teacher.model.GetStudentsResponse;

@SuppressLint("ValidFragment")
public class StandardStudentsFragment extends Fragment {

    public GetStudentsResponse.Standard standard;
    private RecyclerView studentList;
    private View rootView;
    private StudentGridAdapter studentsAdapter;
    private StudentListFragment callback;

    public static StandardStudentsFragment newInstance(GetStudentsResponse.Standard data) {
        StandardStudentsFragment studentMarkSheetFragment = new StandardStudentsFragment();
        Bundle args = new Bundle();
        args.putSerializable("data", data);
        studentMarkSheetFragment.setArguments(args);
        return studentMarkSheetFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard is read here, on every view creation, rather than in onCreate.
        standard = (GetStudentsResponse.Standard) getArguments().getSerializable("data");
        rootView = inflater.inflate(R.layout.tabfragment, container, false);
        studentList = rootView.findViewById(R.id.recycler_view1);
        studentList.setHasFixedSize(true);
        studentList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        // No adapter is built for a null standard, a null student list or an empty one, so
        // studentsAdapter stays null and filterStudents takes its immediate-toast path.
        if (standard != null && standard.student != null && standard.student.size() != 0) {
            rootView.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
            studentList.setVisibility(View.VISIBLE);
            studentsAdapter = new StudentGridAdapter(this, standard, null, true);
            studentList.setAdapter(studentsAdapter);
        }
        else {
            rootView.findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
            studentList.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Returns this so the callback can be set in the same expression that creates the fragment.
     */
    public Fragment setCallback(StudentListFragment callback) {
        this.callback = callback;
        return this;
    }

    /**
     * setCallback must have been called first, since callback is used without a null check.
     */
    public void refresh() {
        callback.reloadStudents();
    }

    /**
     * Must run after onCreateView, because rootView and studentList are read directly. An empty
     * query hides the empty text; any query keeps the grid visible.
     */
    public void filterStudents(String query) {
        if (TextUtils.isEmpty(query)) {
            rootView.findViewById(R.id.txtEmpty).setVisibility(View.GONE);
            studentList.setVisibility(View.VISIBLE);
        }
        else {
            studentList.setVisibility(View.VISIBLE);
        }
        // The adapter's filter runs in the background, so its no-match toast waits for the
        // filtered list; without an adapter the toast is shown at once.
        if (studentList != null && studentsAdapter != null) {
            studentsAdapter.getFilter().filter(query, count -> {
                // The item count is read after filtering, so zero means the query matched no
                // students.
                if (studentsAdapter.getItemCount() < 1) {
                    Toast.makeText(studentList.getContext(), R.string.no_matching_records_found, Toast.LENGTH_SHORT).show();
                }
            });
        }
        // With no adapter there is nothing to filter, so every query reports no matches.
        if (studentsAdapter == null) {
            Toast.makeText(getActivity(), getString(R.string.no_matching_records_found), Toast.LENGTH_SHORT).show();

        }
    }
}
