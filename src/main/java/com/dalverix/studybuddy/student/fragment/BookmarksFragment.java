/*
 * Shows the user's bookmarked videos, notes and tests in one list, switched by a three-tab bar.
 * Each type is fetched from StudentApi by a one-letter code and cached in its own PaperListData.
 * Tab clicks only restyle the tabs and rebuild the adapter from that cache. loadTab re-fetches one
 * type, while reload fetches all three in a chain behind a single dialog. Adapters call back into
 * openItem and removeBookmark with a position in the current tab's list. Removing a bookmark, or
 * finishing a started test, re-fetches the current tab.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.activity.PdfViewActivity;
import com.dalverix.studybuddy.student.activity.TestActivity;
import com.dalverix.studybuddy.student.activity.TestAnalyticsActivity;
import com.dalverix.studybuddy.student.activity.VideoPlayActivity;
import com.dalverix.studybuddy.student.adapter.BookmarkNotesAdapter;
import com.dalverix.studybuddy.student.adapter.BookmarkTestsAdapter;
import com.dalverix.studybuddy.student.adapter.BookmarkVideosAdapter;
import com.dalverix.studybuddy.student.api.StudentApi;
import com.dalverix.studybuddy.student.model.PaperListData;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

public class BookmarksFragment extends BaseFragment implements View.OnClickListener {
  private LinearLayout videosTab;
  private LinearLayout notesTab;
  private LinearLayout testsTab;
  private ImageView videosIcon;
  private ImageView notesIcon;
  private ImageView testsIcon;
  private TextView videosLabel;
  private TextView notesLabel;
  private TextView testsLabel;
  private View firstDivider;
  private View secondDivider;
  private RecyclerView chaptersList;
  private StudentApi api;
  private TextView emptyText;
  /**
   * Selected tab: 1 videos, 2 notes, 3 tests. loadTab, onTabLoaded, openItem and removeBookmark
   * treat any value other than 1 or 2 as tests.
   */
  private int currentTab = 1;
  /**
   * Cached results, one per tab. A successful fetch replaces the whole object. The null checks in
   * updateList and updateCounts cover a papers list that is absent or was cleared by a failed
   * fetch.
   */
  private PaperListData videos = new PaperListData();
  private PaperListData notes = new PaperListData();
  private PaperListData tests = new PaperListData();

  @Override
  public void initData() {
    // Every fetch and delete in this class goes through this instance, so it must exist before
    // reload, loadTab or removeBookmark run.
    api = new StudentApi(getActivity());

  }

  @Override
  public void initViews(View view) {
    chaptersList = view.findViewById(R.id.recyclerView_chapters);
    videosTab = view.findViewById(R.id.lnrVideos);
    notesTab = view.findViewById(R.id.lnrNotes);
    testsTab = view.findViewById(R.id.lnrTests);
    videosIcon = view.findViewById(R.id.imgVideos);
    notesIcon = view.findViewById(R.id.imgNotes);
    testsIcon = view.findViewById(R.id.imgTests);
    videosLabel = view.findViewById(R.id.txtVideos);
    notesLabel = view.findViewById(R.id.txtNotes);
    testsLabel = view.findViewById(R.id.txtTests);
    emptyText = view.findViewById(R.id.txtEmpty);
    firstDivider = view.findViewById(R.id.divider1);
    secondDivider = view.findViewById(R.id.divider2);
  }

  @Override
  public void loadContent() {
    // Relies on the views bound in initViews; sets up a vertical list that the tab adapters are
    // later placed in.
    chaptersList.setHasFixedSize(true);
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    chaptersList.setLayoutManager(layoutManager);

    // Paints the tab bar for currentTab (1 at start); the list itself stays unfilled until reload
    // or a tab click.
    updateTabStyles();
  }

  @Override
  public void onReady() {
    // All three tabs share onClick, which tells them apart by comparing the clicked view.
    videosTab.setOnClickListener(this);
    notesTab.setOnClickListener(this);
    testsTab.setOnClickListener(this);
  }

  /**
   * Re-fetches one tab: 1 sends type "V", 2 sends "N" and anything else sends "T". The dialog is
   * passed into the callback so onTabLoaded can close it.
   */
  private void loadTab(int tab) {
    String type;

    switch (tab) {
      case 1:
        type = "V";
        break;

      case 2:
        type = "N";
        break;

      default:
        type = "T";
        break;
    }

    ProgressDialog dialog = ProgressDialog.show(
        getActivity(),
        "",
        getString(R.string.loading)
    );

    api.getBookmarks(getStringPreference("Userid"), type, response -> onTabLoaded(dialog, tab, response));
  }

  /**
   * On success the tab's whole cached object is replaced. On failure only its papers list is set
   * to null, so the tab shows its empty text rather than old items. The redraw uses currentTab,
   * not the tab that was fetched.
   */
  private void onTabLoaded(ProgressDialog dialog, int tab, ApiResponse response) {
    dialog.dismiss();

    if (response.status == 1) {
      switch (tab) {
        case 1:
          videos = (PaperListData) response.result;
          break;

        case 2:
          notes = (PaperListData) response.result;
          break;

        default:
          tests = (PaperListData) response.result;
          break;
      }
    } else {
      switch (tab) {
        case 1:
          videos.papers = null;
          break;

        case 2:
          notes.papers = null;
          break;

        default:
          tests.papers = null;
          break;
      }
    }

    updateList();
  }

  /**
   * Resets to the videos tab and refreshes all three lists. If the views aren't bound yet
   * (videosTab null), only currentTab changes and nothing is fetched.
   */
  public void reload() {
    currentTab = 1;

    if (videosTab == null) {
      return;
    }

    // Runs onClick for the videos tab, which restyles and redraws from the cached data before the
    // new fetch starts.
    videosTab.performClick();

    ProgressDialog dialog = ProgressDialog.show(
        getActivity(),
        "",
        getString(R.string.loading)
    );

    // Videos, notes and tests are fetched one after another behind the same dialog
    api.getBookmarks(getStringPreference("Userid"), "V", response -> onVideosLoaded(dialog, response));
  }

  /**
   * A failed videos fetch keeps the earlier videos data. The chain always goes on to notes and
   * then tests, and only its last step closes the shared dialog.
   */
  private void onVideosLoaded(ProgressDialog dialog, ApiResponse response) {
    if (response.status == 1) {
      videos = (PaperListData) response.result;
    }

    api.getBookmarks(getStringPreference("Userid"), "N", response1 -> onNotesLoaded(dialog, response1));
  }

  /**
   * As with videos, a failed notes fetch keeps the old notes data and still moves on to tests.
   */
  private void onNotesLoaded(ProgressDialog dialog, ApiResponse response) {
    if (response.status == 1) {
      notes = (PaperListData) response.result;
    }

    api.getBookmarks(getStringPreference("Userid"), "T", response1 -> onTestsLoaded(dialog, response1));
  }

  /**
   * Last step of reload's chain. It closes the dialog opened in reload, then redraws the current
   * tab and refreshes the three tab counts.
   */
  private void onTestsLoaded(ProgressDialog dialog, ApiResponse response) {
    dialog.dismiss();

    if (response.status == 1) {
      tests = (PaperListData) response.result;
    }

    updateList();
    updateCounts();
  }

  /**
   * Each label is a format string resource filled with that list's size, or 0 when the data or its
   * papers list is null. For example, 4 bookmarked notes formats the notes string with 4.
   */
  private void updateCounts() {
    if (videos != null && videos.papers != null) {
      videosLabel.setText(String.format(getString(R.string.videos), videos.papers.size()));
    } else {
      videosLabel.setText(String.format(getString(R.string.videos), 0));
    }

    if (notes != null && notes.papers != null) {
      notesLabel.setText(String.format(getString(R.string.notes), notes.papers.size()));
    } else {
      notesLabel.setText(String.format(getString(R.string.notes), 0));
    }

    if (tests != null && tests.papers != null) {
      testsLabel.setText(String.format(getString(R.string.tests), tests.papers.size()));
    } else {
      testsLabel.setText(String.format(getString(R.string.tests), 0));
    }
  }

  /**
   * Builds a fresh adapter for the current tab from cached data only, with no request. The empty
   * text is always prepared: the no-internet look when offline, otherwise a per-tab icon and
   * message. Visibility below decides whether the list or that text is shown.
   */
  private void updateList() {
    RecyclerView.Adapter adapter = null;

    switch (currentTab) {
      case 1:
        if (videos != null && videos.papers != null) {
          adapter = new BookmarkVideosAdapter(this, videos);
          // When papers is null, no new adapter is set, so the RecyclerView keeps its previous one
          // but is hidden by the check below.
          chaptersList.setAdapter(adapter);
        }

        if (!AppUtility.isNetworkAvailable(getActivity())){
          AppUtility.showNoInternet(emptyText);
        } else {
          emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_video), null, null);
          emptyText.setText(R.string.no_bookmarked_videos);
        }
        break;

      case 2:
        if (notes != null && notes.papers != null) {
          adapter = new BookmarkNotesAdapter(this, notes);
          chaptersList.setAdapter(adapter);
        }

        if (!AppUtility.isNetworkAvailable(getActivity())){
          AppUtility.showNoInternet(emptyText);
        } else {
          emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_notes), null, null);
          emptyText.setText(R.string.no_bookmarked_notes);
        }
        break;

      case 3:
        if (tests != null && tests.papers != null) {
          adapter = new BookmarkTestsAdapter(this, tests);
          chaptersList.setAdapter(adapter);
        }

        if (!AppUtility.isNetworkAvailable(getActivity())){
          AppUtility.showNoInternet(emptyText);
        } else {
          emptyText.setCompoundDrawablesWithIntrinsicBounds(null, getActivity().getResources().getDrawable(R.mipmap.no_test), null, null);
          emptyText.setText(R.string.no_bookmarked_tests);
        }
        break;
    }

    // Example: a successful fetch with an empty papers list gives an adapter with 0 items, so the
    // list is hidden and the "no bookmarked" text shows.
    if (adapter != null && adapter.getItemCount() != 0) {
      chaptersList.setVisibility(View.VISIBLE);
      emptyText.setVisibility(View.GONE);
    } else {
      chaptersList.setVisibility(View.GONE);
      emptyText.setVisibility(View.VISIBLE);
    }

    updateCounts();
  }

  /**
   * Resets all three tabs to the gray, unselected look, then highlights currentTab with its left,
   * middle or right red background, highlighted icon and white label.
   */
  private void updateTabStyles() {
    videosTab.setBackgroundResource(0);
    notesTab.setBackgroundResource(0);
    testsTab.setBackgroundResource(0);

    videosIcon.setImageResource(R.drawable.video);
    notesIcon.setImageResource(R.drawable.notes);
    testsIcon.setImageResource(R.drawable.text);

    videosLabel.setTextColor(getResources().getColor(R.color.gray));
    notesLabel.setTextColor(getResources().getColor(R.color.gray));
    testsLabel.setTextColor(getResources().getColor(R.color.gray));

    // Both dividers start hidden. Tab 1 then shows secondDivider, tab 3 shows firstDivider and tab
    // 2 shows neither.
    firstDivider.setVisibility(View.INVISIBLE);
    secondDivider.setVisibility(View.INVISIBLE);

    switch (currentTab) {
      case 1:
        videosTab.setBackgroundResource(R.drawable.bg_left_tab_red);
        videosIcon.setImageResource(R.drawable.video_h);
        videosLabel.setTextColor(getResources().getColor(R.color.white));
        secondDivider.setVisibility(View.VISIBLE);
        break;

      case 2:
        notesTab.setBackgroundResource(R.drawable.bg_middle_tab_red);
        notesIcon.setImageResource(R.drawable.notes_h);
        notesLabel.setTextColor(getResources().getColor(R.color.white));
        break;

      case 3:
        testsTab.setBackgroundResource(R.drawable.bg_right_tab_red);
        testsIcon.setImageResource(R.drawable.text_h);
        testsLabel.setTextColor(getResources().getColor(R.color.white));
        firstDivider.setVisibility(View.VISIBLE);
        break;
    }
  }

  /**
   * Switching tabs never fetches. It restyles and redraws from whatever reload, loadTab or earlier
   * fetches left in the cache.
   */
  @Override
  public void onClick(View v) {
    if (v == videosTab) {
      currentTab = 1;

      updateTabStyles();
      updateList();
    } else if (v == notesTab) {
      currentTab = 2;

      updateTabStyles();
      updateList();
    } else if (v == testsTab) {
      currentTab = 3;

      updateTabStyles();
      updateList();
    }
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_bookmark;
  }

  /**
   * Index must be a valid position in the current tab's papers list. When offline it only shows a
   * toast. Chapter and package ids are sent as strings by concatenating them with an empty string.
   */
  public void openItem(int index) {
    if (!AppUtility.isNetworkAvailable(getActivity())) {
      showToast(R.string.no_internet_connection);
      return;
    }

    switch (currentTab) {
      case 1:
        Intent intent = new Intent(getActivity(), VideoPlayActivity.class);
        intent.putExtra("video_id", videos.papers.get(index).assetId);
        intent.putExtra("video_name", videos.papers.get(index).assetName);
        intent.putExtra("chapter_id", ""+videos.papers.get(index).chapterId);
        intent.putExtra("package_id", ""+videos.papers.get(index).packageId);


        startActivity(intent);
        break;

      case 2:
        Intent pdfIntent = new Intent(getActivity(), PdfViewActivity.class);
        pdfIntent.putExtra("note_name", notes.papers.get(index).assetName);
        pdfIntent.putExtra("note_id", notes.papers.get(index).assetId);
        pdfIntent.putExtra("chapter_id", ""+notes.papers.get(index).chapterId);
        pdfIntent.putExtra("package_id", ""+notes.papers.get(index).packageId);

        startActivity(pdfIntent);
        break;

      default:
        // Tests with status "n" or "i" are started again, others show their results
        if (tests.papers.get(index).quizStatus.equals("n") || tests.papers.get(index).quizStatus.equals("i")) {
          // Duration is multiplied by 60, so 45 becomes 2700. Request code 300 lets
          // onActivityResult re-fetch this tab when the test returns RESULT_OK.
          TestActivity.launchFromFragment(
              this,
              tests.papers.get(index).assetId,
              tests.papers.get(index).totalQuestions,
              0,
              tests.papers.get(index).duration * 60,
              tests.papers.get(index).assetName,
              tests.papers.get(index).packageId,
              300
          );
        } else {
          // Result id is parsed from its string form to an int. The analytics screen is started
          // without a request code, so onActivityResult is not involved.
          Intent analysisIntent = new Intent(getActivity(), TestAnalyticsActivity.class);
          analysisIntent.putExtra("result_id", Integer.parseInt(tests.papers.get(index).resultId));
          analysisIntent.putExtra("test_name", tests.papers.get(index).assetName);

          getActivity().startActivity(analysisIntent);
        }
        break;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Only request code 300 with RESULT_OK triggers a re-fetch, and it re-fetches whichever tab is
    // current at that moment.
    if (resultCode == Activity.RESULT_OK && requestCode == 300) {
      loadTab(currentTab);
    }
  }

  /**
   * Takes the item at index in the current tab's list and deletes it by its id, not by its asset
   * id. When offline it only shows a toast and sends nothing.
   */
  public void removeBookmark(int index) {
    if (!AppUtility.isNetworkAvailable(getActivity())) {
      showToast(R.string.no_internet_connection);
      return;
    }

    PaperListData.PaperItem paper;

    switch (currentTab) {
      case 1:
        paper = videos.papers.get(index);
        break;

      case 2:
        paper = notes.papers.get(index);
        break;

      default:
        paper = tests.papers.get(index);
        break;
    }

    ProgressDialog dialog = ProgressDialog.show(
        getActivity(),
        "",
        getString(R.string.loading)
    );

    api.deleteBookmark(""+paper.id, getStringPreference("Userid"), response -> onBookmarkRemoved(dialog, response));
  }

  /**
   * On success the current tab is re-fetched so the removed item drops out. The server's message
   * is shown as an HTML toast whether or not the delete succeeded.
   */
  private void onBookmarkRemoved(ProgressDialog dialog, ApiResponse response) {
    dialog.dismiss();

    if (response.status == 1) {
      loadTab(currentTab);
    }

    showHtmlToast(response.message);
  }
}
