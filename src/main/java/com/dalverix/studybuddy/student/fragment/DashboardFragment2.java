/*
 * Hosts three tabs in a ViewPager (my courses, bookmarks and past courses) and loads the data for
 * each. loadContent builds the tabs and fetches active orders, which are fetched again when tab 0
 * is selected and none have been loaded yet. Selecting tab 1 reloads bookmarks. Selecting tab 2
 * shows past courses from a JSON string cached in preferences, or fetches and caches them if there
 * is no cache. Every page change also passes the selected position to HomeActivity.setPaidMode, so
 * the host must be a HomeActivity.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.HomeActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.Course_data;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

public class DashboardFragment2 extends BaseFragment {

    /**
     * Stays null until an active-orders call succeeds; tab 0 uses this to decide whether to fetch
     * again.
     */
    private Course_data courses;

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private BookmarksFragment bookmarksFragment;
    private PastCoursesFragment pastCoursesFragment;
    private MyCoursesFragment myCoursesFragment;
    private StudentApi webService;

    public DashboardFragment2() {
    }


    @Override
    public void initData() {
        webService = new StudentApi(getActivity());
    }

    @Override
    public void initViews(View root) {
        viewPager = (ViewPager) root.findViewById(R.id.viewpager);
        // With a limit of 3 and only three pages, every tab fragment stays alive, so the
        // references held here keep pointing at live pages.
        viewPager.setOffscreenPageLimit(3);
        tabLayout = (TabLayout) root.findViewById(R.id.tabs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_dashboard;
    }

    @Override
    public void loadContent() {
        setupTabs(viewPager);
        tabLayout.setupWithViewPager(viewPager);

        fetchCourses();
    }

    @Override
    public void onReady() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                // The positions follow the order in setupTabs: 0 is my courses, 1 is bookmarks and
                // 2 is past courses.
                switch (position) {
                    case 0:
                        if (courses == null) {
                            fetchCourses();
                        }
                        break;

                    case 1:
                        bookmarksFragment.reload();
                        break;

                    case 2:
                        loadPastCourses();
                        break;
                }

                ((HomeActivity)getActivity()).setPaidMode(position);
            }
        });
    }

    private void setupTabs(ViewPager viewPager) {
        myCoursesFragment = new MyCoursesFragment();
        pastCoursesFragment = new PastCoursesFragment();
        bookmarksFragment = new BookmarksFragment();

        TabsPagerAdapter adapter = new TabsPagerAdapter(getFragmentManager());
        adapter.addFragment(myCoursesFragment, getString(R.string.fragment_my_courses));
        adapter.addFragment(bookmarksFragment, getString(R.string.fragment_my_bookmarks));
        adapter.addFragment(pastCoursesFragment, getString(R.string.fragment_past_courses));

        viewPager.setAdapter(adapter);
    }

    private void fetchCourses() {
        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The installed app's version code is sent with the active-orders request.
        int appVersion = pInfo.versionCode;

        // The dialog stays up until onCoursesLoaded dismisses it.
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // Uses the stored "Userid" preference, or an empty string if it is missing.
        webService.getActiveOrders(preferences.getString("Userid", ""), appVersion, (response) -> onCoursesLoaded(progress, response));
    }

    private void onCoursesLoaded(ProgressDialog progress, ApiResponse response) {
        // Any exception in handling is printed instead of thrown, including getString failing once
        // the fragment is detached.
        try {
            progress.dismiss();
            if (response.status == 1) {
                courses = (Course_data) response.result;
                myCoursesFragment.onCoursesLoaded(courses);
            } else {
                // Only two failure messages are acted on: no internet shows the empty message and
                // a time-out hides it. Any other failure changes nothing.
                if (response.message.equals(getString(R.string.no_internet_connection))) {
                    myCoursesFragment.showEmptyMessage();
                } else if (response.message.equals(getString(R.string.time_out))) {
                    myCoursesFragment.hideEmptyMessage();
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadPastCourses() {
        // An empty string means there is no cache. Once a non-empty body is cached, later visits
        // to the tab read the cache and do not call the network.
        if (preferences.getString("past_courses_data", "").equals("")) {
            ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
            webService.getExpiredOrders(preferences.getString("Userid", ""), (response) -> onPastCoursesLoaded(progress, response));
        } else {
            // Past courses are served from the cached response
            Gson g = new Gson();
            Course_data cs = g.fromJson(preferences.getString("past_courses_data", ""), Course_data.class);
            pastCoursesFragment.showCourses(cs);
        }
    }

    private void onPastCoursesLoaded(ProgressDialog progress, ApiResponse response) {
        progress.dismiss();
        // The progress dialog is closed even after detaching, but nothing else is touched then.
        if (getActivity() == null) return;

        if (response.status == 1) {
            // Only a non-empty raw body is cached, so an empty reply means the next visit fetches
            // again.
            if (!TextUtils.isEmpty(response.rawBody)) {
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("past_courses_data", response.rawBody);
                editor.apply();
            }
            pastCoursesFragment.showCourses((Course_data) response.result);
        }
        else {
            if (response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(pastCoursesFragment.emptyText);
            }
        }
    }

    public void setRefreshing(boolean flag) {
        myCoursesFragment.filterCourses(flag);
    }
}
