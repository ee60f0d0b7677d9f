/*
 * Lets a student pick a marks option and a set of chapters, then asks the server to generate a
 * question paper from a purchased package. Package ids, package types and order ids come from the
 * launching intent. setupData starts loadPapers, which fetches one package per request and chains
 * the next request from onPapersLoaded until every package has been read. The marks options that
 * still have papers left are gathered into marksList and shown in the spinner, and the chapter
 * dialog writes into chapterChecked and chapterIds. validateAndGenerate checks the current
 * selectedMarks and chapterIds before generatePaper sends them, and a successful result closes the
 * screen with RESULT_OK.
 */
package com.dalverix.studybuddy.student.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.model.QuestionPaperPack;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class GenerateQuestionPaperActivity extends BaseActivity {

    private TextView txtRemaining;
    private AppCompatSpinner spnMarks;
    private FrameLayout spnChapter;
    /**
     * Check state for the chapter dialog: index 0 is the "select all" row and index k is chapter
     * k-1. It stays null until the dialog first opens and is set back to null whenever a new marks
     * option is selected.
     */
    private boolean[] chapterChecked;
    private TextView txtSelectedChapters;
    /**
     * Marks options from every loaded package, in load order; the spinner positions line up with
     * this list's indices.
     */
    private List<QuestionPaperPack.Marks> marksList;
    private TextView txtChapters;
    private ArrayList<String> packageIds;
    private ArrayList<String> packageTypes;
    private ArrayList<String> orders;
    /**
     * Chapter ids from the last OK press in the chapter dialog; these are sent when generating.
     */
    private List<String> chapterIds;
    private QuestionPaperPack.Marks selectedMarks;
    /**
     * Index into packageIds of the package being fetched; it advances only after a response that
     * has marks data.
     */
    private int packageIndex=0;

    @Override
    protected void initViews() {
        setScreenNameRes(R.string.ga_generate_question_paper);
        packageIds=getIntent().getStringArrayListExtra("packages");
        packageTypes=getIntent().getStringArrayListExtra("packages_type");
        orders=getIntent().getStringArrayListExtra("orders");
        chapterIds=new ArrayList<>();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_generate_question_paper;
    }

    @Override
    protected void setupListeners() {
        setScreenNameRes(R.string.ga_generate_question_paper);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        txtRemaining = (TextView) findViewById(R.id.txt_remaining);
        spnMarks = (AppCompatSpinner) findViewById(R.id.spn_marks);
        spnChapter = (FrameLayout) findViewById(R.id.spn_chapter);
        txtSelectedChapters = (TextView) findViewById(R.id.txt_selected_chapters);
        txtChapters = (TextView) findViewById(R.id.txt_chapters);
        txtSelectedChapters.setText("");
    }

    @Override
    protected void setupData() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getIntent().getStringExtra("subject"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // With no orders or no package ids there is nothing to load, so the screen closes straight
        // away.
        if(orders==null||orders.size()==0||packageIds==null||packageIds.size()==0) {
            showMessage("No question papers purchased");
            finish();
        } else {
            loadPapers();
        }
    }

    @Override
    protected void setupToolbar() {
        // The generate button is wired here rather than in setupListeners.
        findViewById(R.id.btnGeneratePaper).setOnClickListener(view -> validateAndGenerate(view));
    }

    /**
     * Checks run in order: marks chosen, at least one chapter, chapter count within the option's
     * limits, then papers remaining. For example, with min 2 and max 5, three chapters pass the
     * range test, and generatePaper still runs only if getRemainingQuantity is above 0.
     */
    private void validateAndGenerate(View view) {
        LogUtils.log("chapterids", chapterIds.toString());
        if (selectedMarks == null) {
            showMessageRes(R.string.select_marks);
        } else if (chapterIds.size() == 0) {
            showMessageRes(R.string.select_chapters);
        } else if(selectedMarks.getMaxChapters()>=chapterIds.size()&&selectedMarks.getMinChapters()<=chapterIds.size()) {
            if (selectedMarks.getRemainingQuantity() <= 0) {
                showMessageRes(R.string.no_question_paper);
            } else {
                generatePaper();
            }
        } else {
            showMessage(getString(R.string.select_min_max_chapters,
                    selectedMarks.getMinChapters(),selectedMarks.getMaxChapters()));
        }
    }

    /**
     * Fetches the package at packageIndex; onPapersLoaded calls this again for the next index, so
     * the requests run one after another rather than in parallel.
     */
    private void loadPapers() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "",
                getString(R.string.loading));

        // Only the current package id changes between calls; the full orders list and the stored
        // user id go with every request.
        new StudentContentService(this).getQuestionPaperPack(packageIds.get(packageIndex),
                orders, getStoredString("Userid"),
                response -> onPapersLoaded(progressDialog, response));
    }

    private void onPapersLoaded(ProgressDialog progressDialog1, ApiResponse response) {
        dismissDialog(progressDialog1);
        // When status is not 1, nothing is shown and the chain stops, although the dialog has
        // already been dismissed.
        if (response.status == 1) {
            if (response.result != null) {
                QuestionPaperPack paperPack = (QuestionPaperPack) response.result;
                if (paperPack.getData() != null && paperPack.getData().getMarks() != null) {
                    // Created only once, so each chained response appends to the same list.
                    if(marksList==null)
                        marksList=new ArrayList<>();
                    for(int i=0;i<paperPack.getData().getMarks().size();i++) {
                        // Options with a remaining quantity of 0 are dropped, so they never reach
                        // the spinner.
                        if(paperPack.getData().getMarks().get(i).getRemainingQuantity()!=0) {
                            paperPack.getData().getMarks().get(i).setPackageId(packageIds.get(packageIndex));
                            // The package-type label is only set when there are several packages;
                            // a type value that parses to 17 is labelled free, and any other value
                            // is labelled paid.
                            if(packageIds.size()>1) {
                                if(AppUtility.parseIntSafe(packageTypes.get(packageIndex))==17) {
                                    paperPack.getData().getMarks().get(i).setPackageType("Free Exam Package");
                                } else {
                                    paperPack.getData().getMarks().get(i).setPackageType("Paid Exam Package");
                                }
                            }
                            marksList.add(paperPack.getData().getMarks().get(i));
                        }
                    }
                    // With three packages, the indices go 1, 2, 3. Only when the index reaches 3
                    // is the spinner filled, so it appears once with all options.
                    packageIndex++;
                    if (packageIds.size()!=packageIndex) {
                        loadPapers();
                    } else {
                        populateMarksSpinner(marksList);
                        // The chapter dialog uses the chapter list from the last package's
                        // response only.
                        spnChapter.setOnClickListener(view -> onChapterContainerClick(paperPack, view));
                    }
                }
            } else {
                showMessage(response.message);
            }
        }
    }

    private void onChapterContainerClick(QuestionPaperPack paperPack, View view) {
        if (paperPack.getData().getChapters() != null) {
            showChapterDialog(paperPack.getData().getChapters());
        }
    }

    private void generatePaper() {
        final ProgressDialog progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        // Every numeric field is sent as a string, and the chapter ids are joined with commas, for
        // example "12,15".
        new StudentContentService(this).generateQuestionPaperPack("" + selectedMarks.getId(), "" + selectedMarks.getMarks(),
                "" + selectedMarks.getQuantity(), "" + selectedMarks.getGeneratedQuantity(),
                TextUtils.join(",", chapterIds), getStoredString("Userid"),
                selectedMarks.getPackageId(), response -> onGenerateResult(progressDialog, response));
    }

    private void onGenerateResult(ProgressDialog progressDialog, ApiResponse response) {
        if (response.status == 1 && response.result != null) {
            // On success the progress dialog stays up for a fixed 7000 ms before onGenerated shows
            // the message and closes the screen.
            new Handler().postDelayed(() -> {
                onGenerated(response, progressDialog);
            }, 7000);
        } else {
            dismissDialog(progressDialog);
            showMessage(response.message);
        }
    }

    private void onGenerated(ApiResponse response, ProgressDialog progressDialog) {
        showMessage(response.message);
        dismissDialog(progressDialog);
        // RESULT_OK tells the caller that a paper was generated.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Builds the dialog rows with "select all" at position 0, followed by "number. name" for each
     * chapter, so each row index is one more than its index in items.
     */
    private void showChapterDialog(final List<QuestionPaperPack.ChapterEntry> items) {
        ArrayList<String> chapterNames = new ArrayList<>();
        chapterNames.add(getString(R.string.select_all));
        for (QuestionPaperPack.ChapterEntry chapterEntry : items) {
            chapterNames.add(chapterEntry.getChapterNumber() + ". " + chapterEntry.getChapterName());
        }
        final CharSequence[] aItems = chapterNames.toArray(new CharSequence[chapterNames.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Chapters");
        builder.setCancelable(false);
        int selectedChapterIds = aItems.length;
        // The array is reused while it is non-null, which keeps earlier ticks when the dialog is
        // reopened for the same marks option.
        if (chapterChecked == null) {
            chapterChecked = new boolean[selectedChapterIds];
        }

        final ListView listview = new ListView(this);
        listview.setDividerHeight(0);

        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final BaseAdapter baseAdapter = new BaseAdapter() {
            class ChapterViewHolder {
                TextView titleView;
                CheckBox checkBox;
            }

            @Override
            public int getCount() {
                return chapterNames.size();
            }

            @Override
            public Object getItem(int pos) {
                return null;
            }

            @Override
            public long getItemId(int pos) {
                return 0;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup container) {
                ChapterViewHolder holder;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.item_multichoice_chapters, null);
                    holder = new ChapterViewHolder();
                    holder.titleView = (TextView) convertView.findViewById(R.id.textView);
                    holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
                    convertView.setTag(holder);
                } else {
                    holder = (ChapterViewHolder) convertView.getTag();
                }
                holder.titleView.setText(chapterNames.get(position));
                // Each row's box is redrawn from chapterChecked, so recycled views show the right
                // state.
                if (chapterChecked[position])
                    holder.checkBox.setChecked(true);
                else
                    holder.checkBox.setChecked(false);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The select-all row flips every entry to the opposite of its own state.
                        // Any other row flips itself, and then row 0 is set true only if rows 1..n
                        // are all ticked. For example, with three chapters, ticking 1, 2 and 3
                        // also ticks row 0.
                        if (position == 0) {
                            boolean check = !chapterChecked[0];
                            for (int i = 0; i < aItems.length; i++) {
                                chapterChecked[i] = check;
                            }
                        } else {
                            chapterChecked[position] = !chapterChecked[position];
                            chapterChecked[0] = true;
                            for (int i = 1; i < chapterChecked.length; i++) {
                                if (!chapterChecked[i]) {
                                    chapterChecked[0] = false;
                                }
                            }
                        }
                        // Rebinds all rows so that the select-all box and the chapter boxes stay
                        // in sync.
                        notifyDataSetChanged();
                    }
                });
                return convertView;
            }
        };
        listview.setAdapter(baseAdapter);
        listview.setOnItemClickListener((view, view1, position, id) -> onChapterItemClick(aItems, baseAdapter, view, view1, position, id));
        builder.setView(listview);
        builder.setPositiveButton("OK", (dialogInterface, i) -> onChaptersConfirmed(aItems, items, dialogInterface, i));
        builder.setNegativeButton("Cancel", (dialogInterface, i) -> onChaptersCancelled(dialogInterface, i));
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Same select-all handling as the row click, but a chapter row's own entry is not flipped
     * here; only row 0 is recomputed.
     */
    private void onChapterItemClick(CharSequence[] aItems, BaseAdapter baseAdapter, AdapterView<?> adapterView, View view, int position, long l) {
        if (position == 0) {
            boolean check = !chapterChecked[0];
            for (int i = 0; i < aItems.length; i++) {
                chapterChecked[i] = check;
            }
        } else {
            chapterChecked[0] = true;
            for (int i = 1; i < chapterChecked.length; i++) {
                if (!chapterChecked[i]) {
                    chapterChecked[0] = false;
                }
            }
        }
        baseAdapter.notifyDataSetChanged();
    }

    /**
     * Rebuilds chapterIds from scratch out of the checked rows 1..n, so a chapter that was
     * unticked drops out.
     */
    private void onChaptersConfirmed(CharSequence[] aItems, List<QuestionPaperPack.ChapterEntry> items, DialogInterface dialogInterface, int i) {
        StringBuilder sb = new StringBuilder();
        chapterIds = new ArrayList<>();
        for (int k = 1; k < aItems.length; k++) {
            if (chapterChecked[k]) {
                // k-1 maps the dialog row back to its entry in items, skipping the select-all row.
                sb.append(items.get(k - 1).getChapterNumber())
                        .append(",");
                chapterIds.add("" + items.get(k - 1).getChapterId());
            }
        }

        if (!TextUtils.isEmpty(sb.toString())) {
            txtSelectedChapters.setVisibility(View.VISIBLE);
            // Trims the trailing comma; for example, chapter numbers 2 and 5 build "2,5,", which
            // is shown as "Chapters 2,5".
            txtSelectedChapters.setText("Chapters " + sb.toString().substring(0, sb.toString().length() - 1));
        } else {
            txtSelectedChapters.setVisibility(View.GONE);
        }
    }

    /**
     * Cancel changes nothing, so chapterIds keeps the last confirmed selection while
     * chapterChecked keeps any ticks made in the dialog.
     */
    private static void onChaptersCancelled(DialogInterface dialogInterface, int i) {
    }

    private void populateMarksSpinner(final List<QuestionPaperPack.Marks> items) {
        ArrayList<String> marks = new ArrayList<>();
        for (QuestionPaperPack.Marks marks1 : items) {
            // The package type is added to the label only when more than one package was loaded,
            // matching where onPapersLoaded sets it.
            if(packageIds.size()>1)
                marks.add(marks1.getMarks() + " Marks - "+marks1.getPackageType());
            else
                marks.add(marks1.getMarks() + " Marks");
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, marks);
        spnMarks.setAdapter(adapter);
        spnMarks.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A new marks option clears the chapter selection; the null array makes the next
                // dialog allocate fresh, unticked state.
                chapterChecked = null;
                chapterIds.clear();
                txtSelectedChapters.setText("");
                txtSelectedChapters.setVisibility(View.GONE);
                // The spinner position indexes straight into items, because the labels were built
                // from it in the same order.
                selectedMarks = items.get(position);
                txtRemaining.setText(getString(R.string.remaining_papers) + " - " +
                        selectedMarks.getRemainingQuantity());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
