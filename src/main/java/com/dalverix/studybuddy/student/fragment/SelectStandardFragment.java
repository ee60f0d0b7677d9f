/*
 * Drives a four-step picker (board, then medium, then grade, then course) over a BoardData tree
 * fetched from the service and cached as JSON under "BOARDDATA". Most state is static: the current
 * level, the tree, the three header TextViews, the chosen indices and ids, and the live instance.
 * The static onItemSelected reaches the fragment through instance, so initViews must have run
 * before it is called. Every change of level goes through refreshLevel, which rewires which
 * headers are clickable and resets the labels of later steps, and then showLevelFragment, which
 * swaps the matching list fragment into frmLayout. Tapping a header, goBack or resetBoardSelection
 * step back to an earlier level.
 */
package com.dalverix.studybuddy.student.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.student.activity.CetStartActivity;
import com.dalverix.studybuddy.student.api.StudentContentService;
import com.dalverix.studybuddy.student.model.BoardData;
import com.dalverix.studybuddy.student.model.Standard;
import com.dalverix.studybuddy.utils.AppConstants;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;
import com.google.gson.Gson;

public class SelectStandardFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in initViews; the static methods use it for strings, the activity and the fragment
     * manager, and as the click listener.
     */
    private static SelectStandardFragment instance;
    /**
     * 1 is board, 2 medium, 3 grade and 4 course, as mapped in showLevelFragment; reset to 1 in
     * initViews so a new view starts at the board step.
     */
    private static int level = 1;
    private static BoardData boardData;
    private static TextView boardText, mediumText, gradeText;
    /**
     * The list fragment currently in frmLayout; its animation style is set to the new value before
     * it is replaced.
     */
    private static BaseFragment levelFragment;
    /**
     * Positions in the board list and in that board's medium list, used to walk down the tree to
     * the medium and standard lists.
     */
    private static int boardIndex, mediumIndex;
    private StudentContentService service;
    /**
     * selectedGrade is a 1-based position in the standards list, not a standard id, e.g. the third
     * entry gives 3.
     */
    public static int selectedBoardId, selectedMediumId, selectedGrade;
    /**
     * Read from the "grade_id" argument, which must be a numeric string or Integer.parseInt
     * throws.
     */
    private int gradeId;

    public SelectStandardFragment() {
    }

    @Override
    public void initData() {
        service = new StudentContentService(getActivity());
        gradeId = Integer.parseInt(getArguments().getString("grade_id"));
    }

    @Override
    public void initViews(View view) {
        instance = this;
        level = 1;

        boardText = (TextView) view.findViewById(R.id.txtBoard);
        mediumText = (TextView) view.findViewById(R.id.txtMedium);
        gradeText = (TextView) view.findViewById(R.id.txtStandard);
        if (!AppUtility.isNetworkAvailable(getActivity())) {
            view.findViewById(R.id.txtEmpty).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void loadContent() {

        // The headers show their prompts while the board tree is loading.
        boardText.setText(getString(R.string.select_board));
        mediumText.setText(getString(R.string.select_medium));
        gradeText.setText(getString(R.string.select_grade));

        PackageInfo pInfo = null;
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        int versionCode = pInfo.versionCode;

        ProgressDialog pd = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        // The installed version code is sent along with the board request.
        service.loadStandardBoard(versionCode, response -> onBoardsLoaded(pd, response));
    }

    private void onBoardsLoaded(ProgressDialog pd, ApiResponse response) {

        // The dialog is closed first, and the callback is then dropped if the activity has gone,
        // since the header views and the fragment manager belong to it.
        if (pd != null && pd.isShowing()) {

            pd.dismiss();
        }

        if (getActivity() == null || getActivity().isDestroyed())
            return;

        if (response.status == 1 && response.result != null) {

            try {

                boardData = (BoardData) response.result;
                ((BaseActivity) getActivity()).saveString("BOARDDATA", new Gson().toJson(boardData));

                // preselectGrade may jump level to 4; refreshLevel then shows the course list, or
                // the board list at level 1 when no grade matched.
                preselectGrade();
                refreshLevel(3);
            } catch (Exception ex) {

                // A failure while caching, preselecting or showing the list is printed and
                // swallowed.
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onReady() {

        boardText.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_select_standard;
    }

    /**
     * Only the headers of earlier steps get a click listener, so the user can go back but not skip
     * ahead, and the labels of the current and later steps go back to their prompts. At level 4
     * all three headers are clickable and no label changes.
     */
    private static void refreshLevel(int animation) {

        switch (level) {

            case 1:

                boardText.setOnClickListener(null);
                mediumText.setOnClickListener(null);
                gradeText.setOnClickListener(null);

                boardText.setText(instance.getString(R.string.select_board));
                mediumText.setText(instance.getString(R.string.select_medium));
                gradeText.setText(instance.getString(R.string.select_grade));
                break;

            case 2:

                boardText.setOnClickListener(instance);
                mediumText.setOnClickListener(null);
                gradeText.setOnClickListener(null);

                mediumText.setText(instance.getString(R.string.select_medium));
                gradeText.setText(instance.getString(R.string.select_grade));
                break;

            case 3:

                boardText.setOnClickListener(instance);
                mediumText.setOnClickListener(instance);
                gradeText.setOnClickListener(null);

                gradeText.setText(instance.getString(R.string.select_grade));
                break;

            case 4:

                boardText.setOnClickListener(instance);
                mediumText.setOnClickListener(instance);
                gradeText.setOnClickListener(instance);
                break;
        }

        showLevelFragment(animation);
    }

    /**
     * The same animation value goes to the outgoing fragment and the new one. Callers pass 3 when
     * moving forward and 4 when going back through a header.
     */
    private static void showLevelFragment(int animation) {

        // Null on the first call, so only a fragment that is being replaced gets the style.
        if (levelFragment != null) {

            levelFragment.setAnimationStyle(animation);
        }

        switch (level) {

            case 1:
                levelFragment = BoardListFragment.newInstance(boardData.data.board, animation);
                break;

            case 2:
                levelFragment = MediumListFragment.newInstance(boardData.data.board.get(boardIndex).mediums, animation);
                break;

            case 3:
                levelFragment = StandardListFragment.newInstance(boardData.data.board.get(boardIndex).mediums.get(mediumIndex).standards, animation);
                break;

            case 4:
                levelFragment = CourseListFragment.newInstance(animation);
                break;
        }

        // This uses commit, so it must run before the host's state is saved, or the fragment
        // manager throws.
        FragmentTransaction transaction = instance.getFragmentManager().beginTransaction();
        transaction.replace(R.id.frmLayout, levelFragment);
        transaction.commit();
    }

    /**
     * Looks for the standard whose id equals gradeId. It scans boards in order and stops at the
     * first board with an id above 3, so later boards are never searched. If gradeId is in
     * AppConstants.excludedGradeIds, nothing can match. On the first match it records the indices
     * and ids, fills all three headers (e.g. "Standard 8" becomes "GRADE 8") and sets level 4;
     * with no match nothing changes.
     */
    private void preselectGrade() {
        boolean found = false;
        for (int i = 0; i < boardData.data.board.size(); i++) {
            if (boardData.data.board.get(i).id > 3) {
                break;
            }
            for (int j = 0; j < boardData.data.board.get(i).mediums.size(); j++) {
                for (int k = 0; k < boardData.data.board.get(i).mediums.get(j).standards.size(); k++) {
                    if (((Standard) boardData.data.board.get(i).mediums.get(j).standards.get(k)).getId() == gradeId && !AppConstants.excludedGradeIds.contains(String.valueOf(gradeId))) {
                        boardIndex = i;
                        mediumIndex = j;
                        selectedBoardId = boardData.data.board.get(i).id;
                        selectedMediumId = boardData.data.board.get(i).mediums.get(j).id;
                        // k + 1 keeps selectedGrade 1-based, the same way onItemSelected sets it.
                        selectedGrade = k + 1;
                        level = 4;

                        boardText.setText(boardData.data.board.get(boardIndex).label.toUpperCase());
                        mediumText.setAlpha(1f);
                        mediumText.setText(boardData.data.board.get(boardIndex).mediums.get(j).name.toUpperCase());
                        gradeText.setAlpha(1f);
                        gradeText.setText(((Standard) boardData.data.board.get(boardIndex).mediums.get(mediumIndex).standards.get(k)).getName().replace("Standard", "GRADE").toUpperCase());

                        // found lets the two outer loops stop as well, since each break only
                        // leaves its own loop.
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            if (found) {
                break;
            }
        }
    }

    /**
     * Takes the tapped row's position at the current level and returns early when ensureInternet
     * reports no connection.
     */
    public static void onItemSelected(int position) {

        if (!AppUtility.ensureInternet(instance.getActivity()))
            return;

        // At the grade step, position 10 or more (the eleventh standard onward) opens
        // CetStartActivity with the board id, standard id and name instead of advancing, and level
        // stays at 3.
        if (level == 3 && position >= 10) {

            Intent intent = new Intent(instance.getActivity(), CetStartActivity.class);
            intent.putExtra("board_id", boardData.data.board.get(boardIndex).id);
            intent.putExtra("standard_id", ((Standard) boardData.data.board.get(boardIndex).mediums.get(mediumIndex).standards.get(position)).getId());
            intent.putExtra("name", ((Standard) boardData.data.board.get(boardIndex).mediums.get(mediumIndex).standards.get(position)).getName());
            instance.startActivity(intent);
            return;
        }

        // Each step records its choice and raises the next header to full alpha; a selection at
        // level 4 records nothing here.
        switch (level) {

            case 1:

                boardText.setText(boardData.data.board.get(position).label.toUpperCase());
                selectedBoardId = boardData.data.board.get(position).id;

                mediumText.setAlpha(1f);
                boardIndex = position;
                break;

            case 2:

                mediumText.setText(boardData.data.board.get(boardIndex).mediums.get(position).name.toUpperCase());
                gradeText.setAlpha(1f);
                selectedMediumId = boardData.data.board.get(boardIndex).mediums.get(position).id;
                mediumIndex = position;
                break;

            case 3:

                gradeText.setText(((Standard) boardData.data.board.get(boardIndex).mediums.get(mediumIndex).standards.get(position)).getName().replace("Standard", "GRADE").toUpperCase());
                selectedGrade = position + 1;
                break;
        }

        // Levels 1 to 3 advance by one and show the next list; e.g. picking position 2 at level 3
        // sets selectedGrade to 3 and moves to the course list.
        if (level < 4) {
            level++;

            refreshLevel(3);
        }
    }

    /**
     * A header tap returns to its step only when that step is not already showing. It uses
     * animation 4 and dims the headers of later steps to 0.5 alpha.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.txtBoard:

                if (level != 1) {

                    level = 1;
                    refreshLevel(4);

                    boardText.setAlpha(1f);
                    mediumText.setAlpha(0.5f);
                    gradeText.setAlpha(0.5f);
                }
                break;

            case R.id.txtMedium:

                if (level != 2) {

                    level = 2;
                    refreshLevel(4);

                    boardText.setAlpha(1f);
                    mediumText.setAlpha(1f);
                    gradeText.setAlpha(0.5f);
                }
                break;

            case R.id.txtStandard:

                if (level != 3) {

                    level = 3;
                    refreshLevel(4);

                    boardText.setAlpha(1f);
                    mediumText.setAlpha(1f);
                    gradeText.setAlpha(1f);
                }
                break;
        }
    }

    /**
     * Steps back one level by clicking the previous step's header, which refreshLevel has made
     * clickable for every level above 1. At level 1 it instead asks whether to leave: yes, set as
     * the neutral button, finishes the activity, and no only closes the dialog.
     */
    public void goBack() {

        switch (level) {

            case 1:

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(R.string.message_exit);
                builder.setNeutralButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        getActivity().finish();
                    }
                });

                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {


                    }
                });

                builder.show();
                break;

            case 2:
                boardText.performClick();
                break;

            case 3:
                mediumText.performClick();
                break;

            case 4:
                gradeText.performClick();
                break;
        }
    }

    /**
     * Returns to the board step through the board header's click handler unless it is already
     * showing.
     */
    public void resetBoardSelection() {

        if (level != 1)

            boardText.performClick();
    }
}
