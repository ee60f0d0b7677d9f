/*
 * Lists past courses handed in through showCourses, reusing MySubjectsAdapter with no progress
 * data and its flag set to true.
 */
package com.dalverix.studybuddy.student.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.adapter.MySubjectsAdapter;
import com.dalverix.studybuddy.student.model.Course_data;
import com.dalverix.studybuddy.utils.AppUtility;

public class PastCoursesFragment extends BaseFragment {
  /**
   * Public, so code outside the fragment can reach the empty-message view.
   */
  public TextView emptyText;
  private RecyclerView recyclerView;
  private Course_data courses;

  @Override
  public void initViews(View view) {
    recyclerView = view.findViewById(R.id.recyclerView_chapters);
    emptyText = view.findViewById(R.id.txtEmpty);

    // When offline at bind time, the no-internet message is shown before any data arrives.
    if (!AppUtility.isNetworkAvailable(getActivity())) {
      AppUtility.showNoInternet(emptyText);
    }
  }

  @Override
  public void loadContent() {
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);
  }

  @Override
  public void initData() {
  }

  @Override
  public void onReady() {
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_my_past_courses;
  }

  /**
   * Non-null data always gets a new adapter, and the list shows only when it has at least one
   * course. With an empty list, the empty text keeps whatever it already showed. With null data,
   * the text becomes no-internet or the past-course message with its icon.
   */
  public void showCourses(Course_data data) {
    courses = data;

    if (courses != null && courses.getData() != null) {
      MySubjectsAdapter adapter = new MySubjectsAdapter(this, courses.getData(), null, true);
      recyclerView.setAdapter(adapter);

      if (courses.getData().size() != 0) {
        recyclerView.setVisibility(View.VISIBLE);
        emptyText.setVisibility(View.GONE);
      } else {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);
      }
    } else {
      recyclerView.setVisibility(View.GONE);
      emptyText.setVisibility(View.VISIBLE);

      if (!AppUtility.isNetworkAvailable(getActivity())){
        AppUtility.showNoInternet(emptyText);
      } else {
        emptyText.setText(getString(R.string.no_past_course_available));
        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_course), null, null);
      }
    }
  }
}
