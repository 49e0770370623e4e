package com.qihoo.jiagu;

public enum ActionCmd implements DeviceInfo {
    UPLOAD_CLICK,
    RELOAD_CLICK,
    SIGN_INFO_CLICK,
    VIP_TOOL_CLICK,
    HELP_CLICK,
    HOME_CLICK;

    @Override
    public int getCode() {
        return ordinal();
    }
}
