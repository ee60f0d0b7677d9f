/*
 * Lets the user pick one question from a list of alternatives, showing each question's HTML in a
 * WebView beside a radio button labelled with its chapter number. The selection is a single index,
 * selectedPosition, into filteredQuestions; tapping a row moves it and redraws the old and new
 * rows. The Filter narrows the list with a text search over each question's plain text and keeps
 * the chosen question selected if it survives the search. getSelectedQuestion reads the choice and
 * needs selectedPosition to be zero or more.
 */
package com.dalverix.studybuddy.teacher.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.RadioButton;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.teacher.model.ManualQuestionSelection;

import java.util.ArrayList;
import java.util.List;

public class ChangeQuestionAdapter extends RecyclerView.Adapter<ChangeQuestionAdapter.QuestionViewHolder>
implements Filterable {

    private final Context context;
    /**
     * Full list as given; searches read it and nothing here changes it.
     */
    private final List<ManualQuestionSelection.AvilableQuestionList> questions;
    /**
     * Rows on screen, and the list selectedPosition indexes. It starts as the same object as
     * questions and is replaced on each search.
     */
    private List<ManualQuestionSelection.AvilableQuestionList> filteredQuestions;

    /**
     * The chosen row's index into filteredQuestions, or -1 when nothing is chosen. Filtering moves
     * it to the chosen question's index in the new list, or -1 when that question is filtered out.
     */
    public int selectedPosition = -1;

    public class QuestionViewHolder extends RecyclerView.ViewHolder {

        final WebView webView;
        final RadioButton radioButton;
        final View itemLayout;

        QuestionViewHolder(View itemView) {
            super(itemView);
            webView = itemView.findViewById(R.id.web_load_question);
            radioButton = itemView.findViewById(R.id.radio_btn_question_number);
            itemLayout = itemView.findViewById(R.id.lnrMain);
        }
    }

    public ChangeQuestionAdapter(Context context, List<ManualQuestionSelection.AvilableQuestionList> questions) {
        this.context = context;
        this.questions = questions;
        this.filteredQuestions = questions;
    }

    @Override
    public ChangeQuestionAdapter.QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_change_question, parent, false);
        return new QuestionViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ChangeQuestionAdapter.QuestionViewHolder holder, final int position) {
        // The question text is loaded as UTF-8 HTML with no base URL and no history URL.
        holder.webView.loadDataWithBaseURL(null, filteredQuestions.get(position).getQuestionText(),
                "text/html", "UTF-8", null);
        holder.radioButton.setText("Q - " + filteredQuestions.get(position).getChapterNo());
        // Set on every bind so a recycled row does not keep a stale check mark.
        holder.radioButton.setChecked(selectedPosition == position);
        // Pass taps on the WebView through to the row so it can be selected
        holder.webView.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                       ((View)v.getParent().getParent()).performClick();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        // Uses the bind-time position, which indexes filteredQuestions as it was when the row was
        // bound.
        holder.itemView.setOnClickListener(view -> onQuestionSelected(position, view));
    }

    private void onQuestionSelected(int position, View view) {
        int previousSelection = selectedPosition;
        selectedPosition = position;
        // The old and new rows are both redrawn so only one radio button stays checked; moving
        // from row 2 to row 5 refreshes rows 2 and 5.
        notifyItemChanged(previousSelection);
        notifyItemChanged(selectedPosition);
    }

    /**
     * The chosen row as shown, so after a search or chapter filter it is the question picked.
     */
    public ManualQuestionSelection.AvilableQuestionList getSelectedQuestion() {
        // When selectedPosition is -1 the get call throws an index exception, so a selection must
        // exist before this is called.
        return filteredQuestions.get(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return filteredQuestions.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The constraint must be non-null because toString is called on it.
                String charString = constraint.toString();
                List<ManualQuestionSelection.AvilableQuestionList> result;
                if (charString.isEmpty()) {
                    // An empty query restores the full list itself, not a copy.
                    result = questions;
                } else {
                    List<ManualQuestionSelection.AvilableQuestionList> filteredList = new ArrayList<>();
                    for (ManualQuestionSelection.AvilableQuestionList row : questions) {
                        // match on the question's plain text
                        if (Html.fromHtml(row.getQuestionText()).toString().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                ManualQuestionSelection.AvilableQuestionList selected =
                        selectedPosition >= 0 ? filteredQuestions.get(selectedPosition) : null;
                filteredQuestions = (List<ManualQuestionSelection.AvilableQuestionList>) results.values;
                // For example, with question B chosen at index 3, a search leaving [A, B] moves
                // the selection to 1 and one leaving [A] clears it to -1. indexOf uses equals, so
                // equal questions resolve to the first match.
                selectedPosition = selected == null ? -1 : filteredQuestions.indexOf(selected);
                notifyDataSetChanged();
            }
        };
    }
}
