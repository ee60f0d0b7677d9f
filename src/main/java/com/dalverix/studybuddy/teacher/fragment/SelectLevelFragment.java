/*
 * Runs a cascading board, medium, standard and subject picker. Each spinner list starts with a
 * prompt at index 0, so spinner position p maps to response entry p - 1. loadBoards starts the
 * chain: a chosen board loads mediums, a medium loads standards and a standard loads subjects,
 * each behind a progress dialog. Every change clears the lists below it. With non-empty groupIds
 * each spinner is disabled and jumps to its first real entry, which drives the cascade by itself;
 * otherwise the teacher picks, helped by ids from setPendingSelection. Next validates each level,
 * and the getters then turn positions into ids.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.support.v7.widget.AppCompatSpinner;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.model.TeacherGroupBoard;
import com.dalverix.studybuddy.teacher.model.TeacherGroupMedium;
import com.dalverix.studybuddy.teacher.model.TeacherGroupStandard;
import com.dalverix.studybuddy.teacher.model.TeacherGroupSubject;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class SelectLevelFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {
    private AppCompatSpinner boardSpinner, mediumSpinner, standardSpinner, semesterSpinner, subjectSpinner;
    private View nextButton, semesterFrame;
    /**
     * Backing lists for the adapters; index 0 always holds the prompt, which initData adds and
     * every load and clear method adds again.
     */
    private ArrayList<String> boardNames, mediumNames, standardNames, semesterNames, subjectNames;
    /**
     * Each load replaces the adapter with a new one on the same list, so the clear methods, which
     * notify the current adapter, still refresh the right spinner.
     */
    private ArrayAdapter boardAdapter, mediumAdapter, standardAdapter, semesterAdapter, subjectAdapter;
    private RequestQuestionPaperActivity.OnNextListener listener;
    private GroupApi groupApi;
    private TeacherGroupBoard boardResponse;
    private TeacherGroupMedium mediumResponse;
    private TeacherGroupStandard standardResponse;
    private TeacherGroupSubject subjectResponse;

    /**
     * Ids to preselect when the teacher picks manually, matched against entry getId after each
     * load; only pendingSubjectId is reset after use.
     */
    private int pendingBoardId, pendingMediumId, pendingStandardId, pendingSubjectId;
    /**
     * Saved by loadBoards and reused by every later load. An empty value enables manual picking; a
     * non-empty one locks the spinners.
     */
    private String groupIds;

    public static SelectLevelFragment newInstance() {
        return new SelectLevelFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_select_level;
    }

    public void setOnNextListener(RequestQuestionPaperActivity.OnNextListener listener) {
        this.listener = listener;
    }

    @Override
    public void initData() {
        // initialize
        groupApi = new GroupApi(getActivity());

        // initialize lists
        boardNames = new ArrayList<>();
        // Semester and subject lists get the same prompt-first setup as the others, even though no
        // load here ever fills the semester list.
        mediumNames = new ArrayList<>();
        standardNames = new ArrayList<>();
        semesterNames = new ArrayList<>();
        subjectNames = new ArrayList<>();

        // add titles
        boardNames.add(getString(R.string.select_board1));
        mediumNames.add(getString(R.string.select_medium1));
        standardNames.add(getString(R.string.select_standard));
        semesterNames.add(getString(R.string.select_semester));
        subjectNames.add(getString(R.string.select_subject));

        // initialize adapters
        boardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, boardNames);
        // Each adapter wraps its names list directly, so clearing the list and notifying the
        // adapter is enough to update the spinner.
        boardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mediumAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mediumNames);
        mediumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        standardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, standardNames);
        standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        semesterAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, semesterNames);
        semesterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        subjectAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectNames);
        subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    @Override
    public void initViews(View parent) {
        // initialize views
        nextButton = parent.findViewById(R.id.btnNext);
        semesterFrame = parent.findViewById(R.id.frmSem);
        boardSpinner = (AppCompatSpinner) parent.findViewById(R.id.spinnerBoard);
        mediumSpinner = (AppCompatSpinner) parent.findViewById(R.id.spinnerMedium);
        standardSpinner = (AppCompatSpinner) parent.findViewById(R.id.spinnerStandard);
        semesterSpinner = (AppCompatSpinner) parent.findViewById(R.id.spinnerSem);
        subjectSpinner = (AppCompatSpinner) parent.findViewById(R.id.spinnerSubject);

        // modify views
        semesterFrame.setVisibility(View.GONE);
        // All spinners start disabled; a load callback enables its own spinner only when groupIds
        // is empty.
        boardSpinner.setEnabled(false);
        mediumSpinner.setEnabled(false);
        standardSpinner.setEnabled(false);
        semesterSpinner.setEnabled(false);
        subjectSpinner.setEnabled(false);
    }

    @Override
    public void loadContent() {
        // bind adapters
        boardSpinner.setAdapter(boardAdapter);
        // These adapters show just the prompt until the first response replaces them.
        mediumSpinner.setAdapter(mediumAdapter);
        standardSpinner.setAdapter(standardAdapter);
        semesterSpinner.setAdapter(semesterAdapter);
        subjectSpinner.setAdapter(subjectAdapter);
    }

    @Override
    public void onReady() {
        nextButton.setOnClickListener(this::onNextClicked);
        // The subject spinner gets no listener, and the semester spinner has no branch in
        // onItemSelected, so changes to either trigger no loads.
        boardSpinner.setOnItemSelectedListener(this);
        mediumSpinner.setOnItemSelectedListener(this);
        standardSpinner.setOnItemSelectedListener(this);
        semesterSpinner.setOnItemSelectedListener(this);
    }

    /**
     * on next clicked
     */
    private void onNextClicked(View caller) {
        if (!AppUtility.ensureInternet(getActivity())) {
            return;
        }

        // validate spinner selections
        if (boardSpinner.getSelectedItemPosition() == 0) {
            showToast(R.string.please_select_board);
        } else if (mediumSpinner.getSelectedItemPosition() == 0) {
            showToast(R.string.please_select_medium);
        } else if (standardSpinner.getSelectedItemPosition() == 0) {
            showToast(R.string.please_select_standard);
        } else if (semesterFrame.getVisibility() == View.VISIBLE && semesterSpinner.getSelectedItemPosition() == 0) {
            showToast(R.string.please_select_semester);
        } else if (subjectSpinner.getSelectedItemPosition() == 0) {
            showToast(R.string.please_select_subject);
        } else {
            // Reached only with every checked level past its prompt, which the getters below
            // depend on.
            listener.onClick();
        }
    }

    /**
     * load boards
     */
    public void loadBoards(String groupIds) {
        // Saved for the medium, standard and subject loads. The progress dialog is passed into the
        // callback so the reply dismisses it, and the captured groupIds becomes onBoardsLoaded's
        // studentId.
        this.groupIds = groupIds;
        // show progress
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        // fetch boards
        groupApi.getGroupBoards(groupIds, ((BaseActivity) getActivity()).userId, response -> onBoardsLoaded(dialog, groupIds, response));
    }

    /**
     * on boards finished loading
     */
    private void onBoardsLoaded(ProgressDialog progressDialog, String studentId, ApiResponse apiResponse) {
        progressDialog.dismiss();
        // A failed or empty reply leaves the board list and spinner as they were, still disabled
        // if this is the first load.
        if (apiResponse.status == 1 && apiResponse.result != null) {
            try {
                // parse board response
                boardResponse = (TeacherGroupBoard) apiResponse.result;
                boardNames.clear();
                boardNames.add(getString(R.string.select_board1));
                // Rebuilds the list as prompt first, then names in response order, keeping
                // position equal to entry index + 1.
                for (TeacherGroupBoard.GroupBoardEntry entry : boardResponse.getData()) {
                    boardNames.add(entry.getName());
                }

                // update adapter
                boardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, boardNames);
                boardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                boardSpinner.setAdapter(boardAdapter);
                // studentId carries the groupIds given to loadBoards. An empty value means manual
                // choice: the spinner is enabled and the pending board, if present, is selected.
                // Example: a pending id matching entry 2 selects position 3.
                if (TextUtils.isEmpty(studentId)) {
                    boardSpinner.setEnabled(true);

                    // select pending board if found
                    for (int i = 0; i < boardResponse.getData().size(); i++) {
                        if (boardResponse.getData().get(i).getId() == pendingBoardId) {
                            boardSpinner.setSelection(i + 1);
                            break;
                        }
                    }
                } else {
                    boardSpinner.setEnabled(false);
                    // With groups given, the first real board at position 1 is selected
                    // automatically, which fires onItemSelected and loads mediums. If only the
                    // prompt exists, nothing is selected.
                    if (boardAdapter.getCount() > 1) {
                        boardSpinner.setSelection(1);
                    }
                }

            } catch (Exception e) {
                // Any exception while parsing or binding is only printed, leaving the spinner as
                // it was bound at that point.
                e.printStackTrace();
            }
        }
    }

    /**
     * load medium
     */
    private void loadMediums(int boardId) {
        // show progress
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        // fetch mediums
        groupApi.getGroupMedium(groupIds, ((BaseActivity) getActivity()).userId, boardId, response -> onMediumsLoaded(dialog, response));
    }

    /**
     * on mediums loaded
     */
    private void onMediumsLoaded(ProgressDialog dialog, ApiResponse apiResponse) {
        dialog.dismiss();
        if (apiResponse.status == 1 && apiResponse.result != null) {
            // parse medium response
            mediumResponse = (TeacherGroupMedium) apiResponse.result;
            // Same rebuild as for boards: the prompt stays at 0, so entry i sits at position i +
            // 1.
            mediumNames.clear();
            mediumNames.add(getString(R.string.select_medium1));
            for (TeacherGroupMedium.MediumEntry entry : mediumResponse.getData()) {
                mediumNames.add(entry.getName());
            }

            // update adapter
            mediumAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mediumNames);
            mediumAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mediumSpinner.setAdapter(mediumAdapter);
            // Follows the board rule: empty groupIds means manual choice with the pending id
            // restored; otherwise the spinner stays locked on its first entry.
            if (TextUtils.isEmpty(groupIds)) {
                mediumSpinner.setEnabled(true);

                // select pending
                for (int i = 0; i < mediumResponse.getData().size(); i++) {
                    if (mediumResponse.getData().get(i).getId() == pendingMediumId) {
                        mediumSpinner.setSelection(i + 1);
                        break;
                    }
                }
            } else {
                mediumSpinner.setEnabled(false);
                if (mediumAdapter.getCount() > 1) {
                    // Selecting position 1 in locked mode fires onItemSelected for the medium
                    // spinner, which loads standards next.
                    mediumSpinner.setSelection(1);
                }
            }
        }
    }

    /**
     * load standards
     */
    private void loadStandards(int boardId, int mediumId) {
        // show progress dialog
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        // fetch standards
        groupApi.getGroupStandard(groupIds, ((BaseActivity) getActivity()).userId, boardId, mediumId, response -> onStandardsLoaded(dialog, response));
    }

    /**
     * on standards loaded
     */
    private void onStandardsLoaded(ProgressDialog dialog, ApiResponse apiResponse) {
        dialog.dismiss();
        if (apiResponse.status == 1 && apiResponse.result != null) {
            // parse response
            standardResponse = (TeacherGroupStandard) apiResponse.result;
            standardNames.clear();
            standardNames.add(getString(R.string.select_standard));
            for (TeacherGroupStandard.StandardEntry entry : standardResponse.getData()) {
                standardNames.add(entry.getName());
            }

            // update adapter
            standardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, standardNames);
            standardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            standardSpinner.setAdapter(standardAdapter);
            // In locked mode, position 1 is selected, which fires onItemSelected for the standard
            // spinner and so loads subjects.
            if (TextUtils.isEmpty(groupIds)) {
                standardSpinner.setEnabled(true);

                // select pending
                for (int i = 0; i < standardResponse.getData().size(); i++) {
                    if (standardResponse.getData().get(i).getId() == pendingStandardId) {
                        standardSpinner.setSelection(i + 1);
                        break;
                    }
                }
            } else {
                standardSpinner.setEnabled(false);
                if (standardAdapter.getCount() > 1) {
                    standardSpinner.setSelection(1);
                }
            }
        }
    }

    /**
     * load subject
     */
    private void loadSubjects(int standardId) {
        // show progress
        ProgressDialog dialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));

        // Subjects are requested by standard only; board and medium ids are not passed here.
        groupApi.getGroupSubject(groupIds, ((BaseActivity) getActivity()).userId, standardId, response -> onSubjectsLoaded(dialog, response));
    }

    /**
     * on subject loaded
     */
    private void onSubjectsLoaded(ProgressDialog dialog, ApiResponse apiResponse) {
        dialog.dismiss();
        if (apiResponse.status == 1 && apiResponse.result != null) {
            // parse response
            subjectResponse = (TeacherGroupSubject) apiResponse.result;
            subjectNames.clear();
            subjectNames.add(getString(R.string.select_subject));
            for (TeacherGroupSubject.SubjectEntry entry : subjectResponse.getData()) {
                subjectNames.add(entry.getName());
            }

            // update adapter
            subjectAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, subjectNames);
            subjectAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            subjectSpinner.setAdapter(subjectAdapter);
            if (TextUtils.isEmpty(groupIds)) {
                subjectSpinner.setEnabled(true);

                // select pending, then reset it to 0 so it is applied only once
                for (int i = 0; i < subjectResponse.getData().size(); i++) {
                    if (subjectResponse.getData().get(i).getId() == pendingSubjectId) {
                        subjectSpinner.setSelection(i + 1);
                        break;
                    }
                }
                // The reset happens only in manual mode, after the first subject list arrives, so
                // later reloads do not force the same subject back; the other pending ids stay
                // set.
                pendingSubjectId = 0;
            } else {
                subjectSpinner.setEnabled(false);
                if (subjectAdapter.getCount() > 1) {
                    // In locked mode the cascade ends on the first subject, so Next can pass with
                    // every level at position 1.
                    subjectSpinner.setSelection(1);
                }
            }
        }
    }

    /**
     * implemented methods
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Each change clears every list below it, and a non-prompt choice also loads the next
        // level, so lower spinners never show entries from an older parent.
        if (parent == boardSpinner) {
            // Back at the prompt: every lower list shrinks to just its prompt and no request is
            // sent.
            if (position == 0) {
                clearMediums();
                clearStandards();
                clearSemesters();
                clearSubjects();
            } else {
                // Position - 1 maps the spinner row back to the board entry; the shown list was
                // built from boardResponse, so the indexes line up.
                loadMediums(boardResponse.getData().get(boardSpinner.getSelectedItemPosition() - 1).getId());
                clearStandards();
                clearSemesters();
                clearSubjects();
            }
        } else if (parent == mediumSpinner) {
            if (position == 0) {
                clearStandards();
                clearSemesters();
                clearSubjects();
            } else {
                // Reads both the board and medium positions, so boardResponse and mediumResponse
                // must both match the lists on screen.
                loadStandards(boardResponse.getData().get(boardSpinner.getSelectedItemPosition() - 1).getId(), mediumResponse.getData().get(mediumSpinner.getSelectedItemPosition() - 1).getId());
                clearSemesters();
                clearSubjects();
            }
        } else if (parent == standardSpinner) {
            if (position == 0) {
                clearSemesters();
                clearSubjects();
            } else {
                clearSubjects();
                // Checks for a loaded standard response and a non-prompt row before indexing with
                // position - 1.
                if (standardResponse != null && standardResponse.getData() != null
                        && standardSpinner != null
                        && standardSpinner.getSelectedItemPosition() != 0) {
                    loadSubjects(standardResponse.getData().get(standardSpinner.getSelectedItemPosition() - 1).getId());
                }
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * clear methods
     */
    private void clearMediums() {
        // Keeps only the prompt and notifies the adapter built on this same list; no network call
        // is made.
        mediumNames.clear();
        mediumNames.add(getString(R.string.select_medium1));
        mediumAdapter.notifyDataSetChanged();
    }

    private void clearStandards() {
        standardNames.clear();
        standardNames.add(getString(R.string.select_standard));
        standardAdapter.notifyDataSetChanged();
    }

    private void clearSemesters() {
        // The semester list is only ever reset to its prompt here; no load fills it.
        semesterNames.clear();
        semesterNames.add(getString(R.string.select_semester));
        semesterAdapter.notifyDataSetChanged();
    }

    private void clearSubjects() {
        subjectNames.clear();
        subjectNames.add(getString(R.string.select_subject));
        subjectAdapter.notifyDataSetChanged();
    }

    /**
     * getters
     */
    public int getStandardId() {
        if (standardResponse != null && standardResponse.getData() != null) {
            // Position - 1 assumes a non-prompt row, as the Next validation ensures; 0 is returned
            // only when no standards have loaded.
            return standardResponse.getData().get(standardSpinner.getSelectedItemPosition() - 1).getId();
        }
        return 0;
    }

    public int getSubjectId() {
        // Like getStandardId but without the null check, so subjects must have loaded and one must
        // be chosen before this is called.
        return subjectResponse.getData().get(subjectSpinner.getSelectedItemPosition() - 1).getId();
    }

    public int getBoardId() {
        // Assumes boards have loaded and a board row past the prompt is selected.
        return boardResponse.getData().get(boardSpinner.getSelectedItemPosition() - 1).getId();
    }

    public int getMediumId() {
        // Assumes mediums have loaded and a medium row past the prompt is selected.
        return mediumResponse.getData().get(mediumSpinner.getSelectedItemPosition() - 1).getId();
    }

    /**
     * set pending selection
     */
    public void setPendingSelection(int boardId, int mediumId, int standardId, int subjectId) {
        // The ids are only stored here. Each one takes effect when its level loads in manual mode,
        // so it has to be set before that load's reply arrives.
        pendingBoardId = boardId;
        pendingMediumId = mediumId;
        pendingStandardId = standardId;
        pendingSubjectId = subjectId;
    }
}
