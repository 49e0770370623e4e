package com.qihoo.jiagu;

public enum CmdMainEvent implements DeviceInfo {
    MAIN_WINDOW_SHOWN,
    REGISTRATION_REJECTED,
    NOTICE_CLICKED,
    SDK_HELP_CLICKED,
    OFFICIAL_SITE_CLICKED,
    CONTACT_CLICKED,
    VERSION_CLICKED,
    MAIN_TAB_SHOWN,
    SDK_TAB_SHOWN,
    H5_TAB_SHOWN,
    TOOL_TAB_SHOWN,
    SCAN_TAB_SHOWN,
    INTRO_TAB_SHOWN,
    EXIT;

    @Override
    public int getCode() {
        return ordinal();
    }
}
