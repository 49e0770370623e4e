/*
 * Holds a label and code for a group of signing tasks of one type; addAll accepts tasks but does
 * nothing here.
 */
package com.qihoo.jiagu.task3;

import com.qihoo.jiagu.signing.SigningBase;

import java.util.ArrayList;

public class Group<T extends SigningBase> {

    protected String label;

    protected String code;

    public synchronized void addAll(String taskType, ArrayList<T> pendingTasks) {
        // 默认实现为空
    }

    public Group(String label, String code) {
        this.label = label;
        this.code = code;
    }
}
