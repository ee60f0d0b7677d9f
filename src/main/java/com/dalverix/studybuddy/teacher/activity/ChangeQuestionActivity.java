/*
 * Lists candidate questions for manually replacing one slot, read from the ManualQuestionSelection
 * in the "manualQuestion" extra, in a RecyclerView that can be searched by text and filtered by
 * chapter. Choosing a row and pressing change submits it with the "questionPaperId" and
 * "questionId" extras. On success the returned paper HTML goes back through setResult for the
 * caller to display. The chapter filter lives in selectedChapterIndex, and each change of it
 * builds a new adapter.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.adapter.ChangeQuestionAdapter;
import com.dalverix.studybuddy.teacher.model.ManualQuestionSelection;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class ChangeQuestionActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private ChangeQuestionAdapter adapter;
    private ManualQuestionSelection manualQuestionSelection;
    /**
     * -1 shows every available question; any other value indexes getData().getChapters().
     */
    private int selectedChapterIndex = -1;
    private QuestionPaperService service;

  @Override
  public void initViews() {
    service = new QuestionPaperService(this);
    manualQuestionSelection = (ManualQuestionSelection) getIntent().getSerializableExtra("manualQuestion");
  }

  @Override
  public void setupToolbar() {

  }

  @Override
  public int getLayoutResource() {
    return R.layout.activity_question_paper;
  }

  @Override
  public void setupListeners() {
      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);
      recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
      recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  @Override
  public void setupData() {
      if(getSupportActionBar() != null) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setTitle(R.string.change_manual_question);
      }

      // Numbers each available question by its 1-based list position through setChapterNo; for
      // example, the third question gets 3 whatever its chapter is.
      for (int i = 0; i < manualQuestionSelection.getData().getAvilableQuestionList().size(); i++) {
          manualQuestionSelection.getData().getAvilableQuestionList().get(i).setChapterNo(i + 1);
        }

        adapter = new ChangeQuestionAdapter(this, manualQuestionSelection.getData().getAvilableQuestionList());
        recyclerView.setAdapter(adapter);
    }

    public void onChangeClick(View view) {
      if (!AppUtility.ensureInternet(this)) return;
      // A selectedPosition of -1 means no row has been picked in the current adapter.
      if (adapter.selectedPosition == -1) {
            showMessageRes(R.string.select_one_of_this_option);
        } else {
          replaceQuestion(adapter.getSelectedQuestion().getId());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

      getMenuInflater().inflate(R.menu.manual_question_menu, menu);

        SearchView searchViewAction = (SearchView) menu.findItem(R.id.search).getActionView();
        // A width of Integer.MAX_VALUE lets the search field stretch across the toolbar.
        searchViewAction.setMaxWidth(Integer.MAX_VALUE);
        searchViewAction.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // The count is read before this query's filter runs, so the toast reflects the
                // previous query's result.
                if (adapter.getItemCount() < 1) {

                    Toast.makeText(ChangeQuestionActivity.this, getString(R.string.no_matching_records_found), Toast.LENGTH_SHORT).show();

                }

                if (recyclerView != null && manualQuestionSelection.getData() != null) {

                    // The text filter applies to the current adapter, so it narrows a
                    // chapter-filtered list too; a later chapter change builds a fresh adapter
                    // from the source lists.
                    adapter.getFilter().filter(query);
                }

                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without internet every menu item, the chapter filter included, goes straight to the
        // superclass.
        if (!AppUtility.ensureInternet(this)) return super.onOptionsItemSelected(item);

        switch (item.getItemId()) {

            case R.id.student_filter:
                // With no chapters the item returns false and no popup is shown.
                if(manualQuestionSelection == null || manualQuestionSelection.getData() == null || manualQuestionSelection.getData().getChapters() == null || manualQuestionSelection.getData().getChapters().size() == 0) {
                    return false;
                } else {
                    View menuItemView = findViewById(R.id.student_filter); // SAME ID AS MENU ID


                    PopupMenu popupMenu = new PopupMenu(this, menuItemView);


                    SpannableString allItem = new SpannableString(getString(R.string.menu_all));
                    // The popup lists "All" first, then each chapter name in list order; the
                    // current choice is purple and the rest are black.
                    allItem.setSpan(new ForegroundColorSpan(getResources().getColor(selectedChapterIndex == -1 ? R.color.btn_purple : R.color.black)), 0, allItem.length(), 0);
                    popupMenu.getMenu().add(allItem);
                    for (int i = 0; i < manualQuestionSelection.getData().getChapters().size(); i++) {
                        int color = Color.BLACK;
                        if (selectedChapterIndex == i) {
                            color = getResources().getColor(R.color.btn_purple);
                        }


                        SpannableString chapterItem = new SpannableString(manualQuestionSelection.getData().getChapters().get(i).getName());
                        chapterItem.setSpan(new ForegroundColorSpan(color), 0, chapterItem.length(), 0);
                        popupMenu.getMenu().add(chapterItem);
                    }
                    popupMenu.show();
                    popupMenu.setOnMenuItemClickListener(item1 -> onChapterSelected(popupMenu, item1));
                }

                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Items are matched by title text. "All" resets the index to -1; otherwise the first chapter
     * with an equal name is chosen, so duplicate names always resolve to the first one, and a
     * title matching nothing keeps the earlier index.
     */
    private boolean onChapterSelected(PopupMenu popupMenu, MenuItem item) {
        if (item.getTitle().toString().equals(getString(R.string.menu_all))) {
            selectedChapterIndex = -1;
        } else {
            popupMenu.dismiss();
            for (int i = 0; i < manualQuestionSelection.getData().getChapters().size(); i++) {
                if (manualQuestionSelection.getData().getChapters().get(i).getName().equals(item.getTitle().toString())) {
                    selectedChapterIndex = i;
                    break;
                }
            }
        }
        showFilteredQuestions();
        return true;
    }

    /**
     * Compares the chosen chapter's string id with each question's chapter id turned into a
     * string; for example, chapter id "7" keeps questions whose getChapterId() is 7.
     */
    private void showFilteredQuestions() {
        if (selectedChapterIndex == -1) {
            adapter = new ChangeQuestionAdapter(ChangeQuestionActivity.this, manualQuestionSelection.getData().getAvilableQuestionList());
            recyclerView.setAdapter(adapter);
        } else {
            List<ManualQuestionSelection.AvilableQuestionList> avilableQuestionLists = new ArrayList<>();
            for (int i = 0; i < manualQuestionSelection.getData().getAvilableQuestionList().size(); i++) {
                if (manualQuestionSelection.getData().getChapters().get(selectedChapterIndex).getId().equals("" + manualQuestionSelection.getData().getAvilableQuestionList().get(i).getChapterId())) {
                    avilableQuestionLists.add(manualQuestionSelection.getData().getAvilableQuestionList().get(i));
                }
            }
            adapter = new ChangeQuestionAdapter(ChangeQuestionActivity.this, avilableQuestionLists);
            recyclerView.setAdapter(adapter);
        }
    }

    private void replaceQuestion(int selectedId) {
        ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Missing "questionPaperId" or "questionId" extras default to 0.
        service.changeManualQuestion(getIntent().getIntExtra("questionPaperId", 0), getIntent().getIntExtra("questionId", 0),
          selectedId, r -> onQuestionReplaced(dialog, r));
    }

    /**
     * The result Intent carries the new HTML under "html", which the caller reads when it gets
     * RESULT_OK; on failure this screen stays open and shows the server message.
     */
    private void onQuestionReplaced(ProgressDialog dialog, ApiResponse r) {
        dialog.dismiss();
        if (r.status == 1) {
            String html = (String) r.result;
            final Intent iBundle = new Intent();
            iBundle.putExtra("html", html);
            setResult(RESULT_OK, iBundle);
            showMessageRes(R.string.selected_question_replaced_successfully);
            finish();
        } else {
            showMessage(r.message);
        }
    }
}
