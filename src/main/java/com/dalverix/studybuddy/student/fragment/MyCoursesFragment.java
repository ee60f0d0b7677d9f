/*
 * Shows the user's courses split into free and paid lists. Course packages arrive through
 * onCoursesLoaded, which sorts them by package type and then requests subject progress. When that
 * progress arrives, filterCourses builds a MySubjectsAdapter from the chosen list plus the
 * progress data. showingPaid records which list is shown, and openCourse uses it to pick which
 * list a position indexes.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.CetDetailActivity;
import com.dalverix.studybuddy.student.activity.SubjectDetailActivity;
import com.dalverix.studybuddy.student.adapter.MySubjectsAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.ClassRankingResponse;
import com.dalverix.studybuddy.student.model.Course_data;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class MyCoursesFragment extends BaseFragment {
  private RecyclerView recyclerView;
  private TextView emptyText;
  private List<PackageData> freeCourses;
  private List<PackageData> paidCourses;
  private StudentApi api;
  /**
   * Set only by a successful progress fetch. filterCourses reads courseData.data, so it depends on
   * that fetch having completed first.
   */
  private ClassRankingResponse courseData;
  /**
   * Shared by the empty-message text, filterCourses and openCourse. It stays false until
   * onCoursesLoaded finds a paid course.
   */
  private boolean showingPaid = false;

  @Override
  public void initData() {
    api = new StudentApi(getActivity());

  }

  @Override
  public void initViews(View view) {
    recyclerView = view.findViewById(R.id.recyclerView);
    emptyText = view.findViewById(R.id.txtEmpty);
    emptyText.setVisibility(View.VISIBLE);
  }

  @Override
  public void loadContent() {
    recyclerView.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    recyclerView.setLayoutManager(layoutManager);

    // Only the message is set here; which of list or text is visible is left to filterCourses or
    // onCoursesLoaded.
    if (!AppUtility.isNetworkAvailable(getActivity())) {
      AppUtility.showNoInternet(emptyText);
    } else if (showingPaid) {
      emptyText.setText(getString(R.string.no_paid_course_available));
    } else {
      emptyText.setText(getString(R.string.no_free_course_available));
    }
  }

  @Override
  public void onReady() {
  }

  /**
   * Both lists are rebuilt from scratch on each call. Null data or a null list skips the progress
   * fetch and just shows the empty message for the current showingPaid. Any exception is printed
   * and swallowed, leaving the screen as it was.
   */
  public void onCoursesLoaded(Course_data courses) {
    try {
      freeCourses = new ArrayList<>();
      paidCourses = new ArrayList<>();

      if (courses != null && courses.getData()!= null) {
        for (int i = 0; i < courses.getData().size(); i++) {
          // Package type 5 marks a free course
          if (courses.getData().get(i).getPackageType().getId() == 5) {
            freeCourses.add(courses.getData().get(i));
          } else {
            paidCourses.add(courses.getData().get(i));
          }
        }

        // Paid view is chosen whenever at least one paid course exists. For example, package types
        // 5, 3 and 6 give one free and two paid courses, so showingPaid becomes true.
        showingPaid = paidCourses != null && paidCourses.size() != 0;

        fetchCourses();
      } else {
        recyclerView.setVisibility(View.GONE);
        emptyText.setVisibility(View.VISIBLE);

        if (!AppUtility.isNetworkAvailable(getActivity())) {
          AppUtility.showNoInternet(emptyText);
        } else if (showingPaid) {
          emptyText.setText(getString(R.string.no_paid_course_available));
        } else {
          emptyText.setText(getString(R.string.no_free_course_available));
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * The adapter is shown only when it was built and has items. Otherwise the list is hidden and a
   * no-internet or "no paid/free course" message appears.
   */
  public void filterCourses(boolean paid) {
    showingPaid = paid;
    MySubjectsAdapter adapter = null;

    if (paid) {
      if (paidCourses != null) {
        adapter = new MySubjectsAdapter(
            this,
            paidCourses,
            courseData.data,
            false
        );
      }
    } else {
      if (freeCourses != null) {
        adapter = new MySubjectsAdapter(
            this,
            freeCourses,
            courseData.data,
            false
        );
      }
    }

    if (adapter != null && adapter.getItemCount() != 0) {
      emptyText.setVisibility(View.GONE);
      recyclerView.setVisibility(View.VISIBLE);

      recyclerView.setAdapter(adapter);
    } else {
      recyclerView.setVisibility(View.GONE);
      emptyText.setVisibility(View.VISIBLE);

      if (!AppUtility.isNetworkAvailable(getActivity())) {
        AppUtility.showNoInternet(emptyText);
      } else if (paid) {
        emptyText.setText(getString(R.string.no_paid_course_available));
      } else {
        emptyText.setText(getString(R.string.no_free_course_available));
      }
    }
  }

  /**
   * Position indexes paidCourses or freeCourses according to showingPaid. Free courses always open
   * SubjectDetailActivity, and each course object is passed under "subject_vo".
   */
  public void openCourse(int position) {
    if (showingPaid) {
      // Package type 6 opens the CET detail screen
      if(paidCourses.get(position).getPackageType().getId()==6){
        Intent intent = new Intent(getActivity(), CetDetailActivity.class);
        intent.putExtra("subject_vo", paidCourses.get(position));
        getActivity().startActivity(intent);
      }else{
        Intent intent = new Intent(getActivity(), SubjectDetailActivity.class);
        intent.putExtra("subject_vo", paidCourses.get(position));
        getActivity().startActivity(intent);
      }

    } else {
      Intent intent = new Intent(getActivity(), SubjectDetailActivity.class);
      intent.putExtra("subject_vo", freeCourses.get(position));
      getActivity().startActivity(intent);
    }

  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_my_courses;
  }

  private void fetchCourses() {
    ProgressDialog dialog = ProgressDialog.show(
        getActivity(),
        "",
        getString(R.string.loading)
    );

    // The user id is read straight from preferences with an empty-string default.
    api.getSubjectProgress(preferences.getString("Userid", ""), response -> onCourseDataLoaded(dialog, response));
  }

  /**
   * The dialog closes in every case. A failed response or missing data leaves the list as it was,
   * without calling filterCourses.
   */
  private void onCourseDataLoaded(ProgressDialog dialog, ApiResponse response) {
    dialog.dismiss();

    if (response.status == 1) {
      courseData = (ClassRankingResponse) response.result;

      if (courseData != null && courseData.data != null) {
        filterCourses(showingPaid);
      }
    }
  }

  /**
   * Shows the no-internet text and hides the list; it does nothing if the views were never bound.
   */
  public void showEmptyMessage() {
    if (emptyText != null) {
      AppUtility.showNoInternet(emptyText);
      recyclerView.setVisibility(View.GONE);
      emptyText.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Despite its name, it shows the timeout text and hides the list; it does nothing when the views
   * aren't bound.
   */
  public void hideEmptyMessage() {
    if (emptyText != null) {
      AppUtility.showTimeout(emptyText);
      recyclerView.setVisibility(View.GONE);
      emptyText.setVisibility(View.VISIBLE);
    }
  }
}
