/*
 * Lists an evaluator's past work grouped by evaluation day in an expandable list, with a month
 * picker to narrow it. loadHistory fetches the day groups when the screen opens, and choosing a
 * month in MonthYearPickerDialog fetches the groups for that month instead. Both results go
 * through loadDayHistory, which fetches one day's papers and rebuilds the adapter. childrenByGroup
 * is shared by every day fetch, so children already loaded stay visible when another group is
 * opened. Each network call shows a ProgressDialog that its callback dismisses.
 */
package com.dalverix.studybuddy.evaluator.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.dalverix.studybuddy.evaluator.adapter.EvaluatorWorkHistoryExpandableAdapter;
import com.dalverix.studybuddy.evaluator.api.EvaluatorApi;
import com.dalverix.studybuddy.evaluator.model.EvaluatorWorkHistoryModel;
import com.dalverix.studybuddy.evaluator.model.MyWorkHistoryChild;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class EvaluatorMyWorkHistoryActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {
    Toolbar toolbar;
    private ExpandableListView expandableListView;
    /**
     * Holds the most recent successful day response and is overwritten on every successful day
     * callback.
     */
    private MyWorkHistoryChild childData;
    /**
     * Child rows per day group, keyed by the group position written as a string ("0", "1", ...).
     * The same map is handed to each new adapter, so entries from earlier fetches persist until
     * the same position is fetched again.
     */
    private HashMap<String, List<MyWorkHistoryChild.WorkHistoryItem>> childrenByGroup;
    private RelativeLayout emptyLayout;
    private TextView emptyDataView;
    /**
     * Shows the chosen month as text and opens the month picker when tapped.
     */
    private TextView monthPickerView;

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_evaluator_my_past_work_history;
    }

    @Override
    protected void initViews() {
        // Created before any fetch, because every day callback puts into this map.
        childrenByGroup = new HashMap<>();
    }

    @Override
    protected void setupListeners() {
        emptyLayout = (RelativeLayout) findViewById(R.id.txtEmpty);
        emptyDataView = (TextView) findViewById(R.id.empty_data);
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        monthPickerView = (TextView) findViewById(R.id.txtMonthPicker);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.my_work_history);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void setupData() {
        // Starts the initial history load when the screen opens.
        loadHistory();
    }

    @Override
    protected void setupToolbar() {
        // Relies on monthPickerView having been found in setupListeners; if this ran first, this
        // line would throw a NullPointerException.
        monthPickerView.setOnClickListener(view -> {
            // The listener gets the year-month text built by the dialog, shows it in the toolbar
            // and requests that period's history for the same user.
            MonthYearPickerDialog pd = new MonthYearPickerDialog(monthData -> {
                monthPickerView.setText(monthData);
                ProgressDialog progressDialog;
                progressDialog = ProgressDialog.show(EvaluatorMyWorkHistoryActivity.this, "", getString(R.string.loading));
                new EvaluatorApi(EvaluatorMyWorkHistoryActivity.this).getEvaluatorWorkHistoryByPeriod(userId, monthData, response -> {
                    onMonthHistoryLoaded(progressDialog, response);

                });

            });
            // Uses the platform fragment manager because the dialog extends
            // android.app.DialogFragment, not the support version.
            pd.show(getFragmentManager(), "MonthYearPickerDialog");
        });
    }

    private void loadHistory() {
        ProgressDialog progressDialog;
        progressDialog = ProgressDialog.show(this, "", getString(R.string.loading));
        new EvaluatorApi(this).getEvaluatorWorkHistory(userId, 0, response -> {
            // onHistoryLoaded receives the dialog it has to dismiss.
            onHistoryLoaded(progressDialog, response);
        });
    }

    private void onMonthHistoryLoaded(ProgressDialog progressDialog, ApiResponse response) {
        // Dismissed before any check, so the spinner goes away whatever the response.
        progressDialog.dismiss();
        if (response.status == 1 && response.result != null) {
            final EvaluatorWorkHistoryModel evaluatorWorkHistoryModel = (EvaluatorWorkHistoryModel) response.result;
           // A non-empty month result shows the list and fetches the first day's papers without
           // expanding that group. An empty result swaps in the empty view with the month-specific
           // message.
           if(evaluatorWorkHistoryModel!=null&&evaluatorWorkHistoryModel.getData()!=null &&evaluatorWorkHistoryModel.getData().size()!=0){
               loadDayHistory(evaluatorWorkHistoryModel,0,false);
               expandableListView.setVisibility(View.VISIBLE);
               emptyLayout.setVisibility(View.GONE);
               emptyDataView.setVisibility(View.GONE);
               // The listener is replaced on every month load and captures this month's model, so
               // clicks fetch papers for the dates in the current list. Returning true consumes
               // the click, which stops the list from toggling the group itself; a closed group
               // expands only once its day fetch completes.
               expandableListView.setOnGroupClickListener((parent, groupView, groupPosition, id) -> {
                   if (expandableListView.isGroupExpanded(groupPosition)) {
                       expandableListView.collapseGroup(groupPosition);
                   } else {
                       loadDayHistory(evaluatorWorkHistoryModel, groupPosition, true);
                   }
                   return true;
               });
           }else{
               expandableListView.setVisibility(View.GONE);
               emptyLayout.setVisibility(View.VISIBLE);
               emptyDataView.setVisibility(View.VISIBLE);
               emptyDataView.setText(R.string.no_paper_available_for_selected_month);
           }
            }
        }

    private void onHistoryLoaded(ProgressDialog progressDialog, ApiResponse response) {
        progressDialog.dismiss();
        if (response.status == 1 && response.result != null) {
            final EvaluatorWorkHistoryModel evaluatorWorkHistoryModel = (EvaluatorWorkHistoryModel) response.result;
            // Same flow as the month result: group 0 gets its children preloaded while collapsed.
            // Later clicks collapse an open group, or fetch and then expand a closed one.
            if (evaluatorWorkHistoryModel.getData() != null && evaluatorWorkHistoryModel.getData().size() != 0) {
                loadDayHistory(evaluatorWorkHistoryModel,0,false);
                expandableListView.setOnGroupClickListener((parent, groupView, groupPosition, id) -> {
                    if (expandableListView.isGroupExpanded(groupPosition)) {
                        expandableListView.collapseGroup(groupPosition);
                    } else {
                        loadDayHistory(evaluatorWorkHistoryModel, groupPosition, true);
                        }
                    return true;
                });
                emptyDataView.setVisibility(View.GONE);
                    expandableListView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
            } else {
                    emptyDataView.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyDataView.setText(R.string.no_history_avaliable);
                expandableListView.setVisibility(View.GONE);
                    // Only the whole-history empty state adds the no-data image above the text;
                    // the month empty state leaves the drawable as it was.
                    emptyDataView.setCompoundDrawablesWithIntrinsicBounds(null, emptyDataView.getContext().getResources().getDrawable(R.mipmap.no_data), null, null);
                    }
        } else {
                emptyDataView.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.VISIBLE);
                expandableListView.setVisibility(View.GONE);
                // A failure whose message equals the no-internet string gets the dedicated
                // no-internet display in the empty text view. Any other message is shown through
                // showMessage.
                if (response.message != null && response.message.equals(getString(R.string.no_internet_connection))) {
                    AppUtility.showNoInternet(emptyDataView);
            } else {
                showMessage(response.message);
            }
        }
    }

    /**
     * Takes the group's evaluation date and reorders it from day-month-year to year-month-day
     * (dd-MM-yyyy to yyyy-MM-dd), then requests that day's question papers. shouldExplode is false
     * for the preload of group 0 and true for a user's click, and only then does the group expand
     * when the answer arrives.
     */
    public void loadDayHistory(EvaluatorWorkHistoryModel evaluatorWorkHistoryModel, int groupIndex, boolean shouldExplode) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
        String dateTransferred = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        // Any exception here is printed and leaves dateTransferred empty, such as a date not in
        // dd-MM-yyyy form or a groupIndex outside the list. The request below is still sent with
        // that empty date.
        try {
            Date date = simpleDateFormat.parse(evaluatorWorkHistoryModel.getData().get(groupIndex).getEvaluationDate());
             dateTransferred = sdf.format(date);
           } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
        ProgressDialog progressDialog = ProgressDialog.show(EvaluatorMyWorkHistoryActivity.this, "", getString(R.string.loading));
        new EvaluatorApi(EvaluatorMyWorkHistoryActivity.this).getQuestionPapersByDate(userId, dateTransferred, response -> {
            onDayHistoryLoaded(progressDialog, groupIndex, evaluatorWorkHistoryModel, shouldExplode, response);

        });

    }

    /**
     * Each callback builds a new adapter over all day groups and the whole childrenByGroup map,
     * then expands groupIndex when shouldExplode is set.
     */
    private void onDayHistoryLoaded(ProgressDialog progressDialog, int groupIndex, EvaluatorWorkHistoryModel evaluatorWorkHistoryModel, boolean shouldExplode, ApiResponse response) {
        progressDialog.dismiss();
        if (response.status == 1 && response.result != null) {
            childData = (MyWorkHistoryChild) response.result;
            // With a null data list nothing is stored and the adapter is not rebuilt, so the group
            // stays as it was.
            if (childData.getData() != null) {
                List<MyWorkHistoryChild.WorkHistoryItem> itemData = childData.getData();
                childrenByGroup.put(groupIndex + "", itemData);
                EvaluatorWorkHistoryExpandableAdapter evaluatorWorkHistoryExpandableAdapter = new EvaluatorWorkHistoryExpandableAdapter(this, evaluatorWorkHistoryModel.getData(), childrenByGroup);
                expandableListView.setAdapter(evaluatorWorkHistoryExpandableAdapter);
                if (shouldExplode)
                    expandableListView.expandGroup(groupIndex);
            }
        } else {
            // On a failed or empty response the group gets one blank WorkHistoryItem, so it still
            // has a child row to show when expanded.
            List<MyWorkHistoryChild.WorkHistoryItem> itemData = new ArrayList<>();
            itemData.add(new MyWorkHistoryChild.WorkHistoryItem());
            childrenByGroup.put(groupIndex + "", itemData);
            EvaluatorWorkHistoryExpandableAdapter evaluatorWorkHistoryExpandableAdapter = new EvaluatorWorkHistoryExpandableAdapter(this, evaluatorWorkHistoryModel.getData(), childrenByGroup);
            expandableListView.setAdapter(evaluatorWorkHistoryExpandableAdapter);
            if (shouldExplode)
                expandableListView.expandGroup(groupIndex);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * ValidFragment is suppressed because the class has a constructor with arguments. The
     * framework re-creates fragments through the no-argument one, which leaves monthSelectListener
     * null.
     */
    @SuppressLint("ValidFragment")
    public static class MonthYearPickerDialog extends DialogFragment {
        private MonthSelectListener monthSelectListener;

        public MonthYearPickerDialog() {
        }

        public MonthYearPickerDialog(MonthSelectListener monthSelectListener) {
            this.monthSelectListener = monthSelectListener;
        }

        /**
         * Last value confirmed with OK: the year, a hyphen, then a two-digit month.
         */
        public String selectedMonth;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = getActivity().getLayoutInflater();
            Calendar calendar = Calendar.getInstance();
            View dialog = inflater.inflate(R.layout.date_picker_dialog, null);
            final NumberPicker monthPicker = (NumberPicker) dialog.findViewById(R.id.picker_month);
            final NumberPicker yearPicker = (NumberPicker) dialog.findViewById(R.id.picker_year);

            monthPicker.setMinValue(1);
            monthPicker.setMaxValue(12);
            // Calendar.MONTH counts from 0, so one is added to fit the picker's 1 to 12 range.
            monthPicker.setValue(calendar.get(Calendar.MONTH) + 1);

            int year = calendar.get(Calendar.YEAR);
            yearPicker.setMaxValue(2099);
            yearPicker.setValue(year);

            builder.setView(dialog)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @SuppressLint("SetTextI18n")
                        public void onClick(DialogInterface dialog, int id) {
                            // Months below 10 get a leading zero: month 3 becomes "03" and month
                            // 11 stays "11", so the text is always the year, a hyphen and two
                            // digits. If the dialog was re-created without its listener, OK only
                            // records selectedMonth.
                            selectedMonth = yearPicker.getValue() + "-" + (monthPicker.getValue() < 10 ? "0" + monthPicker.getValue() : monthPicker.getValue());
                            if (monthSelectListener != null)
                                monthSelectListener.onMonthSelected(selectedMonth);
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Cancel closes the dialog without changing selectedMonth or calling
                            // the listener.
                            MonthYearPickerDialog.this.getDialog().cancel();
                        }
                    });
            return builder.create();

        }
    }

    /**
     * Callback from MonthYearPickerDialog carrying the selected year-month text.
     */
    public interface MonthSelectListener {
        void onMonthSelected(String month);
    }
}
