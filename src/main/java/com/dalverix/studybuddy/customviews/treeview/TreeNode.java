/*
 * Wrapper over the atv library's TreeNode: each method forwards to the wrapped node, and children
 * are linked at the library level by unwrapping the argument. Wrappers hold no state of their own,
 * so several of them can stand for one underlying node. Binder bridges the library's view-holder
 * callbacks to the app's getView, updateArrow and setSelectVisible.
 */
package com.dalverix.studybuddy.customviews.treeview;

import android.content.Context;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Node of the app's adapted tree API. It is a handle on a node of the served atv tree
 * (com.unnamed.b.atv), which keeps the value, children and selection; a Binder makes its row view.
 */
public class TreeNode {

    /**
     * Package-private so TreeView can hand the underlying node to AndroidTreeView.
     */
    final com.unnamed.b.atv.model.TreeNode node;

    TreeNode(com.unnamed.b.atv.model.TreeNode node) {
        this.node = node;
    }

    public TreeNode(Object value) {
        this(new com.unnamed.b.atv.model.TreeNode(value));
    }

    public static TreeNode root() {
        return new TreeNode(com.unnamed.b.atv.model.TreeNode.root());
    }

    public TreeNode setBinder(Binder<?> binder) {
        node.setViewHolder(binder);
        return this;
    }

    public TreeNode addChild(TreeNode child) {
        node.addChild(child.node);
        // Returns the parent, not the child, so calls chain on the same node.
        return this;
    }

    public TreeNode addChildren(TreeNode... children) {
        for (TreeNode child : children) {
            node.addChild(child.node);
        }
        return this;
    }

    public List<TreeNode> getChildren() {
        List<TreeNode> children = new ArrayList<>();
        for (com.unnamed.b.atv.model.TreeNode child : node.getChildren()) {
            // A fresh wrapper per child on every call, so results are not the same objects across
            // calls; changes made through them still reach the shared underlying nodes.
            children.add(new TreeNode(child));
        }
        return children;
    }

    public Object getValue() {
        return node.getValue();
    }

    public boolean isLeaf() {
        return node.isLeaf();
    }

    public boolean isSelected() {
        return node.isSelected();
    }

    public void setSelected(boolean selected) {
        node.setSelected(selected);
    }

    public void setExpanded(boolean expanded) {
        node.setExpanded(expanded);
    }

    /**
     * Makes the row view of a node. The tree calls updateArrow when the node opens or closes and
     * setSelectVisible when selection mode turns on or off.
     */
    public abstract static class Binder<E> extends com.unnamed.b.atv.model.TreeNode.BaseNodeViewHolder<E> {

        protected TreeNode node;

        public Binder(Context context) {
            super(context);
        }

        public abstract View getView(TreeNode node, E value);

        public void updateArrow(boolean isExpand) {
        }

        public void setSelectVisible(boolean visible) {
        }

        @Override
        public View createNodeView(com.unnamed.b.atv.model.TreeNode atvNode, E value) {
            // Stored before getView runs so a subclass can use the node field inside it.
            node = new TreeNode(atvNode);
            return getView(node, value);
        }

        @Override
        public TreeView getTreeView() {
            // The cast only holds when the tree was built as this package's TreeView; otherwise it
            // throws ClassCastException.
            return (TreeView) super.getTreeView();
        }

        @Override
        public void toggle(boolean active) {
            updateArrow(active);
        }

        @Override
        public void toggleSelectionMode(boolean editMode) {
            setSelectVisible(editMode);
        }
    }
}
