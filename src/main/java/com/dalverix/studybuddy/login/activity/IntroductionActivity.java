/*
 * Runs a three-page introduction pager shown before login and records in shared preferences that
 * it has been seen. onCreate reads the "is_first_time" flag and forwards to MainLoginActivity when
 * it is false. Otherwise setupPager attaches IntroPagerAdapter, whose IntroFragment pages pick
 * their layout and text from a "pos" argument, and setupDots builds one indicator per page.
 * onPageSelected keeps the dots and the finish button in step with the current page, and the
 * finish button's onClick clears the flag and opens the login screen. The adapter's fixed count of
 * 3 is what the switches and the dot array size rely on.
 */
package com.dalverix.studybuddy.login.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.utils.ViewPagerTransformer;

public class IntroductionActivity extends FragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {

    private ViewPager viewPager;
    private View rootLayout;
    private LinearLayout dotsLayout;
    /**
     * Set from the adapter in setupDots; onPageSelected indexes dotViews with the pager position,
     * so the array must cover every page.
     */
    private int pageCount;
    private ImageView[] dotViews;
    private SharedPreferences preferences;
    private IntroPagerAdapter pagerAdapter;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

        // Resets every dot first so only the selected one ends up highlighted; moving from page 0
        // to 1 clears dot 0 before dot 1 is set.
        for (int i = 0; i < pageCount; i++) {
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
        }


        dotViews[position].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));


        // Only the last page, position 2, shows the finish button; pages 0 and 1 hide it again
        // when the user swipes back. Every case sets the same white background.
        switch (position) {
            case 0:
                findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 1:
                findViewById(R.id.btn_finish).setVisibility(View.INVISIBLE);
                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                break;
            case 2:
                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                findViewById(R.id.btn_finish).setVisibility(View.VISIBLE);

                break;
        }


    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // Window features have to be requested before content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduction);


        preferences = this.getSharedPreferences
                (this.getString(R.string.preference_file_key), Context.MODE_PRIVATE);

        // A missing key counts as a first launch; onClick writes false once the user finishes the
        // introduction.
        Boolean isFirstTime = preferences.getBoolean("is_first_time", true);
        if (!isFirstTime) {

            startActivity(new Intent(IntroductionActivity.this, MainLoginActivity.class));
            finish();
        }

        viewPager = (ViewPager) findViewById(R.id.pager_introduction);
        dotsLayout = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        rootLayout = findViewById(R.id.lnrMain);

        // The activity handles this click itself, and onClick filters by view id.
        findViewById(R.id.btn_finish).setOnClickListener(this);

        setupPager();

    }

    private void setupPager() {
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());

        //Set Adapters
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        // The listener is attached after setCurrentItem(0), so onPageSelected does not run for the
        // first page; setupDots marks dot 0 and the finish button starts with the visibility the
        // layout gives it.
        viewPager.setOnPageChangeListener(this);

        // Runs after setAdapter because the dot count is read from the adapter.
        setupDots();

        // Each TransformedView names a view id inside the page layouts together with two factors
        // passed to ViewPagerTransformer; the true argument to setPageTransformer draws pages in
        // reverse order.
        ViewPagerTransformer pageTransformer = new ViewPagerTransformer().add(new ViewPagerTransformer.TransformedView(R.id.ivFirstImage, 5.6f, 5.4f))
                .add(new ViewPagerTransformer.TransformedView(R.id.ivFourthImage, 1f, 1f));
        viewPager.setPageTransformer(true, pageTransformer);
    }

    private void setupDots() {
        //Setup dots for viewpager count
        pageCount = pagerAdapter.getCount();
        dotViews = new ImageView[pageCount];

        for (int i = 0; i < pageCount; i++) {

            dotViews[i] = new ImageView(this);
            dotViews[i].setImageDrawable(getResources().getDrawable(R.drawable.nonselecteditem_dot));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 8 on the left and right of every dot.
            params.setMargins(8, 0, 8, 0);
            dotsLayout.addView(dotViews[i], params);
        }

        // Needs at least one page, and with the count fixed at 3 index 0 exists. This matches the
        // initial current item 0.
        dotViews[0].setImageDrawable(getResources().getDrawable(R.drawable.selecteditem_dot));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_finish) {
            //remember that the introduction has been shown
            SharedPreferences.Editor edit = preferences.edit();
            // apply() writes asynchronously, and on the next launch onCreate reads false and goes
            // straight to login.
            edit.putBoolean("is_first_time", false);
            edit.apply();
            startActivity(new Intent(IntroductionActivity.this, MainLoginActivity.class));
            finish();
        }
    }

    /**
     * FragmentStatePagerAdapter keeps only the saved state of pages that are off screen, so
     * getItem must be able to rebuild any page from its position alone.
     */
    private class IntroPagerAdapter extends FragmentStatePagerAdapter {
        IntroPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return IntroFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Must stay equal to the number of cases handled in onPageSelected and in
            // IntroFragment.
            return 3;
        }
    }

    /**
     * Static with a default constructor so the framework can recreate it; the page position
     * travels in the arguments Bundle under "pos", which survives recreation.
     */
    @SuppressLint("ValidFragment")
    public static class IntroFragment extends Fragment {

        private TextView title;
        private TextView description;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Any position other than 0 to 2 falls back to the first page's layout.
            switch (getArguments().getInt("pos")) {
                case 0:
                    return inflater.inflate(R.layout.fragment_intro_first, null);
                case 1:
                    return inflater.inflate(R.layout.fragment_intro_second, null);
                case 2:
                    return inflater.inflate(R.layout.fragment_intro_third, null);
                default:
                    return inflater.inflate(R.layout.fragment_intro_first, null);
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // All three intro layouts must contain textView and textView1 for these lookups to
            // find the title and description.
            title = (TextView) view.findViewById(R.id.textView);
            // The font is loaded from assets again each time a page view is created.
            Typeface typeFace = Typeface.createFromAsset(title.getContext().getAssets(), "fonts/MuktaVaani-Bold.ttf");
            title.setTypeface(typeFace);

            description = (TextView) view.findViewById(R.id.textView1);

            int pageNumber = getArguments().getInt("pos", 0);

            // Positions outside 0 to 2 keep whatever text the layout defines.
            switch (pageNumber) {
                case 0:
                    title.setText(R.string.intro_one);
                    description.setText(R.string.intro_one_des);
                    break;
                case 1:
                    title.setText(R.string.intro_two);
                    description.setText(R.string.intro_two_des);
                    break;
                case 2:
                    title.setText(R.string.intro_three);
                    description.setText(R.string.intro_three_des);
                    break;
            }
        }

        /**
         * Use this factory rather than the constructor so the "pos" argument is always set;
         * onCreateView calls getArguments() without a null check.
         */
        static Fragment newInstance(int position) {
            IntroFragment fragment = new IntroFragment();

            Bundle args = new Bundle();
            args.putInt("pos", position);
            fragment.setArguments(args);
            return fragment;
        }

    }
}
