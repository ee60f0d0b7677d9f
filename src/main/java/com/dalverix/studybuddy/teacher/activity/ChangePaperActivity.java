/*
 * Lets a teacher swap single questions in an existing question paper, whose id comes from the
 * intent's "id" extra, while the paper is shown as HTML in a WebView and the choosers sit in an
 * end-side drawer. The drawer's spinners form a chain: picking a question loads its sub-questions,
 * possibly over several levels, or, if it has none, its numbered slots, and each response rebuilds
 * the next spinner's adapter. The change button validates that chain, asks the service for the
 * question now in use, then requests a replacement either automatically, with the new HTML loaded
 * in place, or manually through ChangeQuestionActivity with request code 100. Either path sets
 * questionChanged, which the save menu item requires before it saves the paper.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.model.ManualQuestionSelection;
import com.dalverix.studybuddy.teacher.model.QuestionMarkResponse;
import com.dalverix.studybuddy.teacher.model.QuestionNumbers;
import com.dalverix.studybuddy.teacher.model.QuestionSubNumbers;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class ChangePaperActivity extends BaseActivity {
    private DrawerLayout drawerLayout;
    private ImageView drawerOpenButton,drawerCloseButton;
    private ArrayAdapter questionAdapter;
    private ArrayAdapter<QuestionSubNumbers.SubQuestionNumber> subQuestionAdapter;
    private ArrayList<QuestionSubNumbers.SubQuestionNumber> subQuestionItems;
    private AppCompatSpinner  questionSpinner, subQuestionSpinner ;
    /**
     * Set only after a replacement succeeds, either from an automatic response or from a manual
     * result; the save action refuses to run while it is false.
     */
    private boolean questionChanged;
    /**
     * Ids of the chosen question and sub-question, built by concatenating the numeric template
     * detail id onto an empty string.
     */
    private String selectedQuestionId = "0", selectedSubQuestionId = "0";
    private RadioButton autoSelectRadio;
    private RadioButton manualSelectRadio;
    private WebView webView;
    private ArrayList<QuestionNumbers.QuestionNumber> questionItems;
    /**
     * Spinner rows: a prompt at index 0, then the server's slots, so row p matches
     * questionNumberData.getData().get(p - 1).
     */
    private ArrayList<QuestionMarkResponse.QuestionMark> questionNumberItems;
    private ArrayAdapter<QuestionMarkResponse.QuestionMark> questionNumberAdapter;
    private AppCompatSpinner questionNoSpinner;
    /**
     * Raw response from the last slot load; its data list has no prompt entry, which is why every
     * lookup into it subtracts one from the spinner position.
     */
    private QuestionMarkResponse questionNumberData;
    private QuestionPaperService service;
    /**
     * True while the chosen question or sub-question has sub-questions, so isSelectionValid only
     * demands a sub-question choice in that case.
     */
    private boolean hasSubQuestions = false;

  @Override
  public void initViews() {
    setScreenNameRes(R.string.ga_change_paper);
    service = new QuestionPaperService(this);
  }

  @Override
  public void setupToolbar() {
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {

        // The JsResult is confirmed at once, before the user taps OK, so page script is not held
        // while the dialog is up; tapping OK then finishes the activity whatever the message said.
        new AlertDialog.Builder(view.getContext())
            .setTitle("")
            .setCancelable(false)
            .setMessage(message)
            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                ChangePaperActivity.this.finish();
                return;
              }
            })
            .create()
            .show();

        // Returning true indicates that the JavaScript result handler should be used.
        // If false, a default dialog will be shown.
        result.confirm();
        return true;
      }
    });

    webView.setWebViewClient(new WebViewClient(){
      @Override
      public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);

      }
    });

    // Both buttons act on the end-side drawer, the same side that onBackPressed and the home
    // handler check.
    drawerOpenButton.setOnClickListener(this::openDrawer);
    drawerCloseButton.setOnClickListener(this::closeDrawer);
  }

  @Override
  public int getLayoutResource() {
    return R.layout.activity_change_paper;
  }

  @Override
  public void setupListeners() {


      Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
      setSupportActionBar(toolbar);

      drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
      drawerOpenButton = (ImageView) findViewById(R.id.drawer_btn);
      drawerCloseButton = (ImageView) findViewById(R.id.drawer_btn_open);

      webView = (WebView) findViewById(R.id.webView);
      WebSettings webSettings = webView.getSettings();
      webSettings.setJavaScriptEnabled(true);
      webSettings.setDomStorageEnabled(true);
      // Overview mode plus a wide viewport fit the page width to the screen, and
      // setInitialScale(120) then starts at 120 percent; pinch zoom stays on while the on-screen
      // zoom buttons are hidden.
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setUseWideViewPort(true);
      webSettings.setAllowUniversalAccessFromFileURLs(true);
      webView.getSettings().setBuiltInZoomControls(true);
      webView.getSettings().setDisplayZoomControls(false);
      webView.setInitialScale(120);

      questionSpinner = (AppCompatSpinner) findViewById(R.id.spinnerQue);
      subQuestionSpinner = (AppCompatSpinner) findViewById(R.id.spinnerSubQue);
      questionNoSpinner = (AppCompatSpinner) findViewById(R.id.spinnerQueNo);
      autoSelectRadio = (RadioButton) findViewById(R.id.radio_auto_selection);
      manualSelectRadio = (RadioButton) findViewById(R.id.radio_manual_selection);
  }

  @Override
  public void setupData() {
      if(getSupportActionBar() != null) {
          getSupportActionBar().setDisplayHomeAsUpEnabled(true);
          getSupportActionBar().setTitle(R.string.title_change_paper);
      }
      // The paper HTML and the top-level question list are each requested with their own progress
      // dialog; the init calls give every spinner a prompt-only adapter that the load handlers
      // later replace.
      loadPaper();
      loadQuestions();
      initQuestionSpinner();
      initSubQuestionSpinner();

      initQuestionNumberSpinner();
      subQuestionSpinner.setAdapter(subQuestionAdapter);
      questionSpinner.setAdapter(questionAdapter);
  }

    private void openDrawer(View view) {
        drawerLayout.openDrawer(Gravity.END);
    }

    private void closeDrawer(View view) {
        drawerLayout.closeDrawer(Gravity.END);
    }


    private void loadPaper() {
      ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
      // The paper id defaults to 0 when the intent has no "id" extra; every service call in this
      // class repeats the same lookup.
      service.loadHtml(getIntent().getIntExtra("id", 0), r -> onPaperLoaded(dialog, r));
    }

    private void onPaperLoaded(ProgressDialog dialog, ApiResponse r) {
      dialog.dismiss();
      // A status of 1 means success in every handler here; any other value shows the server's
      // message instead.
      if (r.status == 1) {
        String html = (String) r.result;
        webView.loadData(html, "text/html", "utf-8");
      } else {
        showMessage(r.message);
      }
    }

    /**
     * Only the prompt row exists, so position 0 always means nothing chosen, and questionItems is
     * emptied to match.
     */
    private void initQuestionSpinner() {
        questionItems = new ArrayList<>();

        List<String> categories = new ArrayList<>();
        categories.add(getResources().getString(R.string.select_question));

        // questionAdapter holds display strings while questionItems holds the models, so the two
        // lists stay offset by one row.
        questionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categories);

        // Drop down layout style - list view with radio button
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        questionSpinner.setAdapter(questionAdapter);
    }

    private void initSubQuestionSpinner() {
        subQuestionItems = new ArrayList<>();
        subQuestionItems.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getResources().getString(R.string.select_sub_question)));

        subQuestionAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, subQuestionItems);

        // Drop down layout style - list view with radio button
        subQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subQuestionSpinner.setAdapter(subQuestionAdapter);
    }

    private void initQuestionNumberSpinner() {
        questionNumberItems = new ArrayList<>();
        questionNumberItems.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getResources().getString(R.string.select_question_number)));

        questionNumberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questionNumberItems);

        // Drop down layout style - list view with radio button
        questionNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionNoSpinner.setAdapter(questionNumberAdapter);
    }

    private void loadQuestions() {
      ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
      QuestionPaperService service = new QuestionPaperService(ChangePaperActivity.this);
      service.getQuestionNumbers(getIntent().getIntExtra("id", 0), null, r -> onQuestionsLoaded(dialog, r));
    }

  /**
   * Rebuilds the question spinner from the server list, showing each item's toString after the
   * select prompt. For example, three questions give four rows, and row 2 maps to
   * questionItems.get(1). Any exception while casting or building is printed, and the spinner
   * keeps its earlier adapter.
   */
  private void onQuestionsLoaded(ProgressDialog dialog, ApiResponse r) {
  	dialog.dismiss();
	  if (r.status == 1) {
		  try {
			  QuestionNumbers questionNumbers = (QuestionNumbers) r.result;
      if (questionNumbers.getData() != null) {
        questionItems = new ArrayList<QuestionNumbers.QuestionNumber>();
        questionItems.addAll(questionNumbers.getData());
        List<String> categories = new ArrayList<String>();
        categories.add(getResources().getString(R.string.select_question));
        for (QuestionNumbers.QuestionNumber student : questionItems) {
          categories.add(student.toString());
        }
        questionAdapter = new ArrayAdapter(ChangePaperActivity.this, android.R.layout.simple_spinner_item, categories);
        // Drop down layout style - list view with radio button
        questionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        questionSpinner.setAdapter(questionAdapter);

        // The listener is attached only after a successful load, so selections made before then
        // trigger nothing.
        questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the prompt and is ignored, leaving the earlier ids and the lower
            // spinners unchanged.
            if (position > 0) {
              selectedQuestionId = "" + questionItems.get(position - 1).getQuestionPaperTemplateDetailId();
              if (questionItems.get(position - 1).getHasSubQuestion()) {
                subQuestionSpinner.setEnabled(true);
              } else {
                initSubQuestionSpinner();
                subQuestionSpinner.setEnabled(false);
              }
              subQuestionSpinner.setEnabled(true);
	            selectedQuestionId = "" + questionItems.get(position - 1).getQuestionPaperTemplateDetailId();
	            // A question with sub-questions fetches its sub-question list for this paper; any
	            // other question skips that level and loads its numbered slots directly, with the
	            // sub-question spinner disabled after initSubQuestionSpinner reset it to the
	            // prompt alone.
	            if (questionItems.get(position - 1).getHasSubQuestion()) {
	            	hasSubQuestions = true;
		            loadSubQuestions(getIntent().getIntExtra("id", 0), selectedQuestionId);
	            } else {
		            subQuestionSpinner.setEnabled(false);
		            hasSubQuestions = false;
		            loadQuestionNumbers(selectedQuestionId);
	            }
            }
          }

          @Override
          public void onNothingSelected(AdapterView<?> arg0) {
          }
        });
      }


    } catch (Exception e) {
			  e.printStackTrace();
		  }
	  } else {
		  showMessage(r.message);
	  }
  }

  /**
   * Called for a top-level question and again for any sub-question that has its own sub-questions,
   * each time replacing the sub-question spinner's contents.
   */
  private void loadSubQuestions( int id, String questionId) {
  	ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
  	QuestionPaperService service = new QuestionPaperService(ChangePaperActivity.this);
  	service.getQuestionSubNumbers(id, questionId, null, r -> onSubQuestionsLoaded(dialog, r));
  }

    private void onSubQuestionsLoaded(ProgressDialog dialog, ApiResponse r) {
  	dialog.dismiss();
	  if (r.status == 1) {
		  try {
			  QuestionSubNumbers questionNumbers = (QuestionSubNumbers) r.result;
		if (questionNumbers.getData() != null) {
			subQuestionItems = new ArrayList<QuestionSubNumbers.SubQuestionNumber>();
			// Unlike questionItems, subQuestionItems keeps the prompt at index 0, so the listener
			// below indexes it by position directly: position 1 is the first server item.
			subQuestionItems.add(new QuestionSubNumbers.SubQuestionNumber().setQuestionLabel(getResources().getString(R.string.select_sub_question)));

			subQuestionItems.addAll(questionNumbers.getData());

			subQuestionAdapter = new ArrayAdapter<QuestionSubNumbers.SubQuestionNumber>(ChangePaperActivity.this, android.R.layout.simple_spinner_item, subQuestionItems);

			// Drop down layout style - list view with radio button
			subQuestionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			subQuestionSpinner.setAdapter(subQuestionAdapter);

			subQuestionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (position > 0) {
						// A nested level overwrites selectedSubQuestionId and reloads this same
						// spinner, so only the deepest chosen level's id is kept; a sub-question
						// without children loads its numbered slots.
						selectedSubQuestionId = "" + subQuestionItems.get(position).getQuestionPaperTemplateDetailId();
						if (subQuestionItems.get(position).getHasSubQuestion()) {
							hasSubQuestions = true;
							loadSubQuestions(getIntent().getIntExtra("id", 0), selectedSubQuestionId );
						} else {
							loadQuestionNumbers(selectedSubQuestionId);
							hasSubQuestions = false;
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		}
	  } catch (Exception e) {
	  	e.printStackTrace();
	  }
	  } else {
		  showMessage(r.message);
	  }
  }

    private void loadQuestionNumbers(String questionId) {
  	ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
     QuestionPaperService service = new QuestionPaperService(ChangePaperActivity.this);
      service.getQuestionDetailNumbers(questionId, null, 0, r -> onQuestionNumbersLoaded(dialog, r));
    }

  /**
   * Each server item's label is replaced with its 1-based position, so four slots show as "1" to
   * "4" after the prompt. A non-1 status leaves the spinner as it was and shows no message.
   */
  private void onQuestionNumbersLoaded(ProgressDialog dialog, ApiResponse r) {
  	dialog.dismiss();
  	if (r.status == 1) {
  		try {
			questionNumberData = (QuestionMarkResponse) r.result;
			if (questionNumberData.getData() != null) {
				questionNumberItems = new ArrayList<>();
				questionNumberItems.add(new QuestionMarkResponse.QuestionMark().setQuestionNumber(getResources().getString(R.string.select_question_number)));

				for (int i = 0; i < questionNumberData.getData().size(); i++) {
					questionNumberItems.add(questionNumberData.getData().get(i).setQuestionNumber("" + (i + 1)));
				}

				questionNumberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, questionNumberItems);
				questionNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				questionNoSpinner.setAdapter(questionNumberAdapter);
			}
		} catch (Exception e) {
  			e.printStackTrace();
		}
  	}
  }

    public void onChangeQuestionClick(View view) {
      // Stops when ensureInternet returns false; otherwise isSelectionValid toasts the first
      // missing choice before any request is sent.
      if (!AppUtility.ensureInternet(this)) return;
      if (isSelectionValid()) {
          requestChangeQuestion();
      }
    }

  @Override
  protected void onPause() {
    super.onPause();
    // Clears the WebView cache, disk files included, every time the activity pauses.
    webView.clearCache(true);
  }

  private void requestChangeQuestion() {
    // Returns without a dialog when no slots were loaded. Position 0 was already rejected by
    // isSelectionValid, so the position minus one picks the slot: position 2 uses
    // getData().get(1).getId().
    if (questionNumberData == null || questionNumberData.getData() == null || questionNumberData.getData().size() == 0) return;

    ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
      service.getQuestionById(getIntent().getIntExtra("id", 0), questionNumberData.getData().get(questionNoSpinner.getSelectedItemPosition() - 1).getId(),
        r -> onChangeQuestionResponse(dialog, r));
  }

  /**
   * On success the result string is the id of the question in use. It is passed on with the paper
   * id, the slot id read again from the spinner, and "Auto_sel" if the auto radio is checked,
   * otherwise "Manual_sel".
   */
  private void onChangeQuestionResponse(ProgressDialog dialog, ApiResponse r) {
    dialog.dismiss();
    if (r.status == 1) {
      String usedQueId = (String) r.result;
      Log.e("usedQueId",usedQueId);
      selectReplacementQuestion(getIntent().getIntExtra("id", 0), questionNumberData.getData().get(questionNoSpinner.getSelectedItemPosition() - 1).getId(), usedQueId,  autoSelectRadio.isChecked() ? "Auto_sel" : "Manual_sel");
    } else {
      showMessage(r.message);
    }
  }

  private void selectReplacementQuestion(int questionPaperId, int questionId, String usedQuestionId, String selectionType) {
  	ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
      service.getQuestionOption(questionPaperId, questionId, selectionType, usedQuestionId, r -> onReplacementResponse(dialog, selectionType, questionPaperId, questionId, r));
  }

    /**
     * The selection type decides how r.result is read. "Auto_sel", matched ignoring case, gives
     * the updated paper HTML, which is loaded in place and marks the paper changed. Any other type
     * gives a ManualQuestionSelection, handed to ChangeQuestionActivity with the paper and slot
     * ids it needs to submit a choice.
     */
    private void onReplacementResponse(ProgressDialog dialog, String selectionType, int questionPaperId, int questionId, ApiResponse r) {
  	dialog.dismiss();
	  if (r.status == 1) {
		  if (selectionType.equalsIgnoreCase("Auto_sel")) {
			  String html = (String) r.result;
			  questionChanged = true;
			  drawerLayout.closeDrawers();
			  webView.loadData(html, "text/html", "utf-8");
			  showMessageRes(R.string.question_changed_successfully);
		  } else {
			  ManualQuestionSelection manualQuestionSelection = (ManualQuestionSelection) r.result;
			  Intent intent = new Intent(ChangePaperActivity.this, ChangeQuestionActivity.class);
			  intent.putExtra("manualQuestion", manualQuestionSelection);
			  intent.putExtra("questionPaperId", questionPaperId);
			  intent.putExtra("questionId", questionId);
			  startActivityForResult(intent, 100);
		  }
	  } else {
		  showMessage(r.message);
	  }
    }

    /**
     * Request code 100 matches the manual launch; RESULT_OK brings the new paper HTML in the
     * "html" extra, which replaces the page and marks the paper changed. Any other result changes
     * nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 100) {
            questionChanged = true;
            drawerLayout.closeDrawers();
            webView.loadData(data.getStringExtra("html"), "text/html", "utf-8");
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and only leaves the screen when the drawer is already
        // closed.
        if(drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks run in drawer order and only the first failure is toasted: question, then
     * sub-question when hasSubQuestions is set, then slot, then a selection method.
     */
    private boolean isSelectionValid() {
        if (questionSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(ChangePaperActivity.this,getResources().getString(R.string.please_select_question),Toast.LENGTH_SHORT).show();
        } else if (hasSubQuestions && subQuestionSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(ChangePaperActivity.this,getResources().getString(R.string.please_select_sub_question),Toast.LENGTH_SHORT).show();
        } else if (questionNoSpinner.getSelectedItemPosition() == 0) {
            Toast.makeText(ChangePaperActivity.this,getResources().getString(R.string.please_select_sub_question_no),Toast.LENGTH_SHORT).show();
        } else if (!autoSelectRadio.isChecked() && !manualSelectRadio.isChecked()) {
            Toast.makeText(ChangePaperActivity.this,getResources().getString(R.string.select_selection_method),Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }


        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_change_paper, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home closes an open drawer and consumes the event; with the drawer closed it falls
        // through to the superclass.
        if (item.getItemId() == android.R.id.home) {
            if(drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
                return true;
            }
        } else if (item.getItemId() == R.id.icon_save_paper) {
      if (!AppUtility.ensureInternet(this)) {
        return super.onOptionsItemSelected(item);
      } else if (questionChanged) {
        saveQuestionPaper();
      } else {
        showMessageRes(R.string.change_atleast_one_question);
      }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the paper id together with instituteId; on success a confirmation is shown and the
     * screen closes.
     */
    private void saveQuestionPaper() {
      ProgressDialog dialog = ProgressDialog.show(this, "", getString(R.string.loading));
      service.saveQuestionPaper(getIntent().getIntExtra("id", 0), instituteId, r -> onPaperSaved(dialog, r));
    }

    private void onPaperSaved(ProgressDialog dialog, ApiResponse r) {
      dialog.dismiss();
      if (r.status == 1) {
        showMessageRes(R.string.question_paper_saved_successfully);
        finish();
      } else {
        showMessage(r.message);
      }
    }
}
