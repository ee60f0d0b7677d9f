/*
 * Hosts four swipeable tabs for one CET subject, taken from the "subject_vo" PackageData extra:
 * chapters, chapter-test analytics, MQP and MQP analytics. initViews creates the fragments from
 * the package id, and setupData registers them with the pager and loads the chapter list. The
 * page-change listener fetches an analytics page's data from StudentApi whenever that page is
 * selected. Every request shows its own loading dialog, and its callback dismisses the dialog and
 * hands the result to the matching fragment only when the response status is 1. A single Advance
 * button, visible on the two analytics pages, opens the detailed view of whichever one is showing.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.fragment.ChapterTestFragment;
import com.dalverix.studybuddy.student.fragment.CetChapterFragment;
import com.dalverix.studybuddy.student.fragment.CetCtAnalyticsFragment;
import com.dalverix.studybuddy.student.fragment.CetMqpAnalyticsFragment;
import com.dalverix.studybuddy.student.model.Chapter_Analitics;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.model.PackageData;
import com.dalverix.studybuddy.student.model.StrongWeakAreas;
import com.dalverix.studybuddy.student.model.SubjectCET;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class CetDetailActivity extends BaseActivity implements View.OnClickListener {
  private ViewPager viewPager;
  private TabLayout tabLayout;
  private PackageData packageData;
  private TabsPagerAdapter tabPagerAdapter;
  private CetChapterFragment chaptersFragment;
  private CetCtAnalyticsFragment analyticsFragment;
  private CetMqpAnalyticsFragment mqpAnalyticsFragment;
  private StudentApi cetApiClient;
  private ChapterTestFragment mqpFragment;
  private SubjectCET subjectData;
  private SubjectCET mqpSubjectData;
  private StrongWeakAreas strongWeakAreas;
  private Chapter_data chapterData;
  private View advanceButton;
  private Chapter_Analitics chapterAnalytics;

  @Override public void setupListeners() {
    setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    viewPager = (ViewPager) findViewById(R.id.viewpager);
    tabLayout = (TabLayout) findViewById(R.id.tabs);
    // A limit of 4 covers every neighbour any of the four pages can have, so all fragments stay
    // alive and keep the data already pushed into them.
    viewPager.setOffscreenPageLimit(4);
    advanceButton = findViewById(R.id.btnAdvance);
    // Hidden until an analytics page is selected.
    advanceButton.setVisibility(View.GONE);
  }

  @Override public void initViews() {
    packageData = (PackageData) getIntent().getSerializableExtra("subject_vo");
    cetApiClient = new StudentApi(this);
    // All four fragments use the same package id, and setupData adds them in this order, which
    // fixes the page indices 0 to 3 used by the page listener and onClick.
    chaptersFragment = CetChapterFragment.newInstance(packageData.getId());
    analyticsFragment = CetCtAnalyticsFragment.newInstance(packageData.getId());
    mqpFragment = ChapterTestFragment.newInstance(packageData.getId());
    mqpAnalyticsFragment = CetMqpAnalyticsFragment.newInstance(packageData.getId());
    tabPagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());
  }

  @Override public void setupData() {
    if (getSupportActionBar() != null) {
      getSupportActionBar().setTitle("" + packageData.getName());
    }

    tabPagerAdapter.addFragment(chaptersFragment, getString(R.string.fragment_cet_chapters));
    tabPagerAdapter.addFragment(analyticsFragment, getString(R.string.fragment_cet_analytics));
    tabPagerAdapter.addFragment(mqpFragment, getString(R.string.fragment_cet_mqp));
    tabPagerAdapter.addFragment(mqpAnalyticsFragment,
        getString(R.string.fragment_cet_analytics_mqp));
    viewPager.setAdapter(tabPagerAdapter);
    tabLayout.setupWithViewPager(viewPager);
    // The first chapter load happens here; page 0 reloads later only if this request left
    // chapterData null.
    if (packageData != null) {
      loadChapters();
    }
  }

  @Override public int getLayoutResource() {
    return R.layout.activity_cet_detail;
  }

  @Override public void setupToolbar() {
    advanceButton.setOnClickListener(this);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageSelected(int position) {
        // Page 1 starts three requests and page 3 starts two, on every selection even when the
        // data was fetched before; page 2 needs no load.
        switch (position) {
          case 1:
            loadAnalytics();
            advanceButton.setVisibility(View.VISIBLE);
            break;
          case 2:
            advanceButton.setVisibility(View.GONE);
            break;
          case 3:
            loadMqpAnalytics();
            loadStrongWeakAreas(4);
            advanceButton.setVisibility(View.VISIBLE);
            break;
          case 0:
            if (chapterData == null) {
              loadChapters();
            }
            advanceButton.setVisibility(View.GONE);
            break;
        }
      }

      @Override public void onPageScrollStateChanged(int value) {
      }

      @Override public void onPageScrolled(int index, float offset, int offsetPixels) {
      }
    });
  }

  /**
   * The subject analysis, subject and type-3 strong/weak requests run in parallel, each with its
   * own dialog, so up to three dialogs can be open until their responses arrive.
   */
  private void loadAnalytics() {
    ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
    cetApiClient.getSubjectAnalysisCet(getStoredString("Userid"), "" + packageData.getId(),
        (ApiResponse apiResponse) -> onAnalyticsLoaded(progress, apiResponse));
    ProgressDialog progress1 = ProgressDialog.show(this, "", getString(R.string.loading));
    cetApiClient.getSubjectCet(getStoredString("Userid"), "" + packageData.getId(),
        (ApiResponse apiResponse) -> onSubjectLoaded(progress1, apiResponse));
    loadStrongWeakAreas(3);
  }

  /**
   * A status other than 1 only closes the dialog; the fragment keeps whatever it showed before.
   */
  private void onAnalyticsLoaded(ProgressDialog progress, ApiResponse apiResponse) {
    progress.dismiss();
    if (apiResponse.status == 1) {
      chapterAnalytics = (Chapter_Analitics) apiResponse.result;
      analyticsFragment.setChapterAnalytics(chapterAnalytics);
    }
  }

  private void onSubjectLoaded(ProgressDialog progress, ApiResponse apiResponse) {
    progress.dismiss();
    if (apiResponse.status == 1) {
      subjectData = (SubjectCET) apiResponse.result;
      analyticsFragment.showResults(subjectData);
    }
  }

  private void loadMqpAnalytics() {
    ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
    cetApiClient.getSubjectMqp(getStoredString("Userid"), "" + packageData.getId(),
        (ApiResponse apiResponse) -> onMqpAnalyticsLoaded(progress, apiResponse));
  }

  private void onMqpAnalyticsLoaded(ProgressDialog progress, ApiResponse apiResponse) {
    progress.dismiss();
    if (apiResponse.status == 1) {
      mqpSubjectData = (SubjectCET) apiResponse.result;
      mqpAnalyticsFragment.showResults(mqpSubjectData);
    }
  }

  /**
   * The type is passed straight to getSubjectCtmqp: 3 from the chapter-test analytics page and 4
   * from the MQP analytics page.
   */
  private void loadStrongWeakAreas(int type) {
    ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
    cetApiClient.getSubjectCtmqp(getStoredString("Userid"), "" + packageData.getId(), type,
        (ApiResponse apiResponse) -> onStrongWeakLoaded(progress, apiResponse));
  }

  /**
   * The target fragment is chosen by the page showing when the response arrives, not by the type
   * requested; for example, a type-3 response that lands after the user has left page 1 goes to
   * the MQP analytics fragment.
   */
  private void onStrongWeakLoaded(ProgressDialog progress, ApiResponse apiResponse) {
    progress.dismiss();
    if (apiResponse.status == 1) {
      strongWeakAreas = (StrongWeakAreas) apiResponse.result;
      if (viewPager.getCurrentItem() == 1) {
        analyticsFragment.showAreas(strongWeakAreas);
      } else {
        mqpAnalyticsFragment.showAreas(strongWeakAreas);
      }
    }
  }

  private void loadChapters() {
    ProgressDialog progress = ProgressDialog.show(this, "", getString(R.string.loading));
    cetApiClient.getSubjectDetail("" + packageData.getId(),
        (ApiResponse apiResponse) -> onDetailLoaded(progress, apiResponse));
  }

  /**
   * Storing the result means returning to page 0 skips the reload once chapters have loaded.
   */
  private void onDetailLoaded(ProgressDialog progress, ApiResponse apiResponse) {
    progress.dismiss();
    if (apiResponse.status == 1) {
      chapterData = (Chapter_data) apiResponse.result;
      chaptersFragment.onChaptersLoaded(chapterData);
    }
  }

  /**
   * The button shows only on pages 1 and 3, so the else branch serves page 3.
   */
  @Override public void onClick(View v) {
    if (v.getId() == R.id.btnAdvance) {
      if (viewPager.getCurrentItem() == 1) {
        analyticsFragment.openDetailedAnalytics();
      } else {
        mqpAnalyticsFragment.openMqpDetails();
      }
    }
  }
}
