package com.qihoo.jiagu.download.base;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.dialog.MessageBox;

import java.awt.Component;

/**
 * 加固前的账号和套餐检查：只有已登录、且已载入的套餐数据里该产品的套餐有效时才放行
 */
public class VipGate {

    public static String decodeString(Object s) {
        return (String) s;
    }

    /**
     * 已登录且有该产品的有效套餐
     */
    public boolean checkLicense(Component parent, ProductType productType) {
        if (!AppState.isLoggedIn()) {
            refuse(parent, "请先登录账号。");
            return false;
        }
        return verifyPlanAccess(parent, productType);
    }

    /**
     * 有该产品的有效套餐
     */
    public boolean verifyPlanAccess(Component parent, ProductType productType) {
        if (hasPlan(AppState.getVipInfo(), productType)) {
            return true;
        }
        refuse(parent, "当前账号没有该服务的有效套餐，请开通后再加固。");
        return false;
    }

    static boolean hasPlan(VipInfo vipInfo, ProductType productType) {
        if (vipInfo == null || productType == null) {
            return false;
        }
        switch (productType) {
            case APK:
                return vipInfo.isApkVip();
            case AAB:
            case DEFAULT:
                return vipInfo.isAabVip();
            case APK_PLUGIN:
                return vipInfo.isApkPluginVip();
            case HARMONY:
                return vipInfo.isHarmonyVip();
            case HARMONY_NEXT:
                return vipInfo.isHarmonyNextVip();
            case ANDROID_SDK:
                return vipInfo.isSdkVip();
            case H5:
            case TINY:
                return vipInfo.isH5Vip();
            case IOS:
                return vipInfo.isIosVip();
            default:
                return false;
        }
    }

    /**
     * 提示被拒绝的原因
     */
    protected void refuse(Component parent, String message) {
        MessageBox.showInfo(parent, message);
    }
}
