package com.qihoo.jiagu;

public enum AppReportEvent implements DeviceInfo {
    launchEvent,
    registerDialogEvent,
    MENU_EXIT,
    MENU_RESTART,
    MENU_DEVELOPER,
    MENU_HELP,
    MENU_GUIDE,
    MENU_LINK,
    MENU_ABOUT,
    APK_FILES_DROPPED,
    AAB_FILES_DROPPED,
    AAB_TOOL,
    PKG_TOOL,
    SIGN_APK,
    SIGN_CREATOR,
    SIGN_HARMONY,
    SIGN_HARMONY_NEXT,
    AD_CLOSED,
    AD_DETAIL_CLICKED,
    AD_SKIPPED,
    EVENT_SUBMIT_ASYNC_SUCCESS,
    EVENT_SUBMIT_ASYNC_FAILED,
    REPORT_ACTION_ADD_APP,
    REPORT_ACTION_CLICK,
    REPORT_ACTION_CLICK_BUY_BUTTON,
    REPORT_ACTION_REFRESH_JIAGU_CACHE_ANDROID,
    REPORT_ACTION_VIEW_IOS_HARDENING;

    @Override
    public int getCode() {
        return ordinal();
    }
}
