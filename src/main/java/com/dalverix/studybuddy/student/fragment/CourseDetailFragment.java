/*
 * Shows, in one RecyclerView, either a course's chapters or the child courses of a combo package.
 * The caller supplies data through setChapters or setComboDetail before loadContent runs; if both
 * were set, the chapters win. When a child course is chosen, openSubject is called with its index
 * and opens ComboSubjectDetailActivity for that child, but only while the device is online.
 */
package com.dalverix.studybuddy.student.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.ComboSubjectDetailActivity;
import com.dalverix.studybuddy.student.adapter.CourseChapterAdapter;
import com.dalverix.studybuddy.student.adapter.SelectCourseAdapter;
import com.dalverix.studybuddy.student.model.ComboDetailData;
import com.dalverix.studybuddy.student.model.CourseDetailData;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class CourseDetailFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private List<CourseDetailData.ChapterData> chapters;
    private ComboDetailData comboDetail;
    /**
     * Both setters write this field, so the later call decides the pack type passed to either
     * adapter.
     */
    private int packTypeId;

    @Override
    public void initViews(View root) {
        recyclerView = (RecyclerView) root.findViewById(R.id.recyclerView);
    }

    @Override
    public void loadContent() {
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(llm);

        // If neither setter was called, no adapter is set and the list stays empty.
        if (chapters != null) {
            CourseChapterAdapter adapter = new CourseChapterAdapter(getActivity(), chapters, packTypeId);
            recyclerView.setAdapter(adapter);
        }
        else if (comboDetail != null) {
            recyclerView.setVisibility(View.VISIBLE);
            SelectCourseAdapter adapter = new SelectCourseAdapter(this, comboDetail.getData().getChildren(), packTypeId);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onReady() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_detail_course;
    }

    /**
     * Returns the same fragment so the call can be chained.
     */
    public Fragment setChapters(List<CourseDetailData.ChapterData> chapterData, int packTypeId) {
        this.chapters = chapterData;
        this.packTypeId = packTypeId;
        return this;
    }

    public Fragment setComboDetail(ComboDetailData comboDetail, int packTypeId) {
        this.comboDetail = comboDetail;
        this.packTypeId = packTypeId;
        return this;
    }

    @Override
    public void initData() {
    }

    /**
     * position indexes the combo's children, so setComboDetail must have been used. When offline,
     * it shows a toast and opens nothing.
     */
    public void openSubject(int position) {
        if (AppUtility.isNetworkAvailable(getActivity())) {
            Intent intent = new Intent(getActivity(), ComboSubjectDetailActivity.class);
            intent.putExtra("package_id", comboDetail.getData().getChildren().get(position).getId());
            intent.putExtra("pack_type_id", packTypeId);
            intent.putExtra("name", comboDetail.getData().getChildren().get(position).getName());
            startActivity(intent);
        }
        else {
            showToast(R.string.no_internet_connection);
        }
    }
}
