/*
 * Lets a teacher set or change the start and end date-times of one assessment, then sends them to
 * the server. The intent gives the assessment id and exam type. loadScheduleData fetches the
 * current schedule, and onScheduleDataLoaded fills the detail views and builds one student tab per
 * assigned group. Each date field is filled by a date dialog followed by a time dialog. Both
 * fields hold text in dateTimeFormat; the pickers parse that text for their limits and
 * saveSchedule sends it unchanged. setupListeners binds the views, so it must run before setupData
 * and setupToolbar use them.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.teacher.fragment.StudentsFragment;
import com.dalverix.studybuddy.teacher.model.GroupData;
import com.dalverix.studybuddy.teacher.model.ScheduleData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ScheduleAssessmentActivity extends BaseActivity {

    /**
     * Read from the "assessment_id" extra, and 0 when that extra is absent.
     */
    private int assessmentId;
    private QuestionPaperService assessmentService;
    /**
     * Last successful server schedule: onTimeSet reads its duration, and onScheduleSaved reads its
     * original start to pick the message.
     */
    private ScheduleData scheduleData;
    private TextView startDateView, endDateView, nameView, dateView, marksView, chaptersView, typeView, emptyView;
    private String examType;
    private LinearLayout contentLayout;
    /**
     * Format of the created date received from the server and of both date fields' text, which is
     * shown, parsed back for picker limits and saved as is.
     */
    private final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Used only to show the created date as day-month-year.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_schedule_assessment);
        assessmentService = new QuestionPaperService(this);
        // Null when the extra is absent, and setupData treats null or empty as an external exam.
        examType = getIntent().getStringExtra("examType");
        assessmentId = getIntent().getIntExtra("assessment_id", 0);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_schedule_assessment;
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        startDateView = (TextView) findViewById(R.id.txtStartDate);
        endDateView = (TextView) findViewById(R.id.txtEndDate);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        nameView = (TextView) findViewById(R.id.txtName);
        emptyView = (TextView) findViewById(R.id.txtEmpty);
        contentLayout = (LinearLayout) findViewById(R.id.lnrMain);
        dateView = (TextView) findViewById(R.id.txtDate);
        marksView = (TextView) findViewById(R.id.txtMarks);
        chaptersView = (TextView) findViewById(R.id.txtChapters);
        typeView = (TextView) findViewById(R.id.txtType);
    }

    @Override
    public void setupData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Only the presence of the extra matters; its value is never read.
        if (getIntent().hasExtra("reschedule")) {
            getSupportActionBar().setTitle(R.string.title_reschedule);
            ((Button) findViewById(R.id.btnSchedule)).setText(R.string.btn_reschedule);
        } else {
            getSupportActionBar().setTitle(R.string.title_schedule);
            ((Button) findViewById(R.id.btnSchedule)).setText(R.string.btn_schedule);
        }
        loadScheduleData();

        // This first visibility check uses the exam type only. onScheduleDataLoaded sets visibility
        // again once the groups are known.
        if (TextUtils.isEmpty(examType) || examType.contains("External")) {
            viewPager.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
        } else {
            viewPager.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setupToolbar() {
        // Tapping either date field starts the date-then-time dialog chain for that field.
        startDateView.setOnClickListener(this::onStartDateClicked);
        endDateView.setOnClickListener(this::onEndDateClicked);
    }

    private void onEndDateClicked(View view) {
        // The end field's minimum is computed from the start field's text, so the start has to be
        // chosen first.
        if (startDateView.getText().toString().length() != 0) {
            showDatePicker(endDateView);
        } else {
            showMessageRes(R.string.select_start_date);
        }
    }

    private void onStartDateClicked(View view) {
        showDatePicker(startDateView);
    }

    private void loadScheduleData() {
        showLoading();
        assessmentService.getScheduleData(assessmentId,
            response -> onScheduleDataLoaded(response));
    }

    private void onScheduleDataLoaded(ApiResponse response) {
        hideLoading();
        // A status of 1 means success; any other status replaces the content with the empty view.
        if (response.status == 1) {
            scheduleData = (ScheduleData) response.result;
            if (scheduleData != null && scheduleData.getData() != null) {
                // The server strings are shown unchanged, so showDatePicker and onTimeSet can
                // parse them only if they are already in dateTimeFormat.
                startDateView.setText(scheduleData.getData().getScheduleFrom());
                endDateView.setText(scheduleData.getData().getScheduleTo());
                nameView.setText(scheduleData.getData().getName());
                try {
                    // A created date in yyyy-MM-dd HH:mm:ss form is shown as dd-MM-yyyy; if it
                    // does not parse, the view keeps its previous text.
                    dateView.setText(dateFormat.format(dateTimeFormat.parse(scheduleData.getData().getCreatedDate())));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Concatenating with an empty string makes the number text, because setText with a
                // bare int is treated as a resource id.
                marksView.setText("" + scheduleData.getData().getMarks());
                chaptersView.setText(scheduleData.getData().getChapterNumbers());
                typeView.setText(scheduleData.getData().getAssessmentType());
                // Tabs are shown only when the assignee has a group list, and this overrides the
                // provisional exam-type check made in setupData.
                if (scheduleData.getData().getAssignee() != null) {
                    if (scheduleData.getData().getAssignee().getGroup() != null) {
                        setupTabs();
                        viewPager.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                    } else {
                        viewPager.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                    }
                } else {
                    viewPager.setVisibility(View.GONE);
                    tabLayout.setVisibility(View.GONE);
                }
            } else {
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            // A missing connection is detected by comparing the message with the localized
            // resource string, and it gets a special empty view instead of a toast-style message.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyView);
            } else {
                showMessage(response.message);
            }
        }
    }

    private void setupTabs() {
        TabsPagerAdapter tabsPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
        if (scheduleData != null && scheduleData.getData() != null) {
            // Builds one StudentsFragment page per group, titled with that group's display name.
            // The caller has already checked that the assignee and the group list are non-null.
            for (int i = 0; i < scheduleData.getData().getAssignee().getGroup().size(); i++) {
                tabsPagerAdapter.addFragment(StudentsFragment.newInstance(((GroupData) scheduleData.getData()
                        .getAssignee().getGroup().get(i)).getStudents(), false, false, true),
                    ((GroupData) scheduleData.getData().getAssignee().getGroup().get(i)).getDisplayName());
                viewPager.setAdapter(tabsPagerAdapter);
                viewPager.setCurrentItem(0);
                viewPager.setOffscreenPageLimit(2);
            }
        }

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);
        int color = Color.GRAY;
        AppUtility.styleTabs(tabLayout);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            // Styles the first child of the tab bar as a LinearLayout with 1-pixel gray dividers
            // between tabs, padded by 18.
            LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            drawable.setSize(1, 1);
            linearLayout.setDividerPadding(18);
            linearLayout.setDividerDrawable(drawable);
        }
    }

    private void showDatePicker(final TextView view) {
        final Calendar calendar = Calendar.getInstance();
        // Starts the dialog on the field's current value; empty or unparsable text leaves the
        // calendar at the current time.
        if (!TextUtils.isEmpty(view.getText().toString())) {
            try {
                calendar.setTime(dateTimeFormat.parse(view.getText().toString()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
            (picker, year1, month1, day1) -> onDateSet(view, calendar, picker, year1, month1, day1), year, month, day);
        // The start cannot be before the current time, and the end cannot be before the parsed
        // start instant. When the start text does not parse, the end gets no minimum.
        if (view == startDateView) {
            datePickerDialog.getDatePicker().setMinDate(Calendar.getInstance().getTimeInMillis());
        } else if (!TextUtils.isEmpty(startDateView.getText().toString())) {
            try {
                Date startDate = dateTimeFormat.parse(startDateView.getText().toString());
                datePickerDialog.getDatePicker().setMinDate(startDate.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        datePickerDialog.show();
    }

    private void onDateSet(final TextView view, final Calendar calendar, DatePicker picker, int year, int month, int day) {
        // Keeps only the picked day; the calendar passed in supplies the time dialog's starting
        // hour and minute, and false selects the 12-hour dial.
        final Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.YEAR, year);
        selectedDate.set(Calendar.MONTH, month);
        selectedDate.set(Calendar.DAY_OF_MONTH, day);
        new TimePickerDialog(this, (timePicker, hourOfDay, minute) ->
            onTimeSet(selectedDate, view, timePicker, hourOfDay, minute), calendar.get(Calendar.HOUR_OF_DAY),
            calendar.get(Calendar.MINUTE), false).show();
    }

    private void onTimeSet(Calendar calendar, TextView view, TimePicker picker, int hourOfDay, int minute) {
        // Joins the picked time with the picked day and zeroes seconds and milliseconds, so stored
        // values end in :00 unless they are raised to minCal below.
        final Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
        selectedDate.set(Calendar.MINUTE, minute);
        selectedDate.set(Calendar.SECOND, 0);
        selectedDate.set(Calendar.MILLISECOND, 0);
        selectedDate.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
        selectedDate.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
        selectedDate.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));

        // Start may not lie in the past; end must be at least the duration plus five minutes after start
        Calendar minCal = Calendar.getInstance();
        // Example: with a duration of 60 minutes and a start at 10:00:00, the minimum end is
        // 11:05:00, and picking 10:30 stores 11:05:00. If the start does not parse, minCal stays
        // at the current time.
        if (view == endDateView) {
            try {
                minCal.setTime(dateTimeFormat.parse(startDateView.getText().toString()));
                minCal.add(Calendar.MINUTE, scheduleData.getData().getTimeInMinutes() + 5);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // Any new start clears the end, so the end is always chosen again against the current
            // start.
            endDateView.setText("");
        }
        // A choice equal to or earlier than minCal is raised to minCal. For the start, minCal is
        // the current time, so a past pick becomes the current moment including its seconds.
        if (selectedDate.after(minCal)) {
            view.setText(dateTimeFormat.format(selectedDate.getTime()));
        } else {
            view.setText(dateTimeFormat.format(minCal.getTime()));
        }
    }

    private void saveSchedule() {
        showLoading();
        // Sends both field texts verbatim, together with userId from the base activity; the reply
        // goes to onScheduleSaved.
        assessmentService.saveSchedule(assessmentId, startDateView.getText().toString(),
            endDateView.getText().toString(), userId, response -> onScheduleSaved(response));
    }

    private void onScheduleSaved(ApiResponse response) {
        hideLoading();
        if (response.status == 1) {
            // A schedule that had no start when it was loaded counts as a first scheduling;
            // otherwise the reschedule message is shown.
            if (scheduleData.getData().getScheduleFrom() == null) {
                showMessage(getString(R.string.question_paper_scheduled_successfully));
            } else {
                showMessage(getString(R.string.reschedule_question_paper));
            }
            // RESULT_OK lets the launching screen know a schedule was saved before this screen
            // closes.
            setResult(RESULT_OK);
            finish();
        } else {
            showMessageRes(R.string.error);
        }
    }

    public void onScheduleClicked(View view) {
        // Returns without validating anything when ensureInternet reports no connection.
        if (!AppUtility.ensureInternet(this)) return;
        if (startDateView.getText().toString().length() == 0) {
            showMessageRes(R.string.please_select_start_date);
        } else if (endDateView.getText().toString().length() == 0) {
            showMessageRes(R.string.please_select_end_date);
        } else if (startDateView.getText().toString().equals(endDateView.getText().toString())) {
            showMessage(getString(R.string.start_and_end_date_cant_be_same));
        } else {
            saveSchedule();
        }
    }
}
