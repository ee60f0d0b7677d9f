/*
 * Hosts the evaluator's main screen: a toolbar with session controls and a timer, and a navigation
 * drawer. Its Dashboard, My Profile and Logout items swap fragments into lnrContainer or end the
 * session. The intent extras "firstTime", EXTRA_TEXT, "ComeFrom" and "EvaluationSessionHistoryId",
 * together with the static EvaluatorDashboardFragment.dashboardRefreshing flag, decide whether the
 * dashboard or the institute list with a session timer is shown. The drawer header is filled from
 * user JSON stored under "Shared_user_data". Back closes the drawer, returns from the profile, or
 * asks before finishing.
 */
package com.dalverix.studybuddy.evaluator.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorDashboardFragment;
import com.dalverix.studybuddy.evaluator.fragment.EvaluatorInstituteListFragment;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BitmapUtils;
import com.dalverix.studybuddy.utils.BroadcastService;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EvaluatorNevigationActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    public TextView timerText;
    public TextView titleText;
    private TextView navEmailText;
    private TextView navNameText;
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    public ImageView endSessionIcon;
    public ImageView startSessionIcon;
    private CircleImageView profileImage;
    /**
     * Id passed on to EvaluatorInstituteListFragment; it is "1" when a bundle exists without this
     * extra.
     */
    private String evaluationSessionHistoryId;
    /**
     * Taken from the "firstTime" extra; setupData uses it with the dashboard flag to decide which
     * fragment ends up shown.
     */
    public boolean firstTimeLaunch;
    private MenuItem dashboardMenuItem;
    public ImageView clockIcon;
    private TextView navPhoneText;
    private TextView instituteNameText;
    /**
     * Intent for BroadcastService, kept so logout can start-check and stop the same service.
     */
    private Intent serviceIntent;
    /**
     * Starts as an empty string, so the equalsIgnoreCase checks work when no "ComeFrom" extra is
     * sent.
     */
    public String comeFrom = "";
    @Override
    protected int getLayoutResource() {
        return R.layout.activity_evaluator_navigation;
    }

    @Override
    protected void initViews() {
        serviceIntent= new Intent(this, BroadcastService.class);
        // A missing extra reads as false.
        firstTimeLaunch = getIntent().getBooleanExtra("firstTime", false);
        String data = getIntent().getStringExtra(android.content.Intent.EXTRA_TEXT);
        // When started with the "fromTS" marker, the stored user's full name is shown in an alert
        // asking the user to log out before registering with an activation code.
        if (data != null && data.equalsIgnoreCase("fromTS")) {
            UserData userData;
            Gson gson4 = new Gson();
            String data1 = getStoredString("Shared_user_data");
            userData = gson4.fromJson(data1, UserData.class);
            String name = userData.getData().getFirstName() + " " + userData.getData().getLastName();
            AppUtility.showAlert(this, "Currently you are logged in with " + name + ", If you would like to register with activation code, please logout first. ");
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("ComeFrom")) {
                comeFrom = bundle.getString("ComeFrom");
            }
            // Read even when ComeFrom is absent.
            evaluationSessionHistoryId = bundle.getString("EvaluationSessionHistoryId", "1");
            // Returning from PDFViewActivity resumes the session straight away: the timer starts
            // and the institute list for this session id replaces the container's content.
            if (comeFrom.equalsIgnoreCase("PDFViewActivity")) {
                startSessionTimer();

                EvaluatorInstituteListFragment evaluationFragment = new EvaluatorInstituteListFragment();
                FragmentManager fragmentManager = getSupportFragmentManager();
                Bundle postBundle = new Bundle();
                postBundle.putString("EvaluationSessionHistoryId", "" + evaluationSessionHistoryId);
                evaluationFragment.setArguments(postBundle);
                fragmentManager.beginTransaction().replace(R.id.lnrContainer, evaluationFragment).commit();
                }
        }
    }

    @Override
    protected void setupToolbar() {

    }

    @Override
    protected void setupListeners() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The timer, title and session icons are looked up inside the toolbar.
        // onNavigationItemSelected and onBackPressed depend on them being set here.
        timerText = (TextView) toolbar.findViewById(R.id.toolbar_timer);
        titleText = (TextView) toolbar.findViewById(R.id.toolbar_title);
        endSessionIcon = (ImageView) toolbar.findViewById(R.id.end_session);
        startSessionIcon = (ImageView) toolbar.findViewById(R.id.start_session);
        clockIcon = (ImageView) toolbar.findViewById(R.id.img_clock);
        setSupportActionBar(toolbar);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Syncing draws the drawer indicator on the toolbar to match the drawer's state.
        new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close).syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps each menu icon in its own colors.
        navigationView.setItemIconTintList(null);
        // The menu's first child is its list view, which takes the vertical dividers between
        // items.
        NavigationMenuView v = (NavigationMenuView) navigationView.getChildAt(0);
        v.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Kept so setupData and onBackPressed can re-run the Dashboard selection.
        dashboardMenuItem = navigationView.getMenu().findItem(R.id.nav_dashboard_ev);
        FrameLayout view = (FrameLayout) navigationView.getHeaderView(0).findViewById(R.id
                .lnrMainHeader);
        profileImage = (CircleImageView) navigationView.getHeaderView(0).findViewById(R.id.img_dashbord_pic);
        navNameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_navName);
        navPhoneText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_student_phone_number);
        navEmailText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_navEmail);
        instituteNameText = (TextView) navigationView.getHeaderView(0).findViewById(R.id.txt_navInstituteName);
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Opening the drawer hides the soft keyboard.
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });
        // Any failure reading the package version is logged and leaves the version text untouched.
        try {
            TextView appVersionCodeTv = (TextView) findViewById(R.id.txt_version);
            appVersionCodeTv.setText("v : " + getPackageManager().getPackageInfo
                    (this.
                            getPackageName(), 0).versionName);
        } catch (Exception e) {
            Log.e("error", e.toString());
        }

    }

    @Override
    protected void setupData() {
        // Needs setupListeners to have run, since the selection below uses dashboardMenuItem and
        // the toolbar views.
        getSupportActionBar().setTitle(R.string.dashboard);
        onNavigationItemSelected(dashboardMenuItem);
        // On first launch the dashboard fragment is put into lnrContainer after the selection
        // above (when that showed the institute list instead), and the start icon is shown.
        if (firstTimeLaunch && EvaluatorDashboardFragment.dashboardRefreshing) {
            startSessionIcon.setVisibility(View.VISIBLE);
            EvaluatorDashboardFragment dashboardFragment = new EvaluatorDashboardFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, dashboardFragment).commit();
        }
        UserData userData;
        Gson gson4 = new Gson();
        String data1 = getStoredString("Shared_user_data");

        // Expects stored user JSON with a data object; name, email and phone are read from it
        // directly.
        userData = gson4.fromJson(data1, UserData.class);
        String name = AppUtility.capitalizeFullName(userData.getData().getFirstName(), userData.getData().getLastName());
        navNameText.setText(name);
        navEmailText.setText(userData.getData().getEmail());
        navPhoneText.setText(userData.getData().getPhone());
        // The institute line is set only when a name exists; otherwise the layout's text stays.
        if (userData.getData().getInstituteName() != null) {
            instituteNameText.setText(getResources().getString(R.string.institute) + " " + userData.getData().getInstituteName());
        }
        if (userData.getData().getDp() != null) {
            try {
                // Picasso keeps targets only weakly, so the target is also stored as the view's
                // tag to stay reachable until the image arrives. On load the bitmap is shown and
                // saved through BitmapUtils; load failures do nothing.
                Target target = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        profileImage.setImageBitmap(bitmap);
                        BitmapUtils.saveProfileImage(EvaluatorNevigationActivity.this, bitmap);
                    }

                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                };
                Picasso.with(this).load(userData.getData().getDp()).into(target);
                profileImage.setTag(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.nav_dashboard_ev:
                titleText.setText("Dashboard");
                // The dashboard is shown only when the screen was not opened from PDFViewActivity
                // and the dashboard is not refreshing. Otherwise the institute list for
                // evaluationSessionHistoryId is shown, and the timer is started only if none
                // exists, so a running one is not replaced.
                if (!comeFrom.equalsIgnoreCase("PDFViewActivity")&&(!EvaluatorDashboardFragment.dashboardRefreshing)) {
                    startSessionIcon.setVisibility(View.VISIBLE);
                    EvaluatorDashboardFragment dashboardFragment = new EvaluatorDashboardFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, dashboardFragment).commit();
                } else {
                    if (sessionTimer == null) {
                        startSessionTimer();
                    }
                    EvaluatorInstituteListFragment evaluationFragment = new EvaluatorInstituteListFragment();
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    Bundle bundle = new Bundle();
                    bundle.putString("EvaluationSessionHistoryId", "" + evaluationSessionHistoryId);
                    evaluationFragment.setArguments(bundle);
                    fragmentManager.beginTransaction().replace(R.id.lnrContainer, evaluationFragment).commit();
                }
                break;
            case R.id.nav_myprofile_ev:
                // The profile hides all four session views. The title set here is what
                // onBackPressed compares against to tell that the profile is open.
                startSessionIcon.setVisibility(View.GONE);
                endSessionIcon.setVisibility(View.GONE);
                clockIcon.setVisibility(View.GONE);
                timerText.setVisibility(View.GONE);
                titleText.setText(getResources().getString(R.string.my_profile));
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, new MyProfileFragment()).commit();
                break;

            case R.id.nav_dash_logout_ev:
                android.support.v7.app.AlertDialog.Builder alertBuilder = new android.support.v7.app.AlertDialog.Builder(this);
                // No only closes the dialog.
                alertBuilder.setNegativeButton(R.string.no, (dialog, which) -> {

                });
                // Yes sits in the neutral slot. It cancels any session timer, printing any error,
                // then handles BroadcastService: startService returns a component name when the
                // service could be started or was already running, and only then is stopService
                // called. logout runs last.
                alertBuilder.setNeutralButton(R.string.yes, (dialog, which) -> {
                    try {
                        if (sessionTimer != null) {
                            sessionTimer.cancel();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (startService(serviceIntent) != null) {
                        stopService(serviceIntent);
                    }
                    logout();
                });
                alertBuilder.setMessage(R.string.message_logout);
                alertBuilder.show();
                break;
        }
        // Runs for every item, including Logout before the user answers the dialog.
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onBackPressed() {

        // Order matters: an open drawer is closed first. Next, on the profile, back does what the
        // drawer's Dashboard item does. Only after that is the exit prompt reached, when count is 1 or less.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (titleText.getText().toString().equalsIgnoreCase(getResources().getString(R.string.my_profile))) {
                onNavigationItemSelected(dashboardMenuItem);
            } else {
                // Two or more back-stack entries pop the top one; one or none leads to the exit
                // prompt.
                int count =getSupportFragmentManager().getBackStackEntryCount();
                if (count > 1)
                    getSupportFragmentManager().popBackStack();
                else {
                    confirmExit();
                }
            }

        }
    }

    /**
     * Builds the exit prompt; Yes ends this activity through closeScreen.
     */
    private void confirmExit() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(R.string.message_exit);
        // Yes is placed in the neutral slot, as in the logout dialog.
        dialog.setNeutralButton(getString(R.string.yes), (dialog1, which) -> {
            closeScreen(dialog1, which);
        });
        dialog.setNegativeButton(getString(R.string.no), (dialog1, which) -> {
            onExitCancelled(dialog1, which);
        });
        dialog.show();

    }

    /**
     * Yes in the exit prompt finishes the activity.
     */
    private void closeScreen(DialogInterface dialog, int which) {
        finish();

    }

    /**
     * No needs no action, since the dialog closes itself when a button is pressed.
     */
    private static void onExitCancelled(DialogInterface dialog, int which) {


    }
}
