/*
 * Builds the single HarmonyTaskManager when getInstance first reads INSTANCE.
 */
package com.qihoo.jiagu.task;

// Holds the lazily created singleton.
class HarmonyTaskManagerHolder {
    static final HarmonyTaskManager INSTANCE = new HarmonyTaskManager();

    private HarmonyTaskManagerHolder() {
    }
}
