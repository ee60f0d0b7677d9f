/*
 * Hosts the teacher's main screen: a navigation drawer whose items swap fragments into one
 * container, open dialogs, or start the profile switcher. setupListeners wires the drawer, its
 * header views and the version label. setupData then opens the dashboard by sending the dashboard
 * menu item through onNavigationItemSelected. onResume rebinds the header from the stored user
 * JSON each time. A join-institute flow chains three calls: the code dialog, verifyOtp, then
 * changeJoinInstitute. The page title doubles as the record of the current page, which
 * onBackPressed uses to return to the dashboard before leaving.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.fragment.TeacherAnalyticsFragment;
import com.dalverix.studybuddy.teacher.fragment.TeacherDashboardFragment;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.dalverix.studybuddy.teacher.model.UserExistResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class TeacherDashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    private MenuItem dashboardMenuItem;
    private TeacherDashboardFragment dashboardFragment;
    private FrameLayout headerLayout;
    private CircleImageView profileImage;
    private TextView nameText, emailText, phoneText, instituteText;
    public boolean isRunning;
    public boolean isPaused;

    @Override
    public void initViews() {

        // When the launching intent's text is "fromTS" (any case), the app warns that someone is
        // already signed in. The name comes from the stored user data.
        String textExtra = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (textExtra != null && textExtra.equalsIgnoreCase("fromTS")) {
            UserData userData = new Gson().fromJson(getStoredString("Shared_user_data"), UserData.class);
            AppUtility.showAlert(this, "Currently you are logged in with " + userData.getData().getFirstName()+" "+userData.getData().getLastName() + ", If you would like to register " +
                    "with activation code, please logout first. ");
        }
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    public void setupListeners() {

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon's own colours instead of a single tint.
        navigationView.setItemIconTintList(null);
        // Relies on the NavigationView's first child being its menu list, so that the cast holds
        // and a divider can be attached.
        NavigationMenuView navigationMenuView = (NavigationMenuView) navigationView.getChildAt(0);
        // Passing 1 selects vertical orientation, which draws a line between stacked menu rows.
        navigationMenuView.addItemDecoration(new DividerItemDecoration(this, 1));
        dashboardMenuItem = navigationView.getMenu().findItem(R.id.nav_deshboard);
        // The header views all come from header index 0.
        headerLayout = navigationView.getHeaderView(0).findViewById(R.id.lnrMainHeader);
        profileImage = navigationView.getHeaderView(0).findViewById(R.id.img_dashbord_pic);
        nameText = navigationView.getHeaderView(0).findViewById(R.id.txt_navName);
        phoneText = navigationView.getHeaderView(0).findViewById(R.id.txt_student_phone_number);
        instituteText = navigationView.getHeaderView(0).findViewById(R.id.txt_navInstituteName);
        emailText = navigationView.getHeaderView(0).findViewById(R.id.txt_navEmail);

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerStateChanged(int newState) {
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                // Hides any open keyboard so it does not sit over the drawer.
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View view) {
            }
        });

        // Shows the app's version name. Any failure (for example a missing view or package info)
        // is swallowed and the label is left as it was.
        try {
            TextView tvTitle = findViewById(R.id.txt_version);
            tvTitle.setText("v : " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
        }
    }

    @Override
    public void setupData() {
        getSupportActionBar().setTitle(R.string.dashboard);
        // Reusing the selection handler sets the title, creates dashboardFragment and closes the
        // drawer. drawerLayout must therefore already be set by setupListeners.
        onNavigationItemSelected(dashboardMenuItem);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.teacher_dashboard;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reparsed on every resume, so changes to the stored user made while away show up in the
        // header.
        UserData userData = new Gson().fromJson(getStoredString("Shared_user_data"), UserData.class);
        bindUserData(userData);
    }

    public void bindUserData(final UserData userData) {
        // With no user or no data object, the header keeps whatever it showed before.
        if (userData == null || userData.getData() == null)
            return;

        String firstName = "";
        if (userData.getData().getFirstName() != null) {
            firstName = userData.getData().getFirstName();
        }
        // A null first name becomes "". For example, first null and last "Doe" gives " Doe", and a
        // null last name gives the first name alone.
        String name_text = userData.getData().getLastName() != null ? firstName + " " + userData.getData().getLastName() : firstName;
        nameText.setText(name_text);
        // Null fields are skipped rather than cleared, so earlier text remains.
        if (userData.getData().getPhone() != null)
            phoneText.setText("" + userData.getData().getPhone());
        if (userData.getData().getEmail() != null)
            emailText.setText(userData.getData().getEmail());
        if (userData.getData().getInstituteName() != null)
            instituteText.setText(getResources().getString(R.string.institute) + " " + userData.getData().getInstituteName());

        if (userData.getData().getDp() != null) {
            try {
                // The bitmap is set when Picasso delivers it. A failed load leaves the current
                // image.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        profileImage.setImageBitmap(bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {
                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {
                    }
                };
                Picasso.with(this).load(userData.getData().getDp()).into(target);
                // Picasso keeps only a weak reference to a Target. Storing it as the view's tag
                // holds a strong reference, so the load is not dropped before it finishes.
                profileImage.setTag(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Content items set the title and replace the fragment in lnrContainer. Logout, join
        // institute and switch profile leave the current fragment and title unchanged.
        switch (item.getItemId()) {
            case R.id.nav_analytics:
                getSupportActionBar().setTitle(getString(R.string.title_analytics));
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, new TeacherAnalyticsFragment()).commit();
                break;
            case R.id.nav_assessment:
                getSupportActionBar().setTitle(getString(R.string.title_assessment));
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, new AssessmentListFragment()).commit();
                break;
            case R.id.nav_dash_logout:
                LogoutAlert(this);
                break;
            case R.id.nav_groups:
                getSupportActionBar().setTitle(getString(R.string.title_groups));
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, new GroupListFragment()).commit();
                break;
            case R.id.nav_join_institute:
                showJoinInstituteDialog();
                break;

            case R.id.nav_myprofile:
                getSupportActionBar().setTitle(getString(R.string.my_profile));
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, new MyProfileFragment()).commit();
                break;

            case R.id.nav_students:
                getSupportActionBar().setTitle(getString(R.string.students));
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, new StudentListFragment()).commit();
                break;

            case R.id.nav_deshboard:
                getSupportActionBar().setTitle(getString(R.string.dashboard));
                // Kept in a field so onActivityResult can ask this instance to reload its status.
                dashboardFragment = new TeacherDashboardFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, dashboardFragment).commit();
                break;

            case R.id.nav_switch_profile:
                Intent profileIntent = new Intent(this, SwitchProfileActivity.class);
                startActivity(profileIntent);
                break;
        }

        // Runs for every item, including ids not listed above. Returning true marks the item as
        // selected.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    private void LogoutAlert(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setNegativeButton(R.string.no, (dialog, which) -> onLogoutCancelled(dialog, which));
        // "Yes" sits on the neutral button. "No" runs a handler that does nothing, so the dialog
        // just closes.
        builder.setNeutralButton(R.string.yes, (dialog, which) -> onLogoutConfirmed(dialog, which));
        builder.setMessage(R.string.message_logout);
        builder.show();
    }

    private static void onLogoutCancelled(DialogInterface dialog, int which) {
    }

    private void onLogoutConfirmed(DialogInterface dialog, int which) {
        logout();
    }

    private void showJoinInstituteDialog() {
        final AppCompatDialog builder = new AppCompatDialog(this, R.style.theme_dialog);
        builder.setContentView(R.layout.activation_code_dialog);
        // A colour value of 0 is fully transparent, so only the dialog layout's own background
        // shows.
        if (builder.getWindow() != null)
            builder.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        TextView title = builder.findViewById(R.id.dtext);
        title.setText(R.string.join_institute);
        final EditText activationCode = builder.findViewById(R.id.enterActivationCode);
        final Button btnActivationCode = builder.findViewById(R.id.btnSubmitActivationCode);
        btnActivationCode.setText(R.string.submit);
        btnActivationCode.setOnClickListener(click -> {
            if (!AppUtility.ensureInternet(this))
                return;
            // The code is trimmed before it is checked and sent, so input that is only spaces
            // counts as empty.
            if (activationCode.getText().toString().trim().length() > 0) {
                submitActivationCode(activationCode.getText().toString().trim(), builder);
            } else {
                showMessageRes(R.string.enter_activation_code);
            }
        });
        builder.show();
    }

    private void submitActivationCode(final String activationCode, final AppCompatDialog builder) {
        ProgressDialog loadingDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        loadingDialog.show();
        // The code dialog stays open on a failed status or a null result. It closes only after a
        // successful response with a result, so the user can retry.
        new TeacherWebService(this).verifyOtp(activationCode, response -> {
            loadingDialog.dismiss();
            if (response.status == 1) {
                if (response.result != null) {
                    builder.dismiss();
                    ActivationCodeResponse responseData = (ActivationCodeResponse) response.result;
                    // If the response has no data or no user, nothing more happens and nothing is
                    // shown.
                    if (responseData.getData() != null && responseData.getData().getUser() != null) {
                        // The code must belong to the same user type as the signed-in user.
                        // Otherwise an alert explains that the code is invalid.
                        if (responseData.getData().getUserTypeId() == userType) {
                            checkRegistrationStatus(responseData);
                        } else {
                            AppUtility.showAlert(this, getString(R.string.invalid_activation_msg));
                        }
                    }
                } else {
                    showMessageRes(R.string.invaliddata);
                }
            } else {
                showMessage(response.message);
            }
        });
    }

    private void checkRegistrationStatus(ActivationCodeResponse responseData) {
        showLoading();
        // The organization id is turned into a string before it is passed. This line also expects
        // getOrganization() to be non-null.
        new TeacherWebService(this).changeJoinInstitute(responseData.getData().getUser().getId(),
                responseData.getData().getCode(), responseData.getData().getUserTypeId(), responseData.getData().getOrganization().getId() + "", this::onRegistrationStatusChecked);
    }

    private void onRegistrationStatusChecked(ApiResponse apiResponse) {
        hideLoading();
        if (apiResponse.status == 1) {
            if (apiResponse.result != null) {
                UserExistResponse userExistResponse = (UserExistResponse) apiResponse.result;
                // When status is false or data is missing, no message is shown.
                if (userExistResponse.isStatus() && userExistResponse.getData() != null) {
                    // Registration true means the account already exists. Otherwise the user is
                    // told to activate by logging in.
                    if (userExistResponse.getData().isRegistration()) {
                        showMessageRes(R.string.user_already_registered);
                    } else {
                        showMessageRes(R.string.user_activate_with_login);
                    }
                }
            }
        } else {
            showMessage(apiResponse.message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // Request 1002 with RESULT_OK reloads the dashboard fragment most recently created by
            // the dashboard item or by a back press.
            if (requestCode == 1002) {
                dashboardFragment.loadStatus();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            // The title decides what back does. On any other page (for example Groups), back shows
            // a new dashboard fragment. On the dashboard it falls through to the default, which
            // leaves the activity.
            if (!getSupportActionBar().getTitle().toString().equalsIgnoreCase(getString(R.string.dashboard))) {
                dashboardFragment = new TeacherDashboardFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, dashboardFragment).commit();
                getSupportActionBar().setTitle(getString(R.string.dashboard));
            } else {
                super.onBackPressed();
            }
        }
    }
}
