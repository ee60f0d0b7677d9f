/*
 * Runs the student's main screen: a navigation drawer whose items either swap a fragment into
 * R.id.lnrContainer or start another activity, plus a drawer header filled from the stored user.
 * Login state comes from stored strings. A non-empty "Userid" means a user is signed in, and an
 * "is_item_purchased" value of "true" unlocks the dashboard; without it, dashboard selections fall
 * back to the marketplace. initViews must run before setupToolbar, onResume and any navigation,
 * because they use the menu items and header views it looks up. Joining an institute chains two
 * web calls, one that verifies a code and one that joins, and then saves the purchase flag and
 * opens the dashboard.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.internal.NavigationMenuView;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.fragment.DashboardFragment;
import com.dalverix.studybuddy.student.fragment.MarketPlaceFragment;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;
import com.dalverix.studybuddy.student.fragment.PackSelectionFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.teacher.activity.SwitchProfileActivity;
import com.dalverix.studybuddy.teacher.model.ActivationCodeResponse;
import com.dalverix.studybuddy.teacher.model.UserExistResponse;
import com.dalverix.studybuddy.teacher.service.TeacherWebService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.BitmapUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Objects;

public class StudentDashboardActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener {
    private DrawerLayout drawerLayout;
    private TextView nameView, emailView, instituteView, phoneView;
    private CircleImageView profileImage;
    /**
     * Badge in the marketplace item's action view. It stays hidden once "is_new_marketplace" is
     * stored as true.
     */
    private View newMarketplaceBadge;
    /**
     * Looked up once in initViews. refreshMenuVisibility toggles them, and several paths pass
     * dashboardItem or marketplaceItem to onNavigationItemSelected to pick a screen from code.
     */
    private MenuItem dashboardItem, myCartItem, myOrdersItem, myProfileItem, switchProfileItem, joinInstituteItem, logoutItem,marketplaceItem;

    @Override
    public void setupData() {
        // Only the launching intent's EXTRA_TEXT is checked. When it matches the marker string
        // (case ignored), the stored user JSON is parsed so the alert can name the signed-in
        // account and ask the user to log out before using an activation code.
        String string_from = getIntent().getStringExtra(Intent.EXTRA_TEXT);
        if (string_from != null) {
            if (string_from.equalsIgnoreCase("fromTS")) {
                Gson gson = new Gson();
                UserData userData = gson.fromJson(getStoredString("Shared_user_data"), UserData.class);
                AppUtility.showAlert(this, "Currently you are logged in with " + userData.getData().getFirstName() + " " + userData.getData().getLastName() + "" + ", If you would like to register with activation code, please logout first. ");
            }
        }
    }

    @Override
    public void initViews() {
        Toolbar myToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, myToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // syncState draws the toolbar's drawer icon to match the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps the menu icons in their own colors instead of tinting them all
        // alike.
        navigationView.setItemIconTintList(null);
        ((NavigationMenuView) navigationView.getChildAt(0)).addItemDecoration(new DividerItemDecoration(this,  1));
        dashboardItem = navigationView.getMenu().findItem(R.id.nav_dashboard);
        marketplaceItem = navigationView.getMenu().findItem(R.id.nav_marketplace);
        myCartItem = navigationView.getMenu().findItem(R.id.nav_my_cart);
        myOrdersItem = navigationView.getMenu().findItem(R.id.nav_my_orders);
        myProfileItem = navigationView.getMenu().findItem(R.id.nav_myprofile);
        switchProfileItem = navigationView.getMenu().findItem(R.id.nav_switch_profile);
        joinInstituteItem = navigationView.getMenu().findItem(R.id.nav_join_institute);
        logoutItem = navigationView.getMenu().findItem(R.id.nav_dash_logout);

        // All five header views are looked up in header 0, and bindNavHeader and refreshNavHeader
        // later write into them.
        profileImage = navigationView.getHeaderView(0).findViewById(R.id.img_dashbord_pic);
        nameView = navigationView.getHeaderView(0).findViewById(R.id.txt_navName);
        phoneView = navigationView.getHeaderView(0).findViewById(R.id.txt_student_phone_number);
        emailView = navigationView.getHeaderView(0).findViewById(R.id.txt_navEmail);
        instituteView = navigationView.getHeaderView(0).findViewById(R.id.txt_navInstituteName);

        // The custom action view lets the badge sit beside the marketplace title. It starts
        // visible and is hidden only after the marketplace has been opened from the open drawer.
        marketplaceItem.setActionView(R.layout.menu_marketplace_new);
        newMarketplaceBadge = marketplaceItem.getActionView().findViewById(R.id.newmarketplace);
        if (getStoredBoolean("is_new_marketplace")) {
            newMarketplaceBadge.setVisibility(View.GONE);
        }

        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Closes the soft keyboard whenever the drawer finishes opening, so it does not
                // cover the menu.
                hideKeyboard();
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        // getPackageInfo can throw NameNotFoundException. Any failure is swallowed, and the
        // version label keeps its layout text.
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    this.getPackageName(), 0);
            TextView appVersion = (TextView) findViewById(R.id.txt_version);
            appVersion.setText("v : " + info.versionName);
        } catch (Exception e) {
        }
    }

    @Override
    public void setupToolbar() {
        // Picks the first screen. A purchase flag of "true" (any case) opens the dashboard; any
        // other value opens the marketplace. Both items come from initViews.
        getSupportActionBar().setTitle(R.string.dashboard);
        if (getStoredString("is_item_purchased").equalsIgnoreCase("true")) {
            onNavigationItemSelected(dashboardItem);
        } else {
            onNavigationItemSelected(marketplaceItem);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every case breaks to the shared drawer close, and the method always returns true, so the
        // tapped item is marked selected.
        switch (item.getItemId()) {
            case R.id.nav_dash_logout:
                // An empty "Userid" means a guest. refreshMenuVisibility then titles this item as
                // login, so it opens MainLoginActivity with request code 1001, which
                // onActivityResult handles.
                if (getStoredString("Userid").equals("")) {
                    Intent loginIntent = new Intent(StudentDashboardActivity.this, MainLoginActivity.class);
                    startActivityForResult(loginIntent.putExtra("from", "dashboard"),
                            1001);
                } else {
                    // Signed-in users confirm first. Only Yes calls logout(); No just dismisses
                    // the dialog.
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(StudentDashboardActivity.this);
                    builder.setNegativeButton(R.string.no, (dialog, which) -> {

                    });
                    builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                        logout();
                    });
                    builder.setMessage(R.string.message_logout);
                    builder.show();
                }

                break;

            case R.id.nav_dashboard:
                // Without the purchase flag, the dashboard is never shown and the call reroutes to
                // the marketplace case instead.
                if (getStoredString("is_item_purchased").equalsIgnoreCase("true")) {
                    getSupportActionBar().setTitle("Dashboard");
                    DashboardFragment dashboardFragment = new DashboardFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, dashboardFragment).commit();
                } else {
                    onNavigationItemSelected(marketplaceItem);
                }
                break;
            case R.id.nav_join_institute:
                showJoinInstituteDialog();
                break;
            case R.id.nav_marketplace:
                // The badge and its stored flag are cleared only for a tap made while the drawer
                // is open. Selections made from code while the drawer is closed leave both as they
                // are.
                if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    saveBoolean("is_new_marketplace", true);
                    newMarketplaceBadge.setVisibility(View.GONE);
                }
                getSupportActionBar().setTitle(getString(R.string.market_place));
                MarketPlaceFragment marketPlaceFragment = new MarketPlaceFragment();
                // Each selection builds a new fragment and replaces the container without adding
                // to the back stack.
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, marketPlaceFragment).commit();
                break;
            case R.id.nav_my_cart:
                startActivity(new Intent(this, CartActivity.class));
                break;
            case R.id.nav_my_orders:
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            case R.id.nav_myprofile:
                getSupportActionBar().setTitle(getResources().getString(R.string.my_profile));
                Fragment fragment = new MyProfileFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, fragment).commit();
                break;
            case R.id.nav_switch_profile:
                startActivity(new Intent(this, SwitchProfileActivity.class));
                break;


        }
        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Opens the join-institute dialog where an activation code is entered.
     */
    private void showJoinInstituteDialog() {
        // The transparent window background means only the dialog layout's own drawing is visible,
        // with no default frame behind it.
        final AppCompatDialog mDialog = new AppCompatDialog(StudentDashboardActivity.this, R.style.theme_dialog);
        mDialog.setContentView(R.layout.activation_code_dialog);
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView dialogTitle = (TextView) mDialog.findViewById(R.id.dtext);
        dialogTitle.setText(R.string.join_institute);
        final EditText activationCode = mDialog.findViewById(R.id.enterActivationCode);
        Button submit = mDialog.findViewById(R.id.btnSubmitActivationCode);
        submit.setText(R.string.submit);
        // The dialog stays open while the code is checked; submitActivationCode dismisses it only
        // after the server accepts the code. With no connection the click returns early, and an
        // empty field shows a prompt instead.
        submit.setOnClickListener(v -> {
            if (!AppUtility.ensureInternet(this)) {
                return;
            }
            if (activationCode.getText().toString().length() > 0) {
                submitActivationCode(activationCode.getText().toString(), mDialog);
            } else {
                showMessageRes(R.string.enter_activation_code);
            }

        });

        mDialog.show();

    }

    /**
     * Fills the header from a given UserData. Each null field is skipped, so its view keeps its
     * previous text. Example: first name "A" with a null last name gives "A", while only a last
     * name "B" gives " B" with a leading space.
     */
    public void bindNavHeader(UserData userData) {

        if (userData != null) {
            if (userData.getData() != null) {
                String finalName = "";
                if (userData.getData().getFirstName() != null) {
                    finalName = finalName + userData.getData().getFirstName();
                }
                if (userData.getData().getLastName() != null) {
                    finalName = finalName + " " + userData.getData().getLastName();
                }
                nameView.setText(finalName);
                if (userData.getData().getPhone() != null) {
                    // Concatenating with "" turns the phone value into a String before setText.
                    phoneView.setText("" + userData.getData().getPhone());
                }

                if (userData.getData().getEmail() != null) {
                    emailView.setText(userData.getData().getEmail());
                }
                if (userData.getData().getInstituteName() != null) {
                    instituteView.setText(getResources().getString(R.string.institute) + " " + userData.getData().getInstituteName());
                }
                if (userData.getData().getDp() != null) {
                    try {
                        // Only a successful load changes the picture; failure and preparation
                        // callbacks leave the current image.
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
                        Picasso.with(StudentDashboardActivity.this).load(userData.getData().getDp()).into(target);
                        // Picasso holds Targets weakly. Keeping this one in the image view's tag
                        // keeps it reachable until the bitmap arrives.
                        profileImage.setTag(target);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * First step of joining an institute. verifyOtp checks the code, and the progress dialog is
     * dismissed before any outcome is handled.
     */
    private void submitActivationCode(String activationCode, final AppCompatDialog mDialog) {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        progressDialog.show();
        TeacherWebService service = new TeacherWebService(this);
        service.verifyOtp(activationCode, response -> {
            dismissDialog(progressDialog);
            // With status 1 and a result, the entry dialog closes. Registration continues only
            // when data and user are present and the code's user type equals this session's
            // userType; a type mismatch shows an invalid-code alert. Null data or a null user ends
            // with no message.
            if (response.status == 1) {
                if (response.result != null) {
                    mDialog.dismiss();
                    ActivationCodeResponse codeResponse = (ActivationCodeResponse) response.result;
                    if (codeResponse.getData() != null) {
                        if (codeResponse.getData().getUser() != null) {
                            if (codeResponse.getData().getUserTypeId() == userType) {
                                registerWithActivationCode(codeResponse);
                            } else {
                                AppUtility.showAlert(this, getString(R.string.invalid_activation_msg));
                            }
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

    /**
     * Second step: sends the code owner's id, the code, its user type and the organization id (as
     * a string) to changeJoinInstitute. The loading view is hidden first in every callback.
     */
    private void registerWithActivationCode(ActivationCodeResponse codeResponse) {
        showLoading();
        TeacherWebService service = new TeacherWebService(this);
        service.changeJoinInstitute(codeResponse.getData().getUser().getId(),
                codeResponse.getData().getCode(), codeResponse.getData().getUserTypeId(), codeResponse.getData().getOrganization().getId() + "", response -> {
                    hideLoading();
                    if (response.status == 1) {
                        if (response.result != null) {
                            UserExistResponse userItem = (UserExistResponse) response.result;
                            if (userItem.isStatus()) {
                                if (userItem.getData() != null) {
                                    // An existing registration only shows a message. Otherwise the
                                    // flag is saved as "true" before selecting the dashboard,
                                    // because the nav_dashboard case reroutes to the marketplace
                                    // unless that flag is set.
                                    if (userItem.getData().isRegistration()) {
                                        showMessageRes(R.string.user_already_registered);
                                    } else {
                                        saveString("is_item_purchased", "true");
                                        onNavigationItemSelected(dashboardItem);
                                        showMessageRes(R.string.user_activate_with_login);

                                    }
                                }
                            }
                        }
                    } else {
                        showMessage(response.message);
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back is handled in priority order. An open drawer is closed first. Next, a
        // PackSelectionFragment returns to the marketplace. Then any other screen either gives way
        // to the dashboard or asks to exit. Last, the dashboard pops the back stack.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.lnrContainer);
            if (fragment != null && fragment instanceof PackSelectionFragment) {
                ((PackSelectionFragment) fragment).returnToMarketPlace();
            } else if (!getSupportActionBar().getTitle().toString().equalsIgnoreCase(getString(R.string.dashboard))) {
                if (!getStoredString("Userid").equals("")) {
                    Fragment fragment1 = new DashboardFragment();
                    getSupportFragmentManager().beginTransaction().replace(R.id.lnrContainer, fragment1).commit();
                    getSupportActionBar().setTitle(getString(R.string.dashboard));
                } else {
                    confirmExit();
                }
            } else {
                // On the dashboard, the back stack is popped only when it holds more than one
                // entry; otherwise the exit prompt shows.
                if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    confirmExit();
                }
            }
        }
    }

    private void confirmExit() {
        // Yes is set as the neutral button and finishes the activity; No does nothing but dismiss.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(StudentDashboardActivity.this);
        alertDialogBuilder.setMessage(com.dalverix.studybuddy.R.string.message_exit);
        alertDialogBuilder.setNeutralButton(getString(com.dalverix.studybuddy.R.string.yes), (arg0, arg1) -> {
            closeScreen(arg0, arg1);
        });
        alertDialogBuilder.setNegativeButton(getString(com.dalverix.studybuddy.R.string.no), (arg0, arg1) -> {
            onExitCancelled(arg0, arg1);
        });
        alertDialogBuilder.show();
    }

    private void closeScreen(DialogInterface arg0, int arg1) {
        finish();
    }

    private static void onExitCancelled(DialogInterface arg0, int arg1) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header and menu reflect a login, logout or profile switch
        // made on another screen.
        refreshMenuVisibility();
    }

    @Override
    public void setupListeners() {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.activity_student_dashboard;
    }

    /**
     * Guests see only the login item among those toggled here, plus the marketplace, which this
     * method never changes. Signed-in users get every item, and the same last item is titled
     * logout.
     */
    private void refreshMenuVisibility() {
        refreshNavHeader();
        if (getStoredString("Userid").equals("")) {
            dashboardItem.setVisible(false);
            myCartItem.setVisible(false);
            myOrdersItem.setVisible(false);
            myProfileItem.setVisible(false);
            switchProfileItem.setVisible(false);
            joinInstituteItem.setVisible(false);
            logoutItem.setVisible(true);
            logoutItem.setTitle(R.string.menu_login);

        } else {
            dashboardItem.setVisible(true);
            myCartItem.setVisible(true);
            myOrdersItem.setVisible(true);
            myProfileItem.setVisible(true);
            switchProfileItem.setVisible(true);
            joinInstituteItem.setVisible(true);
            logoutItem.setVisible(true);
            logoutItem.setTitle(R.string.menu_logout);
        }
    }

    /**
     * Unlike bindNavHeader, this sets email and phone without null checks. It also hands each
     * loaded profile bitmap to BitmapUtils.saveProfileImage.
     */
    public void refreshNavHeader() {
        if (!getStoredString("Userid").equalsIgnoreCase("")) {
            Gson gson = new Gson();
            UserData userData = gson.fromJson(getStoredString("Shared_user_data"), UserData.class);
            // capitalizeFullName builds the displayed name from first and last name. The stored
            // JSON is parsed again on every call, so it reflects the latest saved user.
            String name = AppUtility.capitalizeFullName(userData.getData().getFirstName(),
                    userData.getData().getLastName());
            nameView.setText(name);
            emailView.setText(userData.getData().getEmail());
            phoneView.setText(userData.getData().getPhone());
            if (userData.getData().getInstituteName() != null) {
                instituteView.setText(getResources().getString(R.string.institute) + " " + userData.getData().getInstituteName());
            }
            if (userData.getData().getDp() != null) {
                try {
                    Target target = new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            profileImage.setImageBitmap(bitmap);
                            BitmapUtils.saveProfileImage(StudentDashboardActivity.this,bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    };
                    Picasso.with(StudentDashboardActivity.this).load(userData.getData().getDp()).into(target);
                    profileImage.setTag(target);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login screen started with request code 1001 reloads
        // session state.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                // Reload the session values after a successful login
                if (Objects.requireNonNull(getStoredString("is_login")).equals("true")) {
                    // Refreshes the inherited session fields from stored values. loggedInUserId is
                    // reassigned only when userType is 4 and otherwise keeps its earlier value.
                    userId = AppUtility.parseIntSafe(getStoredString("Userid"));
                    instituteId = AppUtility.parseIntSafe(getStoredString("institute_id"));
                    userType = AppUtility.parseIntSafe(getStoredString("Usertypeid"));
                    organizationSessionId = getStoredInt("organizationSessionId");
                    if (userType == 4) {
                        loggedInUserId = String.valueOf(userId);
                    }

                }
            }
        }

    }


}
