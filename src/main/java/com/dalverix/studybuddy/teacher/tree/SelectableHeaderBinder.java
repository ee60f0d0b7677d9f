/*
 * Builds the row view for one tree node, showing its NodeValue text, an expand arrow and a
 * selection checkbox. getView() must run first, because it stores the arrow and checkbox that
 * updateArrow() and setSelectVisible() later use. In cascade mode, checking the box clears the
 * tree and selects a single leaf; otherwise it marks the node and all its descendants.
 */
package com.dalverix.studybuddy.teacher.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalverix.studybuddy.R;
import com.dalverix.studybuddy.customviews.treeview.TreeNode;

public class SelectableHeaderBinder extends TreeNode.Binder<NodeValue> {

    @Override
    public View getView(TreeNode node, NodeValue value) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_selectable_header, null, false);
        TextView textView = (TextView) view.findViewById(R.id.node_value);
        textView.setText(value.value);

        arrowIcon = (ImageView) view.findViewById(R.id.arrow_icon);
        if (node.isLeaf()) arrowIcon.setVisibility(View.GONE);

        selector = (CheckBox) view.findViewById(R.id.node_selector);
        // The listener is attached before the initial setChecked, so when node.isSelected()
        // changes the box's state, onItemChecked runs as if the user had clicked.
        selector.setOnCheckedChangeListener((compoundButton, b) -> onItemChecked(node, compoundButton, b));
        selector.setChecked(node.isSelected());

        if (this.selectable) {
            selector.setVisibility(View.VISIBLE);
        } else {
            selector.setVisibility(View.GONE);
        }
        selector.setEnabled(this.enabled);

        return view;
    }

    private void onItemChecked(TreeNode node, CompoundButton checkBox, boolean isChecked) {
        if (cascade) {
            // Only a leaf can be selected here, and selecting it clears every other selection.
            if (node.isLeaf()) {
                getTreeView().deselectAll();
                getTreeView().selectNode(node, isChecked);
            } else {
                getTreeView().selectNode(node, false);
            }
        } else {
            // Non-cascade: the node is marked directly and each descendant through the tree view;
            // for example, checking root R with child A and grandchild A1 selects R, then A, then
            // A1.
            node.setSelected(isChecked);
            setChildrenChecked(node, isChecked);
        }
    }

    private void setChildrenChecked(TreeNode node, boolean isChecked) {
        for (TreeNode treeNode : node.getChildren()) {
            getTreeView().selectNode(treeNode, isChecked);
            if (treeNode.getChildren().size() != 0) {
                setChildrenChecked(treeNode, isChecked);
            }
        }
    }

    @Override
    public void updateArrow(boolean isExpand) {
        arrowIcon.setImageResource(isExpand ? R.drawable.arrow_down : R.drawable.arrow_up);
    }

    @Override
    public void setSelectVisible(boolean visible) {
        if (!selectable) {
            selector.setVisibility(View.GONE);
        } else {
            selector.setVisibility(visible ? View.VISIBLE : View.GONE);
            // Resyncing the box here can also fire onItemChecked through the listener set in
            // getView.
            selector.setChecked(node.isSelected());
        }
    }

    /**
     * Overwritten on every getView call, so one binder instance tracks only the last view it
     * built.
     */
    private ImageView arrowIcon;
    private CheckBox selector;
    private final boolean selectable;
    private final boolean enabled;
    private final boolean cascade;

    public SelectableHeaderBinder(Context context, boolean selectable, boolean cascade, boolean enabled) {
        super(context);
        this.selectable = selectable;
        this.enabled = enabled;
        this.cascade = cascade;
    }
}
