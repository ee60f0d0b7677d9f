/*
 * Holds the fixed label text that SelectableHeaderBinder shows for one tree node.
 */
package com.dalverix.studybuddy.teacher.tree;

public class NodeValue {

    public final String value;

    public NodeValue(String value) {
        this.value = value;
    }

}
