/*
 * Shows the teacher's assessments as a searchable list in which each row gives name, marks, status
 * and exam type, with unread rows emphasised. Two lists are kept: assessments, the full list from
 * the caller, and FilteredAssessments, the rows on screen, which the Filter replaces on each
 * search. Row taps and popup menu choices act on the shown row but hand the fragment an index into
 * the full list, found with indexOf, so fragment methods always receive full-list positions.
 * reportMode decides whether the popup's items are chosen from the row's status and exam type or
 * only the details item is made visible.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.teacher.activity.AssessmentListFragment;
import com.dalverix.studybuddy.teacher.activity.ChangePaperActivity;
import com.dalverix.studybuddy.teacher.activity.ChapterWiseWeightageActivity;
import com.dalverix.studybuddy.teacher.activity.EvaluateActivity;
import com.dalverix.studybuddy.teacher.activity.PdfViewActivity;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.activity.TeacherRevaluateList;
import com.dalverix.studybuddy.teacher.activity.TimelineListActivity;
import com.dalverix.studybuddy.teacher.model.TeacherAssessmentResponse;
import com.dalverix.studybuddy.utils.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class AssessmentListAdapter extends RecyclerView.Adapter<AssessmentListAdapter.AssessmentViewHolder> implements Filterable {

    /**
     * The full list as passed in; searches read it but nothing here changes it, and fragment
     * callbacks receive indexes into it.
     */
    private final List<TeacherAssessmentResponse.Data> assessments;
    /**
     * Rows currently shown, and the list every RecyclerView position indexes. It starts as the
     * same list object as assessments and is replaced on each search.
     */
    private List<TeacherAssessmentResponse.Data> FilteredAssessments;
    private AssessmentListFragment fragment;
    /**
     * Read each time showPopupMenu runs, so a change made through setReportMode applies to the
     * next menu opened.
     */
    private boolean reportMode;


    public class AssessmentViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameText, marksText, statusText, typeText;
        private final View itemLayout;
        private final View moreImage;

        AssessmentViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txtName);
            marksText = itemView.findViewById(R.id.txtMarks);
            statusText = itemView.findViewById(R.id.txtStatus);
            itemLayout = itemView.findViewById(R.id.lnrMain);
            moreImage = itemView.findViewById(R.id.imgMore);
            typeText = itemView.findViewById(R.id.txttype);
        }
    }

    public AssessmentListAdapter(AssessmentListFragment fragment, List<TeacherAssessmentResponse.Data> assessments, boolean reportMode) {
        this.fragment = fragment;
        this.assessments = assessments;
        this.reportMode = reportMode;
        // Sharing the same list lets the full set show before any search has run.
        this.FilteredAssessments = assessments;
    }

    @Override
    public AssessmentListAdapter.AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(fragment.getActivity())
                .inflate(R.layout.item_teacher_assessment, parent, false);
        return new AssessmentListAdapter.AssessmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AssessmentListAdapter.AssessmentViewHolder holder, final int position) {
        holder.nameText.setText(FilteredAssessments.get(position).getName() + "");
        holder.marksText.setText(FilteredAssessments.get(position).getMarks() + "");
        holder.statusText.setText(FilteredAssessments.get(position).getStatus() + "");
        holder.typeText.setText(FilteredAssessments.get(position).getExamType() + "");
        // The status colour comes from the numeric status id, while the label text comes from
        // getStatus.
        AppUtility.setStatusBackground(fragment.getActivity(), holder.statusText, FilteredAssessments.get(position).getStatusId());

        // Unread assessments are shown in bold on a white background
        if (!FilteredAssessments.get(holder.getAdapterPosition()).isRead()) {
            // Style 1 is bold and 0 is normal. Both branches set all three texts and the
            // background, so a recycled holder does not keep the previous row's look.
            holder.nameText.setTypeface(Typeface.defaultFromStyle(1));
            holder.marksText.setTypeface(Typeface.defaultFromStyle(1));
            holder.statusText.setTypeface(Typeface.defaultFromStyle(1));
            holder.itemLayout.setBackgroundColor(Color.WHITE);
        } else {
            holder.nameText.setTypeface(Typeface.defaultFromStyle(0));
            holder.marksText.setTypeface(Typeface.defaultFromStyle(0));
            holder.statusText.setTypeface(Typeface.defaultFromStyle(0));
            holder.itemLayout.setBackgroundColor(Color.TRANSPARENT);
        }
        // Rows whose status text is "Ordered" are marked unclickable instead of receiving a row
        // listener; getStatus must be non-null here because equals is called on it.
        if (FilteredAssessments.get(position).getStatus().equals("Ordered")) {
            holder.itemLayout.setClickable(false);
        } else {
            // The listener captures the bind-time position, an index into FilteredAssessments as
            // it was when the row was bound.
            holder.itemLayout.setOnClickListener(view -> onRowClick(position, view));
        }
        // Status id 3 hides the more icon and makes the row unclickable. Because this check runs
        // after the "Ordered" one, it overrides a listener set just above.
        if (FilteredAssessments.get(position).getStatusId() == 3) {
            holder.moreImage.setVisibility(View.INVISIBLE);
            holder.itemLayout.setClickable(false);
        } else {
            holder.moreImage.setVisibility(View.VISIBLE);
            // The menu reads holder.getAdapterPosition() at tap time rather than the bind-time
            // position.
            holder.moreImage.setOnClickListener(view -> onMoreClick(holder, view));
        }
    }

    private void onRowClick(int position, View view) {
        // Converts the shown position to a full-list index. For example, a search that leaves the
        // fourth assessment as the only row shows it at position 0, and this opens index 3.
        fragment.openPdfViewer(assessments.indexOf(FilteredAssessments.get(position)));
    }

    private void onMoreClick(AssessmentViewHolder holder, View view) {
        showPopupMenu(view, holder.getAdapterPosition());
    }

    private void showPopupMenu(View view, final int position) {
        // Without a connection no menu appears, so every action below runs only after this check
        // passed when the menu opened.
        if (!AppUtility.ensureInternet(fragment.getActivity())) return;
        final PopupMenu popup = new PopupMenu(fragment.getActivity(), view);
        popup.getMenuInflater().inflate(R.menu.menu_assessment, popup.getMenu());
        // In report mode the utility sets item visibility from the row's status id and exam type.
        // Otherwise only the details item is set visible, and the rest keep the visibility
        // declared in the menu resource.
        if (reportMode) {
            AppUtility.updateMenuVisibility(popup.getMenu(),
                    FilteredAssessments.get(position).getStatusId(),
                    FilteredAssessments.get(position).getExamType(), true);
        } else {
            popup.getMenu().findItem(R.id.details).setVisible(true);
        }
        // The position is fixed when the menu opens and is used for whichever item is picked.
        popup.setOnMenuItemClickListener(item -> onMenuItemSelected(position, item));
        popup.show();
    }

    private boolean onMenuItemSelected(int position, MenuItem item) {
        // Returns false for every item, whether or not a case handled it.
        switch (item.getItemId()) {
            case R.id.view:
                // An unread assessment first has its submissions loaded by the fragment, using the
                // full-list index, before EvaluateActivity opens.
                if (!FilteredAssessments.get(position).isRead()) {
                    fragment.loadSubmissions(assessments.indexOf(FilteredAssessments.get(position)));
                }
                fragment.startActivity(new Intent(fragment.getActivity(), EvaluateActivity.class)
                        .putExtra("id", FilteredAssessments.get(position).getId())
                        .putExtra("examType", FilteredAssessments.get(position).getExamType()));
                break;
            case R.id.reschedule:
            // Reschedule and schedule lead to the same scheduling flow.
            case R.id.schedule:
                fragment.openScheduleAssessment(assessments.indexOf(FilteredAssessments.get(position)));
                break;
            case R.id.upload_ansheet:
                ((BaseActivity) fragment.getActivity()).showUploadOptions(FilteredAssessments.get(position).getId(), fragment.reloadAction);
                break;
            case R.id.view_result:
                fragment.startActivity(new Intent(fragment.getActivity(), TimelineListActivity.class)
                        .putExtra("id", FilteredAssessments.get(position).getId())
                        .putExtra("examType", FilteredAssessments.get(position).getExamType()));
                break;
            case R.id.model_answer_paper:
                fragment.startActivity(new Intent(fragment.getActivity(), PdfViewActivity.class)
                        .putExtra("ismodelpaper", true)
                        .putExtra("qid", FilteredAssessments.get(position).getId()));
                break;
            case R.id.downloadreport:
                // The connection is checked again when this item is picked, not just when the menu
                // opened.
                if (!AppUtility.ensureInternet(fragment.getActivity())) break;
                ((BaseActivity) fragment.getActivity()).requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        new BaseActivity.PermissionCallback() {
                            // Runs once storage permission is granted; only then is the report URL
                            // fetched for this row's id.
                            @Override
                            public void onGranted() {
                                ((BaseActivity) fragment.getActivity()).fetchReportUrl(FilteredAssessments.get(position).getId());
                            }

                            // On denial nothing is fetched and the user is told to grant storage
                            // permission.
                            @Override
                            public void onDenied() {
                                ((BaseActivity) fragment.getActivity()).showMessage(((BaseActivity) fragment.getActivity()).getString(R.string.grant_storage_permission));
                            }
                        });
                break;
            case R.id.deactive:
                fragment.showDeactivateDialog(assessments.indexOf(FilteredAssessments.get(position)));
                break;
            case R.id.revaluate:
                // Exam types containing "External" reopen in EvaluateActivity. Any other type goes
                // to the revaluation list, after loading submissions if the row is unread.
                if (FilteredAssessments.get(position).getExamType().contains("External")) {
                    fragment.startActivity(new Intent(fragment.getActivity(), EvaluateActivity.class)
                            .putExtra("id", FilteredAssessments.get(position).getId())
                            .putExtra("examType", FilteredAssessments.get(position).getExamType()));
                } else {
                    if (!FilteredAssessments.get(position).isRead()) {
                        fragment.loadSubmissions(assessments.indexOf(FilteredAssessments.get(position)));
                    }
                    fragment.startActivity(new Intent(fragment.getActivity(), TeacherRevaluateList.class)
                            .putExtra("id", FilteredAssessments.get(position).getId())
                            .putExtra("examType", FilteredAssessments.get(position).getExamType()));
                }
                break;

            case R.id.details:
                fragment.loadAssessmentDetail(assessments.indexOf(FilteredAssessments.get(position)));
                break;
            case R.id.change:
                Intent intent = new Intent(fragment.getActivity(), ChangePaperActivity.class);
                intent.putExtra("id", FilteredAssessments.get(position).getId());
                fragment.startActivity(intent);
                break;
            case R.id.chapter_wise_details:
                intent = new Intent(fragment.getActivity(), ChapterWiseWeightageActivity.class);
                // This screen receives the id as a string under "qid", while PdfViewActivity above
                // gets the id unconverted under the same key.
                intent.putExtra("qid", FilteredAssessments.get(position).getId() + "");
                fragment.startActivity(intent);
                break;

            // The whole row object goes into the intent, and the screen is started for a result
            // with request code 20, which the fragment can match when it returns.
            case R.id.copy:
                intent = new Intent(fragment.getActivity(), RequestQuestionPaperActivity.class);
                intent.putExtra("data", FilteredAssessments.get(position));
                fragment.startActivityForResult(intent, 20);

        }
        return false;
    }

    public void setReportMode(boolean reportMode) {
        this.reportMode = reportMode;
    }

    @Override
    public int getItemCount() {
        // Counts only shown rows, so after a search only matching assessments are listed.
        return FilteredAssessments.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null because toString is called on it.
                String charString = constraint.toString();
                List<TeacherAssessmentResponse.Data> resultList;
                // An empty query restores the full list itself, not a copy.
                if (charString.isEmpty()) {
                    resultList = assessments;
                } else {
                    List<TeacherAssessmentResponse.Data> filteredList = new ArrayList<>();
                    // Name and status are compared in lower case but marks keep their case, so
                    // "mid" matches a row named "Midterm". getMarks, getName and getStatus must
                    // each be non-null.
                    for (TeacherAssessmentResponse.Data row : assessments) {
                        // match on marks, name or status
                        if (row.getMarks().contains(charString)
                                || row.getName().toLowerCase().contains(charString.toLowerCase())
                                || row.getStatus().toLowerCase().contains(charString.toLowerCase()))
                            filteredList.add(row);
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // The Filter runs this on the main thread; swapping the list and calling
                // notifyDataSetChanged redraws every row against the new positions.
                FilteredAssessments = (List<TeacherAssessmentResponse.Data>) results.values;
                notifyDataSetChanged();
            }
        };
    }
}
