/*
 * Shows one chapter's videos, notes and tests in a single RecyclerView, switched by three tab
 * layouts and filtered by an options menu whose entries depend on the tab. loadTopicDetails
 * fetches everything through StudentApi. Then filterTests, checkUnwatched and checkBookmarked
 * derive the filtered sub-lists, updateCounts fills the tab labels, and showVideos, showNotes or
 * showTests binds the list chosen by selectedMenuItem. A tab click goes through updateTabs, which
 * invalidates the menu so its first entry becomes the selection again, and then through
 * updateList. toggleBookmark adds or deletes a bookmark and then reloads; while
 * pendingRefreshPosition is set, the reload refills the existing list objects in place, so the
 * current adapter only needs notifyDataSetChanged.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.adapter.TopicNotesAdapter;
import com.dalverix.studybuddy.student.adapter.TestListAdapter;
import com.dalverix.studybuddy.student.adapter.VideoListAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.Chapter_data;
import com.dalverix.studybuddy.student.model.Topic_data;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab state lives in currentTab and the filter in selectedMenuItem; the load callback, the show
 * methods and toggleBookmark read both to decide which list the RecyclerView and the count labels
 * use.
 */
public class TopicDatailsActivity extends BaseActivity implements View.OnClickListener
{
    private LinearLayout layoutVideos, layoutNotes, layoutTests;
    private ImageView imageVideos, imageNotes, imageTests;
    /**
     * textEmpty is one shared empty-state label; updateList and each show method set its text and
     * top drawable for the tab and filter in view, and updateCounts may overwrite its text.
     */
    private TextView textVideos, textNotes, textTests, textEmpty;

    /**
     * Starts as the intent's package_id (0 if absent) and is replaced by the package id in each
     * successful response, so later bookmark calls send the server's value.
     */
    public int packageId;
    private Chapter_data.Data chapterData;
    private Topic_data topicData;
    /**
     * 1 = videos, 2 = notes, 3 = tests; every switch on it in this class uses this mapping, and
     * the screen starts on videos.
     */
    private int currentTab = 1;
    /**
     * videoList and notesList hold the full lists; the unwatched, unread and bookmarked lists are
     * derived from them and reused across reloads, so an adapter bound to one of them sees refills
     * in place.
     */
    private List<Topic_data.Videos> videoList, unwatchedVideos, bookmarkedVideos;
    private List<Topic_data.Notes> notesList, unreadNotes, bookmarkedNotes;
    /**
     * Holds the mnew, inProgress, all and completed lists from the server plus a bookmarked list
     * that filterTests rebuilds from all.
     */
    private Topic_data.Quizzes quizzes;

    /**
     * Videos use the two-column grid; notes and tests use the linear manager. Both are created
     * once and swapped on the same RecyclerView.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    private RecyclerView recyclerChapters;
    private RecyclerView.Adapter adapter;
    private int selectedPosition = 0;
    /**
     * -1 means no bookmark toggle is pending. toggleBookmark stores the tapped position here;
     * while it is not -1, loadTopicDetails refills existing lists instead of replacing them, and
     * the show methods notify the current adapter instead of building a new one. Each show method
     * resets it to -1.
     */
    private int pendingRefreshPosition = -1;
    /**
     * Running sum of vertical scroll deltas; in this class it is only logged.
     */
    private int scrollOffset = 0;
    /**
     * Set to the first menu entry whenever the menu is prepared, and to the tapped entry in
     * onOptionsItemSelected. Its title picks the filter in the load callback, the show calls and
     * toggleBookmark, so the menu has to be prepared before those run.
     */
    private MenuItem selectedMenuItem;

    private StudentApi topicService;

    @Override
    public int getLayoutResource()
    {
        return R.layout.activity_topic_details;
    }

    @Override
    public void initViews()
    {
        recyclerChapters = (RecyclerView) findViewById(R.id.recyclerView_chapters);
        layoutVideos = (LinearLayout) findViewById(R.id.lnrVideos);
        layoutNotes = (LinearLayout) findViewById(R.id.lnrNotes);
        layoutTests = (LinearLayout) findViewById(R.id.lnrTests);
        imageVideos = (ImageView) findViewById(R.id.imgVideos);
        imageNotes = (ImageView) findViewById(R.id.imgNotes);
        imageTests = (ImageView) findViewById(R.id.imgTests);
        textVideos = (TextView) findViewById(R.id.txtVideos);
        textNotes = (TextView) findViewById(R.id.txtNotes);
        textTests = (TextView) findViewById(R.id.txtTests);
        textEmpty = (TextView) findViewById(R.id.txtEmpty);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // May be null when the extra is missing; setupToolbar then skips the title and the load,
        // leaving every list null.
        chapterData = (Chapter_data.Data) getIntent().getSerializableExtra("topic_data");
        if(getSupportActionBar() != null)
        {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    public void setupData()
    {
        packageId = getIntent().getIntExtra("package_id", 0);
        // loadTopicDetails and toggleBookmark both use this service, so it has to exist before
        // setupToolbar starts the first load.
        topicService = new StudentApi(this);
    }

    @Override
    public void setupToolbar()
    {
        recyclerChapters.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        gridLayoutManager = new GridLayoutManager(this, 2);
        // Starts linear; showVideos and updateList switch to the grid for the videos tab.
        recyclerChapters.setLayoutManager(linearLayoutManager);
        // Paints the initial videos tab and invalidates the menu before any data arrives.
        updateTabs();
        if(chapterData != null)
        {
            if(getSupportActionBar() != null) getSupportActionBar().setTitle("" + chapterData.name);
            loadTopicDetails();
        }
    }

    @Override
    public void setupListeners()
    {
        layoutVideos.setOnClickListener(this);
        layoutNotes.setOnClickListener(this);
        layoutTests.setOnClickListener(this);

        recyclerChapters.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // For example, three scroll events of 40, 40 and -20 pixels leave scrollOffset at
                // 60.
                scrollOffset += dy;
                LogUtils.log("scroll", "" + scrollOffset);
            }
        });
    }

    private void loadTopicDetails()
    {
        // The dialog is dismissed first thing in the callback, before any branch, so it closes on
        // success, on a failing status and on an exception alike.
        final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // The chapter id, package id and stored user id are sent as strings; everything below runs
        // inside the callback once the response arrives.
        topicService.getTopicDetails("" + chapterData.id, "" + packageId, "" + getStoredString("Userid"), response -> {
            mProgressDialog.dismiss();
            try
            {
                if(response.status == 1)
                {
                    topicData = (Topic_data) response.result;
                    // A response without package data throws here and lands in the catch below.
                    packageId = topicData.getData().getPackageData().getId();

                    // Refill path after a bookmark toggle: the existing list objects are cleared
                    // and refilled so any adapter already holding them stays valid, and a null or
                    // empty list from the server leaves them empty rather than null.
                    if(pendingRefreshPosition != -1)
                    {
                        if(videoList == null) videoList = new ArrayList<>();
                        videoList.clear();
                        if(topicData.getData().getVideos() != null && topicData.getData().getVideos().size() > 0) videoList.addAll(topicData.getData().getVideos());

                        if(notesList == null) notesList = new ArrayList<>();
                        notesList.clear();
                        if(topicData.getData().getNotes() != null && topicData.getData().getNotes().size() > 0) notesList.addAll(topicData.getData().getNotes());

                        // Each quiz sub-list is created if missing and then cleared, so after this
                        // block none of the four is null even when the response has no quizzes.
                        if(quizzes == null) quizzes = new Topic_data.Quizzes();
                        if(quizzes.mnew == null) quizzes.mnew = new ArrayList<>();
                        if(quizzes.inProgress == null) quizzes.inProgress = new ArrayList<>();
                        if(quizzes.all == null) quizzes.all = new ArrayList<>();
                        if(quizzes.completed == null) quizzes.completed = new ArrayList<>();
                        quizzes.mnew.clear();
                        quizzes.inProgress.clear();
                        quizzes.all.clear();
                        quizzes.completed.clear();
                        if(topicData.getData().getQuizzes() != null)
                        {
                            if(topicData.getData().getQuizzes().mnew != null && topicData.getData().getQuizzes().mnew.size() > 0) quizzes.mnew.addAll(topicData.getData().getQuizzes().mnew);
                            if(topicData.getData().getQuizzes().inProgress != null && topicData.getData().getQuizzes().inProgress.size() > 0) quizzes.inProgress.addAll(topicData.getData().getQuizzes().inProgress);
                            if(topicData.getData().getQuizzes().all != null && topicData.getData().getQuizzes().all.size() > 0) quizzes.all.addAll(topicData.getData().getQuizzes().all);
                            if(topicData.getData().getQuizzes().completed != null && topicData.getData().getQuizzes().completed.size() > 0) quizzes.completed.addAll(topicData.getData().getQuizzes().completed);
                        }
                    }
                    else
                    {
                        // First load, or a load after onActivityResult: the response's list
                        // objects are adopted directly and may be null, in which case updateCounts
                        // shows 0 for them.
                        videoList = topicData.getData().getVideos();
                        notesList = topicData.getData().getNotes();
                        quizzes = topicData.getData().getQuizzes();
                    }

                    // Type 3 shows only the tests tab
                    if(topicData.getData().getPackageData().getPackageType().getId() == 3)
                    {
                        // Hides the video and notes tabs and both dividers so only the tests tab
                        // remains.
                        layoutVideos.setVisibility(View.GONE);
                        layoutNotes.setVisibility(View.GONE);
                        findViewById(R.id.divider1).setVisibility(View.GONE);
                        findViewById(R.id.divider2).setVisibility(View.GONE);

                        filterTests();
                        // performClick runs onClick, which sets currentTab to 3, repaints through
                        // updateTabs and binds quizzes.all through updateList. The lines after it
                        // replace the right-tab background with the both-sides one and detach the
                        // listener so the lone tab cannot be clicked again.
                        layoutTests.performClick();
                        layoutTests.setBackgroundResource(R.drawable.bg_both_tab_red);
                        imageTests.setImageResource(R.drawable.text_h);
                        textTests.setTextColor(getResources().getColor(R.color.white));
                        layoutTests.setOnClickListener(null);
                        // Rebinds with the selected filter title, which also clears
                        // pendingRefreshPosition.
                        showTests("" + selectedMenuItem.getTitle());
                    }
                    else
                    {
                        // The three derivation calls rebuild bookmarked tests, unread and
                        // bookmarked notes, and unwatched and bookmarked videos before
                        // updateCounts, because the show call below reads those derived lists.
                        filterTests();
                        checkUnwatched();
                        checkBookmarked();
                        updateCounts();
                        // Only the current tab is rebound, keeping the current filter; the other
                        // tabs rebind on their next click.
                        switch(currentTab)
                        {
                            case 1:
                                showVideos("" + selectedMenuItem.getTitle());
                                break;
                            case 2:
                                showNotes("" + selectedMenuItem.getTitle());
                                break;
                            case 3:
                                showTests("" + selectedMenuItem.getTitle());
                                break;
                        }
                    }
                }
                else if(response.message.equals(getString(R.string.no_internet_connection)))
                {
                    AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
                    recyclerChapters.setVisibility(View.GONE);
                }
            }
            catch(Exception e)
            {
                // Any exception while applying the response ends here: the list is hidden, the
                // no-video empty state is shown and all three tab listeners are removed, and only
                // setupListeners attaches them in this class.
                recyclerChapters.setVisibility(View.GONE);
                textEmpty.setVisibility(View.VISIBLE);
                textEmpty.setText(getString(R.string.no_video_available));
                textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_video), null, null);
                layoutVideos.setOnClickListener(null);
                layoutNotes.setOnClickListener(null);
                layoutTests.setOnClickListener(null);
            }
        });
    }

    /**
     * Derives unreadNotes (is_watched == 0) and bookmarkedNotes (is_bookmarked non-zero) from
     * notesList, and a note can land in both. For example, notes with is_watched 0,1,0 and
     * is_bookmarked 0,5,0 give unreadNotes the first and third note and bookmarkedNotes the
     * second. With notesList null, the derived lists keep their previous contents.
     */
    private void checkUnwatched()
    {
        if(notesList != null)
        {
            if(unreadNotes == null) unreadNotes = new ArrayList<>();
            if(bookmarkedNotes == null) bookmarkedNotes = new ArrayList<>();
            unreadNotes.clear();
            bookmarkedNotes.clear();
            for(int i = 0; i < notesList.size(); i++)
            {
                if(notesList.get(i).is_watched == 0) unreadNotes.add(notesList.get(i));
                if(notesList.get(i).is_bookmarked != 0) bookmarkedNotes.add(notesList.get(i));
            }
        }
    }

    /**
     * Derives unwatchedVideos (is_watched == 0) and bookmarkedVideos (is_bookmarked non-zero) from
     * videoList, clearing and refilling the same list objects so a bound adapter sees the change.
     * With videoList null, the derived lists keep their previous contents.
     */
    private void checkBookmarked()
    {
        if(videoList != null)
        {
            if(unwatchedVideos == null) unwatchedVideos = new ArrayList<>();
            if(bookmarkedVideos == null) bookmarkedVideos = new ArrayList<>();
            unwatchedVideos.clear();
            bookmarkedVideos.clear();
            for(int i = 0; i < videoList.size(); i++)
            {
                if(videoList.get(i).is_watched == 0) unwatchedVideos.add(videoList.get(i));
                if(videoList.get(i).is_bookmarked != 0) bookmarkedVideos.add(videoList.get(i));
            }
        }
    }

    /**
     * Rebuilds quizzes.bookmarked from quizzes.all. Tests mark bookmarks with a string, so any
     * non-empty is_bookmarked counts, while mnew, inProgress and completed are left as the server
     * sent them.
     */
    private void filterTests()
    {
        if(quizzes != null)
        {
            if(quizzes.bookmarked == null) quizzes.bookmarked = new ArrayList<>();
            quizzes.bookmarked.clear();
            if(quizzes.all != null)
            {
                for(int i = 0; i < quizzes.all.size(); i++)
                {
                    if(!TextUtils.isEmpty(quizzes.all.get(i).is_bookmarked)) quizzes.bookmarked.add(quizzes.all.get(i));
                }
            }
        }
    }

    /**
     * Runs on tab clicks and, when the tab's full list exists, builds a fresh adapter over it
     * rather than over a filtered list, matching the All entry that updateTabs has just made the
     * selection.
     */
    private void updateList()
    {
        // Offline, the list is hidden behind the no-internet message, and the adapter, counts and
        // empty-state icon are left untouched.
        if(!AppUtility.isNetworkAvailable(this))
        {
            AppUtility.showNoInternet((TextView) findViewById(R.id.txtEmpty));
            recyclerChapters.setVisibility(View.GONE);
            return;
        }
        selectedPosition = 0;
        // Clearing the adapter first means a missing list below ends in the empty state rather
        // than showing the previous tab's items.
        adapter = null;
        switch(currentTab)
        {
            case 1:
                // Without topicData nothing has loaded yet, so the method returns before touching
                // visibility or counts.
                if(topicData != null && topicData.getData() != null)
                {
                    if(videoList != null)
                    {
                        recyclerChapters.setLayoutManager(gridLayoutManager);
                        adapter = new VideoListAdapter(this, videoList, chapterData.id, topicData.getData().getNumber());
                        recyclerChapters.setAdapter(adapter);
                    }
                }
                else
                    return;
                break;
            case 2:
                if(topicData != null && topicData.getData() != null)
                {
                    if(notesList != null)
                    {
                        recyclerChapters.setLayoutManager(linearLayoutManager);
                        adapter = new TopicNotesAdapter(this, notesList);
                        recyclerChapters.setAdapter(adapter);
                    }
                }
                else
                    return;
                break;
            case 3:
                if(topicData != null && topicData.getData() != null)
                {
                    if(quizzes != null && quizzes.all != null)
                    {
                        recyclerChapters.setLayoutManager(linearLayoutManager);
                        adapter = new TestListAdapter(this, quizzes.all);
                        recyclerChapters.setAdapter(adapter);
                    }
                }
                else
                    return;
                break;
        }

        // An adapter with zero items is treated like a missing one: the list is hidden and
        // textEmpty shows the tab's empty drawable.
        if(adapter != null && adapter.getItemCount() != 0)
        {
            recyclerChapters.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
        }
        else
        {
            recyclerChapters.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
            switch(currentTab)
            {
                case 1:
                    textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_video), null, null);
                    break;
                case 2:
                    textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_notes), null, null);
                    break;
                default:
                    textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_test), null, null);
                    break;
            }
        }
        // Refreshes all three labels with full-list sizes, for example 12 videos, 4 notes and 7
        // tests, whichever tab is open.
        updateCounts();
    }

    /**
     * For each missing list, this also sets textEmpty's text, checked in the order videos, notes,
     * tests, so when several lists are null the tests message is the one that stays.
     */
    private void updateCounts()
    {
        if(videoList != null)
            textVideos.setText(String.format(getString(R.string.videos), videoList.size()));
        else
        {
            textVideos.setText(String.format(getString(R.string.videos), 0));
            textEmpty.setText(R.string.no_video_available);
        }
        if(notesList != null)
            textNotes.setText(String.format(getString(R.string.notes), notesList.size()));
        else
        {
            textNotes.setText(String.format(getString(R.string.notes), 0));
            textEmpty.setText(R.string.no_notes_available);
        }
        // A quizzes object with a null all list counts as 0 tests without changing textEmpty.
        if(quizzes != null)
            textTests.setText(String.format(getString(R.string.tests), quizzes.all != null ? quizzes.all.size() : 0));
        else
        {
            textTests.setText(String.format(getString(R.string.tests), 0));
            textEmpty.setText(R.string.no_test_available);
        }
    }

    private void updateTabs() // Highlight the current tab
    {
        // Every tab is first reset to no background, the plain icon and gray text; then only the
        // current tab gets its red background, highlighted icon and white text.
        layoutVideos.setBackgroundResource(0);
        layoutNotes.setBackgroundResource(0);
        layoutTests.setBackgroundResource(0);
        imageVideos.setImageResource(R.drawable.video);
        imageNotes.setImageResource(R.drawable.notes);
        imageTests.setImageResource(R.drawable.text);
        textVideos.setTextColor(getResources().getColor(R.color.gray));
        textNotes.setTextColor(getResources().getColor(R.color.gray));
        textTests.setTextColor(getResources().getColor(R.color.gray));
        switch(currentTab)
        {
            case 1:
                layoutVideos.setBackgroundResource(R.drawable.bg_left_tab_red);
                imageVideos.setImageResource(R.drawable.video_h);
                textVideos.setTextColor(getResources().getColor(R.color.white));
                break;
            case 2:
                layoutNotes.setBackgroundResource(R.drawable.bg_middle_tab_red);
                imageNotes.setImageResource(R.drawable.notes_h);
                textNotes.setTextColor(getResources().getColor(R.color.white));
                break;
            case 3:
                layoutTests.setBackgroundResource(R.drawable.bg_right_tab_red);
                imageTests.setImageResource(R.drawable.text_h);
                textTests.setTextColor(getResources().getColor(R.color.white));
                break;
        }
        // The menu entries depend on currentTab, so invalidating makes onPrepareOptionsMenu
        // rebuild them and reset selectedMenuItem to the first entry.
        invalidateOptionsMenu();
    }

    /**
     * Each tab sets currentTab, repaints and rebinds its full list; views other than the three tab
     * layouts are ignored.
     */
    @Override
    public void onClick(View v)
    {
        if(v == layoutVideos)
        {
            currentTab = 1;
            updateTabs();
            updateList();
        }
        else if(v == layoutNotes)
        {
            currentTab = 2;
            updateTabs();
            updateList();
        }
        else if(v == layoutTests)
        {
            currentTab = 3;
            updateTabs();
            updateList();
        }
    }

    /**
     * position is an index into the list currently shown, the one picked by the tab and the
     * selected menu title, so the same number maps to different items under different filters.
     */
    public void toggleBookmark(int position)
    {
        if(!AppUtility.ensureInternet(this)) return;
        // Recorded now so the reload after a successful call refills lists in place instead of
        // replacing them.
        pendingRefreshPosition = position;
        if(!AppUtility.isNetworkAvailable(this))
        {
            showMessageRes(R.string.no_internet_connection);
            return;
        }
        // These four values describe the request: raplaceId is the item id, bookmark whether the
        // item is already bookmarked, quizId the type letter and bookmarkedId the current
        // is_bookmarked value as text.
        String bookmarkedId = "";
        int raplaceId = 0;
        boolean bookmark = false;
        String quizId = "";
        switch(currentTab)
        {
            case 1:
                // Starts from the raw server list, then is replaced by the entry at the same
                // position in the list matching the selected filter; with filter Bookmarked and
                // position 1, for example, the second bookmarked video is used.
                Topic_data.Videos video = topicData.getData().getVideos().get(position);
                if(selectedMenuItem.getTitle().equals(getString(R.string.menu_all))) video = videoList.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_video_unwatched))) video = unwatchedVideos.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_bookmarked))) video = bookmarkedVideos.get(position);

                raplaceId = video.id;
                bookmark = video.is_bookmarked != 0;
                quizId = "V";
                bookmarkedId = "" + video.is_bookmarked;
                break;
            case 2:
                Topic_data.Notes notes = topicData.getData().getNotes().get(position);
                if(selectedMenuItem.getTitle().equals(getString(R.string.menu_all))) notes = notesList.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_note_unread))) notes = unreadNotes.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_bookmarked))) notes = bookmarkedNotes.get(position);

                raplaceId = notes.id;
                bookmark = notes.is_bookmarked != 0;
                quizId = "N";
                bookmarkedId = "" + notes.is_bookmarked;
                break;
            default:
                // This branch has no fallback lookup, so the selected title has to match one of
                // the four test filters.
                Topic_data.Quizzes.Tests test = null;
                if(selectedMenuItem.getTitle().equals(getString(R.string.menu_all))) test = quizzes.all.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_test_in_progress))) test = quizzes.inProgress.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_test_completed))) test = quizzes.completed.get(position);
                else if(selectedMenuItem.getTitle().equals(getString(R.string.menu_bookmarked))) test = quizzes.bookmarked.get(position);

                raplaceId = test.id;
                // Tests store bookmarks as a string, so a non-empty value means bookmarked; videos
                // and notes use a non-zero int.
                bookmark = !TextUtils.isEmpty(test.is_bookmarked);
                quizId = "T";
                bookmarkedId = "" + test.is_bookmarked;
                break;
        }

        // One dialog covers either request and is dismissed in that request's callback.
        final ProgressDialog mProgressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // An item not yet bookmarked is added by sending user, package, chapter, item id and type
        // letter. Otherwise it is deleted by sending its is_bookmarked value as the bookmark id.
        if(!bookmark)
        {
            topicService.addBookmark(getStoredString("Userid"), packageId, chapterData.id, raplaceId, quizId, response -> {
                mProgressDialog.dismiss();
                showMessage(response.message);
                // On success, the full reload runs with pendingRefreshPosition still set, so the
                // in-place refill path is taken; on failure the flag is cleared so the next reload
                // replaces the lists.
                if(response.status == 1) loadTopicDetails();
                else pendingRefreshPosition = -1;
            });
        }
        else
        {
            topicService.deleteBookmark(bookmarkedId, getStoredString("Userid"), response -> {
                showMessage(response.message);
                mProgressDialog.dismiss();
                if(response.status == 1) loadTopicDetails();
                else pendingRefreshPosition = -1;
            });
        }
    }

    /**
     * Rebuilt on every invalidateOptionsMenu: the entries depend on currentTab, the first entry is
     * always All, and selectedMenuItem is reset to it, so switching tabs drops any earlier filter.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        switch(currentTab)
        {
            case 1:
                menu.add(getString(R.string.menu_all));
                menu.add(getString(R.string.menu_video_unwatched));
                menu.add(getString(R.string.menu_bookmarked));
                break;
            case 2:
                menu.add(getString(R.string.menu_all));
                menu.add(getString(R.string.menu_note_unread));
                menu.add(getString(R.string.menu_bookmarked));
                break;
            default:
                menu.add(getString(R.string.menu_all));
                menu.add(getString(R.string.menu_bookmarked));
                menu.add(getString(R.string.menu_test_in_progress));
                menu.add(getString(R.string.menu_test_completed));
                break;
        }
        selectedMenuItem = menu.getItem(0);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Home and offline taps fall through to the superclass without changing the filter; any
        // other item becomes the filter and rebinds the current tab.
        if(item.getItemId() != android.R.id.home && AppUtility.isNetworkAvailable(this)) // Apply the filter only if network available
        {
            selectedMenuItem = item;
            selectedPosition = 0;
            switch(currentTab)
            {
                case 1:
                    showVideos("" + item.getTitle());
                    break;
                case 2:
                    showNotes("" + item.getTitle());
                    break;
                case 3:
                    showTests("" + item.getTitle());
                    break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds videoList, unwatchedVideos or bookmarkedVideos in the grid, depending on the title. A
     * fresh adapter is built only when no refresh is pending; during a refresh the existing
     * adapter, whose list was refilled in place, is only notified.
     */
    private void showVideos(String pTitle) // Pass which item is selected
    {
        recyclerChapters.setLayoutManager(gridLayoutManager);
        if(pTitle.equals(getString(R.string.menu_all)) && videoList != null)
        {
            if(pendingRefreshPosition == -1) adapter = new VideoListAdapter(this, videoList, chapterData.id, topicData.getData().getNumber());
            textEmpty.setText(R.string.no_video_available);
        }
        else if(pTitle.equals(getString(R.string.menu_video_unwatched)) && unwatchedVideos != null)
        {
            if(pendingRefreshPosition == -1) adapter = new VideoListAdapter(this, unwatchedVideos, chapterData.id, topicData.getData().getNumber());
            textEmpty.setText(R.string.no_unwatched_video);
        }
        else if(pTitle.equals(getString(R.string.menu_bookmarked)) && bookmarkedVideos != null)
        {
            if(pendingRefreshPosition == -1) adapter = new VideoListAdapter(this, bookmarkedVideos, chapterData.id, topicData.getData().getNumber());
            textEmpty.setText(R.string.no_bookmarked_videos);
        }
        if(adapter != null && adapter.getItemCount() != 0)
        {
            if(pendingRefreshPosition != -1) adapter.notifyDataSetChanged();
            else recyclerChapters.setAdapter(adapter);
            recyclerChapters.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
            // The videos label shows the bound list's size, so with filter Unwatched and 3 of 10
            // videos unwatched it reads 3, not 10.
            textVideos.setText(String.format(getString(R.string.videos), adapter.getItemCount()));
        }
        else
        {
            recyclerChapters.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
            if(pTitle.equals(getString(R.string.menu_all))) textEmpty.setText(R.string.no_video_available);
            else if(pTitle.equals(getString(R.string.menu_video_unwatched))) textEmpty.setText(R.string.no_unwatched_video);
            else if(pTitle.equals(getString(R.string.menu_bookmarked))) textEmpty.setText(R.string.no_bookmarked_videos);
            textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_video), null, null);
            textVideos.setText(String.format(getString(R.string.videos), 0));
        }
        // Ends the pending refresh so the next call builds a new adapter again.
        pendingRefreshPosition = -1;
    }

    /**
     * Follows the same flow as showVideos for notes with the linear layout: notesList, unreadNotes
     * or bookmarkedNotes by title, an in-place notify during a pending refresh, and the label set
     * to the bound list's size or 0.
     */
    private void showNotes(String pTitle) // Pass which item is selected
    {
        recyclerChapters.setLayoutManager(linearLayoutManager);
        if(pTitle.equals(getString(R.string.menu_all)) && notesList != null)
        {
            if(pendingRefreshPosition == -1) adapter = new TopicNotesAdapter(this, notesList);
            textEmpty.setText(R.string.no_notes_available);
        }
        else if(pTitle.equals(getString(R.string.menu_note_unread)) && unreadNotes != null)
        {
            if(pendingRefreshPosition == -1) adapter = new TopicNotesAdapter(this, unreadNotes);
            textEmpty.setText(R.string.no_unread_notes);
        }
        else if(pTitle.equals(getString(R.string.menu_bookmarked)) && bookmarkedNotes != null)
        {
            if(pendingRefreshPosition == -1) adapter = new TopicNotesAdapter(this, bookmarkedNotes);
            textEmpty.setText(R.string.no_bookmarked_notes);
        }
        if(adapter != null && adapter.getItemCount() != 0)
        {
            if(pendingRefreshPosition != -1) adapter.notifyDataSetChanged();
            else recyclerChapters.setAdapter(adapter);
            recyclerChapters.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
            textNotes.setText(String.format(getString(R.string.notes), adapter.getItemCount()));
        }
        else
        {
            recyclerChapters.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
            if(pTitle.equals(getString(R.string.menu_all))) textEmpty.setText(R.string.no_notes_available);
            else if(pTitle.equals(getString(R.string.menu_note_unread))) textEmpty.setText(R.string.no_unread_notes);
            else if(pTitle.equals(getString(R.string.menu_bookmarked))) textEmpty.setText(R.string.no_bookmarked_notes);
            textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_notes), null, null);
            textNotes.setText(String.format(getString(R.string.notes), 0));
        }
        pendingRefreshPosition = -1;
    }

    /**
     * Follows the same flow for tests over all, inProgress, completed or bookmarked from quizzes;
     * with quizzes null no list is chosen here, and the check below works on whatever adapter is
     * current.
     */
    private void showTests(String pTitle) // Pass which item is selected
    {
        if(quizzes != null)
        {
            recyclerChapters.setLayoutManager(linearLayoutManager);
            if(pTitle.equals(getString(R.string.menu_all)) && quizzes.all != null)
            {
                if(pendingRefreshPosition == -1) adapter = new TestListAdapter(this, quizzes.all);
                textEmpty.setText(R.string.no_test_available);
            }
            else if(pTitle.equals(getString(R.string.menu_test_in_progress)) && quizzes.inProgress != null)
            {
                if(pendingRefreshPosition == -1) adapter = new TestListAdapter(this, quizzes.inProgress);
                textEmpty.setText(R.string.no_in_progress_test);
            }
            else if(pTitle.equals(getString(R.string.menu_test_completed)) && quizzes.completed != null)
            {
                if(pendingRefreshPosition == -1) adapter = new TestListAdapter(this, quizzes.completed);
                textEmpty.setText(R.string.no_completed_test);
            }
            else if(pTitle.equals(getString(R.string.menu_bookmarked)) && quizzes.bookmarked != null)
            {
                if(pendingRefreshPosition == -1) adapter = new TestListAdapter(this, quizzes.bookmarked);
                textEmpty.setText(R.string.no_bookmarked_tests);
            }
        }
        if(adapter != null && adapter.getItemCount() != 0)
        {
            if(pendingRefreshPosition != -1) adapter.notifyDataSetChanged();
            else recyclerChapters.setAdapter(adapter);
            recyclerChapters.setVisibility(View.VISIBLE);
            textEmpty.setVisibility(View.GONE);
            textTests.setText(String.format(getString(R.string.tests), adapter.getItemCount()));
        }
        else
        {
            recyclerChapters.setVisibility(View.GONE);
            textEmpty.setVisibility(View.VISIBLE);
            textEmpty.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.mipmap.no_test), null, null);
            if(pTitle.equals(getString(R.string.menu_all))) textEmpty.setText(R.string.no_test_available);
            else if(pTitle.equals(getString(R.string.menu_test_in_progress))) textEmpty.setText(R.string.no_in_progress_test);
            else if(pTitle.equals(getString(R.string.menu_test_completed))) textEmpty.setText(R.string.no_completed_test);
            else if(pTitle.equals(getString(R.string.menu_bookmarked))) textEmpty.setText(R.string.no_bookmarked_tests);
            textTests.setText(String.format(getString(R.string.tests), 0));
        }
        pendingRefreshPosition = -1;
    }

    /**
     * RESULT_OK for request code 5 or 50 triggers a full reload with pendingRefreshPosition
     * cleared, so the response's lists replace the old ones and new adapters are built.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK && (requestCode == 5 || requestCode == 50))
        {
            pendingRefreshPosition = -1;
            loadTopicDetails();
        }
    }
}
