/*
 * Shows one subject's progress dashboard: its score, its badge, its groups, and a pager with an
 * all-chapters page followed by one page per chapter. Data arrives in a chain. setupData calls
 * loadGroups, whose response sorts the groups, builds the group id list and calls loadChapters;
 * the chapters response then builds the pager and the chapter tab strip. The pager and the tab
 * strip keep each other in step through selectedIndex and onPageSelected. Picking a group from the
 * menu reruns loadChapters with the current selectedGroup, and so does returning with success from
 * the question paper screen.
 */
package com.dalverix.studybuddy.student.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.callback.ResponseCallback;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.student.api.StudentApi2;
import com.dalverix.studybuddy.student.fragment.SubjectDetailChapterFragment;
import com.dalverix.studybuddy.student.model.GroupChapterData;
import com.dalverix.studybuddy.student.model.NewDashBoardGroups;
import com.dalverix.studybuddy.student.model.StudentSubjectList;
import com.dalverix.studybuddy.student.model.UserBadgeDetails;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.Comparator;

public class SubjectDetailDashboardActivity extends BaseActivity {

    /**
     * Read from the "data" extra in initViews and used by most methods, so setupData and the
     * requests fail if the extra is missing.
     */
    private StudentSubjectList.Subjects subject;
    private StudentApi2 webService;
    /**
     * Set only in onGroupsLoaded, from the first sorted group, and 0 until then; both are sent
     * with the chapters request.
     */
    private int standardId, groupId;
    private GroupChapterData chapterData;
    private TextView txtPercentage, txtSubjcet, txtTag;
    private NewDashBoardGroups groupData;
    private ViewPager viewPager;
    /**
     * Index into the sorted group list, or -1 for all groups; it picks the ids sent by
     * loadChapters and setupTabs, and which popup entry is purple.
     */
    private int selectedGroup = -1;
    /**
     * Comma-joined ids of every loaded group with a trailing comma, rebuilt on each groups
     * response.
     */
    private String allGroupIds = "";
    private TextView txtStandard;
    private CircleImageView imgSubject;
    private RecyclerView tabRecycler;
    /**
     * Created anew by each setupTabs call, so it is null until the first successful chapters
     * response.
     */
    private ChapterTabAdapter tabAdapter;
    private FloatingActionButton fab;

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_student_subject_detail);
        webService = new StudentApi2(this);
        // getSerializableExtra returns null for a missing key, which would leave subject null for
        // everything that follows.
        subject = (StudentSubjectList.Subjects) getIntent().getSerializableExtra("data");
    }

    @Override
    public void setupListeners() {
        // Only looks views up; setupData and setupToolbar use these fields, so they stay null
        // until this runs.
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        viewPager = findViewById(R.id.viewpager);
        txtSubjcet = findViewById(R.id.txtSubject);
        txtStandard = findViewById(R.id.txtStandard);
        txtPercentage = findViewById(R.id.txtPercentage);
        txtTag = findViewById(R.id.txtTag);
        imgSubject = findViewById(R.id.imgSubject);
        fab = findViewById(R.id.fab);
    }

    @Override
    public void setupData() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(subject.getSubjectName());
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Two decimals, so 72.456 shows as "72.46%".
        txtPercentage.setText(String.format("%.02f", subject.getPercentage()) + "%");
        if (!TextUtils.isEmpty(subject.getThumb())) {
            Picasso.with(this).load(subject.getThumb()).into(imgSubject);
        }
        txtSubjcet.setText(subject.getSubjectName());
        // Starts the groups request; the chapters request is made from its response.
        loadGroups();
        // The percentage itself is sent as the badge token, so 72.5 becomes "72.5". A zero
        // percentage skips the request and shows "0.0%" instead.
        if (subject.getPercentage() != 0) {
            loadBadge(subject.getPercentage() + "");
        } else {
            txtPercentage.setText("0.0%");
        }

        // Stays hidden until a chapters response reports isButtonDisplay.
        fab.setVisibility(View.GONE);
    }

    @Override
    public void setupToolbar() {
        // Keeps the tab strip in step with swipes: the selected page becomes the highlighted tab
        // and is scrolled into view.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.selectedIndex = position;
                tabAdapter.notifyDataSetChanged();
                tabRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
        fab.setOnClickListener(this::openQuestionPaper);
    }

    private void openQuestionPaper(View view) {
        if (AppUtility.isNetworkAvailable(this)) {
            // Request code 500 is matched in onActivityResult, which reloads chapters when this
            // screen returns RESULT_OK. The package, type and order lists are passed as string
            // lists taken from the subject.
            startActivityForResult(new Intent(SubjectDetailDashboardActivity.this, GenerateQuestionPaperActivity.class)
                    .putExtra("subject", subject.getSubjectName())
                    .putExtra("subject_id", subject.getSubjectId())
                    .putStringArrayListExtra("packages", subject.getPackages())
                    .putStringArrayListExtra("packages_type",subject.getPackagesType())
                    .putStringArrayListExtra("orders",subject.getOrders()), 500);
        } else {
            showMessageRes(R.string.no_internet_connection);
        }
    }

    /**
     * Writes the badge title into txtTag only when the response has status 1 and a result;
     * otherwise txtTag keeps its text.
     */
    public void loadBadge(String token) {

        webService.fetchUserBadgeDetails(token, instituteId, new ResponseCallback() {
            @Override
            public void onCallComplete(ApiResponse response) {
                if (response.status == 1 && response.result != null) {
                    UserBadgeDetails badgeObj = (UserBadgeDetails) response.result;
                    txtTag.setText("Congratulation " + badgeObj.getData().getTitle());
                }

            }
        });

    }

    private void loadChapters() {

        // The loader is hidden in onChaptersLoaded whatever the response.
        showLoading();

        // With no group chosen (selectedGroup -1) this sends every loaded group id as the list
        // built in onGroupsLoaded. Otherwise it sends only the chosen group's id. selectedGroup
        // indexes the list after sorting.
        webService.fetchChaptersWithColorCodes(groupId,
                Integer.parseInt(subject.getSubjectId()),
                standardId,
                selectedGroup == -1 ? allGroupIds : "" + groupData.getData().get(selectedGroup).getGroupId(),
                userId,
                instituteId,
                response -> onChaptersLoaded(response));
    }

    /**
     * On success it replaces chapterData and rebuilds all pages and tabs; on failure the previous
     * pages and fab state remain.
     */
    private void onChaptersLoaded(ApiResponse response) {
        hideLoading();
        if (response.status == 1 && response.result != null) {
            chapterData = (GroupChapterData) response.result;
            setupTabs();
            if (chapterData.isButtonDisplay()) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }
        }
    }

    private void loadGroups() {

        showLoading();

        // This local shadows the field. The groups request uses the "standardId" intent extra,
        // which defaults to 0, while the field is filled later from the response.
        int standardId = getIntent().getIntExtra("standardId", 0);

        webService.fetchGroupInfo(userId, standardId, Integer.parseInt(subject.getSubjectId()), instituteId, response -> onGroupsLoaded(response));
    }

    /**
     * Only status 1 goes on to the chapters request. Sorting happens before the id list is built
     * and before selectedGroup indexes are used, so all of them follow the same sorted order.
     */
    private void onGroupsLoaded(ApiResponse response) {
        hideLoading();
        if (response.status == 1) {
            groupData = (NewDashBoardGroups) response.result;
            Collections.sort(groupData.getData(), new GroupNameComparator());

            allGroupIds = "";
            for (int i = 0; i < groupData.getData().size(); i++) {
                // Ids 4 and 9 give "4,9,", trailing comma included.
                allGroupIds += groupData.getData().get(i).getGroupId() + ",";
            }
            if (groupData != null && groupData.getData() != null && groupData.getData().size() != 0) {
                // groupId takes the first group's standard id and standardId takes its semester
                // id; with an empty list both keep their earlier values.
                groupId = groupData.getData().get(0).getStandardid();
                standardId = groupData.getData().get(0).getSemesterid();

                txtStandard.setText(groupData.getData().get(0).getStandardName());
            }

            loadChapters();

        }
    }

    /**
     * Orders groups by display name, ignoring case by comparing upper-cased copies, so "maths" and
     * "Maths" compare equal.
     */
    class GroupNameComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareNames((NewDashBoardGroups.Data) o1, (NewDashBoardGroups.Data) o2);
        }

        public int compareNames(NewDashBoardGroups.Data obj1, NewDashBoardGroups.Data obj2) {
            return obj1.getDisplayName().toUpperCase().compareTo(obj2.getDisplayName().toUpperCase());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.single_menu, menu);
        // The single item of the shared menu is reused as the group picker.
        menu.getItem(0).setIcon(R.drawable.ic_menu_more1);
        menu.getItem(0).setTitle(R.string.select_group);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Without internet the click falls through to the base handling and no popup opens.
        if (!AppUtility.ensureInternet(this))
            return super.onOptionsItemSelected(item);


        if (item.getItemId() == R.id.menu1) {
            // No groups are loaded, or none came back, so there is nothing to pick.
            if (groupData == null || groupData.getData() == null || groupData.getData().size() == 0) {
                return false;
            }
            View view1 = findViewById(R.id.menu1);
            PopupMenu popup = new PopupMenu(this, view1);

            // The first popup entry stands for all groups and is purple while selectedGroup is -1.
            SpannableString spanString = new SpannableString(getString(R.string.all_groups));
            spanString.setSpan(new ForegroundColorSpan(getResources().getColor(selectedGroup == -1 ? R.color.btn_purple : R.color.black)), 0, spanString.length(), 0);

            popup.getMenu().add(spanString);

            for (int i = 0; i < groupData.getData().size(); i++) {
                // Red when highlighted or flagged, black when only enabled, gray when disabled
                int groupColor;
                if (groupData.getData().get(i).isDeleted()) {
                    groupColor = Color.RED;
                } else if (groupData.getData().get(i).isGroupStatus()) {
                    if (groupData.getData().get(i).isStudentRemoved()) {
                        groupColor = Color.RED;
                    } else {
                        groupColor = Color.BLACK;
                    }
                } else {
                    groupColor = Color.GRAY;
                }

                // The current selection's colour overrides the status colour.
                if (selectedGroup == i) {
                    groupColor = getResources().getColor(R.color.btn_purple);
                }

                SpannableString spanString1 = new SpannableString(groupData.getData().get(i).getDisplayName());
                spanString1.setSpan(new ForegroundColorSpan(groupColor), 0, spanString1.length(), 0);

                popup.getMenu().add(spanString1);
            }
            popup.show();
            // Popup items have no ids, so a click is mapped back by title. The all-groups label
            // gives -1; otherwise the index is that of the first group whose display name equals
            // the title. If no name matches, selectedGroup keeps its value, and chapters are
            // reloaded either way.
            popup.setOnMenuItemClickListener(menuItem -> {

                if (!menuItem.getTitle().toString().equals(getString(R.string.all_groups))) {
                    popup.dismiss();
                    for (int i = 0; i < groupData.getData().size(); i++) {
                        if (groupData.getData().get(i).getDisplayName().equals(menuItem.getTitle().toString())) {

                            selectedGroup = i;

                            break;
                        }
                    }
                } else {
                    selectedGroup = -1;
                }

                loadChapters();

                return true;
            });
        }
        return super.onOptionsItemSelected(item);
    }

    private void setupTabs() {
        // Page 0 is the all-chapters page, with index 0, no chapter and colour 0. Chapter i goes
        // on page i + 1, so pager pages and tab positions are offset by one from chapterData.
        TabsPagerAdapter adapter = new TabsPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(SubjectDetailChapterFragment.newInstance(selectedGroup == -1 ? allGroupIds :
                        "" + groupData.getData().get(selectedGroup).getGroupId(), 0,
                null, 0), "All Chapters");
        for (int i = 0; i < chapterData.getData().size(); i++) {

            int color = getResources().getColor(R.color.gray_dark_text);

            try {
                // If Color.parseColor cannot read the code, or the detail is missing, the colour
                // stays dark gray; the exception is only printed.
                color = Color.parseColor(chapterData.getData().get(i).getChapterPercentDetail().getColorcode());
            } catch (Exception e) {
                e.printStackTrace();
            }
            adapter.addFragment(SubjectDetailChapterFragment.newInstance(selectedGroup == -1 ? allGroupIds :
                            "" + groupData.getData().get(selectedGroup).getGroupId(), i + 1,
                    chapterData.getData().get(i), color), "" + i);
        }
        viewPager.setAdapter(adapter);

        // A fresh tab adapter starts with selectedIndex 0, which highlights the all-chapters tab.
        tabRecycler = findViewById(R.id.tab);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        tabRecycler.setLayoutManager(layoutManager);

        tabAdapter = new ChapterTabAdapter();
        tabRecycler.setAdapter(tabAdapter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the question paper request (500) with RESULT_OK reloads chapters, and selectedGroup
        // is kept.
        if (resultCode == RESULT_OK && requestCode == 500) {
            loadChapters();
        }
    }

    @Override
    public int getLayoutResource() {
        return R.layout.subject_detail_dashboard;
    }

    /**
     * A horizontal tab strip that mirrors the pager. Position 0 is a text tab, and position n
     * shows the number of chapter n - 1 on a dot in that chapter's colour. It reads chapterData
     * from the activity, so it is only created after a chapters response.
     */
    public class ChapterTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        int selectedIndex = 0;

        public class ChapterTabHolder extends RecyclerView.ViewHolder {
            final TextView titleView, numberView;
            private final View indicatorView;

            ChapterTabHolder(View itemView) {
                super(itemView);
                titleView = itemView.findViewById(R.id.txt);
                numberView = itemView.findViewById(R.id.txtNumber);
                indicatorView = itemView.findViewById(R.id.view);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chapter_numbers, parent, false);
            return new ChapterTabHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ChapterTabHolder viewHolder = (ChapterTabHolder) holder;
            if (position == 0) {
                viewHolder.titleView.setVisibility(View.VISIBLE);
                viewHolder.numberView.setVisibility(View.GONE);
            } else {
                viewHolder.numberView.setVisibility(View.VISIBLE);
                viewHolder.titleView.setVisibility(View.GONE);
                // Position 3 shows the number of chapterData entry 2.
                viewHolder.numberView.setText(chapterData.getData().get(position - 1).getNumber() + "");
                int color = getResources().getColor(R.color.gray_dark_text);

                try {
                    color = Color.parseColor(chapterData.getData().get(position - 1).getChapterPercentDetail().getColorcode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                viewHolder.numberView.setBackground(AppUtility.createColorDot(color));
            }

            // Only the tab at selectedIndex shows the indicator; the others use INVISIBLE so their
            // layout space is kept.
            if (selectedIndex == position) {
                viewHolder.indicatorView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.indicatorView.setVisibility(View.INVISIBLE);
            }

            viewHolder.itemView.setOnClickListener(view -> onTabClicked(position, view));
        }

        /**
         * When this changes the page, onPageSelected also runs, sets the same index and scrolls
         * the strip to it.
         */
        private void onTabClicked(int position, View view) {
            selectedIndex = position;
            notifyDataSetChanged();
            viewPager.setCurrentItem(position);
        }

        @Override
        public int getItemCount() {
            // One extra item for the all-chapters tab.
            return chapterData.getData().size() + 1;
        }
    }
}
