/*
 * AndroidTreeView subclass that accepts the app's TreeNode wrappers by unwrapping them and adds an
 * indent switch on top of the container style.
 */
package com.dalverix.studybuddy.customviews.treeview;

import android.content.Context;

import com.unnamed.b.atv.view.AndroidTreeView;

/**
 * Tree view of the app's adapted tree API, built on the served atv AndroidTreeView. Rows come from
 * each node's Binder.
 */
public class TreeView extends AndroidTreeView {

    private boolean cascadeEnabled;
    private boolean indentEnabled = true;
    private int style;

    public TreeView(Context context, TreeNode root) {
        this(context, root.node);
    }

    public TreeView(Context context, com.unnamed.b.atv.model.TreeNode root) {
        super(context, root);
    }

    /** Records whether selections are meant to cascade; the binders carry out the cascading. */
    public void setCascadeEnabled(boolean cascadeEnabled) {
        this.cascadeEnabled = cascadeEnabled;
    }

    public void setSelectable(boolean selectable) {
        setSelectionModeEnabled(selectable);
    }

    /** Children are indented by the container style; without indent they get none. */
    public void setIndentEnabled(boolean indentEnabled) {
        this.indentEnabled = indentEnabled;
        // Both setters apply the same rule, so their order does not matter: setStyle(s) then
        // setIndentEnabled(false) applies 0, and turning indent back on restores s because style
        // is kept.
        setDefaultContainerStyle(indentEnabled ? style : 0);
    }

    public void setStyle(int style) {
        this.style = style;
        setDefaultContainerStyle(indentEnabled ? style : 0);
    }

    public void selectNode(TreeNode node, boolean selected) {
        // Unwraps to the library node and uses AndroidTreeView's own selectNode.
        selectNode(node.node, selected);
    }
}
