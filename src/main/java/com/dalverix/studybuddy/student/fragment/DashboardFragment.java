/*
 * Shows a student's dashboard grouped by standard. A horizontal tab strip and a swipeable badge
 * pager share one position, selectedIndex, and that position filters the cached subject,
 * recent-test and upcoming-test data into their lists. On each resume, unless the answer-sheet
 * upload flow is active, it fetches subjects, recent tests and upcoming tests, and a successful
 * subjects response then starts the badge fetch. Swiping or tapping only re-filters cached
 * responses. A separate flow asks for storage permission, offers PDF upload or document scanning
 * for the stored groupId, and reloads every section after a successful upload.
 */
package com.dalverix.studybuddy.student.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CircleImageView;
import com.dalverix.studybuddy.student.activity.QRCodeScanActivity;
import com.dalverix.studybuddy.teacher.activity.UploadAnswersheetActivity;
import com.dalverix.studybuddy.student.adapter.SubjectAssessmentAdapter;
import com.dalverix.studybuddy.student.adapter.SubjectListAdapter;
import com.dalverix.studybuddy.student.adapter.UpcomingTestAdapter;
import com.dalverix.studybuddy.student.api.StudentApi2;
import com.dalverix.studybuddy.student.model.StudentGroupAssesmentData;
import com.dalverix.studybuddy.student.model.StudentRecentTests;
import com.dalverix.studybuddy.student.model.StudentStandardwiseBadges;
import com.dalverix.studybuddy.student.model.StudentSubjectList;
import com.dalverix.studybuddy.student.model.StudentUpComingTests;
import com.dalverix.studybuddy.student.model.UpComingTestData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.MetalRecyclerViewPager;
import com.dalverix.studybuddy.utils.PagerEffect;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class DashboardFragment extends BaseFragment {

    private StudentSubjectList subjectList;
    private StudentRecentTests recentTests;
    private SubjectListAdapter subjectAdapter;
    private UpcomingTestAdapter upcomingTestAdapter;
    private StudentUpComingTests upcomingTests;
    private TabAdapter tabAdapter;
    private MetalRecyclerViewPager badgePager;
    private RecyclerView upcomingTestList, recyclerView, assessmentList, tabList;
    /**
     * Shared by the tab strip, the badge pager and all three lists. Each response list is read at
     * this same position, so one position names the same standard everywhere only if the responses
     * share their order.
     */
    private int selectedIndex = 0;
    private DisplayMetrics metrics;
    private StudentApi2 webService;
    private TextView emptyText;
    private TextView upcomingTestText;
    private View qrCodeView;
    private TextView assessmentText;
    /**
     * Owned by subjectAdapter and refilled in place rather than replaced, so the adapter created
     * once keeps showing current data.
     */
    private List<StudentSubjectList.Subjects> subjects;
    /**
     * Refilled in place by showUpcomingTests; upcomingTestAdapter wraps this exact list from
     * initData onward.
     */
    private List<UpComingTestData.Data> upcomingTestItems;
    /**
     * Stored by setGroupId and later sent both as the scan activity's "qid" extra and in the
     * answer-sheet upload.
     */
    private int groupId;
    /**
     * True while the upload options dialog or its file picker is active; onResume skips reloads
     * while it is set, so returning from the picker does not refetch. Cancel, scan, either confirm
     * answer, an invalid PDF and any non-OK result clear it.
     */
    private boolean flag;

    @Override
    public int getLayoutId() {
        return R.layout.activity_new_dashboard;
    }

    @Override
    public void initData() {
        // The cast requires the host activity to be a BaseActivity, as do all later userId and
        // instituteId reads.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).setScreenNameRes(R.string.ga_student_dashboard);

        webService = new StudentApi2(getActivity());
        subjects = new ArrayList<>();
        upcomingTestItems = new ArrayList<>();
        // Built before any view exists, around the list that showUpcomingTests later clears and
        // refills.
        upcomingTestAdapter= new UpcomingTestAdapter(getActivity(), upcomingTestItems);

        // Captured once and passed to every BadgePagerAdapter's base class.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        metrics = new DisplayMetrics();
        display.getMetrics(metrics);
    }

    @Override
    public void initViews(View view) {
        badgePager = (MetalRecyclerViewPager) view.findViewById(R.id.badge_list);
        badgePager.addOnScrollListener(new PagerEffect());
        badgePager.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                super.onScrollStateChanged(recyclerView, newState);
                // State 0 is RecyclerView.SCROLL_STATE_IDLE, so the selection changes only once a
                // swipe has settled, not on every scroll frame.
                if (newState == 0) {
                    // The call returns -1 (RecyclerView.NO_POSITION) when no page is fully
                    // visible; the previous selection is then kept.
                    if (mLayoutManager.findFirstCompletelyVisibleItemPosition() != -1) {
                        selectedIndex = mLayoutManager.findFirstCompletelyVisibleItemPosition();
                        updateAssessmentList();
                        showRecentTests();
                        showUpcomingTests();
                        // Rebinding the strip moves the highlight to the new position, and the
                        // smooth scroll brings that tab into view.
                        tabAdapter.notifyDataSetChanged();
                        tabList.smoothScrollToPosition(selectedIndex);
                    }
                }
            }
        });

        assessmentText = (TextView) view.findViewById(R.id.txtAssessment);
        upcomingTestText = (TextView) view.findViewById(R.id.txtUpcomingTest);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycleview);
        upcomingTestList = (RecyclerView) view.findViewById(R.id.rcyUpComingTestData);
        emptyText = (TextView) view.findViewById(R.id.txtEmpty);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        upcomingTestList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Turning off nested scrolling lets an enclosing scroll container scroll these lists as
        // part of the page.
        ViewCompat.setNestedScrollingEnabled(upcomingTestList, false);
        ViewCompat.setNestedScrollingEnabled(recyclerView, false);
        assessmentList = (RecyclerView) view.findViewById(R.id.listAssessment);
        assessmentList.setLayoutManager(new LinearLayoutManager(getActivity()));
        ViewCompat.setNestedScrollingEnabled(assessmentList, false);
        qrCodeView = view.findViewById(R.id.imgQrCode);
        tabList = (RecyclerView) view.findViewById(R.id.tab);
        tabList.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
    }
    @Override
    public void onResume() {
        super.onResume();
        // Skipped while flag is set, so coming back from the PDF picker keeps the current lists
        // and the pending upload confirmation.
        if(!flag){
            // Reload dynamic sections on resume
            loadSubjects();
            loadRecentTests();
            loadUpcomingTests();
        }
    }
    private void onQrCodeClicked(View view) {
        openQrScanner();
    }

    @Override
    public void onReady() {
        // The listener is attached here because qrCodeView is only found in initViews.
        qrCodeView.setOnClickListener(v->onQrCodeClicked(v));
    }

    @Override
    public void loadContent() {
    }
    private void loadSubjects() {
        // Each fetch that shows a progress dialog passes it into its callback, which dismisses it
        // whatever the outcome.
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // This call and loadBadges pass instituteId before userId, while the recent and upcoming
        // calls pass userId first; each order must match its StudentApi2 method.
        webService.fetchSubjectsWithDetails(
                ((BaseActivity) getActivity()).instituteId,
                ((BaseActivity) getActivity()).userId,
                response -> onSubjectsLoaded(dialog, response)
        );
    }

    /**
     * Status 1 means success. The badge fetch starts only after a successful subjects response,
     * even when that response has no data, so a failed subjects call leaves the badges unloaded.
     */
    private void onSubjectsLoaded(ProgressDialog dialog, ApiResponse response) {
        dismissDialog(dialog);
        if (response.status == 1 && response.result != null) {
            subjectList = (StudentSubjectList) response.result;
            if (subjectList.getData() != null) {
                setupTabs(subjectList.getData());
                updateAssessmentList();
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
            loadBadges();
        } else {
            emptyText.setVisibility(View.VISIBLE);
            // The no-internet case is recognised by comparing the message with the localized
            // string; any other message is shown as an HTML toast.
            if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                AppUtility.showNoInternet(emptyText);
            } else {
                showHtmlToast(response.message);
            }
        }
    }

    /**
     * Refills the subject list in recyclerView for the standard at selectedIndex.
     */
    private void updateAssessmentList() {
        subjects.clear();

        if (subjectList != null && subjectList.getData() != null) {
            // The subjects data needs an entry at selectedIndex; three standards allow positions 0
            // to 2.
            subjects.addAll(subjectList.getData().get(selectedIndex).getSubjects());
            // The no-data state shows an image above the text. The else branch further down sets
            // only the text.
            if (subjects.size() == 0) {
                emptyText.setVisibility(View.VISIBLE);
                emptyText.setText(R.string.no_data);
                emptyText.setCompoundDrawablesWithIntrinsicBounds(null,
                        getResources().getDrawable(R.mipmap.no_data), null, null);
            } else {
                emptyText.setVisibility(View.GONE);
            }
            // The adapter is created on the first successful fill; later calls only notify it.
            if (subjectAdapter == null) {
                subjectAdapter = new SubjectListAdapter(this, subjects);
                recyclerView.setAdapter(subjectAdapter);
            }
            subjectAdapter.notifyDataSetChanged();

        } else {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText(R.string.no_data);
        }
    }

    /**
     * One label per standard, in response order, so a tab's position equals the index used for all
     * the data lists.
     */
    private void setupTabs(List<StudentSubjectList.Data> all) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            items.add(all.get(i).getStandardName());
        }
        // Each subjects load replaces the strip's adapter with a new one.
        tabAdapter = new TabAdapter(items);
        tabList.setAdapter(tabAdapter);
    }

    /**
     * Replaces the pager adapter and returns to the current selection. scrollToPosition moves
     * there at once, then smoothScrollToPosition targets the same page.
     */
    private void setupBadges(List<StudentStandardwiseBadges.Data> badges) {
        badgePager.setAdapter(new BadgePagerAdapter(metrics, badges));
        badgePager.getLayoutManager().scrollToPosition(selectedIndex);
        badgePager.smoothScrollToPosition(selectedIndex);
    }

    private void loadRecentTests() {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        webService.fetchUserRecentTests(
                ((BaseActivity) getActivity()).userId,
                ((BaseActivity) getActivity()).instituteId,
                response -> onRecentTestsLoaded(dialog, response)
    );
    }

    private void onRecentTestsLoaded(ProgressDialog dialog, ApiResponse response) {
        dismissDialog(dialog);
        // On failure or an empty result the cached recentTests keeps its previous value, but the
        // list is hidden and the placeholder text shown.
        if (response.status == 1) {
            if (response.result != null) {
                recentTests = (StudentRecentTests) response.result;
                showRecentTests();
            } else {
                assessmentList.setVisibility(View.GONE);
                assessmentText.setVisibility(View.VISIBLE);
            }
        } else {
            assessmentList.setVisibility(View.GONE);
            assessmentText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the recent tests for the current standard, dropping any with qpStatus 2. Statuses [1,
     * 2, 0] give two rows. A new SubjectAssessmentAdapter is built on every call.
     */
    private void showRecentTests() {
        if (recentTests != null && recentTests.getData() != null) {
            List<StudentGroupAssesmentData.Data> dataList = new ArrayList<>();
            // A null test list for the standard is treated like an empty one and shows the
            // placeholder.
            if(recentTests.getData().get(selectedIndex).getUserRecentTests()!=null) {
                for (int i = 0; i < recentTests.getData().get(selectedIndex).getUserRecentTests().size(); i++) {
                    if (recentTests.getData().get(selectedIndex).getUserRecentTests().get(i).getQpStatus() != 2) {
                        dataList.add(recentTests.getData().get(selectedIndex).getUserRecentTests().get(i));
                    }
                }
            }
            if (dataList.size()!=0) {
                assessmentList.setAdapter(new SubjectAssessmentAdapter(this,dataList));
                assessmentList.setVisibility(View.VISIBLE);
                assessmentText.setVisibility(View.GONE);
            } else {
                assessmentList.setVisibility(View.GONE);
                assessmentText.setVisibility(View.VISIBLE);
            }
        } else {
            assessmentList.setVisibility(View.GONE);
            assessmentText.setVisibility(View.VISIBLE);
        }
    }


    private void showUpcomingTests() {
        // An index past the end of the upcoming data shows the placeholder. With two entries,
        // selectedIndex 2 falls here.
        if (upcomingTests != null && upcomingTests.getData() != null && selectedIndex < upcomingTests.getData().size()) {
            upcomingTestItems.clear();
            upcomingTestItems.addAll(upcomingTests.getData().get(selectedIndex).getTests());
            if (upcomingTestItems.size() == 0) {
                upcomingTestText.setVisibility(View.VISIBLE);
                upcomingTestList.setVisibility(View.GONE);
            } else {
                upcomingTestList.setVisibility(View.VISIBLE);
                upcomingTestText.setVisibility(View.GONE);
            }
            // The same adapter instance is reattached each time, so notifying it is enough to show
            // the refilled items.
            upcomingTestList.setAdapter(upcomingTestAdapter);
            upcomingTestAdapter.notifyDataSetChanged();

        } else {
            upcomingTestList.setVisibility(View.GONE);
            upcomingTestText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike the other fetches there is no progress dialog, so its callback has nothing to
     * dismiss.
     */
    private void loadUpcomingTests() {
        webService.fetchUserUpcomingTests(
                ((BaseActivity) getActivity()).userId,
                ((BaseActivity) getActivity()).instituteId,
                response -> onUpcomingTestsLoaded(response)
        );
    }

    private void onUpcomingTestsLoaded(ApiResponse response) {
        // On failure the previously cached upcomingTests is kept, but the section shows its
        // placeholder.
        if (response.status == 1 && response.result != null) {
            upcomingTests = (StudentUpComingTests) response.result;
            showUpcomingTests();
        } else {
            upcomingTestList.setVisibility(View.GONE);
            upcomingTestText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Called only from onSubjectsLoaded, so the badge pages are built after the tab strip.
     */
    private void loadBadges() {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        webService.fetchOverallPercent(
                ((BaseActivity) getActivity()).instituteId,
                ((BaseActivity) getActivity()).userId,
                response -> onBadgesLoaded(dialog, response)
        );
    }

    private void onBadgesLoaded(ProgressDialog dialog, ApiResponse response) {
        dismissDialog(dialog);
        // A failed or empty badge response leaves the pager as it was, with no message.
        if (response.status == 1 && response.result != null) {
            StudentStandardwiseBadges badges = (StudentStandardwiseBadges) response.result;
            if (badges.getData() != null)
                setupBadges(badges.getData());
        }
    }

    /**
     * Connectivity is checked first, and the method returns if ensureInternet reports none. Only
     * then is camera permission requested: granting opens the scanner, denying shows a toast.
     */
    private void openQrScanner() {
        if (!AppUtility.ensureInternet(getActivity()))
            return;
        ((BaseActivity) getActivity()).requestPermission(Manifest.permission.CAMERA, new BaseActivity.PermissionCallback() {
            @Override
            public void onGranted() {
                Intent intent = new Intent(getActivity(), QRCodeScanActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDenied() {
                showHtmlToast(getString(R.string.allow_camera_for_scan));
            }
        });
    }

    /**
     * Valid only after subjects have loaded with data; it reads the standard id at the current
     * selection.
     */
    public int getSelectedSubjectId() {
        return subjectList.getData().get(selectedIndex).getStandardId();
    }

    /**
     * One cell per standard label, with the selected cell highlighted; tapping a cell changes the
     * shared selection.
     */
    public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabHolder> {
        List<String> badgeLabels;

        TabAdapter(List<String> labels) {
            this.badgeLabels = labels;
        }

        @Override
        public TabAdapter.TabHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_badge_detail, parent, false);
            return new TabAdapter.TabHolder(v);
        }

        @Override
        public void onBindViewHolder(TabHolder holder, int position) {
            // Only a label that splits into exactly two parts on " - " shows its second part.
            // "Standard - 8" shows "8", while "Grade 8" or "A - B - C" shows "-".
            String[] label = badgeLabels.get(position).split(" - ");
            if (label.length == 2) {
                //Ignore name, use number only
                holder.valueText.setText("" + label[1]);
            } else {
                holder.valueText.setText("-");
            }
            int backColor;
            int textColor;
            // The selected cell gets a purple dot with white text and the others a light gray dot
            // with black text; the indicator view is hidden in both cases.
            if (selectedIndex == position) {
                holder.indicatorView.setVisibility(View.GONE);
                backColor = getResources().getColor(R.color.btn_purple);
                textColor = getResources().getColor(R.color.white);
            } else {
                holder.indicatorView.setVisibility(View.GONE);
                backColor = getResources().getColor(R.color.gray_light);
                textColor = getResources().getColor(R.color.black);
            }
            holder.valueText.setBackground(AppUtility.createColorDot(backColor));
            holder.valueText.setTextColor(textColor);
            // The lambda captures the bound position; notifyDataSetChanged rebinds every cell, so
            // each captured position stays current.
            holder.itemView.setOnClickListener(v -> onItemClicked(position, v));
        }

        /**
         * Updates the selection and scrolls the pager. The lists are re-filtered by the pager's
         * scroll listener when that scroll settles, not here.
         */
        private void onItemClicked(int position, View v) {
            selectedIndex = position;
            notifyDataSetChanged();
            badgePager.smoothScrollToPosition(selectedIndex);
        }

        @Override
        public int getItemCount() {
            return badgeLabels.size();
        }

        public class TabHolder extends RecyclerView.ViewHolder {
            final TextView titleText;
            final TextView valueText;
            private final View indicatorView;

            TabHolder(View itemView) {
                super(itemView);
                titleText = (TextView) itemView.findViewById(R.id.txt);
                valueText = (TextView) itemView.findViewById(R.id.txtNumber);
                indicatorView = itemView.findViewById(R.id.view);
            }
        }

    }

    /**
     * One pager page per standard, showing its name, overall percentage and, when present, its
     * badge title and image.
     */
    private class BadgePagerAdapter extends MetalRecyclerViewPager.MetalAdapter<BadgePagerAdapter.BadgeHolder> {
        private List<StudentStandardwiseBadges.Data> badges;

        BadgePagerAdapter(DisplayMetrics displayMetrics, List<StudentStandardwiseBadges.Data> labels) {
            // The base class receives true exactly when there is a single page.
            super(displayMetrics, labels.size() == 1);
            this.badges = labels;
        }

        @Override
        public BadgeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.landing_item, parent, false);
            return new BadgeHolder(v);
        }

        @Override
        public void onBindViewHolder(BadgeHolder holder, int position) {
            super.onBindViewHolder(holder, position);
            // "Standard" is shown as "Grade", so "Standard 8" appears as "Grade 8".
            holder.standardText.setText(
                    badges.get(position).getStandardName().replace("Standard", "Grade")
            );
            // This raw value is overwritten by the formatted text below.
            holder.percentageText.setText(badges.get(position).getPercentage());
            // The badge title and thumbnail are set only when the standard has a badge detail.
            if (badges.get(position).getBadgeDetail() != null) {
                holder.tagText.setText("Congratulation " + badges.get(position).getBadgeDetail().getTitle());
                Picasso.with(getActivity())
                        .load(badges.get(position).getBadgeDetail().getThumb())
                        .into(holder.avatarView);
            }
            // A percentage string of "null", in any case, shows "0%". Any other value is parsed
            // with parseFloatSafe and shown to one decimal in the default locale, so "72.456"
            // shows "72.5%".
            if (!badges.get(position).getPercentage().equalsIgnoreCase("null")) {
                holder.percentageText.setText(String.format("%.1f", AppUtility.parseFloatSafe(badges.get(position).getPercentage())) + "%");
            } else {
                holder.percentageText.setText("0%");
            }
        }

        @Override
        public int getItemCount() {
            return badges.size();
        }

        class BadgeHolder extends MetalRecyclerViewPager.MetalViewHolder {
            CircleImageView avatarView;
            TextView percentageText;
            TextView tagText;
            TextView standardText;

            BadgeHolder(View v) {
                super(v);
                avatarView = (CircleImageView) v.findViewById(R.id.imgSubject);
                percentageText = (TextView) v.findViewById(R.id.txtPercentage);
                tagText = (TextView) v.findViewById(R.id.txtTag);
                standardText = (TextView) v.findViewById(R.id.txtStandard);
            }
        }
    }

    /**
     * The id is stored before the attachment check, so a later upload still uses it; the options
     * dialog opens only while the fragment is attached.
     */
    public void setGroupId(int groupId) {
        this.groupId=groupId;
        if(getActivity()==null)
            return;
        showUploadOptions(this.groupId);
    }
    /**
     * Asks for storage permission. If granted, it sets flag and shows three options; if denied,
     * nothing happens.
     */
    public void showUploadOptions(int groupId) {
        if(getActivity()==null)
            return;
        ((BaseActivity) getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                new BaseActivity.PermissionCallback() {
                    @Override
                    public void onGranted() {
                        // Set before the dialog appears so that a resume while the picker is open
                        // does not reload the dashboard.
                        flag = true;
                        final CharSequence[] options = {
                                getString(R.string.upload_pdf),
                                getString(R.string.scan_document),
                                getString(R.string.cancel)
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setItems(options, (dialog, item) -> {
                            // The branch is chosen by the literal option text. Cancel closes the
                            // dialog and allows reloads on resume again.
                            if (options[item].equals("Upload PDF")) {
                                // Opens a chooser for a PDF through ACTION_GET_CONTENT with
                                // request code 101, which onActivityResult handles. flag stays set
                                // meanwhile.
                                Intent intent = new Intent();
                                intent.setType("application/pdf");
                                intent.setAction(Intent.ACTION_GET_CONTENT);
                                startActivityForResult(
                                        Intent.createChooser(intent, "Select File"),
                                        101
                                );
                            } else if (options[item].equals("Scan Document")) {
                                // Cleared before launching the scan screen with request 111, so
                                // the return from it reloads on resume. onActivityResult handles
                                // 111 only by clearing flag on a non-OK result.
                                flag = false;
                                startActivityForResult(
                                        new Intent(getActivity(), UploadAnswersheetActivity.class)
                                                .putExtra("qid",groupId)
                                        ,111);
                            } else {
                                flag = false;
                            }
                        });
                        // Runs when the dialog is dismissed by back or an outside touch, which
                        // also lets reloads happen again.
                        builder.setOnCancelListener(dialog -> {
                            flag=false;
                            com.nostra13.universalimageloader.utils.L.d("cancel","cancel");
                        });
                        builder.show();
                    }

                    @Override
                    public void onDenied() {
                    }
                });

    }

    /**
     * Only a RESULT_OK for request 101 continues. Any non-OK result clears flag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 101) {
                Uri uri = data.getData();
                // The content URI string, not a file system path, is what gets uploaded; it is
                // captured before the confirm dialog opens.
                String upaperpath = uri.toString();
                if (AppUtility.isValidPdf(getActivity(), uri)) {
                    AppUtility.showConfirmDialog(getActivity(), getString(R.string.answer_sheet_dailog),
                            getString(R.string.yes), getString(R.string.no), new AppUtility.DialogCallback() {
                                @Override
                                public void onPositive() {
                                    // Both answers clear flag, so the next resume reloads the
                                    // dashboard.
                                    flag = false;
                                    if (AppUtility.isNetworkAvailable(getActivity())) {
                                        uploadAnswerSheet(upaperpath);
                                    } else {
                                        showToast(R.string.no_internet_connection);
                                    }
                                }
                                @Override
                                public void onNegative() {
                                    flag = false;
                                }
                            });

                } else {
                    flag = false;
                    showToast(R.string.select_valid_pdf);
                }

            }
        }else
            flag=false;
    }

    /**
     * Sends the userId, the stored groupId and the URI string through QuestionPaperService behind
     * a progress dialog that the callback dismisses.
     */
    private void uploadAnswerSheet(String filePath) {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        new QuestionPaperService(getActivity())
                .submitAnswerSheet(((BaseActivity) getActivity()).userId,
                        groupId, filePath,
                        response -> onAnswerSheetUploaded(dialog, response)
                );

    }
    private void onAnswerSheetUploaded(ProgressDialog dialog,ApiResponse response) {
        dismissDialog(dialog);
        // A successful upload reloads all three sections at once instead of waiting for a resume.
        // Any failure shows the invalid-PDF toast, whatever the cause.
        if (response.status == 1) {
            showHtmlToast(getString(R.string.answer_sheet_uploaded));
            // Reload dynamic sections
            loadSubjects();
            loadRecentTests();
            loadUpcomingTests();
        } else {
            showToast(R.string.select_valid_pdf);
        }
    }
}
