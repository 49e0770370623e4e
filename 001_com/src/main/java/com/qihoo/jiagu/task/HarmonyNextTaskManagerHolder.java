/*
 * Creates the single HarmonyNextTaskManager when getInstance first reads INSTANCE.
 */
package com.qihoo.jiagu.task;

// Holds the lazily created singleton.
class HarmonyNextTaskManagerHolder {
    static final HarmonyNextTaskManager INSTANCE = new HarmonyNextTaskManager();

    private HarmonyNextTaskManagerHolder() {
    }
}
