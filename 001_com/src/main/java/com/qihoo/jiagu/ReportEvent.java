package com.qihoo.jiagu;

public enum ReportEvent implements DeviceInfo {
    SHOW_LOCAL_TASKS,
    SHOW_REMOTE_TASKS,
    LOCAL_TASK_DETAILS,
    REMOTE_TASK_DETAILS,
    LOCAL_REMOVE_TASK,
    REMOTE_STOP_TASK,
    LOCAL_REFRESH,
    REMOTE_REFRESH,
    LOCAL_OPEN_FOLDER,
    REMOTE_OPEN_FOLDER,
    REMOTE_ADD_FILE,
    REMOTE_RELOAD,
    REMOTE_HELP,
    REMOTE_TAB_CLICK,
    UNEXPECTED_EXIT;

    @Override
    public int getCode() {
        return ordinal();
    }
}
