/*
 * Introduces a CET package with an auto-advancing pager of three intro slides, a horizontal strip
 * of three subjects, and a start action that requests the standard for the user. buildCetData
 * builds the slide and subject lists in memory, and both adapters read them, so their counts
 * follow those lists. Starting needs a network connection, and a logged-out user first goes
 * through login and comes back through onActivityResult. A successful request marks the package
 * purchased and replaces the task with the home screen. A timer and handler pair drive the slides
 * until onDestroy cancels them.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.AppController;
import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleIndicator;
import com.dalverix.studybuddy.login.activity.MainLoginActivity;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.model.CetData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Timer;
import java.util.TimerTask;

public class CetStartActivity extends BaseActivity {
    private CircleIndicator indicator;
    private ViewPager viewPager;
    private ImageLoader imageLoader;
    private Handler handler;
    private int screenWidth;
    private TextView titleView;
    private CetData cetData;
    private RecyclerView recyclerView;
    private Timer slideTimer;
    /**
     * Default standard id, replaced in initViews when the intent carries "standard_id".
     */
    private int standardId = 57;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_cet_start;
    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        titleView = (TextView) findViewById(R.id.txtName);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    }

    @Override
    public void initViews() {
        // cetData must exist before setupData, where both adapters and the title read it.
        buildCetData();
        imageLoader = AppController.getInstance().getImageLoader();
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        // Handler() binds to the looper of the thread running initViews; setupData's timer posts
        // through it, so slide changes don't run on the Timer's own thread.
        handler = new Handler();
        if (getIntent().hasExtra("standard_id")) {
            // The 57 default here is never used, because hasExtra has already been checked.
            standardId = getIntent().getIntExtra("standard_id", 57);
        }
    }

    /**
     * Fixed content of three intro slides and three subjects, each with a remote image address;
     * only the name comes from the intent.
     */
    private void buildCetData() {
        cetData = new CetData();
        cetData.setName(getIntent().getStringExtra("name"));
        cetData.getImages().add(new CetData.IntroData("Over 15,000+ questions", "https://cdn.example/img/av.png"));
        cetData.getImages().add(new CetData.IntroData("Attempt UNLIMITED tests", "https://cdn.example/img/ta.png"));
        cetData.getImages().add(new CetData.IntroData("Get PERSONALIZED analytics", "https://cdn.example/img/rn.png"));
        cetData.getSubjects().add(new CetData.Subjects("CHEMISTRY", "https://cdn.example/img/cha_small.png", R.color.grad8));
        cetData.getSubjects().add(new CetData.Subjects("MATHEMATICS", "https://cdn.example/img/mat_small.png", R.color.brown));
        cetData.getSubjects().add(new CetData.Subjects("PHYSICS", "https://cdn.example/img/bio_small.png", R.color.grad4));
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        IntroPagerAdapter introAdapter = new IntroPagerAdapter();
        viewPager.setAdapter(introAdapter);
        indicator.setViewPager(viewPager);
        recyclerView.setAdapter(new SubjectAdapter());
        titleView.setText(cetData.getName());
        Runnable slideRunnable = () -> showNextSlide();
        // Advance the intro pager every two seconds on the main thread
        slideTimer = new Timer();
        // The first slide change waits 1000 ms, and each later one is posted through the handler.
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(slideRunnable);
            }
        }, 1000, 2000);
    }

    /**
     * Wraps around at the last slide: with three slides the order is 0, 1, 2, 0, and each change
     * is animated.
     */
    private void showNextSlide() {
        if (viewPager.getCurrentItem() == cetData.getImages().size() - 1) {
            viewPager.setCurrentItem(0, true);
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
        }
    }

    @Override
    public void setupToolbar() {

    }

    @Override
    protected void onDestroy() {
        // Cancelling stops new posts, and removing callbacks with a null token drops any already
        // queued, so no slide change runs on a destroyed pager.
        if (slideTimer != null) {
            slideTimer.cancel();
        }
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    public void onStartClick(View v) {
        if (AppUtility.isNetworkAvailable(this)) {
            // Only the exact stored string "true" counts as logged in.
            if (getStoredString("is_login").equals("true")) {
                requestStandard();
            } else {
                Intent intent = new Intent(this, MainLoginActivity.class);
                intent.putExtra("from", "cet");
                // Read from the intent with the same 57 default as standardId, so login receives
                // the same value.
                intent.putExtra("standard_id", getIntent().getIntExtra("standard_id", 57));
                // Request code 100 makes onActivityResult continue to requestStandard after a
                // successful login.
                startActivityForResult(intent, 100);
            }
        } else {
            showMessageRes(R.string.no_internet_connection);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as a cancelled login, leaves the user on this screen.
        if (resultCode == RESULT_OK && requestCode == 100) {
            requestStandard();
        }
    }

    private void requestStandard() {
        showLoading();
        StudentContentService contentService = new StudentContentService(this);
        // An absent Userid preference is sent as an empty string.
        contentService.requestMhtcetStandard(standardId, preferences.getString("Userid", ""), (ApiResponse apiResponse) -> onStandardRequested(apiResponse));
    }

    private void onStandardRequested(ApiResponse apiResponse) {
        hideLoading();
        if (apiResponse.status == 1) {
            // On success the purchase flag is stored, then HomeActivity starts with CLEAR_TOP and
            // NEW_TASK and this screen finishes, so Back does not return here.
            saveString("is_item_purchased", "true");
            Intent intent = new Intent(this, HomeActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // On failure the server's message is shown and the user stays here to retry.
            showMessage(apiResponse.message);
        }
    }

    /**
     * Lays the subjects side by side in the horizontal list, reading names from cetData and icons
     * from a local array by position.
     */
    public class SubjectAdapter extends RecyclerView.Adapter {

        /**
         * Order matches the subjects added in buildCetData: chemistry, maths, physics.
         */
        final int[] subjectIcons = new int[]{R.mipmap.chemistry, R.mipmap.maths, R.mipmap.physics};

        public class SubjectViewHolder extends RecyclerView.ViewHolder {

            final TextView titleView;
            final ImageView iconView;
            final View containerView;

            SubjectViewHolder(View itemView) {
                super(itemView);
                titleView = (TextView) itemView.findViewById(R.id.txtDescr);
                iconView = (ImageView) itemView.findViewById(R.id.img);
                containerView = itemView.findViewById(R.id.lnrMain);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
            bindViewHolder((SubjectViewHolder) holder, pos);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int vt) {
            return createSubjectViewHolder(parent, vt);
        }

        public SubjectViewHolder createSubjectViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cet_subjects, parent, false);
            return new SubjectViewHolder(view);
        }

        public void bindViewHolder(SubjectViewHolder holder, int position) {
            holder.titleView.setText(cetData.getSubjects().get(position).getName());
            // Each item gets an equal share of the screen width, so all subjects fit without
            // scrolling, e.g. 1080 px / 3 = 360 px; integer division drops any remainder, so 1000
            // px gives 333 px each.
            holder.containerView.getLayoutParams().width = screenWidth / cetData.getSubjects().size();
            // Indexed by position, so the icon array needs an entry for every subject; a fourth
            // subject would throw ArrayIndexOutOfBoundsException.
            holder.iconView.setImageResource(subjectIcons[position]);
        }

        @Override
        public int getItemCount() {
            return cetData.getSubjects().size();
        }
    }

    /**
     * Builds one page per intro slide, and each page's key object is its own inflated view.
     */
    class IntroPagerAdapter extends PagerAdapter {

        final
        LayoutInflater inflater;

        IntroPagerAdapter() {
            inflater = LayoutInflater.from(CetStartActivity.this);
        }

        @Override
        public int getCount() {
            return cetData.getImages().size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the view it added as the
            // page key.
            return view
                    == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The cast assumes the slide layout's root is a LinearLayout.
            container
                    .removeView((LinearLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View itemView = inflater.inflate(R.layout.viewpager_item_cet, container, false);
            ImageView imageView = (ImageView) itemView.findViewById(R.id.img);
            TextView titleView = (TextView) itemView.findViewById(R.id.intro_title);
            // The image loader fills the view asynchronously from the slide's address, while the
            // title is set at once.
            imageLoader.displayImage(cetData.getImages().get(position).getImgUrl(), imageView);
            titleView.setText(cetData.getImages().get(position).getName());
            // The page must be added to the container here, because ViewPager does not add it
            // itself.
            container.addView(itemView);
            return itemView;
        }
    }
}
