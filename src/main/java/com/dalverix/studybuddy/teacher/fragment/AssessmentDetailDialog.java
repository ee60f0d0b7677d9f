/*
 * Shows one assessment's details in a dialog without a title bar, with two swipeable tabs: a
 * detail page and a timeline page. A factory method stores the AssessmentDetail under "data" in
 * the arguments, together with either assessment or upcoming data, and onCreate copies them into
 * static fields. The nested page fragments read assessmentDetail straight from that static field.
 * They therefore work only after a dialog's onCreate has run, and they show whatever the last
 * onCreate stored. OK dismisses the dialog.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.teacher.model.AssessmentDetail;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.teacher.model.UpcomingResponse;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class AssessmentDetailDialog extends DialogFragment {

    /**
     * These fields are static, so every instance and the nested fragments share them; the nested
     * fragments take no arguments of their own.
     */
    private static AssessmentDetail assessmentDetail;
    private static TeacherAssessmentResponse.Data assessmentData;
    private static UpcomingResponse.Data upcomingData;

    /**
     * For an existing assessment; onCreate recovers both values from the Bundle, where they are
     * stored as Serializable.
     */
    public static AssessmentDetailDialog newAssessmentInstance(AssessmentDetail response, TeacherAssessmentResponse.Data data)
    {
        AssessmentDetailDialog f = new AssessmentDetailDialog();

        Bundle args = new Bundle();
        args.putSerializable("data", response);
        args.putSerializable("assessment", data);
        f.setArguments(args);

        return f;
    }

    /**
     * Same as newAssessmentInstance but stores the second value under "upcoming", which onCreate
     * reads only when "assessment" is absent.
     */
    public static AssessmentDetailDialog newUpcomingInstance(AssessmentDetail response, UpcomingResponse.Data data)
    {
        AssessmentDetailDialog f = new AssessmentDetailDialog();

        Bundle args = new Bundle();
        args.putSerializable("data", response);
        args.putSerializable("upcoming", data);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog style has to be set here, before the dialog is created, for STYLE_NO_TITLE to
        // take effect.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.theme_dialog);

        // Arguments are required: an instance not built by the factory methods has no arguments,
        // and this line would then throw.
        assessmentDetail = (AssessmentDetail) getArguments().getSerializable("data");
        assessmentData = (TeacherAssessmentResponse.Data) getArguments().getSerializable("assessment");
        if (assessmentData == null)
        {
            upcomingData = (UpcomingResponse.Data) getArguments().getSerializable("upcoming");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Reports the screen name only while attached, and expects the host to extend
        // BaseActivity.
        if (getActivity() != null)
        {
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_assessment_detail);
        }
        View view = inflater.inflate(R.layout.dialog_assessment_detail, container, false);

        ViewPager viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both pages' views alive while swiping.
        viewPager.setOffscreenPageLimit(3);
        TabLayout tabs = (TabLayout) view.findViewById(R.id.tabs);

        setupPager(viewPager);

        // Called after setupPager so the tabs take their titles from the adapter just installed.
        tabs.setupWithViewPager(viewPager);
        AppUtility.styleTabs(tabs);




        view.findViewById(R.id.btnOk).setOnClickListener(v->onOkClicked(v));

        // A transparent window background leaves only the layout's own background visible instead
        // of the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return view;
    }

    private void onOkClicked(View v) {
        dismiss();
    }



    private void setupPager(ViewPager viewPager) {
        DetailFragment detailFragment = new DetailFragment();
        TimelineFragment timelineFragment = new TimelineFragment();

        // Uses the child fragment manager because the pages live inside this dialog; the order of
        // addFragment calls is the tab order, detail first.
        TabsPagerAdapter testTabAdapter = new TabsPagerAdapter(getChildFragmentManager());
        testTabAdapter.addFragment(detailFragment,getResources().getString(R.string.detail));
        testTabAdapter.addFragment(timelineFragment,getString(R.string.timeline));
        viewPager.setAdapter(testTabAdapter);
    }

    @SuppressLint("ValidFragment")
    public static class DetailFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.fragment_assessment_detail, container, false);

            TextView txtName = (TextView) v.findViewById(R.id.txtName);
            TextView txtChapters = (TextView) v.findViewById(R.id.txtChapters);
            TextView txtMarks = (TextView) v.findViewById(R.id.txtMarks);
            TextView txtType = (TextView) v.findViewById(R.id.txtType);
            TextView txtGroupName = (TextView) v.findViewById(R.id.txtGroupName);
            TextView txtMembers = (TextView) v.findViewById(R.id.txtMembers);

            int membersCount = 0;
            String groupsName = "";

            // Chapter numbers are collected, not chapter objects; e.g. chapters 3, 1 and 2 are
            // joined to "3,1,2" and passed to AppUtility.sortCommaSeparatedIds, whose result is
            // shown.
            List<Integer> chapterIds = new ArrayList<Integer>();
            for (AssessmentDetail.Chapters current : assessmentDetail.data.chapters) {
                chapterIds.add(current.number);
            }

            txtName.setText(assessmentDetail.data.name);
            txtMarks.setText("" + assessmentDetail.data.marks);

            txtChapters.setText(AppUtility.sortCommaSeparatedIds(TextUtils.join(",", chapterIds.toArray())));

            txtType.setText(assessmentDetail.data.questionPaperType.name);

            // Exam type 3 hides the group and member rows; their text is still computed and set
            // below.
            if (assessmentDetail.data.examType == 3)
            {
                v.findViewById(R.id.lnr_group).setVisibility(View.GONE);
                v.findViewById(R.id.lnr_members).setVisibility(View.GONE);
            }

            // Group display names are joined with ", ", so groups A and B give "A, B". Members are
            // the total size of the non-null students lists, so lists of 4 and 3 give 7.
            if (assessmentDetail.data.groupStudents != null)
            {
                for (int i = 0; i < assessmentDetail.data.groupStudents.size(); i++)
                {
                    if (assessmentDetail.data.groupStudents.get(i).group != null)
                    {
                        if (i == 0)
                        {
                            groupsName = assessmentDetail.data.groupStudents.get(i).group.display_name;
                        }
                        else
                        {
                            groupsName = groupsName + ", " + assessmentDetail.data.groupStudents.get(i).group.display_name;
                        }


                    }
                    if (assessmentDetail.data.groupStudents.get(i).students != null)
                    {
                        membersCount += assessmentDetail.data.groupStudents.get(i).students.size();
                    }
                }
            }

            txtGroupName.setText(groupsName);
            txtMembers.setText("" + membersCount);

            return v;
        }
    }

    @SuppressLint("ValidFragment")
    public static class TimelineFragment extends Fragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialog_assessment_detail_timeline, container, false);

            TextView txtOrdered = (TextView) v.findViewById(R.id.txtOrdered);
            TextView txtGenerated = (TextView) v.findViewById(R.id.txtGenerated);
            TextView txtScheduled = (TextView) v.findViewById(R.id.txtScheduled);
            TextView txtScheduleStart = (TextView) v.findViewById(R.id.txtScheduleStart);
            TextView txtScheduleEnd = (TextView) v.findViewById(R.id.txtScheduleEnd);
            TextView txtSubmitted = (TextView) v.findViewById(R.id.txtSubmitted);
            TextView txtEvaluated = (TextView) v.findViewById(R.id.txtEvaluated);
            TextView txtCompleted = (TextView) v.findViewById(R.id.txtCompleted);

            // Every step starts as "Pending" and keeps it unless a date below replaces it.
            txtOrdered.setText("Pending");
            txtGenerated.setText("Pending");
            txtScheduled.setText("Pending");
            txtScheduleStart.setText("Pending");
            txtScheduleEnd.setText("Pending");
            txtSubmitted.setText("Pending");
            txtEvaluated.setText("Pending");
            txtCompleted.setText("Pending");

            // Schedule start and end come from the assessment's own fields, not from the status
            // history.
            if (!TextUtils.isEmpty(assessmentDetail.data.availableFrom))
            {
                txtScheduleStart.setText(AppUtility.toTimeDateString(assessmentDetail.data.availableFrom));
            }
            if (!TextUtils.isEmpty(assessmentDetail.data.availableTo))
            {
                txtScheduleEnd.setText(AppUtility.toTimeDateString(assessmentDetail.data.availableTo));
            }

            // Each history entry fills the field for its statusId and other ids leave the fields
            // unchanged; if an id repeats, the later entry overwrites the earlier one.
            for (int i = 0; i < assessmentDetail.data.all_dates.size(); i++)
            {
                switch (assessmentDetail.data.all_dates.get(i).statusId)
                {
                    case 1: //Ordered
                        txtOrdered.setText(AppUtility.toTimeDateString(assessmentDetail.data.all_dates.get(i).createdDate.getDate()));
                        break;

                    case 2: //Generated
                        txtGenerated.setText(AppUtility.toTimeDateString(assessmentDetail.data.all_dates.get(i).createdDate.getDate()));
                        break;

                    case 4: //Scheduled
                        txtScheduled.setText(AppUtility.toTimeDateString(assessmentDetail.data.all_dates.get(i).createdDate.getDate()));
                        break;

                    case 6: //Submited
                        txtSubmitted.setText(AppUtility.toTimeDateString(assessmentDetail.data.all_dates.get(i).createdDate.getDate()));
                        break;

                    case 7: //Evaluated
                        txtEvaluated.setText(AppUtility.toTimeDateString(assessmentDetail.data.all_dates.get(i).createdDate.getDate()));
                        break;

                    case 9: //Completed
                        txtCompleted.setText(AppUtility.toTimeDateString(assessmentDetail.data.all_dates.get(i).createdDate.getDate()));
                        break;
                }
            }

            return v;
        }
    }
}
