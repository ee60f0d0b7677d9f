/*
 * Shows one student's assessment for a group as swipeable pages: an "All Chapters" page followed
 * by one page per chapter. A horizontal strip of numbered, colored dots sits above the pages and
 * stays in step with them. The data comes from two chained requests: the student info response
 * starts the chapter color request, and only a successful color response builds the pages and the
 * strip. The overflow popup lists every group the student belongs to, and choosing one changes
 * groupId and starts the same chain again. The strip adapter and the pages both read the shared
 * studentInfo and colorCodes fields, and index i of the chapter list lines up with index i of the
 * color list.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.teacher.fragment.ChapterDetailFragment;
import com.dalverix.studybuddy.teacher.model.StudentChapterColorCode;
import com.dalverix.studybuddy.teacher.model.StudentInfoResponse;
import com.dalverix.studybuddy.teacher.service.TeacherAnalyticsService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

/**
 * Activity which displays Subject assessment details
 *
 */
public class StudentAssessmentDetailActivity extends BaseActivity {

    /**
     * Source of both requests this screen chains together: the student info request and the
     * chapter color request.
     */
    private TeacherAnalyticsService apiClient;
    private StudentInfoResponse studentInfo;
    private RecyclerView tabRecyclerView;
    private ViewPager viewPager;
    private ChapterNumberAdapter numberAdapter;
    /**
     * groupId defaults to 0 when the intent carries none. selectedGroupIndex tracks the group's
     * position in the student's group list.
     */
    private int groupId, selectedGroupIndex = 0;
    private TextView nameText, standardText, percentageText, emptyDataText, tagText, subjectText;
    private CircleImageView profileImage;
    private RelativeLayout emptyLayout;
    private StudentChapterColorCode colorCodes;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_subject_assessment_detail;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_student_analytics_detail);
        apiClient = new TeacherAnalyticsService(this);
        groupId = getIntent().getIntExtra("groupId", 0);
        String studentId = getIntent().getStringExtra("studentId");

        if (studentId != null) {
            // Replacing the inherited loggedInUserId makes the student info request ask for the
            // student passed in, not the signed-in user.
            loggedInUserId = studentId;
        }
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        nameText = (TextView) findViewById(R.id.txt_student_name);
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmpty);
        emptyDataText = (TextView) findViewById(R.id.empty_txt_data);
        percentageText = (TextView) findViewById(R.id.txtPercentage);
        subjectText = (TextView) findViewById(R.id.txt_subject);
        standardText = (TextView) findViewById(R.id.txtStandard);
        tagText = (TextView) findViewById(R.id.txtTag);
        profileImage = (CircleImageView) findViewById(R.id.imgStudent);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.analytics));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        loadStudentInfo();
    }

    @Override
    public void setupToolbar() {

        // Keeps the number strip in step with swipes by marking the new page and scrolling the
        // strip to it. numberAdapter and tabRecyclerView are only set once setupChapterPages has
        // run, which is also when the pager first gets pages.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // intentional unimplemented
            }

            @Override
            public void onPageSelected(int position) {
                numberAdapter.selectedPosition = position;
                numberAdapter.notifyDataSetChanged();
                tabRecyclerView.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // intentional unimplemented
            }
        });
    }

    /**
     * Request API for the color codes of the student's chapters
     */
    private void loadChapterColors() {
        // Builds a repeated query parameter: chapters with ids 4 and 9 give
        // "&chapterId[]=4&chapterId[]=9". A student with no chapters gives an empty string.
        String chapterIds = "";
        for (int i = 0; i < studentInfo.getData().getChapters().size(); i++) {
            chapterIds = chapterIds + "&chapterId[]=" + studentInfo.getData().getChapters().get(i).getId();
        }
        //Request API
        apiClient.getStudentChapterColorCode(groupId, studentInfo.getData().getGroupStudent().getStudentId(), chapterIds, instituteId, this::onChapterColorsLoaded);
    }

    private void onChapterColorsLoaded(ApiResponse apiResponse) {
        // Hides the loading view that loadStudentInfo showed. On failure the pages are not
        // rebuilt, so the pager keeps pages from an earlier group, or has none.
        hideLoading();
        if (apiResponse.status == 1) {
            colorCodes = (StudentChapterColorCode) apiResponse.result;
            setupChapterPages();
        }
    }

    /**
     * Load the student's info for the selected group
     */
    private void loadStudentInfo() {
        // The loading view shown here is hidden by onStudentInfoLoaded and again by onChapterColorsLoaded,
        // because a successful info response starts the color request.
        showLoading();
        //Request API
        apiClient.getStudentInfo(instituteId, groupId, loggedInUserId, this::onStudentInfoLoaded);
    }

    /**
     * Display name,percentage, standard and profile pic on screen
     *
     * @param apiResponse student info Response
     */
    private void onStudentInfoLoaded(ApiResponse apiResponse) {
        hideLoading();
        if (apiResponse.status == 1) {
            studentInfo = (StudentInfoResponse) apiResponse.result;
            viewPager.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);

            // studentInfo, its data and groupStudent are dereferenced without checks once the
            // status is 1.
            nameText.setText(studentInfo.getData().getGroupStudent().getStudentName());
            standardText.setText(studentInfo.getData().getGroupStudent().getStandard());
            subjectText.setText(studentInfo.getData().getGroupStudent().getSubject());
            // Starts the color request before the badge and picture are filled in; the pages
            // appear only when that request succeeds.
            loadChapterColors();
            // The percentage is shown only together with a badge; without one, both fields are
            // cleared.
            if (studentInfo.getData().getBadgeDetail() != null) {
                tagText.setText(studentInfo.getData().getBadgeDetail().getName());
                percentageText.setText(studentInfo.getData().getGroupWisePercentage() + "%");
            } else {
                tagText.setText("");
                percentageText.setText("");
            }
            //Download profile pic
            Picasso.with(this).load(studentInfo.getData().getGroupStudent().getThumb()).placeholder(R.drawable.profile_pic).error(R.drawable.profile_pic).into(profileImage);

        } else {
            viewPager.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);

            // Comparing in this order keeps a null message from throwing, and a null message falls
            // through to showMessage.
            if (getString(R.string.no_internet_connection).equals(apiResponse.message)) {
                AppUtility.showNoInternet(emptyDataText);
            } else
                showMessage(apiResponse.message);
        }
    }

    /**
     * Inflate the group selection menu
     *
     * @param menu Menu
     * @return true
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.single_menu, menu);
        // The single item in this menu is reused as the group picker by swapping its icon and
        // title.
        MenuItem menuItem = menu.getItem(0);
        menuItem.setIcon(R.drawable.ic_menu_more1);
        menu.getItem(0).setTitle(R.string.select_group);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (!AppUtility.ensureInternet(this))
            return super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu1) {
            //Display popup menu
            if (studentInfo == null || studentInfo.getData().getStudentAllGroups() == null || studentInfo.getData().getStudentAllGroups().size() == 0) return false;
            View menuItemView = findViewById(R.id.menu1);
            PopupMenu popupMenu = new PopupMenu(StudentAssessmentDetailActivity.this, menuItemView);
            for (int i = 0; i < studentInfo.getData().getStudentAllGroups().size(); i++) {
                // Groups other than the current one are drawn in opaque black. The current group,
                // matched by groupId, is drawn in purple and its index is recorded.
                int color = 0xFF000000;
                if (groupId == studentInfo.getData().getStudentAllGroups().get(i).getGroupId()) {
                    color = getResources().getColor(R.color.btn_purple);
                    selectedGroupIndex = i;
                }
                SpannableString s = new SpannableString(studentInfo.getData().getStudentAllGroups().get(i).getDisplayName());
                s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
                // Popup items carry only the display name as their title, so
                // onGroupMenuItemSelected maps a choice back to a group by matching that text.
                popupMenu.getMenu().add(s);
            }
            popupMenu.show();
            popupMenu.setOnMenuItemClickListener(menuItem -> onGroupMenuItemSelected(popupMenu, menuItem));
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean onGroupMenuItemSelected(PopupMenu popupMenu, MenuItem item) {
        popupMenu.dismiss();
        // Duplicate display names resolve to the first match. If nothing matches, groupId stays
        // the same and the same group is reloaded.
        for (int i = 0; i < studentInfo.getData().getStudentAllGroups().size(); i++) {
            //Find the group whose name was selected
            if (studentInfo.getData().getStudentAllGroups().get(i).getDisplayName().equals(item.getTitle().toString())) {
                groupId = studentInfo.getData().getStudentAllGroups().get(i).getGroupId();
                selectedGroupIndex = i;
                break;
            }
        }
        loadStudentInfo();
        return true;
    }

    /**
     * Add all Chapter view for subject, also add subject view at position zero
     */
    private void setupChapterPages() {
        // Page 0 is the all-chapters view, built with chapter index 0, no chapter and color 0.
        // Page i + 1 shows chapter i, so the pager has the chapter count plus one pages, matching
        // ChapterNumberAdapter.getItemCount.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(ChapterDetailFragment.newInstance(groupId, 0, null, 0), "All Chapters");
        for (int i = 0; i < studentInfo.getData().getChapters().size(); i++) {

            int color = getResources().getColor(R.color.gray_dark_text);
            try {
                // Falls back to dark gray when the color list is missing or shorter than the
                // chapter list, or when a code cannot be parsed. For example, a code of "#FF0000"
                // gives red, and an entry with no code leaves the gray.
                color = Color.parseColor(colorCodes.getData().get(i).getColorCode());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            adapter.addFragment(ChapterDetailFragment.newInstance(groupId, i + 1, studentInfo.getData().getChapters().get(i), color), "" + i);
        }

        viewPager.setAdapter(adapter);
        tabRecyclerView = (RecyclerView) findViewById(R.id.tab);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(StudentAssessmentDetailActivity.this, LinearLayoutManager.HORIZONTAL, false));
        // A fresh adapter marks position 0 as selected, matching the pager's first page after
        // setAdapter.
        numberAdapter = new ChapterNumberAdapter(this);
        tabRecyclerView.setAdapter(numberAdapter);
    }

    /**
     * Strip of tabs under the toolbar: position 0 is a title, and positions 1 to n show chapter
     * n's number on a dot colored like its page. selectedPosition decides which tab shows the
     * indicator. Both a tap here and a swipe in the pager update it, so the two views agree.
     */
    public class ChapterNumberAdapter extends RecyclerView.Adapter<ChapterNumberAdapter.ChapterNumberViewHolder> {

        int selectedPosition = 0;
        private final Context context;

        ChapterNumberAdapter(Context context) {
            this.context = context;
        }

        @Override
        public ChapterNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter_numbers, parent, false);
            return new ChapterNumberViewHolder(v);
        }

        @Override
        public void onBindViewHolder(ChapterNumberViewHolder holder, int position) {
            if (position == 0) {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.numberText.setVisibility(View.GONE);
            } else {
                holder.numberText.setVisibility(View.VISIBLE);
                holder.titleText.setVisibility(View.GONE);
                // Position p maps to chapter p - 1 because position 0 is the "All Chapters" tab.
                holder.numberText.setText("" + studentInfo.getData().getChapters().get(position - 1).getNumber());
                int color = getResources().getColor(R.color.gray_dark_text);
                try {
                    // Uses the same index and gray fallback as setupChapterPages, so each dot
                    // matches its page's color.
                    color = Color.parseColor(colorCodes.getData().get(position - 1).getColorCode());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                holder.numberText.setBackground(AppUtility.createColorDot(color));
            }

            if (selectedPosition == position)
                holder.indicatorView.setVisibility(View.VISIBLE);
            else
                holder.indicatorView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener((View v) -> {
                selectedPosition = position;
                notifyDataSetChanged();
                // Moving the pager fires onPageSelected, which sets the same position again and
                // scrolls the strip to it.
                viewPager.setCurrentItem(position);
            });
        }

        @Override
        public int getItemCount() {
            // One more than the chapter count, for the leading "All Chapters" tab.
            return studentInfo.getData().getChapters().size() + 1;
        }

        public class ChapterNumberViewHolder extends RecyclerView.ViewHolder {
            final TextView titleText;
            final TextView numberText;
            private final View indicatorView;

            ChapterNumberViewHolder(View view) {
                super(view);
                titleText = (TextView) view.findViewById(R.id.txt);
                numberText = (TextView) view.findViewById(R.id.txtNumber);
                indicatorView = view.findViewById(R.id.view);
            }
        }
    }
}
