/*
 * Hosts the student's main screen: a navigation drawer whose items either swap a fragment into
 * lnrContainer or start another activity. setupListeners caches the drawer menu items that
 * refreshMenuVisibility later shows or hides, based on the stored user id and purchase flag, and
 * setupData picks the first screen to open. onNavigationItemSelected sets isMarketplace and
 * isPaidMode and invalidates the options menu, and onPrepareOptionsMenu reads those flags to
 * decide which toolbar actions appear. Toolbar actions and back presses reach the dashboard or
 * marketplace fragment by looking it up by tag and casting it.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.fragment.DashboardFragment2;
import com.dalverix.studybuddy.student.fragment.SelectStandardFragment;
import com.dalverix.studybuddy.student.fragment.MarketPlaceFragment;
import com.dalverix.studybuddy.student.fragment.MyProfileFragment;
import com.dalverix.studybuddy.student.model.UserData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;

public class HomeActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener {

    private DrawerLayout drawerLayout;
    /**
     * True shows the paid and try-now actions when isMarketplace is false; it is set by drawer
     * choices and by setPaidMode.
     */
    private boolean isPaidMode;
    private NavigationView navView;
    private ImageLoader imageLoader;
    /**
     * When true, only the reset action is shown, whatever isPaidMode is.
     */
    private boolean isMarketplace;
    /**
     * Grade id from the launching intent; when it is null, the marketplace falls back to the
     * stored standard_id.
     */
    private String gradeId;
    /**
     * Cached drawer items; refreshMenuVisibility needs these set, so it relies on setupListeners
     * having run first.
     */
    private MenuItem loginItem;
    private MenuItem homeItem;
    private MenuItem marketplaceItem;
    private MenuItem profileItem;
    private MenuItem myOrderItem;
    private MenuItem wishListItem;
    private MenuItem myActivityItem;
    private MenuItem lastActivityItem;
    private MenuItem myCartItem;
    private MenuItem helpItem;
    private MenuItem logoutItem;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_home;
    }

    @Override
    public void setupListeners() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        // Syncs the toggle's drawer icon with the drawer's current open or closed state.
        toggle.syncState();
        navView = (NavigationView) findViewById(R.id.nav_view);
        navView.setNavigationItemSelectedListener(this);
        homeItem = navView.getMenu().findItem(R.id.nav_home);
        loginItem = navView.getMenu().findItem(R.id.nav_login);
        marketplaceItem = navView.getMenu().findItem(R.id.nav_marketplace);
        profileItem = navView.getMenu().findItem(R.id.nav_profile);
        myOrderItem = navView.getMenu().findItem(R.id.nav_myorder);
        wishListItem = navView.getMenu().findItem(R.id.nav_mywishlist);
        myActivityItem = navView.getMenu().findItem(R.id.nav_myactivity);
        lastActivityItem = navView.getMenu().findItem(R.id.nav_lastactivity);
        myCartItem = navView.getMenu().findItem(R.id.nav_mycart);
        // Made visible here, but every later refreshMenuVisibility call hides it again.
        helpItem = navView.getMenu().findItem(R.id.nav_help).setVisible(true);
        logoutItem = navView.getMenu().findItem(R.id.nav_logout);
    }

    @Override
    public void initViews() {
        imageLoader = AppController.getInstance().getImageLoader();
    }

    @Override
    public void setupData() {
        // Sets up the header and item visibility before the first screen is chosen.
        refreshMenuVisibility();
        // An "is_for_purchase" extra always opens the marketplace, optionally for the grade passed
        // with it. Otherwise, users whose stored flag is the string "true" open on the dashboard,
        // and everyone else opens on the marketplace.
        if(getIntent().hasExtra("is_for_purchase")) {
            if (getIntent().hasExtra("grade_id")) {
                gradeId = getIntent().getStringExtra("grade_id");
            }
            onNavigationItemSelected(marketplaceItem);
            marketplaceItem.setChecked(true);
        } else if(getStoredString("is_item_purchased").equals("true")) {
            onNavigationItemSelected(homeItem);
            homeItem.setChecked(true);
        } else {
            onNavigationItemSelected(marketplaceItem);
            marketplaceItem.setChecked(true);
        }
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so login or purchase changes made on other screens show up in the
        // drawer.
        refreshMenuVisibility();
    }

    @Override
    public void onBackPressed() {
        // Back press order: close the drawer, let the marketplace fragment step back, pop one
        // back-stack entry, and otherwise ask before exiting.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                    getString(R.string.market_place));
            if (fragment != null) {
                // If the tagged fragment is not a SelectStandardFragment, the cast throws and the
                // screen simply closes.
                try {
                    ((SelectStandardFragment) fragment).goBack();
                } catch (Exception e) {
                    finish();
                }
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.message_exit);
                // "Yes" sits on the neutral button and closes the activity; "no" does nothing.
                builder.setNeutralButton(getString(R.string.yes),
                        (dialog, which) -> closeScreen(dialog, which));
                builder.setNegativeButton(getString(R.string.no),
                        (dialog, which) -> onExitCancelled(dialog, which));
                builder.show();
            }
        }
    }

    private void closeScreen(final DialogInterface dialog, int which) {
        finish();
    }

    private static void onExitCancelled(DialogInterface dialog, int which) {
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        android.support.v4.app.Fragment fragment = null;
        // Fragment cases set the options-menu flags and a toolbar title; the other cases start an
        // activity or log out and leave fragment null.
        switch (item.getItemId()) {
            case R.id.nav_home: {
                fragment = new DashboardFragment2();
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("Dashboard");
                isMarketplace = false;
                isPaidMode = true;
                break;
            }
            case R.id.nav_profile: {
                isMarketplace = false;
                isPaidMode = false;
                fragment = new MyProfileFragment();
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("My Profile");
                break;
            }
            case R.id.nav_lastactivity: {
                startActivity(new Intent(this, LastActivityActivity.class));
                break;
            }
            case R.id.nav_marketplace: {
                isMarketplace = true;
                isPaidMode = true;
                fragment = new MarketPlaceFragment();
                Bundle bundle = new Bundle();
                // A grade from the intent takes priority over the stored standard_id, which is
                // sent as a string.
                if (gradeId != null)
                    bundle.putString("grade_id", gradeId);
                else
                    bundle.putString("grade_id", "" + getStoredInt("standard_id"));
                fragment.setArguments(bundle);
                if (getSupportActionBar() != null)
                    getSupportActionBar().setTitle("MarketPlace");
                break;
            }
            case R.id.nav_mywishlist: {
                startActivity(new Intent(this, MyWishListActivity.class));
                break;
            }
            case R.id.nav_myactivity: {
                startActivity(new Intent(this, MyActivityActivity.class));
                break;
            }
            case R.id.nav_mycart: {
                startActivity(new Intent(this, CartActivity.class));
                break;
            }
            case R.id.nav_myorder: {
                startActivity(new Intent(this, MyOrderActivity.class));
                break;
            }
            case R.id.nav_logout: {
                logout();
                break;
            }
            case R.id.nav_login: {
                // Request code 1001 is checked in onActivityResult to refresh the drawer after
                // login.
                startActivityForResult(new Intent(this, MainLoginActivity.class).putExtra("from", "home"), 1001);
            }
        }
        // Makes onPrepareOptionsMenu run again with the flags just set.
        invalidateOptionsMenu();
        if (fragment != null) {
            // Pops once for each entry counted before popping, so the new fragment becomes the
            // only back-stack entry.
            for (int i = 0; i < getSupportFragmentManager().getBackStackEntryCount(); i++) {
                getSupportFragmentManager().popBackStack();
            }
            FragmentTransaction fragmentTransaction = getSupportFragmentManager()
                    .beginTransaction();
            // The fragment is tagged with the menu item's title, which the findFragmentByTag
            // lookups elsewhere rely on.
            fragmentTransaction.replace(R.id.lnrContainer,
                    fragment, "" + item.getTitle());
            // Added to the back stack so getBackStackEntryCount counts it during back handling.
            fragmentTransaction.addToBackStack((String) null);
            fragmentTransaction.commit();
        }

        // Close the navigation drawer
        ((DrawerLayout) findViewById(R.id.drawer_layout))
                .closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login request refreshes the drawer.
        if (resultCode == RESULT_OK && requestCode == 1001) {
            refreshMenuVisibility();
        }
    }

    private void refreshNavHeader() {
        final TextView navName = (TextView) navView.getHeaderView(0)
                .findViewById(R.id.navName);
        final TextView navEmail = (TextView) navView.getHeaderView(0)
                .findViewById(R.id.navEmail);
        final CircleImageView navImg = (CircleImageView) navView.getHeaderView(0).findViewById(R.id.imageView);
        // An empty stored user id means a guest, so the header shows the default avatar and no
        // name or email.
        if (getStoredString("Userid").equals("")) {
            navName.setText("");
            navEmail.setText("");
            navName.setVisibility(View.GONE);
            navEmail.setVisibility(View.GONE);
            navImg.setImageResource(R.drawable.user);
        } else {
            // The user's profile is stored as JSON and parsed with Gson here to fill the name,
            // email and avatar.
            UserData userData = new Gson().fromJson(getStoredString("Shared_user_data"), UserData.class);
            navName.setText(AppUtility.capitalizeFullName(userData.getData().getFirstName(),
                    userData.getData().getLastName()));
            navEmail.setText(userData.getData().getEmail());
            navName.setVisibility(View.VISIBLE);
            navEmail.setVisibility(View.VISIBLE);
            imageLoader.displayImage(userData.getData().getDp(), navImg);
        }
    }

    private void refreshMenuVisibility() {
        refreshNavHeader();
        // Guests see only login and marketplace.
        if (getStoredString("Userid").equals("")) {
            homeItem.setVisible(false);
            loginItem.setVisible(true);
            marketplaceItem.setVisible(true);
            profileItem.setVisible(false);
            myOrderItem.setVisible(false);
            wishListItem.setVisible(false);
            myActivityItem.setVisible(false);
            myCartItem.setVisible(false);
            helpItem.setVisible(false);
            logoutItem.setVisible(false);
            lastActivityItem.setVisible(false);
        }  else {
            // Dashboard and activity items need both a login and the stored purchase flag to be
            // "true".
            if(getStoredString("is_item_purchased").equals("true")) {
                homeItem.setVisible(true);
                myActivityItem.setVisible(true);
                lastActivityItem.setVisible(true);
            } else {
                homeItem.setVisible(false);
                myActivityItem.setVisible(false);
                lastActivityItem.setVisible(false);
            }
            myCartItem.setVisible(true);
            myOrderItem.setVisible(true);
            loginItem.setVisible(false);
            marketplaceItem.setVisible(true);
            profileItem.setVisible(true);
            wishListItem.setVisible(true);
            helpItem.setVisible(false);
            logoutItem.setVisible(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is passed on, and only to a MyProfileFragment found under the
        // "PROFILE" tag.
        if (requestCode == 123) {
            android.support.v4.app.Fragment fragment = getSupportFragmentManager()
                    .findFragmentByTag("PROFILE");
            if (fragment != null) {
                if (fragment instanceof MyProfileFragment) {
                    fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                }
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_marketplace, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without internet, no custom action runs and the call falls through to the default
        // handling.
        if (!AppUtility.ensureInternet(this)) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            // Try-now calls setRefreshing(false) and paid calls setRefreshing(true) on the
            // dashboard fragment; a failed lookup or cast is only logged.
            case R.id.try_now: {
                android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        getString(R.string.dashboard));
                if (fragment != null) {
                    try {
                        ((DashboardFragment2) fragment)
                                .setRefreshing(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            case R.id.paid: {
                android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        getString(R.string.dashboard));
                if (fragment != null) {
                    try {
                        ((DashboardFragment2) fragment)
                                .setRefreshing(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
            // Reset clears the board selection on the marketplace fragment when that fragment is
            // present.
            case R.id.reset: {
                android.support.v4.app.Fragment fragment = getSupportFragmentManager().findFragmentByTag(
                        getString(R.string.market_place));
                if (fragment != null) {
                    try {
                        ((SelectStandardFragment) fragment)
                                .resetBoardSelection();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }
        // Unknown items are not handled here.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The marketplace flag is checked first, so in the marketplace only reset shows, even when
        // isPaidMode is true.
        if (isMarketplace) {
            menu.findItem(R.id.reset).setVisible(true);
            menu.findItem(R.id.paid).setVisible(false);
            menu.findItem(R.id.try_now).setVisible(false);
        } else if (isPaidMode) {
            menu.findItem(R.id.reset).setVisible(false);
            menu.findItem(R.id.paid).setVisible(true);
            menu.findItem(R.id.try_now).setVisible(true);
        } else {
            menu.findItem(R.id.reset).setVisible(false);
            menu.findItem(R.id.paid).setVisible(false);
            menu.findItem(R.id.try_now).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    public void setPaidMode(int mode) {
        // Mode 0 turns on paid mode and any other value turns it off; the menu is then rebuilt to
        // match.
        isPaidMode = mode == 0;
        invalidateOptionsMenu();
    }

    /**
     * Public entry point so that other screens can refresh the drawer header and item visibility.
     */
    public void refreshDrawer() {
        refreshMenuVisibility();
    }
}
