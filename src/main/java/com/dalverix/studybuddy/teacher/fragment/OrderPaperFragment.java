/*
 * Collects the choices for ordering a question paper: question type, template, chapters and time,
 * plus a paper size and print option fetched from the service. loadContent relies on the adapters
 * built in initData and the views bound in initViews, and starts the type, size and print option
 * requests; onReady attaches the click and template selection handlers. setFilters must then
 * supply subject, class and semester so chapters and templates can be fetched. When setAssessment
 * has supplied an existing paper, its time, type and template prefill the form, and its chapter
 * ids are fetched after chapters load. The Next button validates the form and calls the submit
 * listener, and the getters expose the chosen values.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.model.GroupChaptersResponse;
import com.dalverix.studybuddy.teacher.model.GroupStudentsData;
import com.dalverix.studybuddy.teacher.model.PrintOptionsResponse;
import com.dalverix.studybuddy.teacher.model.PrintPaperSizeResponse;
import com.dalverix.studybuddy.teacher.model.QuestionTypesResponse;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.teacher.model.TemplatesResponse;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class OrderPaperFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    /**
     * Last successful responses. The getters index into these by spinner position, so each list
     * must stay in the same order as the names it produced.
     */
    private QuestionTypesResponse questionTypes;
    private PrintPaperSizeResponse paperSizes;
    private PrintOptionsResponse printOptions;
    private TemplatesResponse templates;
    private AppCompatSpinner typeSpinner;
    private AppCompatSpinner templateSpinner;
    /**
     * typeNames and templateNames back the spinner adapters as the same list objects, so loaders
     * clear and refill them and then notify the adapter instead of assigning a new list.
     */
    private ArrayList<String> typeNames;
    private ArrayList<String> paperSizeNames;
    private ArrayList<String> printOptionNames;
    private ArrayList<String> templateNames;
    private ArrayAdapter typeAdapter;
    private ArrayAdapter templateAdapter;
    public View chaptersFrame;
    private TextView chaptersText;
    private TextView marksText;
    private EditText timeEdit;
    private Button nextButton;
    /**
     * Chapters of the current subject, class and semester. This stays null until the first
     * successful chapter load, and the picker treats null like an empty list.
     */
    private ArrayList<GroupChaptersResponse.Data> chapters;
    private QuestionPaperService paperService;
    /**
     * Chapter ids are held as strings, the form that markSelectedChapters compares against and
     * getSelectedChapterIds returns.
     */
    private ArrayList<String> selectedChapterIds;
    private RequestQuestionPaperActivity.OnNextListener submitListener;
    private String subjectId;
    private int semesterId;
    private int classId;
    /**
     * Existing paper given through setAssessment. When it is set, its time, type and template
     * prefill the form.
     */
    private GroupStudentsData.GroupItem paper;
    private int copies = 1;
    private TeacherAssessmentResponse.Data assessment;

    public static OrderPaperFragment newInstance() {
        return new OrderPaperFragment();
    }

    @Override
    public void initData() {
        // Created here because the picker, the validation in onNextClicked and both chapter
        // loaders read or clear this list.
        this.selectedChapterIds = new ArrayList<>();
        paperService = new QuestionPaperService(getActivity());
        typeNames = new ArrayList<>();
        typeAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, typeNames);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        ArrayList<String> copiesNumbers = new ArrayList<>();
        copiesNumbers.add("1");
        paperSizeNames = new ArrayList<>();
        printOptionNames = new ArrayList<>();
        templateNames = new ArrayList<>();
        templateAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, templateNames);
        templateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public void initViews(View view) {
        typeSpinner = (AppCompatSpinner) view.findViewById(R.id.spinnerTypes);
        templateSpinner = (AppCompatSpinner) view.findViewById(R.id.spinnerTemplate);
        chaptersFrame = view.findViewById(R.id.frmSelectChapters);
        chaptersText = (TextView) view.findViewById(R.id.txtChapters);
        marksText = (TextView) view.findViewById(R.id.txtMarks);
        timeEdit = (EditText) view.findViewById(R.id.edtTime);
        nextButton = (Button) view.findViewById(R.id.btnNext);
    }

    @Override
    public void loadContent() {
        // The three requests run side by side, each with its own progress dialog.
        typeSpinner.setAdapter(typeAdapter);
        templateSpinner.setAdapter(templateAdapter);
        loadQuestionTypes();
        loadPaperSizes();
        loadPrintOptions();

        // The time text takes the form '<minutes> Minutes', the same shape the template listener
        // writes.
        if (paper != null) {
            timeEdit.setText(paper.getTimeMinutes() + " Minutes");
            nextButton.setText(R.string.coppy_paper);
        }
    }

    @Override
    public void onReady() {
        chaptersFrame.setOnClickListener(this::onChaptersClicked);
        nextButton.setOnClickListener(this::onNextClicked);
        templateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes templates.getData() directly because onTemplatesLoaded fills
                // templateNames in the same order. Choosing a template overwrites both the marks
                // label and any time typed by hand.
                marksText.setText(templates.getData().get(position).getMarks() + " " +
                        getResources().getString(R.string.marks));
                timeEdit.setText(templates.getData().get(position).getTimeInMinutes() + " " + "Minutes");

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void onChaptersClicked(View view) {
        showChapterPicker();
    }

    private void onNextClicked(View view) {
        // Checks run in this order and stop at the first failure with a toast: connection, at
        // least one chapter, non-empty time, then a time that parses to a non-zero number.
        if (!AppUtility.ensureInternet(getActivity())) return;
        if (selectedChapterIds.size() == 0) {
            showToast(R.string.please_select_chapters);
            return;
        }
        if (timeEdit.getText().toString().trim().length() == 0) {
            showToast(R.string.please_enter_time);
            return;
        }
        if (AppUtility.parseIntSafe(timeEdit.getText().toString().trim()) == 0) {
            showToast(R.string.please_enter_valid_time);
            return;
        }
        // No values are sent from here; the getters below expose them.
        submitListener.onClick();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_order_paper;
    }


    public void setSubmitListener(RequestQuestionPaperActivity.OnNextListener listener) {
        this.submitListener = listener;
    }

    /**
     * Chapters come from getGroupChapters for the current subject, class and semester. The label resets
     * to the prompt because the old selection is dropped when the response lands.
     */
    private void loadChapters() {
        chaptersText.setText(getResources().getString(R.string.select_chapters));
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // The cast means the fragment must sit in a BaseActivity, whose userId is sent together
        // with the filters.
        paperService.getGroupChapters(subjectId,
                ((BaseActivity) getActivity()).userId, classId, semesterId,
                result -> onChaptersLoaded(progress, result));
    }

    /**
     * On success the chapter list is replaced and the old selection cleared. With an assessment
     * set, a second request then restores that assessment's chapters. On failure only the dialog
     * is dismissed, and the previous chapters remain.
     */
    private void onChaptersLoaded(ProgressDialog progress, ApiResponse result) {
        progress.dismiss();
        if (result.status == 1) {
            GroupChaptersResponse chaptersResponse = (GroupChaptersResponse) result.result;
            chapters = new ArrayList<>();
            chapters.addAll(chaptersResponse.getData());
            selectedChapterIds.clear();

            if(assessment!=null){
                loadAssessmentChapters();
            }
        }
    }

    private void loadAssessmentChapters() {
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        paperService.getQpSubjectChapters(assessment.getId(), result -> onAssessmentChaptersLoaded(progress, result));
    }

    /**
     * The result is cast to a list of id strings, matching the string form markSelectedChapters
     * compares against. A status other than 1 or a null result leaves the selection that
     * onChaptersLoaded cleared.
     */
    private void onAssessmentChaptersLoaded(ProgressDialog progress,ApiResponse result) {
        progress.dismiss();
        if(result.status!=1) return;
        if(result.result!=null){
            selectedChapterIds.clear();
            selectedChapterIds.addAll((ArrayList<String>)result.result);
            chaptersText.setText(selectedChapterIds.size() + " " + getResources().getString(R.string.chapters_selected));
        }
    }

    private void loadQuestionTypes() {
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        paperService.getQuestionPaperTypes(result -> {
            progress.dismiss();
            if (result.status == 1) {
                questionTypes = (QuestionTypesResponse) result.result;
                typeNames.clear();
                // position + 1 of the paper's type, 0 when not found
                int typeIndex = 0;
                for (int i = 0; i < questionTypes.getData().size(); i++) {
                    typeNames.add(questionTypes.getData().get(i).getLabel());
                    // The paper stores its type id as a String, so the numeric id is turned into
                    // text before comparing. With a match at i = 0, typeIndex becomes 1 and
                    // position 0 is selected.
                    if (paper != null && paper.getQuestionTypeId().equals((questionTypes.getData().get(i).getId()) + "")) {
                        typeIndex = i + 1;
                    }
                }
                typeAdapter.notifyDataSetChanged();
                if (typeIndex != 0) {
                    typeSpinner.setSelection(typeIndex - 1);
                }
            }
        });
    }

    /**
     * Only the names list is filled here; getPaperSizeId reads the first entry of paperSizes
     * instead of any spinner position.
     */
    private void loadPaperSizes() {
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        paperService.getPrintPaperSizes(result -> {
            progress.dismiss();
            if (result.status == 1) {
                paperSizes = (PrintPaperSizeResponse) result.result;
                paperSizeNames.clear();
                for (int i = 0; i < paperSizes.getData().size(); i++) {
                    paperSizeNames.add(paperSizes.getData().get(i).getLabel());
                    if (paper != null && paper.getPaperSizeId().equals((paperSizes.getData().get(i).getId()) + ""))
                        ;
                }
            }
        });
    }

    private void loadPrintOptions() {
        ProgressDialog progress = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        paperService.getPrintOptions(result -> {
            progress.dismiss();
            if (result.status == 1) {
                printOptions = (PrintOptionsResponse) result.result;
                printOptionNames.clear();
                for (int i = 0; i < printOptions.getData().size(); i++) {
                    printOptionNames.add(printOptions.getData().get(i).getLabel());
                    if (paper != null && paper.getPrintOptionsId().equals("" + printOptions.getData().get(i).getId()))
                        ;
                }
            }
        });
    }


    private void loadTemplates() {
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // Templates depend on the class and semester from setFilters, plus the institute, user and
        // session ids held by the host BaseActivity.
        paperService.getTemplatesForOrderPaper(((BaseActivity) getActivity()).instituteId, classId, semesterId,
                ((BaseActivity) getActivity()).userId,
                ((BaseActivity) getActivity()).organizationSessionId, result -> onTemplatesLoaded(dialog, result));
    }


    private void onTemplatesLoaded(ProgressDialog dialog, ApiResponse result) {
        dialog.dismiss();
        if (result.status == 1) {
            templates = (TemplatesResponse) result.result;
            templateNames.clear();
            // -1 means no template matched the paper's template. After setSelection, the listener
            // set in onReady fills marks and time from the selected template.
            int selectedIndex = -1;
            for (int i = 0; i < templates.getData().size(); i++) {
                templateNames.add(templates.getData().get(i).getName());
                if (paper != null && paper.getTemplateId().equals((templates.getData().get(i).getId()) + ""))
                    selectedIndex = i;
            }
            templateAdapter.notifyDataSetChanged();
            if (selectedIndex != -1) {
                templateSpinner.setSelection(selectedIndex);
            }
            // An empty result still clears the previous names, so the spinner empties and
            // getTemplateId and getTemplateMarks return -1.
            if (templateNames.size() == 0) {
                showToast(R.string.no_templete_available);
            }

        }
    }


    private void showChapterPicker() {
        if (chapters == null || chapters.size() == 0) {
            showToast(R.string.no_chapters);
            return;
        }
        // Row 0 is the select-all entry, so each chapter sits one row below its list index. Row 0
        // starts checked, and markSelectedChapters unchecks it when any chapter is missing from
        // the selection. For example, with 3 chapters and the first two selected, checked becomes
        // [false, true, true, false].
        final CharSequence[] chapterNames = new CharSequence[chapters.size() + 1];
        final boolean[] checked = new boolean[chapterNames.length];
        chapterNames[0] = getString(R.string.select_all);
        checked[0] = true;
        markSelectedChapters(checked, chapterNames);

        new AlertDialog.Builder(getActivity()).
                setTitle(R.string.select_chapters).
                setMultiChoiceItems(chapterNames, checked, (dialog, which, isChecked) -> onChapterItemChecked(checked, chapterNames, dialog, which, isChecked)).
        setPositiveButton(R.string.ok, (dialog, which) ->

                onChaptersConfirmed(chapterNames, checked, dialog, which))
                .

                setNegativeButton(R.string.cancel, (dialog, which) -> onChapterDialogCancelled(dialog, which))
                .

                create().

                show();

    }

    // Item 0 is "select all"; it follows the state of the other items.
    private static void onChapterItemChecked(boolean[] checked, CharSequence[] chapterNames, DialogInterface dialog, int which, boolean state) {
        // Keeps the array and the visible list in step. Toggling row 0 sets every row to its
        // state. Toggling any other row checks row 0, then unchecks it if any chapter row is off;
        // with two chapters both on, unchecking the second leaves [false, true, false].
        checked[which] = state;
        ListView listView = ((AlertDialog) dialog).getListView();
        if (which == 0) {
            for (int i = 0; i < chapterNames.length; i++) {
                checked[i] = state;
                listView.setItemChecked(i, state);
            }
        } else {
            checked[0] = true;
            listView.setItemChecked(0, true);
            for (int i = 1; i < checked.length; i++) {
                if (checked[i] == false) {
                    checked[0] = false;
                    listView.setItemChecked(0, false);
                }
            }
        }
    }

    private void onChaptersConfirmed(CharSequence[] chapterNames, boolean[] checked, DialogInterface dialog, int i) {
        // The id list is rebuilt from row 1 onward, with row k mapping to chapters.get(k - 1).
        // Cancelling the dialog skips this, so the previous ids stay.
        selectedChapterIds.clear();
        for (int k = 1; k < chapterNames.length; k++) {
            if (checked[k])
                selectedChapterIds.add(chapters.get(k - 1).getId() + "");
            else
                selectedChapterIds.remove(chapters.get(k - 1).getId() + "");
        }
        // allChaptersSelected is set only here, so it does not change when assessment chapters are
        // restored or when chapters reload.
        if (selectedChapterIds.size() == chapters.size()) {
            allChaptersSelected = true;
        } else allChaptersSelected = false;
        chaptersText.setText(selectedChapterIds.size() + " " + getResources().getString(R.string.chapters_selected));
    }

    public boolean allChaptersSelected;

    private static void onChapterDialogCancelled(DialogInterface dialog, int which) {

    }

    private void markSelectedChapters(boolean[] checked, CharSequence[] chapterNames) {

        // Fills in each chapter name and checks its row only if that chapter's id string is in
        // selectedChapterIds.
        for (int i = 1; i < checked.length; i++) {
            chapterNames[i] = chapters.get(i - 1).getName();
            checked[i] = true;
            if (!selectedChapterIds.contains(chapters.get(i - 1).getId() + "")) {
                checked[i] = false;
                checked[0] = false;
            }
        }

    }

    /**
     * Needs paperService from initData and chaptersText from initViews. Each call drops the
     * current chapter selection once the new chapters arrive.
     */
    public void setFilters(String subjectId, int classId, int semesterId) {
        this.subjectId = subjectId;
        this.classId = classId;
        this.semesterId = semesterId;
        loadChapters();
        loadTemplates();
    }

    public ArrayList<String> getSelectedChapterIds() {
        return selectedChapterIds;
    }

    /**
     * The spinner position maps straight to templates.getData(); -1 means no templates are loaded.
     */
    public int getTemplateId() {
        if (templates != null && templates.getData() != null && templateNames.size() > 0)
            return templates.getData().get(templateSpinner.getSelectedItemPosition()).getId();
        else return -1;
    }

    /**
     * Returns -1 until question types have loaded.
     */
    public int getQuestionTypeId() {
        if (questionTypes != null && questionTypes.getData() != null) {
            return questionTypes.getData().get(typeSpinner.getSelectedItemPosition()).getId();
        } else return -1;
    }

    public int getCopies() {
        return 1;
    }


    public int getTemplateMarks() {
        if (templates != null && templates.getData() != null && templateNames.size() > 0)
            return templates.getData().get(templateSpinner.getSelectedItemPosition()).getMarks();
        else return -1;
    }

    /**
     * Reads the raw field text, which may have been typed or written as '<n> Minutes' by the
     * template listener or by loadContent.
     */
    public int getTimeMinutes() {
        return AppUtility.parseIntSafe(timeEdit.getText().toString());
    }

    /**
     * Always the first listed size, or -1 when none are loaded; getPrintOptionsId follows the same
     * rule.
     */
    public int getPaperSizeId() {
        if (paperSizes != null && paperSizes.getData() != null && paperSizes.getData().size() > 0)
            return paperSizes.getData().get(0).getId();
        else return -1;
    }

    public int getPrintOptionsId() {
        if (printOptions != null && printOptions.getData() != null && printOptions.getData().size() > 0)
            return printOptions.getData().get(0).getId();
        else return -1;
    }

   /**
    * Call before loadContent and setFilters so that the time, type and template are prefilled and
    * the assessment's chapters are fetched after the chapter load.
    */
   public void setAssessment(TeacherAssessmentResponse.Data assessment, GroupStudentsData.GroupItem item){
        this.assessment = assessment;
        this.paper = item;
   }
}
