/*
 * Lets a teacher enter a group's name, display name, active flag and thumbnail, pick subjects from
 * a selectable tree, and then passes those choices on to AddMembersActivity. initViews reads the
 * intent extras. When an "edit" extra is present it collects the existing member ids as strings
 * and relabels the members button. setupData requests the teacher's standard-subject list, and
 * onSubjectsLoaded installs the thumbnail grid, prefills the fields when editing and builds the
 * tree, preselecting subjects whose ids appear in memberIds. onAddMembersClick validates the text
 * fields before openAddMembers walks the tree alongside the response to collect selected ids, and
 * an OK result for request code 5 closes this screen with RESULT_OK too.
 */
package com.dalverix.studybuddy.teacher.activity;

import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.activity.BaseActivity;
import com.unnamed.b.atv.model.TreeNode;
import com.dalverix.studybuddy.customviews.treeview.TreeView;
import com.dalverix.studybuddy.teacher.adapter.GroupThumbnailAdapter;
import com.dalverix.studybuddy.teacher.model.GroupEditDetailResponse;
import com.dalverix.studybuddy.teacher.model.StandardSubjectResponse;
import com.dalverix.studybuddy.teacher.service.GroupApi;
import com.dalverix.studybuddy.teacher.tree.NodeValue;
import com.dalverix.studybuddy.teacher.tree.SelectableHeaderBinder;
import com.dalverix.studybuddy.utils.AppUtility;
import com.dalverix.studybuddy.utils.LogUtils;
import com.dalverix.studybuddy.webservice.ApiResponse;

import java.util.ArrayList;
import java.util.List;

public class AddGroupActivity extends BaseActivity {
    /**
     * Asset paths for the thumbnail grid. The adapter's selectedPosition indexes this array, so
     * reordering it changes which thumbnail is sent, and an edited group's stored thumb is matched
     * back here by file name.
     */
    private static final String[] THUMBNAILS = {"group/history.jpg", "group/biology.jpg", "group/eco.jpg", "group/our-environment.jpg",
            "group/chemistry.jpg", "group/economics.jpg", "group/civics.jpg", "group/social-science.jpg",
            "group/physics.jpg", "group/general-science.jpg", "group/default.jpg", "group/geography.jpg",
            "group/environmental-study.jpg", "group/political-science.jpg", "group/general-knowledge.jpg",
            "group/geometry.jpg", "group/algebra.jpg", "group/information-technology.jpg", "group/mathematics.jpg",
            "group/sci-tech.jpg"};

    private GroupApi groupApi;
    private EditText groupNameEdit, displayNameEdit;
    private RadioButton activeTrueRadio, activeFalseRadio;
    private RecyclerView thumbnailList;

    /**
     * Read from the "isEditable" extra, defaulting to true. It is passed to every tree node binder
     * and forwarded unchanged to AddMembersActivity.
     */
    private boolean editable;
    /**
     * Created only when the "edit" extra exists. buildSubjectTree reads it only after checking
     * that editResponse is non-null, which is set in the same branch.
     */
    private List<String> memberIds;
    private TreeNode rootNode;
    private StandardSubjectResponse groupResponse;
    private GroupEditDetailResponse editResponse;
    private GroupThumbnailAdapter thumbnailAdapter;

    @Override
    public int getLayoutResource() {
        return R.layout.activity_add_group;
    }

    @Override
    public void initViews() {
        setScreenNameRes(R.string.ga_add_group);
        groupApi = new GroupApi(this);
        editable = getIntent().getBooleanExtra("isEditable", true);
        if (getIntent().hasExtra("edit")) {
            memberIds = new ArrayList<>();
            editResponse = (GroupEditDetailResponse) getIntent().getSerializableExtra("edit");
            for (int i = 0; i < editResponse.getData().getIgssm().size(); i++) {
                // Ids are stored as strings so they can be compared with
                // String.valueOf(subject.id) when the tree is built.
                memberIds.add(editResponse.getData().getIgssm().get(i).getId() + "");
            }
            Button button = findViewById(R.id.btnAddMembers);
            button.setText("Edit Members");
        }
    }

    @Override
    public void setupListeners() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        groupNameEdit = findViewById(R.id.edtGroupName);
        displayNameEdit = findViewById(R.id.edtDisplayName);
        thumbnailList = findViewById(R.id.recyclerView);
        thumbnailList.setLayoutManager(new GridLayoutManager(this, 3));
        ViewCompat.setNestedScrollingEnabled(thumbnailList, false);
        activeTrueRadio = findViewById(R.id.radioTrue);
        activeFalseRadio = findViewById(R.id.radioFalse);
    }

    @Override
    public void setupToolbar() {
    }

    @Override
    public void setupData() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (getIntent().hasExtra("edit")) {
            getSupportActionBar().setTitle(R.string.title_edit_group);
        } else {
            getSupportActionBar().setTitle(R.string.title_group_create);
        }
        loadSubjects();
    }

    private void loadSubjects() {
        showLoading();
        // instituteId and userId come from BaseActivity. The result arrives in onSubjectsLoaded.
        groupApi.getStandardSubjectForTeacher(instituteId, userId, this::onSubjectsLoaded);
    }

    private void onSubjectsLoaded(ApiResponse apiResponse) {
        hideLoading();
        // Success means status 1 with a non-null result. Otherwise only the no-internet message is
        // shown and rootNode stays null, so onAddMembersClick later refuses to continue.
        if (apiResponse.status == 1 && apiResponse.result != null) {
            groupResponse = (StandardSubjectResponse) apiResponse.result;

            // The adapter exists only on success. openAddMembers reads its selectedPosition, and
            // that method is reachable only after the tree is built later in this same branch.
            thumbnailAdapter = new GroupThumbnailAdapter(this, THUMBNAILS);
            thumbnailList.setAdapter(thumbnailAdapter);

            if (editResponse != null) {
                groupNameEdit.setText(editResponse.getData().getGroup().getName());
                displayNameEdit.setText(editResponse.getData().getGroup().getDisplayName());
                activeTrueRadio.setChecked(editResponse.getData().getGroup().isStatus());
                activeFalseRadio.setChecked(!editResponse.getData().getGroup().isStatus());

                if (!TextUtils.isEmpty(editResponse.getData().getGroup().getThumb())) {
                    // Keeps the text after the last '/', so "a/b/physics.jpg" becomes
                    // "physics.jpg". A value without '/' gives lastIndexOf -1 and so keeps the
                    // whole string.
                    String thumb = editResponse.getData().getGroup().getThumb().substring(editResponse.getData().getGroup().getThumb().lastIndexOf("/") + 1);
                    for (int j = 0; j < THUMBNAILS.length; j++) {
                        // Substring match, and the first hit wins. "physics.jpg" matches
                        // "group/physics.jpg" at index 8. If nothing matches, the adapter keeps
                        // its own default selection.
                        if (THUMBNAILS[j].contains(thumb)) {
                            thumbnailAdapter.selectedPosition = j;
                            thumbnailAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }

            } else {
                // A new group starts as active.
                activeTrueRadio.setChecked(true);
                activeFalseRadio.setChecked(false);
            }

            buildSubjectTree();
        } else {
            showMessageRes(R.string.no_internet_connection);
        }
    }

    /**
     * Builds the tree as group, then item, then topic. Below a topic come either subjects directly
     * or subtopics holding subjects. Child order mirrors the response list order, and
     * openAddMembers depends on that to map selected nodes back to ids.
     */
    private void buildSubjectTree() {
        ViewGroup containerView = findViewById(R.id.container);
        // A fresh root is created on every load. Group nodes are appended in response order, so
        // child index i of the root equals subjectGroups index i.
        rootNode = TreeNode.root();
        for (int i = 0; i < groupResponse.data.subjectGroups.size(); i++) {
            final StandardSubjectResponse.SubjectGroup subjectGroup = groupResponse.data.subjectGroups.get(i);
            TreeNode subjectRoot = createTreeNode(subjectGroup.name, false);
            for (int j = 0; j < subjectGroup.items.size(); j++) {
                final StandardSubjectResponse.SubjectItem subjectItem = subjectGroup.items.get(j);
                TreeNode subjectItemNode = createTreeNode(subjectItem.name, false);
                for (int k = 0; k < subjectItem.topics.size(); k++) {
                    final StandardSubjectResponse.SubjectTopic topic = subjectItem.topics.get(k);
                    TreeNode topicNode = createTreeNode(topic.name, false);
                    // A topic with null or empty subtopics holds subjects directly. If it has no
                    // subjects either, the topic node stays childless.
                    if (topic.subtopics == null || topic.subtopics.size() == 0) {
                        if (topic.subjects != null && topic.subjects.size() != 0) {
                            for (int z = 0; z < topic.subjects.size(); z++) {
                                final StandardSubjectResponse.Standard2 subject = topic.subjects.get(z);
                                TreeNode subjectNode = createTreeNode(subject.name, true);
                                // When editing, subjects that are already mapped to the group
                                // start out selected.
                                if(editResponse != null && memberIds.contains(String.valueOf(subject.id))) {
                                    subjectNode.setSelected(true);
                                }
                                topicNode.addChild(subjectNode);
                            }
                        }
                    } else {
                        for (int l = 0; l < topic.subtopics.size(); l++) {
                            final StandardSubjectResponse.Subtopic subTopic = topic.subtopics.get(l);
                            TreeNode subTopicNode = createTreeNode(subTopic.name, false);
                            // Each subtopic becomes an intermediate node whose children are its
                            // subjects, one level deeper than subjects placed directly under a
                            // topic.
                            for (int z = 0; z < subTopic.subjects.size(); z++) {
                                final StandardSubjectResponse.Standard2 subject = subTopic.subjects.get(z);
                                TreeNode subjectNode = createTreeNode(subject.name, true);
                                if(editResponse != null && memberIds.contains(String.valueOf(subject.id))) {
                                    subjectNode.setSelected(true);
                                }
                                subTopicNode.addChild(subjectNode);
                            }
                            topicNode.addChild(subTopicNode);
                        }
                    }
                    subjectItemNode.addChild(topicNode);
                }
                subjectRoot.addChild(subjectItemNode);
            }
            rootNode.addChildren(new TreeNode[]{subjectRoot});
        }
        TreeView treeView = new TreeView(this, rootNode);
        treeView.setDefaultAnimation(true);
        // Selection mode lets the subject nodes carry the selected flags that openAddMembers reads
        // back through isSelected.
        treeView.setSelectionModeEnabled(true);
        treeView.setUseAutoToggle(true);
        treeView.setDefaultContainerStyle(R.style.TreeNodeStyleCustom);
        treeView.setUseAutoToggle(true);
        containerView.addView(treeView.getView());
    }

    private TreeNode createTreeNode(String subject, boolean isSelectable) {
        // Only subject leaves are created with isSelectable true. Group, item, topic and subtopic
        // headers pass false.
        return new TreeNode(new NodeValue(subject))
                .setViewHolder(new SelectableHeaderBinder(this, isSelectable, true, editable));
    }

    public void onAddMembersClick(View view) {
        if (!AppUtility.isClickAllowed(this)) return;
        // Checks run in this order: name empty, name shorter than 3, display name empty, display
        // name shorter than 3. For example, a name of "ab" gets the minimum-length message.
        // Lengths are measured before trimming, but the trimmed text is what gets sent.
        if (groupNameEdit.getText().toString().length() == 0) {
            showMessageRes(R.string.enter_group_name);
        } else if (groupNameEdit.getText().toString().length() < 3) {
            showMessageRes(R.string.enter_min_group_name);
        } else if (displayNameEdit.getText().toString().length() == 0) {
            showMessageRes(R.string.enter_display_name);
        } else if (displayNameEdit.getText().toString().length() < 3) {
            showMessageRes(R.string.enter_min_group_display_name);
        } else if (rootNode == null || rootNode.getChildren() == null) {
            showMessage("");
        } else {
            openAddMembers();
        }
    }

    private void openAddMembers() {
        // The walk below relies on the tree mirroring the response: root children are subject
        // groups, then items, then topics.
        List<TreeNode> standards = rootNode.getChildren();
        // Collect the ids of all selected leaf nodes as a comma separated list
        String sem = "";
        for (int i = 0; i < standards.size(); i++) {
            List<TreeNode> items = standards.get(i).getChildren();
            for (int j = 0; j < items.size(); j++) {
                List<TreeNode> topics = items.get(j).getChildren();
                for (int k = 0; k < topics.size(); k++) {
                    List<TreeNode> subjects = topics.get(k).getChildren();
                    for (int z = 0; z < subjects.size(); z++) {
                        // At the fourth level, a childless node is treated as a subject sitting
                        // directly under its topic and is looked up as
                        // topics.get(k).subjects.get(z). A node with children is a subtopic, whose
                        // child x maps to subtopics.get(z).subjects.get(x).
                        if (subjects.get(z).getChildren().size() == 0) {
                            if (subjects.get(z).isSelected()) {
                                // Every id is prefixed with a comma, so selecting ids 4 and 9
                                // builds ",4,9".
                                sem = sem + "," + groupResponse.data.subjectGroups.get(i).items.get(j).topics.get(k).subjects.get(z).id;
                            }
                        } else {
                            List<TreeNode> subtopics = subjects.get(z).getChildren();
                            for (int x = 0; x < subtopics.size(); x++) {
                                if (subtopics.get(x).isSelected()) {
                                    sem = sem + "," + groupResponse.data.subjectGroups.get(i).items.get(j).topics.get(k).subtopics.get(z).subjects.get(x).id;
                                }
                            }
                        }
                    }
                }
            }
        }
        // An empty string means no subject node was selected.
        if (sem.equals("")) {
            showMessageRes(R.string.select_subject);
        } else {
            // Drops the leading comma, turning ",4,9" into "4,9", the form sent as
            // subject_map_ids.
            sem = sem.substring(1);

            LogUtils.log("sem", sem);
            LogUtils.log("isActive", activeTrueRadio.isChecked() + "");
            LogUtils.log("thumb", THUMBNAILS[thumbnailAdapter.selectedPosition] + "");


            Intent intent = new Intent(AddGroupActivity.this, AddMembersActivity.class);
            intent.putExtra("group_name", groupNameEdit.getText().toString().trim());
            intent.putExtra("display_name", displayNameEdit.getText().toString().trim());
            intent.putExtra("subject_map_ids", sem);
            intent.putExtra("isActive", activeTrueRadio.isChecked());
            intent.putExtra("isEditable", editable);
            intent.putExtra("thumb", THUMBNAILS[thumbnailAdapter.selectedPosition]);
            if (editResponse != null) {
                // The "array" extra is forwarded unchanged. AddMembersActivity uses it to
                // preselect students who were previously chosen.
                intent.putExtra("array", getIntent().getSerializableExtra("array"));
                intent.putExtra("edit", editResponse);
            }
            // Request code 5 is matched in onActivityResult.
            startActivityForResult(intent, 5);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the member screen reports success, this screen also returns RESULT_OK, so its
        // caller sees the group as saved.
        if (resultCode == RESULT_OK && requestCode == 5) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
