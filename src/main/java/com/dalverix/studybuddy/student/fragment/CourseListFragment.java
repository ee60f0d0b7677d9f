/*
 * Fetches the courses for the board, medium and grade held in SelectStandardFragment's static
 * fields and shows them in a one-column list. initData creates the content service and initViews
 * binds the RecyclerView. loadContent runs the request behind a progress dialog, and a successful
 * reply is cast to Course_data and handed to a CourseAdapter in showCourses.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.CourseAdapter;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.model.Course_data;

public class CourseListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private Course_data courses;
    private StudentContentService courseService;

    /**
     * Only the animation style is passed; the course list is fetched later in loadContent.
     */
    public static BaseFragment newInstance(int animStyle) {
        BaseFragment fragment = new CourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("animation", animStyle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initData() {
        animationStyle = getArguments().getInt("animation");
        animationStyle = getArguments().getInt("animation");
        animationStyle = getArguments().getInt("animation");
        animationStyle = getArguments().getInt("animation");
        courseService = new StudentContentService(getActivity());
    }

    @Override
    public void initViews(View layout) {
        recyclerView = layout.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
    }

    @Override
    public void loadContent() {
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // The three static selections must be set before this runs, since the request reads them
        // at call time.
        courseService.searchCourseData(SelectStandardFragment.selectedBoardId, SelectStandardFragment.selectedMediumId,
                SelectStandardFragment.selectedGrade, response -> {
            // Dismissed first, whatever the status, so the dialog closes even when the reply
            // fails.
            progress.dismiss();
            // Only status 1 with a non-null result updates the list; any other reply leaves the
            // list unchanged and shows no message.
            if (response.status == 1) {
                if (response.result != null) {
                    courses = (Course_data) response.result;
                    showCourses();
                }
            }
        });
    }

    private void showCourses() {
        // A GridLayoutManager with span 1 lays items out in a single column; the new adapter
        // replaces any earlier one.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        recyclerView.setLayoutManager(layoutManager);
        CourseAdapter courseAdapter = new CourseAdapter(getActivity(), courses.getData());
        recyclerView.setAdapter(courseAdapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_common;
    }

    @Override
    public void onReady() {

    }

}
