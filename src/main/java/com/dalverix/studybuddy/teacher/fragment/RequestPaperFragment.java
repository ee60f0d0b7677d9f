/*
 * Collects the first step of a paper request: a name, a description and an exam type. loadContent
 * prefills name and description from a paper given through setPaper and starts loading exam types.
 * The exam type response builds the spinner, preselects the paper's type and attaches a listener
 * that shows a hint for each position. The Next button validates both text fields and then calls
 * the submit listener, and the getters expose the entered values.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.support.v7.widget.AppCompatSpinner;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.student.fragment.BaseFragment;
import com.dalverix.studybuddy.teacher.activity.RequestQuestionPaperActivity;
import com.dalverix.studybuddy.teacher.model.ExamTypes;
import com.dalverix.studybuddy.teacher.model.GroupStudentsData;
import com.dalverix.studybuddy.teacher.service.QuestionPaperService;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;

public class RequestPaperFragment extends BaseFragment {
    private EditText nameEdit;
    private EditText descriptionEdit;
    private AppCompatSpinner examTypeSpinner;
    private ArrayAdapter examTypeAdapter;
    private ArrayList<String> examTypeNames;
    private View submitButton;
    private RequestQuestionPaperActivity.OnNextListener submitListener;
    /**
     * Exam types from the last successful load; getExamTypeId indexes this list by spinner
     * position.
     */
    private ExamTypes examTypes;


    public static RequestPaperFragment newInstance(){
        return new RequestPaperFragment();
    }
    @Override
    public int getLayoutId() {
        return R.layout.fragment_request_paper;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initViews(View view) {
        nameEdit = (EditText) view.findViewById(R.id.edtName);
        descriptionEdit=(EditText)view.findViewById(R.id.edtDescription);
        examTypeSpinner=(AppCompatSpinner) view.findViewById(R.id.spinner_exam_type);
        examTypeHint = (TextView)view.findViewById(R.id.examtype_text);
        submitButton = view.findViewById(R.id.btnNext);
    }

    @Override
    public void loadContent() {
        // A paper set through setPaper before this runs prefills the text fields. Its exam type is
        // applied once the types load.
        if(paper!=null){
            nameEdit.setText(paper.getPaperName());
            descriptionEdit.setText(paper.getPaperDescription());
        }
        loadExamTypes();
    }
    private  void onSubmitClicked(View  view){
        validateAndSubmit();
    }

    @Override
    public void onReady() {
        submitButton.setOnClickListener(this::onSubmitClicked);

    }

    private void validateAndSubmit() {
        // Checks run in order and stop at the first toast: connection, non-empty name, a name of
        // at least 3 characters after trimming, then the same two checks for the description. For
        // example, a name of '  ab ' trims to 'ab' and fails the length check.
        if(!AppUtility.ensureInternet(getActivity())) return;
        if(nameEdit.getText().toString().trim().length()==0){
            showToast(R.string.enter_paper_name);
            return;
        }
        if(nameEdit.getText().toString().trim().length()<3){
            showToast(R.string.enter_atleast_3_chars);
            return;
        }

        if(descriptionEdit.getText().toString().trim().length()==0){
            showToast(R.string.enter_paper_description);
            return;
        }
        if(descriptionEdit.getText().toString().trim().length()<3){
            showToast(R.string.enter_atleast_3_chars);
            return;
        }

        // The listener receives no values; getPaperName, getPaperDescription and getExamTypeId
        // expose them.
        hideKeyboard();
        submitListener.onClick();

    }

    private void loadExamTypes() {
        showProgress();
        new QuestionPaperService(getActivity()).getExamTypes(result -> onExamTypesLoaded(result));
    }

    private void onExamTypesLoaded(ApiResponse result) {
        hideProgress();
        if(result.status==1){
            examTypes = (ExamTypes)result.result;
            // With no types, the spinner gets no adapter and getExamTypeId returns 0.
            if(examTypes==null||examTypes.getData()==null||examTypes.getData().size()==0)
                return;
            examTypeNames = new ArrayList<>();
            // Defaults to the first type. A later match with the paper's exam type id replaces it.
            int selectedIndex=0;
            for(int i=0;i<examTypes.getData().size();i++){
                examTypeNames.add(examTypes.getData().get(i).toString());
               if(paper!=null && examTypes.getData().get(i).getId()==paper.getExamTypeId()) selectedIndex=i;
            }
            examTypeAdapter = new ArrayAdapter<>(getActivity(),
                    android.R.layout.simple_spinner_item, examTypeNames);
            examTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            examTypeSpinner.setAdapter(examTypeAdapter);
            examTypeSpinner.setSelection(selectedIndex);
            examTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The hint is chosen by position, not by type id. Positions 0, 1 and 2 give
                    // the examptype_default, examptype_inclass and examptype_external texts, and
                    // any later position gives the default.
                    switch (position){
                        case 0:
                            examTypeHint.setText(R.string.examptype_default);
                            break;
                        case 1:
                            examTypeHint.setText(R.string.examptype_inclass);
                            break;
                        case 2:
                            examTypeHint.setText(R.string.examptype_external);
                            break;
                        default:
                            examTypeHint.setText(R.string.examptype_default);
                            break;
                    }
                }
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }else
            showHtmlToast(result.message);
    }
/**
 * Paper being edited, set by setPaper; it is null for a new request.
 */
GroupStudentsData.GroupItem paper;

    public void setSubmitListener(RequestQuestionPaperActivity.OnNextListener listener) {
        this.submitListener = listener;
    }
private TextView examTypeHint;
    /**
     * Returns 0 when no exam types are loaded.
     */
    public int getExamTypeId(){
        if(examTypes==null || examTypes.getData()==null || examTypes.getData().size()==0)
            return 0;
        else return examTypes.getData().get(examTypeSpinner.getSelectedItemPosition()).getId();
    }

    public String getPaperName() {
        return nameEdit.getText().toString().trim();
    }

    public String getPaperDescription(){
        return descriptionEdit.getText().toString().trim();
    }


    /**
     * Must be called before loadContent for the fields and the exam type to be prefilled.
     */
    public void setPaper(GroupStudentsData.GroupItem paper) {
        this.paper = paper;
    }
}
