/*
 * Shows a selectable tree of subjects for a teacher's institute inside the add-student pager and
 * turns the teacher's choice into a comma-separated list of subject ids. onCreateView starts the
 * fetch, and when the response arrives buildTree turns it into group, item, topic, optional
 * subtopic and leaf nodes. In edit mode it pre-selects the student's current classes. The Next
 * button walks the same tree by index alongside the stored response, writes the ids into the
 * hosting activity's label field and moves the pager on. The fragment casts its activity to
 * AddStudentMainActivity and reads the institute id, user id and student model from it.
 */
package com.dalverix.studybuddy.teacher.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.treeview.TreeNode;
import com.dalverix.studybuddy.customviews.treeview.TreeView;
import com.dalverix.studybuddy.teacher.activity.AddStudentMainActivity;
import com.dalverix.studybuddy.teacher.model.StandardSubjectResponse;
import com.dalverix.studybuddy.teacher.model.UserProfileResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.teacher.tree.NodeValue;
import com.dalverix.studybuddy.teacher.tree.SelectableHeaderBinder;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.List;

public class AssignSubjectFragment extends Fragment {

    /**
     * Receives the TreeView's view once buildTree has built the tree.
     */
    private ViewGroup treeContainer;
    /**
     * Server response kept after loading; collectSelectedSubjects indexes into it to map selected
     * nodes back to subject ids, so it must stay in step with rootNode.
     */
    private StandardSubjectResponse subjectTree;
    /**
     * Null until the subjects response has been turned into a tree; onNextClicked does nothing
     * while it is null.
     */
    private TreeNode rootNode;
    /**
     * Stays false unless the activity's intent carries an "isedit" extra; decides whether the
     * student's existing classes are pre-selected.
     */
    private boolean isEdit;

    public AssignSubjectFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater
                .inflate(R.layout.fragment_assign_subject, container, false);
        treeContainer = (ViewGroup) rootView.findViewById(R.id.container);
        rootView.findViewById(R.id.addstudentnext).setOnClickListener(v -> onNextClicked(v));
        // The request is sent each time the view is created, but the tree is only built in the
        // callback, so rootNode stays null until the response arrives.
        loadSubjects();
        return rootView;
    }

    private void onNextClicked(View v) {
        // Stops without advancing when ensureInternet reports no connection.
        if (!AppUtility.ensureInternet(getActivity())) return;
        // Ignores taps made before the subjects have loaded, or after loading failed.
        if (rootNode == null) return;
        // Index 2 is the third page of the activity's pager, reached only when the selection
        // produced at least one id from a single topic.
        if (collectSelectedSubjects()) {
            ((AddStudentMainActivity)getActivity()).viewPager.setCurrentItem(2);
        }
    }

    // Joins the ids of all selected subjects; every selection must belong to the same standard
    private boolean collectSelectedSubjects() {
        // Tree children are walked by index and the same indices are used on subjectTree, which
        // works because buildTree adds children in list order; nodes at the fourth level are
        // standards or subtopics depending on whether the topic has subtopics.
        List<TreeNode> group = rootNode.getChildren();
       ((AddStudentMainActivity)getActivity()).label="";
        // Value of the topic node holding the first selected leaf; a later selection under a topic
        // whose value is not equal to it stops the walk with a toast.
        Object currentStandard = null;
        for (int i=0;i<group.size();i++) {
            List<TreeNode> items = group.get(i).getChildren();
            for (int k=0;k<items.size();k++){
                List<TreeNode> topics = items.get(k).getChildren();
                for (int j=0;j<topics.size();j++) {
                    List<TreeNode> standards = topics.get(j).getChildren();
                    for (int l=0;l<standards.size();l++){
                        // Children of the fourth-level node: the subtopic's standards when it is a
                        // subtopic, and empty when it is already a standard.
                        List<TreeNode> standards1=standards.get(l).getChildren();
                        // When the topic has no subtopics, a node at this depth is a standard directly
                        // under the topic. Its id comes from topic.subjects[l].
                        if(subjectTree.data.subjectGroups.get(i).items.get(k).topics.get(j).subtopics==null || subjectTree.data.subjectGroups.get(i).items.get(k).topics.get(j).subtopics.size()==0){
                            if(standards.get(l).isSelected()){
                                // Example: two leaves under one topic share the same topic value
                                // and pass, while one leaf under each of two topics fails here on
                                // the second.
                                if(currentStandard!=null && !currentStandard.equals(topics.get(j).getValue())) {
                                    Toast.makeText(getActivity(), R.string.select_one_standard, Toast.LENGTH_SHORT).show();
                                    return false;
                                } else if (currentStandard == null) currentStandard = topics.get(j).getValue();
                                ((AddStudentMainActivity)getActivity()).label=((AddStudentMainActivity)getActivity()).label+","+subjectTree.data.subjectGroups.get(i).items.get(k).topics.get(j).subjects.get(l).id;
                            }
                        }else
                            for (int m=0;m<standards1.size();m++){
                                // Here l indexes a subtopic, so the id comes from
                                // subtopics[l].subjects[m].
                                if(standards1.get(m).isSelected()){
                                    if(currentStandard!=null && !currentStandard.equals(topics.get(j).getValue())) {
                                        Toast.makeText(getActivity(), R.string.select_one_standard, Toast.LENGTH_SHORT).show();
                                        return false;
                                    } else if (currentStandard == null) currentStandard = topics.get(j).getValue();
                                    ((AddStudentMainActivity) getActivity()).label = ((AddStudentMainActivity) getActivity()).label + "," + subjectTree.data.subjectGroups.get(i).items.get(k).topics.get(j).subtopics.get(l).subjects.get(m).id;

                                }
                            }
                    }

                }

            }
        }
        // Each id was prefixed with a comma, so an empty label means nothing was selected;
        // otherwise the leading comma is stripped, turning ",5,9" into "5,9".
        if(((AddStudentMainActivity)getActivity()).label.equals("")){
            ((AddStudentMainActivity)getActivity()).showMessageRes(R.string.select_subject);
            return false;
        }else{
            ((AddStudentMainActivity)getActivity()).label=((AddStudentMainActivity)getActivity()).label.substring(1);

        }
        return true;
    }

    private void loadSubjects() {
        // The dialog is handed to the callback so it is dismissed before the response status is
        // checked.
        final ProgressDialog progressDialog = ProgressDialog.show(getActivity(), "", getString(R.string.loading));
        GroupApi service = new GroupApi(getActivity());
        // Institute and user id are read from the hosting activity, so it must have set them
        // before this fragment's view is created.
        service.getStandardSubjectForTeacher(((AddStudentMainActivity)(getActivity())).instituteId,((AddStudentMainActivity)getActivity()).userId ,
                res -> onSubjectsLoaded(progressDialog, res));
    }

    private void onSubjectsLoaded(ProgressDialog progressDialog, ApiResponse res) {
        progressDialog.dismiss();
        // On a non-1 status or a null result nothing is built, leaving rootNode null and the Next
        // button inert.
        if (res.status != 1) return;
        if(res.result != null){
            subjectTree = (StandardSubjectResponse) res.result;
            buildTree();
        }

    }

    private void buildTree() {
        Intent in=getActivity().getIntent();
        // isEdit keeps its false default when the activity's intent is null or has no "isedit"
        // extra.
        if(in!=null){
            if(in.hasExtra("isedit")){
                isEdit=in.getBooleanExtra("isedit",true);
            }
        }
       UserProfileResponse model=null;
       if(isEdit){
        model=((AddStudentMainActivity)getActivity()).studentModel;
       }


        rootNode = TreeNode.root();


        for (int i=0; i < subjectTree.data.subjectGroups.size(); i++) {
            StandardSubjectResponse.SubjectGroup group = subjectTree.data.subjectGroups.get(i);

            // Group and item nodes are created with selectable false and sub true; topics,
            // subtopics and standards are created with selectable true and sub false.
            TreeNode groupNode = createNode(group.name, false, true);
            for (int k=0;k<group.items.size();k++){
                StandardSubjectResponse.SubjectItem item=group.items.get(k);
                TreeNode itemNode=createNode(item.name,false,true);
            for (int j=0; j < item.topics.size(); j++) {
                StandardSubjectResponse.SubjectTopic topic = item.topics.get(j);

                TreeNode topicNode = createNode(topic.name, true, false);
                // A topic without subtopics gets its standards as direct children, otherwise each
                // subtopic sits between topic and standards; collectSelectedSubjects tells these
                // two shapes apart the same way.
                if(topic.subtopics==null || topic.subtopics.size()==0){
                    if(topic.subjects!=null && topic.subjects.size()!=0){
                        for (int b = 0; b < topic.subjects.size(); b++) {
                            StandardSubjectResponse.Standard2 standard = topic.subjects.get(b);
                            TreeNode standardNode = createNode(standard.name, true, false);
                            if(isEdit) {
                                if(model!=null && model.getData()!=null && model.getData().getClasses()!=null)
                                for (UserProfileResponse.ClassSubject classSub : model.getData().getClasses()) {
                                    // An existing class matches when its standard id equals the
                                    // topic's standardId and its subject id equals this standard's
                                    // subjectId, both compared as strings. A match selects the
                                    // leaf and every ancestor up to the group.
                                    if (classSub.getStandardId().equals("" + topic.standardId) && classSub.getSubjectId().equals("" + standard.subjectId)) {
                                        standardNode.setExpanded(true);
                                        standardNode.setSelected(true);
                                        topicNode.setSelected(true);
                                        itemNode.setSelected(true);
                                        groupNode.setSelected(true);
                                    }
                                }
                            }
                            topicNode.addChild(standardNode);
                        }

                }}else {
                    for (int b = 0; b < topic.subtopics.size(); b++) {
                            StandardSubjectResponse.Subtopic subtopic=topic.subtopics.get(b);
                        TreeNode subtopicNode = createNode(subtopic.name, true, false);
                        for (int m=0;m<subtopic.subjects.size();m++){
                            StandardSubjectResponse.Standard2 standard = subtopic.subjects.get(m);
                            TreeNode standardNode=createNode(standard.name,true,false);
                            if(isEdit) {
                                if(model!=null && model.getData()!=null && model.getData().getClasses()!=null)
                                for (UserProfileResponse.ClassSubject classSub : model.getData().getClasses()) {
                                    // Matching uses the parent topic's standardId, as in the
                                    // branch without subtopics, plus the leaf's own subjectId.
                                    if (classSub.getStandardId().equals("" + topic.standardId) && classSub.getSubjectId().equals("" + standard.subjectId)) {
                                        standardNode.setExpanded(true);
                                        standardNode.setSelected(true);
                                        subtopicNode.setSelected(true);
                                        topicNode.setSelected(true);
                                        itemNode.setSelected(true);
                                        groupNode.setSelected(true);
                                    }
                                }
                            }
                            subtopicNode.addChild(standardNode);
                        }
                        topicNode.addChild(subtopicNode);
                    }




                }
                itemNode.addChild(topicNode);
            }
                groupNode.addChild(itemNode);
            }

            rootNode.addChildren(groupNode);
        }

        TreeView treeView = new TreeView(getActivity(), rootNode);
        // Cascade mode is switched on for the view; how selection spreads between parent and child
        // nodes is left to TreeView.
        treeView.setCascadeEnabled(true);
        treeView.setSelectable(true);
        treeView.setIndentEnabled(true);
        treeView.setStyle(R.style.TreeNodeStyleCustom);
        treeView.setIndentEnabled(true);
        // The tree appears only after the response has been handled, replacing nothing, since the
        // container starts empty.
        treeContainer.addView(treeView.getView());


    }



    /**
     * Wraps the title in a NodeValue and attaches a SelectableHeaderBinder that receives
     * selectable and sub unchanged, with a fixed true as its last argument.
     */
    private TreeNode createNode(String title, boolean selectable, boolean sub) {
        TreeNode topicNode = new TreeNode(new NodeValue(title))
                .setBinder(new SelectableHeaderBinder(getActivity(),selectable,sub,true));
        return topicNode ;
    }



}
