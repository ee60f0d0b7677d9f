/*
 * Lets a teacher pick students from their groups, with one tab per group, before requesting a
 * question paper. loadGroups fetches the group-student tree, and onGroupsLoaded keeps it in
 * studentResponse. It then either shows the empty view or calls setupPages, which applies any
 * preselection from setGroupItems and builds one StudentsFragment page per group. The isSelected
 * flags on the students inside studentResponse are the selection state read by the Next check, the
 * ID getters and the select-all helpers. Next needs at least one selected student and posts the
 * joined group and student IDs. On success it calls onNextListener; otherwise it shows the
 * server's list of shared students.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatDialog;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.model.GroupStudentsData;
import com.dalverix.studybuddy.teacher.model.TeacherGroupStudentResponse;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SelectGroupFragment extends BaseFragment {
    private ViewPager viewPager;
    private RelativeLayout emptyLayout;
    private TextView emptyText;
    private TabLayout tabLayout;
    private View nextButton;
    /**
     * Built by setupPages; loadGroups returns early once this is non-null, so the tree is fetched
     * and the pages are built only once per fragment instance.
     */
    private TabsPagerAdapter tabsPagerAdapter;
    private QuestionPaperService questionPaperService;
    private RequestQuestionPaperActivity.OnNextListener onNextListener;
    /**
     * Null until a successful load; every check and getter here reads the selection flags on the
     * students this response holds.
     */
    private TeacherGroupStudentResponse studentResponse;
    /**
     * Read only inside setupPages, so setGroupItems has to run before the groups finish loading
     * for the preselection to apply.
     */
    private List<GroupStudentsData.GroupItem> groupItems;

    public static SelectGroupFragment newInstance() {
        return new SelectGroupFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_group;
    }

    @Override
    public void initData() {
        questionPaperService = new QuestionPaperService(getActivity());
    }

    @Override
    public void initViews(View parent) {
        viewPager = (ViewPager) parent.findViewById(R.id.viewpager);
        emptyText = (TextView) parent.findViewById(R.id.txtEmpty);
        emptyLayout = (RelativeLayout) parent.findViewById(R.id.relative_empty);
        nextButton = parent.findViewById(R.id.btnNext);
    }

    @Override
    public void loadContent() {

    }

    @Override
    public void onReady() {
        nextButton.setOnClickListener(this::onNextClicked);
        // A page change lets the activity refresh its next button for the group now on screen.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                ((RequestQuestionPaperActivity) getActivity()).updateNextButton();
            }
        });
    }

    /**
     * on next button click
     */
    private void onNextClicked(View caller) {
        // Stops here when AppUtility.ensureInternet reports no connection, so nothing is validated
        // or sent.
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }
        // With no loaded groups there is nothing to pick, so the teacher is told to create a group
        // instead.
        if (studentResponse != null && studentResponse.getData() != null && studentResponse.getData().getGroups() != null && studentResponse.getData().getGroups().size() != 0) {
            boolean atleastOneselected = false;
            // Scans groups in order and stops at the first selected student. The inner break only
            // leaves one group, so the outer check is needed to end the scan. Example: with groups
            // A (none selected) and B (second student selected), the scan exits at B's second
            // student.
            for (int i = 0; i < studentResponse.getData().getGroups().size(); i++) {
                for (int j = 0; j < studentResponse.getData().getGroups().get(i).getStudents().size(); j++) {
                    if (studentResponse.getData().getGroups().get(i).getStudents().get(j).isSelected()) {
                        atleastOneselected = true;
                        break;
                    }
                }
                if (atleastOneselected) {
                    break;
                }
            }
            if (atleastOneselected) {
                submitSelection();
            } else {
                showToast(R.string.please_select_student);
            }
        } else {
            showHtmlToast(getString(R.string.create_atleast_one_group));
        }
    }

    /**
     * submit selection
     */
    private void submitSelection() {
        showProgress();
        // Both ID lists are built from the flags as they stand at this click, so changes made on
        // any tab up to now are included.
        questionPaperService.getSelectedGroupsSubjectCount(getSelectedGroupIds(), getSelectedStudentIds(), this::onSubmitResponse);
    }

    /**
     * on submitted response
     */
    private void onSubmitResponse(ApiResponse apiResponse) {
        hideProgress();
        // Status 1 means the server accepted the selection and the flow moves on; onNextListener
        // must have been set through setOnNextListener by then.
        if (apiResponse.status == 1) {
            onNextListener.onClick();
        } else {
            try {
                String commaseparated = "";
                // On failure the raw body is read again as JSON; if it cannot be parsed, the
                // JSONException is only printed and the user sees no message.
                JSONObject jsonObject = new JSONObject(apiResponse.rawBody);
                if (jsonObject.has("data")) {

                    // build one line per student that is selected in more than one group
                    Iterator<String> mesageIterator = jsonObject.getJSONObject("data").keys();
                    while (mesageIterator.hasNext()) {
                        String lastMessage = mesageIterator.next();
                        // Only the segment after the first '/' of each key is shown as the student
                        // number, e.g. a key "x/17" yields 17.
                        String studentNumber = lastMessage.split("/")[1];
                        // The key's value is placed in front of the shared-student text, and each
                        // entry gets its own line.
                        commaseparated += jsonObject.getJSONObject("data").getString(lastMessage) + " have the same student " + studentNumber + " .\n";
                    }
                    // The collected lines go into a custom dialog whose OK button only dismisses
                    // it, leaving the selection as it was so the teacher can change it.
                    final AppCompatDialog dialog = new AppCompatDialog(getActivity(), R.style.theme_dialog);
                    dialog.setContentView(R.layout.dailog_same_student_selection);
                    if (dialog.getWindow() != null) {
                        // Replaces the window's default background with transparency, so only the
                        // dialog layout's own drawing shows.
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    }
                    Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
                    TextView listText = (TextView) dialog.findViewById(R.id.student_list);
                    listText.setText(commaseparated);
                    btnOk.setOnClickListener((View caller) -> dismissDialog(dialog, caller));
                    dialog.show();
                } else {
                    // A failure body without a data object falls back to the response message.
                    showHtmlToast(apiResponse.message);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * dismiss student selection conflict dialog
     */
    private static void dismissDialog(AppCompatDialog dialog, View caller) {
        dialog.dismiss();
    }

    /**
     * call to load groups
     */
    public void loadGroups() {
        // Pages already exist, so a repeated call neither refetches nor rebuilds them.
        if (tabsPagerAdapter != null) {
            return;
        }

        // show progress
        showProgress();

        // fetch groups
        questionPaperService.getGroupStudentTree(((BaseActivity) getActivity()).instituteId, ((BaseActivity) getActivity()).userId, this::onGroupsLoaded);
    }

    /**
     * on groups loaded
     */
    private void onGroupsLoaded(ApiResponse apiResponse) {
        hideProgress();
        // Connectivity is checked after the reply arrives; when offline, the no-internet text is
        // shown whatever status the reply carries.
        if (AppUtility.isNetworkAvailable(getActivity())) {
            if (apiResponse.status == 1) {
                studentResponse = (TeacherGroupStudentResponse) apiResponse.result;
                if (studentResponse != null && studentResponse.getData() != null && studentResponse.getData().getGroups() != null && studentResponse.getData().getGroups().size() != 0) {
                    emptyLayout.setVisibility(View.GONE);
                    emptyText.setText(getString(R.string.no_data_found));
                    viewPager.setVisibility(View.VISIBLE);
                    setupPages();
                } else {
                    // An empty or missing group list keeps whatever text emptyText already holds.
                    emptyLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.GONE);
                }
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyText.setText(getString(R.string.no_data_found));
                viewPager.setVisibility(View.GONE);
            }
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyText.setText(getString(R.string.no_internet_connection));
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * setup pages
     */
    private void setupPages() {
        tabsPagerAdapter = new TabsPagerAdapter(getActivity().getSupportFragmentManager());
        // Preselection compares each item's getGroupId, parsed by parseIntSafe, with the student
        // getId values across all groups. Only the first matching student is flagged, so the same
        // id in a later group stays unselected.
        if (groupItems != null) {
            for (int i = 0; i < groupItems.size(); i++) {
                boolean foundStudent = false;
                for (int k = 0; k < studentResponse.getData().getGroups().size(); k++) {
                    for (int j = 0; j < studentResponse.getData().getGroups().get(k).getStudents().size(); j++) {
                        if (AppUtility.parseIntSafe(groupItems.get(i).getGroupId()) == studentResponse.getData().getGroups().get(k).getStudents().get(j).getId()) {
                            studentResponse.getData().getGroups().get(k).getStudents().get(j).setSelected(true);
                            foundStudent = true;
                            break;
                        }
                    }
                    if (foundStudent) {
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < studentResponse.getData().getGroups().size(); i++) {
            // One page per group in response order, titled with the group name. This keeps the
            // pager index equal to the group index that isCurrentGroupAllSelected and
            // setAllSelected rely on.
            StudentsFragment fragment = (StudentsFragment) StudentsFragment.newInstance(studentResponse.getData().getGroups().get(i).getStudents(), false, true, true);
            fragment.setListener(this::onPageSelected);
            tabsPagerAdapter.addFragment(fragment, studentResponse.getData().getGroups().get(i).getName());
        }

        // bind adapter to view pager
        viewPager.setAdapter(tabsPagerAdapter);
        viewPager.setCurrentItem(0);
        // Keeps up to two pages on each side of the current one alive, so nearby tabs are not
        // recreated on every swipe.
        viewPager.setOffscreenPageLimit(2);

        // bind tab layout
        tabLayout = (TabLayout) getActivity().findViewById(R.id.tablayout);
        // The TabLayout is found in the activity's view hierarchy, not this fragment's, so the
        // hosting activity layout must contain it.
        tabLayout.setupWithViewPager(viewPager);

        // style tabs
        AppUtility.styleTabs(tabLayout);
    }

    /**
     * called back by a students page
     */
    private void onPageSelected(int position) {
        ((RequestQuestionPaperActivity) getActivity()).updateNextButton();
    }

    /**
     * set listener
     */
    public void setOnNextListener(RequestQuestionPaperActivity.OnNextListener listener) {
        onNextListener = listener;
    }

    /**
     * get selected group id
     */
    public String getSelectedGroupIds() {
        String groupIds = "";
        if (studentResponse != null && studentResponse.getData() != null && studentResponse.getData().getGroups() != null) {
            // A group's id is added once, as soon as its first selected student is found, and
            // groups with no selection are left out. Example: groups 4 (none selected) and 9 (two
            // selected) give "9"; with selections in both, the result is "4,9".
            for (int i = 0; i < studentResponse.getData().getGroups().size(); i++) {
                for (int j = 0; j < studentResponse.getData().getGroups().get(i).getStudents().size(); j++) {
                    if (!studentResponse.getData().getGroups().get(i).getStudents().get(j).isSelected()) {
                        continue;
                    }
                    if (groupIds.equals("")) {
                        groupIds = studentResponse.getData().getGroups().get(i).getId() + "";
                    } else {
                        groupIds += ("," + studentResponse.getData().getGroups().get(i).getId());
                    }
                    break;
                }
            }
        }
        // Empty when nothing is selected or no groups have loaded.
        return groupIds;
    }

    /**
     * get selected student ids
     */
    public String getSelectedStudentIds() {
        String studentIds = "";
        if (studentResponse != null && studentResponse.getData() != null && studentResponse.getData().getGroups() != null) {
            // Every selected student is added in group order, so a student selected in two groups
            // appears twice; e.g. student 5 selected in both gives "5,5".
            for (int i = 0; i < studentResponse.getData().getGroups().size(); i++) {
                for (int j = 0; j < studentResponse.getData().getGroups().get(i).getStudents().size(); j++) {
                    if (studentResponse.getData().getGroups().get(i).getStudents().get(j).isSelected()) {
                        if (studentIds.equals("")) {
                            studentIds = studentResponse.getData().getGroups().get(i).getStudents().get(j).getId() + "";
                        } else {
                            studentIds += ("," + studentResponse.getData().getGroups().get(i).getStudents().get(j).getId());
                        }
                    }
                }
            }
        }
        return studentIds;
    }

    /**
     * set items to preselect
     */
    public void setGroupItems(List<GroupStudentsData.GroupItem> groupItems) {
        // set group item list
        this.groupItems = groupItems;
    }

    /**
     * check if current group is all selected or not
     */
    public boolean isCurrentGroupAllSelected() {
        if (studentResponse != null && viewPager != null) {
            // The current pager index picks the group, matching the page order setupPages used; a
            // group with no students counts as all selected.
            for (int i = 0; i < studentResponse.getData().getGroups().get(viewPager.getCurrentItem()).getStudents().size(); i++) {
                if (!studentResponse.getData().getGroups().get(viewPager.getCurrentItem()).getStudents().get(i).isSelected()) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * set all as selected or not
     */
    public void setAllSelected(boolean isSelected) {
        if (studentResponse != null && viewPager != null) {
            // Changes flags only for the group on screen; the other groups keep their selection.
            for (int i = 0; i < studentResponse.getData().getGroups().get(viewPager.getCurrentItem()).getStudents().size(); i++) {
                studentResponse.getData().getGroups().get(viewPager.getCurrentItem()).getStudents().get(i).setSelected(isSelected);
            }
            // Refreshes the visible page's list; getFragments may hold null, and then only the
            // flags change.
            StudentsFragment studentsFragment = (StudentsFragment) tabsPagerAdapter.getFragments().get(viewPager.getCurrentItem());
            if (studentsFragment != null) {
                studentsFragment.setStudents(studentResponse.getData().getGroups().get(viewPager.getCurrentItem()).getStudents());
            }
        }
    }
}
