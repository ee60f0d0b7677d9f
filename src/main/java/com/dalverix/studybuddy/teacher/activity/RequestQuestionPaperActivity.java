/*
 * Runs a four-step wizard for requesting a question paper, each step a fragment in a pager that
 * cannot be swiped. Every fragment reports its Next or Submit through one OnNextListener bound to
 * onNextClicked. That method advances the pager or, on the last page, validates the order options
 * and calls generatePaper. onPageSelected passes earlier choices forward, such as selected group
 * ids to the level and order steps. When the data extra holds an assessment, copy mode preloads
 * every fragment before the pager gets its adapter, and a confirmation dialog guards the final
 * request.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.customviews.CustomViewPager;
import com.dalverix.studybuddy.student.adapter.TabsPagerAdapter;
import com.dalverix.studybuddy.teacher.fragment.OrderPaperFragment;
import com.dalverix.studybuddy.teacher.fragment.SelectLevelFragment;
import com.dalverix.studybuddy.teacher.fragment.SelectGroupFragment;
import com.dalverix.studybuddy.teacher.fragment.RequestPaperFragment;
import com.dalverix.studybuddy.teacher.model.GroupStudentsData;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.List;

public class RequestQuestionPaperActivity extends BaseActivity {

    private TabsPagerAdapter pagerAdapter;
    /**
     * Page mapping by fragment type: typeController is RequestPaperFragment (page 0),
     * paperController is SelectGroupFragment (page 1), levelController is SelectLevelFragment
     * (page 2), marksController is OrderPaperFragment (page 3).
     */
    private SelectLevelFragment levelController;
    private RequestPaperFragment typeController;
    private SelectGroupFragment paperController;
    private OrderPaperFragment marksController;
    private CustomViewPager pager;
    private TextView titleView;
    /**
     * Non-null only in copy mode. It switches the screen name, the title, the loading path in
     * setupData, the confirmation dialog and the success message.
     */
    private TeacherAssessmentResponse.Data assessmentData;
    /**
     * Mirrors paperController.isCurrentGroupAllSelected() and drives the checkbox's checked state and label.
     */
    private boolean allSelected;

    public AppCompatCheckBox selectAllCheckbox;
    private QuestionPaperService paperService;
    /**
     * Set in loadCopyData to the first item of the copied assessment's group data.
     */
    private GroupStudentsData.GroupItem groupItem;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_request_question_paper;
    }

    @Override
    public void initViews() {
        paperService = new QuestionPaperService(this);

        //Checked for generating question paper for copy of assessment
        assessmentData = (TeacherAssessmentResponse.Data) getIntent().getSerializableExtra("data");
        if (assessmentData == null) {
            setScreenNameRes(R.string.ga_generate_question_paper);
        } else {
            setScreenNameRes(R.string.ga_copy_question_paper);
        }

    }

    @Override
    public void setupListeners() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        titleView = (TextView) findViewById(R.id.toolbar_title);
        selectAllCheckbox = (AppCompatCheckBox) findViewById(R.id.toolbar_checkbox);

        setSupportActionBar(toolbar);

        pager = (CustomViewPager) findViewById(R.id.pager);
        // A limit of 4 with four pages keeps every step's fragment alive, so earlier choices
        // survive moving back and forth.
        pager.setOffscreenPageLimit(4);
        // Swiping is disabled; the touch listener in setupToolbar also consumes every touch.
        // Steps change only through the next listener and back press.
        pager.setPagingEnabled(false);

        typeController = RequestPaperFragment.newInstance();
        paperController = SelectGroupFragment.newInstance();
        levelController = SelectLevelFragment.newInstance();
        marksController = OrderPaperFragment.newInstance();
    }

    /**
     * Brings the select-all checkbox in line with the group fragment. It is checked and labelled
     * deselect_all when the current group is fully selected, otherwise unchecked with select_all.
     */
    public void updateNextButton() {
        selectAllCheckbox.setChecked(paperController.isCurrentGroupAllSelected());
        selectAllCheckbox.setText(selectAllCheckbox.isChecked() ? R.string.deselect_all : R.string.select_all);
    }

    @Override
    public void setupData() {
        if (getSupportActionBar() != null) {
            if (assessmentData == null) {
                titleView.setText(getString(R.string.generate_question_paper));
            } else {
                titleView.setText(R.string.copy_question_paper);
            }
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        pagerAdapter = new TabsPagerAdapter(getSupportFragmentManager());

        // Insertion order sets the page indexes used in onPageSelected, onNextClicked and
        // onBackPressed: 0 type, 1 group, 2 level, 3 order.
        pagerAdapter.addFragment(typeController, getString(R.string.generate_question_paper));
        pagerAdapter.addFragment(paperController, getString(R.string.select_group));
        pagerAdapter.addFragment(levelController, getString(R.string.select_level));
        pagerAdapter.addFragment(marksController, getString(R.string.order_paper));

        //data loaded for copy assessment
        if (assessmentData != null) {
            loadCopyData();
        } else {
            pager.setAdapter(pagerAdapter);
        }
    }

    @Override
    public void setupToolbar() {
        pager.setOnTouchListener((view, motionEvent) -> true);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The checkbox is hidden first so it shows only on page 1, the group step.
                selectAllCheckbox.setVisibility(View.GONE);
                titleView.setText(pagerAdapter.getPageTitle(i));
                invalidateOptionsMenu();
                switch (i) {
                    case 1:
                        selectAllCheckbox.setVisibility(View.VISIBLE);
                        allSelected = paperController.isCurrentGroupAllSelected();

                        selectAllCheckbox.setChecked(allSelected);
                        selectAllCheckbox.setText(allSelected ? R.string.deselect_all : R.string.select_all);

                        // For exam type id 3 the group step is skipped: the pager jumps straight
                        // to page 2 and the group selection is cleared. onBackPressed mirrors this
                        // by going from page 2 back to 0.
                        if (typeController.getExamTypeId() == 3) {
                            pager.setCurrentItem(2);
                            paperController.setAllSelected(false);
                        } else {
                            paperController.loadGroups();
                        }
                        break;
                    case 2:
                        // The level step loads boards for the groups chosen on page 1.
                        levelController.loadBoards(paperController.getSelectedGroupIds());
                        break;
                    case 3:
                        // The order step is filtered by the chosen groups and by the standard and
                        // subject picked on page 2.
                        marksController.setFilters(
                                paperController.getSelectedGroupIds(),
                                levelController.getStandardId(),
                                levelController.getSubjectId()
                        );
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // One listener serves all four fragments, so which action runs depends only on the pager's
        // current page.
        OnNextListener listener = this::onNextClicked;
        typeController.setSubmitListener(listener);
        paperController.setOnNextListener(listener);
        levelController.setOnNextListener(listener);
        marksController.setSubmitListener(listener);

        selectAllCheckbox.setClickable(true);
        selectAllCheckbox.setOnClickListener(this::onSelectAllClicked);
    }

    /**
     * Runs after the checkbox has toggled itself, so the label follows that new checked state. The
     * checkbox is then reset to the inverse of the fragment's current state, and that value is
     * applied. Example: a fully selected group gives allSelected false, an unchecked box and
     * setAllSelected(false) on the fragment.
     */
    private void onSelectAllClicked(View v) {
        selectAllCheckbox.setText(selectAllCheckbox.isChecked() ? R.string.deselect_all : R.string.select_all);
        allSelected = !paperController.isCurrentGroupAllSelected();
        selectAllCheckbox.setChecked(allSelected);
        paperController.setAllSelected(allSelected);
    }

    /**
     * When AppUtility.ensureInternet returns false it returns at once. On any page but the last it
     * moves one page forward. With four pages, page 3 is last, so only a Next there validates the
     * order options.
     */
    private void onNextClicked() {
        if (!AppUtility.ensureInternet(this)) return;
        if (pager.getCurrentItem() != pagerAdapter.getCount() - 1) {

            pager.setCurrentItem(pager.getCurrentItem() + 1);
            if (pager.getCurrentItem() == 1) {
                levelController.loadBoards(paperController.getSelectedGroupIds());
            }

        } else if (marksController != null && marksController.getTemplateId() != -1) {
            if (marksController.getQuestionTypeId() == -1) {
                showMessageRes(R.string.questiontype_not_availlable);
            } else if (marksController.getTemplateMarks() == -1) {
                showMessageRes(R.string.marks_not_availlable);
            } else if (marksController.getPaperSizeId() == -1) {
                showMessageRes(R.string.paper_size_not_availlable);
            } else if (marksController.getPrintOptionsId() == -1) {
                showMessageRes(R.string.print_option_not_availlable);
            } else {
                // Copy mode asks for confirmation first: generatePaper runs only from the yes
                // button, and cancel just closes the dialog. Both branches pass the same fifteen
                // values.
                if (assessmentData != null) {
                    final Dialog dialog = new Dialog(this, R.style.theme_dialog);
                    dialog.setContentView(R.layout.dialog_copy_questionpaper);
                    if (dialog.getWindow() != null)
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                    final Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
                    final Button cancelButton = (Button) dialog.findViewById(R.id.btnCancel);
                    dialog.show();
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    yesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            generatePaper(typeController.getPaperName(),
                                    typeController.getPaperDescription(),
                                    paperController.getSelectedStudentIds(),
                                    levelController.getBoardId(),
                                    levelController.getMediumId(),
                                    levelController.getStandardId(),
                                    levelController.getSubjectId(),
                                    marksController.getSelectedChapterIds(),
                                    marksController.getCopies(),
                                    marksController.getTemplateId(),
                                    marksController.getQuestionTypeId(),
                                    marksController.getTemplateMarks(),
                                    marksController.getTimeMinutes(),
                                    marksController.getPaperSizeId(),
                                    marksController.getPrintOptionsId());
                        }
                    });
                } else {
                    generatePaper(typeController.getPaperName(),
                            typeController.getPaperDescription(),
                            paperController.getSelectedStudentIds(),
                            levelController.getBoardId(),
                            levelController.getMediumId(),
                            levelController.getStandardId(),
                            levelController.getSubjectId(),
                            marksController.getSelectedChapterIds(),
                            marksController.getCopies(),
                            marksController.getTemplateId(),
                            marksController.getQuestionTypeId(),
                            marksController.getTemplateMarks(),
                            marksController.getTimeMinutes(),
                            marksController.getPaperSizeId(),
                            marksController.getPrintOptionsId());
                }

            }
        } else {
            AppUtility.showAlert(this, getString(R.string.template_gen_msg));
        }
    }

    /**
     * Fetches the copied assessment's group data by its id, as a string, and its exam type. A
     * status of 1 with at least one item seeds all four fragments from the first item, and the
     * group fragment also gets the full item list. With any other result the pager still gets its
     * adapter, just without preloaded choices.
     */
    private void loadCopyData() {
        showLoading();
        paperService.getGroupStudentsOrDetails(assessmentData.getId() + "", assessmentData.getExamType(), response -> {
            hideLoading();
            if (response.status == 1) {
                GroupStudentsData groupStudents = (GroupStudentsData) response.result;
                if (groupStudents != null && groupStudents.getItems() != null && groupStudents.getItems().size() != 0) {
                    groupItem = groupStudents.getItems().get(0);
                    typeController.setPaper(groupItem);
                    levelController.setPendingSelection(groupItem.getId(), groupItem.getMediumId(), groupItem.getStandardId(), groupItem.getSubjectId());
                    paperController.setGroupItems(groupStudents.getItems());
                    marksController.setAssessment(assessmentData, groupItem);
                }
            }
            pager.setAdapter(pagerAdapter);
        });
    }

    /**
     * Sends the request with instituteId and userId, the templateId converted to a string and the
     * exam type read from typeController. Values are passed by position, so the argument order at
     * both call sites must match this signature.
     */
    private void generatePaper(String paperName, String paperDescription, String subjectId, int mediumId, int standardId, int levelId, int typeId,
                               List<String> chapterIds, int copies, int templateId, int questionTypeId, int templateMarks, int timeMinutes, int paperSizeId, int printOption) {
        showLoading();
        paperService.requestQuestionPaper(
                instituteId,
                userId,
                paperName,
                paperDescription,
                subjectId,
                mediumId,
                standardId,
                levelId,
                typeId,
                chapterIds,
                copies,
                templateId + "",
                questionTypeId,
                templateMarks,
                timeMinutes,
                paperSizeId,
                printOption,
                typeController.getExamTypeId(),
                response -> {
                    hideLoading();
                    if (response.status == 1) {
                        // setResult comes before finish so the caller receives RESULT_OK; the
                        // success text depends on copy mode.
                        setResult(RESULT_OK);
                        finish();
                        if (assessmentData == null) {
                            showMessage(getString(R.string.question_paper_generated_successfully));
                        } else {
                            showMessage(getString(R.string.question_paper_copied_successfully));
                        }
                    } else {
                        // Any failed status is reported as too few questions, and a click is
                        // simulated on marksController.chaptersFrame.
                        showMessage(getString(R.string.not_enough_question_available));
                        marksController.chaptersFrame.performClick();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (!AppUtility.ensureInternet(this)) return super.onOptionsItemSelected(item);
        // The toolbar's up arrow goes through onBackPressed, so it steps back through the wizard
        // instead of leaving at once.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Steps the wizard back one page and leaves only from page 0. With exam type id 3 on page 2 it
     * returns to page 0, skipping the group step that onPageSelected skipped going forward.
     */
    @Override
    public void onBackPressed() {
        if (typeController.getExamTypeId() == 3 && pager.getCurrentItem() == 2) {
            pager.setCurrentItem(0);
        } else if (pager.getCurrentItem() != 0) {
            pager.setCurrentItem(pager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Callback the four step fragments use to report Next or Submit; setupToolbar binds it to
     * onNextClicked.
     */
    public interface OnNextListener {
        void onClick();
    }
}
