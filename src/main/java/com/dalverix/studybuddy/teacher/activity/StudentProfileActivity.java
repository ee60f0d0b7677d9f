/*
 * Shows a teacher one student's profile: name, email, phone, roll number and photo, plus two
 * switchable panes, one for parent and guardian details and one for a grid of the student's
 * groups. initViews reads the student id and the creator id from the launching intent.
 * setupListeners looks up the views, and setupToolbar then attaches the tab click handlers. Each
 * onResume calls loadProfile, whose web-service response goes to onProfileLoaded, which fills the
 * views and keeps the parsed profile in studentProfile for the tab handlers to read. The tab
 * buttons' text colour doubles as the record of which tab is selected.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.StudentGridAdapter;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

public class StudentProfileActivity extends BaseActivity {

    private TextView groupDetailsButton, parentsDetailsButton;
    private RecyclerView groupDetailsView;
    private StudentGridAdapter groupAdapter;
    private ScrollView parentsLayout;
    private TextView studentName, studentEmail, studentContactNumber, rollNumber, emptyText;
    private TextView fatherName, fatherLastName, fatherEmail, fatherContact;
    private TextView motherName, motherLastName, motherEmail, motherContact;
    private TextView guardianName, guardianLastName, guardianEmail, guardianContact;
    private LinearLayout fatherLayout, motherLayout, guardianLayout;
    private ImageView profileImage;
    /**
     * Last successfully loaded profile. It is null until the first good response, which is why
     * both tab handlers check it before reading from it.
     */
    private UserProfileResponse studentProfile;
    /**
     * Student id taken from the "userid" extra, defaulting to 0 when the extra is absent. It is
     * sent with each profile request and passed on to the edit screen.
     */
    private int userId4;
    /**
     * First item of the inflated menu, set in onCreateOptionsMenu. It stays null until the menu
     * exists, so onProfileLoaded checks it before hiding it.
     */
    private MenuItem editMenuItem;
    /**
     * Creator id as a string from the launching intent. onCreateOptionsMenu compares it with the
     * signed-in userId to decide whether the edit menu stays visible.
     */
    private String createdBy;
    private TeacherWebService profileLoader;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_student_profile;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_student_profile);
        profileLoader = new TeacherWebService(this);
        userId4 = getIntent().getIntExtra("userid", 0);
        createdBy = getIntent().getStringExtra("createdBy");
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        groupDetailsButton = findViewById(R.id.show_GroupDetails);
        parentsDetailsButton = findViewById(R.id.show_ParentsDetails);
        groupDetailsView = findViewById(R.id.group_Details_View);
        groupDetailsView.setHasFixedSize(true);
        // Groups are laid out three per row.
        groupDetailsView.setLayoutManager(new GridLayoutManager(this, 3));
        parentsLayout = findViewById(R.id.parents_main_layout);
        studentName = findViewById(R.id.student_Name);
        emptyText = findViewById(R.id.txtEmpty);
        motherLayout = findViewById(R.id.lnr_mother_main);
        fatherLayout = findViewById(R.id.lnr_father_main);
        guardianLayout = findViewById(R.id.lnr_guardian_main);
        rollNumber = findViewById(R.id.student_Rollnumber);
        studentEmail = findViewById(R.id.set_student_Email);
        studentContactNumber = findViewById(R.id.student_Contectnumber);

        fatherName = findViewById(R.id.father_add_name);
        fatherLastName = findViewById(R.id.father_add_lastname);
        fatherEmail = findViewById(R.id.father_add_email);
        fatherContact = findViewById(R.id.father_add_contect);

        motherName = findViewById(R.id.mother_add_name);
        motherLastName = findViewById(R.id.mother_set_lastname);
        motherEmail = findViewById(R.id.mother_add_email);
        motherContact = findViewById(R.id.mother_add_contact);

        guardianName = findViewById(R.id.guardian_add_name);
        guardianLastName = findViewById(R.id.guardian_set_lastname);
        guardianEmail = findViewById(R.id.guardian_add_email);
        guardianContact = findViewById(R.id.guardian_add_contact);
        profileImage = findViewById(R.id.profile_image);

    }

    @Override
    public void setupData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.student_details);
    }

    @Override
    public void setupToolbar() {
        // The buttons are found in setupListeners, so this method needs that one to have run
        // first; otherwise the buttons are still null here.
        parentsDetailsButton.setOnClickListener(v -> showParentsDetails(v));
        groupDetailsButton.setOnClickListener(v -> showGroupDetails(v));
    }

    /**
     * Without a connection it returns at once, so the current tab stays as it is. The "no data"
     * state is shown only when the parents list is present and empty. A null profile, null data or
     * null list falls to the else branch, which shows the parents pane.
     */
    private void showParentsDetails(View view) {
        if (!AppUtility.ensureInternet(this))
            return;
        if (studentProfile != null && studentProfile.getData() != null
                && studentProfile.getData().getParents() != null
                && studentProfile.getData().getParents().size() == 0) {
            parentsLayout.setVisibility(View.GONE);
            groupDetailsView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        } else {
            groupDetailsView.setVisibility(View.GONE);
            parentsLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
        }
        // The purple text marks the selected tab. onProfileLoaded reads groupDetailsButton's
        // colour to tell which tab is showing, so these colours must stay in step with the
        // selection.
        parentsDetailsButton.setTextColor(getResources().getColor(R.color.btn_purple));
        parentsDetailsButton.setBackgroundResource(R.drawable.round_rect_shape_blue_new);
        groupDetailsButton.setBackgroundResource(R.drawable.round_rect_shape_new);
        groupDetailsButton.setTextColor(getResources().getColor(R.color.gray_dark_text));
    }

    /**
     * Hides the empty message first, switches to the grid, marks the groups tab as selected, and
     * then builds a new adapter from studentProfile's group list on every tap. A missing or empty
     * list replaces the grid with the "no group" message.
     */
    private void showGroupDetails(View view) {
      if (!AppUtility.ensureInternet(this))
            return;
        findViewById(R.id.txtEmpty).setVisibility(View.GONE);
        parentsLayout.setVisibility(View.GONE);
        groupDetailsView.setVisibility(View.VISIBLE);
        groupDetailsButton.setBackgroundResource(R.drawable.round_rect_shape_blue_new);
        parentsDetailsButton.setBackgroundResource(R.drawable.round_rect_shape_new);
        parentsDetailsButton.setTextColor(getResources().getColor(R.color.gray_dark_text));
        groupDetailsButton.setTextColor(getResources().getColor(R.color.btn_purple));
        if (studentProfile != null && studentProfile.getData() != null
                && studentProfile.getData().getGroup() != null && studentProfile.getData().getGroup().size() > 0) {
            groupAdapter = new StudentGridAdapter(this, null, studentProfile.getData().getGroup(), false);
            groupDetailsView.setAdapter(groupAdapter);
        } else {
            parentsLayout.setVisibility(View.GONE);
            groupDetailsView.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_group);
            emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
        }
    }

    private void loadProfile() {
        // The loading state started here is ended by hideLoading at the top of onProfileLoaded.
        showLoading();
        // Runs on every resume. The response goes to onProfileLoaded, which also ends the loading
        // state.
        profileLoader.getStudentDetail(userId4, instituteId, response -> onProfileLoaded(response));
    }

    /**
     * Only status 1 with a non-null result is used. Any other response just ends the loading
     * state, leaving the views and studentProfile as the last successful load left them.
     */
    private void onProfileLoaded(ApiResponse response) {
        hideLoading();
        if (response.status == 1 && response.result != null) {
            studentProfile = (UserProfileResponse) response.result;
            if (studentProfile.getData() != null) {
                studentName.setText(studentProfile.getData().getFirstName() + " " + studentProfile.getData().getLastName());
                studentEmail.setText(studentProfile.getData().getEmail());
                Picasso.with(this).load(studentProfile.getData().getDp()).placeholder(R.drawable.user).into(profileImage);
                // The enrollment number is appended directly after the roll_no label text, so any
                // separator has to come from that string resource.
                rollNumber.setText(getResources().getString(R.string.roll_no) + studentProfile.getData().getEnrollmentNo());
                studentContactNumber.setText(studentProfile.getData().getPhone());
                if (studentProfile.getData().getParents() != null) {
                    // An empty parents list shows "no data" and returns early. On that path the
                    // edit-menu check and the group adapter below are skipped for this load.
                    if (studentProfile.getData().getParents().size() == 0) {
                        parentsLayout.setVisibility(View.GONE);
                        groupDetailsView.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText(R.string.no_data);
                        emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                        return;
                    } else {
                        // user type ids: 11 father, 12 mother, 13 guardian
                        fatherLayout.setVisibility(View.GONE);
                        // Hiding all three sections before the loop means a relation that is
                        // absent from this response does not stay visible from an earlier load.
                        motherLayout.setVisibility(View.GONE);
                        guardianLayout.setVisibility(View.GONE);
                        // Each parent entry fills the section that matches its user type id. An
                        // entry whose first name is null or empty leaves its section hidden. If
                        // two entries share a type, the later one overwrites the earlier. Any
                        // other type id is ignored.
                        for (int i = 0; i < studentProfile.getData().getParents().size(); i++) {
                            switch (studentProfile.getData().getParents().get(i).getUserTypeId()) {
                                case 11:
                                    if (!TextUtils.isEmpty(studentProfile.getData().getParents().get(i).getFirstName())) {
                                        fatherLayout.setVisibility(View.VISIBLE);
                                        fatherName.setText(studentProfile.getData().getParents().get(i).getFirstName());
                                        fatherLastName.setText(studentProfile.getData().getParents().get(i).getLastName());
                                        fatherEmail.setText(studentProfile.getData().getParents().get(i).getEmail());
                                        fatherContact.setText(studentProfile.getData().getParents().get(i).getPhone());
                                    }
                                    break;
                                case 12:
                                    if (!TextUtils.isEmpty(studentProfile.getData().getParents().get(i).getFirstName())) {
                                        motherLayout.setVisibility(View.VISIBLE);
                                        motherName.setText(studentProfile.getData().getParents().get(i).getFirstName());
                                        motherLastName.setText(studentProfile.getData().getParents().get(i).getLastName());
                                        motherEmail.setText(studentProfile.getData().getParents().get(i).getEmail());
                                        motherContact.setText(studentProfile.getData().getParents().get(i).getPhone());
                                    }
                                    break;
                                case 13:
                                    if (!TextUtils.isEmpty(studentProfile.getData().getParents().get(i).getFirstName())) {
                                        guardianLayout.setVisibility(View.VISIBLE);
                                        guardianName.setText(studentProfile.getData().getParents().get(i).getFirstName());
                                        guardianLastName.setText(studentProfile.getData().getParents().get(i).getLastName());
                                        guardianEmail.setText(studentProfile.getData().getParents().get(i).getEmail());
                                        guardianContact.setText(studentProfile.getData().getParents().get(i).getPhone());
                                    }
                                    break;
                            }
                        }
                    }
                }
                // Reached when the parents list is null or not empty. The group check below may
                // show the message again.
                emptyText.setVisibility(View.GONE);
                // This can only hide the edit item, never show it. Visibility is first set in
                // onCreateOptionsMenu, and if the menu does not exist yet this check is skipped.
                if (studentProfile.getData().getCreatedBy() != userId) {
                    if (editMenuItem != null) {
                        editMenuItem.setVisible(false);
                    }
                }
                // A non-empty group list gets a fresh adapter whichever tab is visible, so the
                // grid is ready when the groups tab is opened.
                if (studentProfile != null && studentProfile.getData() != null
                        && studentProfile.getData().getGroup() != null && studentProfile.getData().getGroup().size() > 0) {
                    groupAdapter = new StudentGridAdapter(this, null, studentProfile.getData().getGroup(), false);
                    groupDetailsView.setAdapter(groupAdapter);
                } else if (groupDetailsButton.getCurrentTextColor() == getResources().getColor(R.color.btn_purple)) {
                    parentsLayout.setVisibility(View.GONE);
                    groupDetailsView.setVisibility(View.GONE);
                    emptyText.setVisibility(View.VISIBLE);
                    emptyText.setText(R.string.no_group);
                    emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_data), null, null);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_menu, menu);
        // Only the first item of single_menu is kept for the later creator check in
        // onProfileLoaded.
        this.editMenuItem = menu.getItem(0);
        // The creator id arrives as a string while userId is numeric, so the number is turned into
        // text for the comparison. For example, userId 42 becomes "42" and matches a createdBy of
        // "42", which keeps the menu visible.
        if (this.createdBy.equals("" + userId)) {
            return super.onCreateOptionsMenu(menu);
        }
        // only the creator of the student may edit it
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            item.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no connection, no item is handled here and every selection, including up
        // navigation, goes straight to the superclass.
        if (!AppUtility.ensureInternet(this))
            return super.onOptionsItemSelected(item);
        // The edit item reopens AddStudentMainActivity in edit mode for the same student id. Other
        // items fall through to the superclass.
        if (item.getItemId() == R.id.menu1) {
            Intent intent = new Intent(this, AddStudentMainActivity.class);
            intent.putExtra("userid", userId4);
            intent.putExtra("isedit", true);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means that returning from the edit screen shows the updated
        // profile.
        loadProfile();
    }

}
