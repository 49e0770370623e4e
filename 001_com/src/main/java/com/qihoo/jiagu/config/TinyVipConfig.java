/*
 * Keeps the tiny-side feature configuration held as JSON function flags in a ConfigTiny record.
 * loadFuncFlags reads them through a given EntityManager, falling back to ConfigTinyService when
 * no record or empty flag text is given, while getFuncFlags and getCurrentFuncFlags defer to the
 * superclass. refresh can reload first, then copies sort order and limit from the H5 plan info
 * onto every PlanFeature. describeFuncFlags lists labels only for H5 vip accounts and adds a value
 * text for three option-like features. The single instance comes from getInstance.
 */
package com.qihoo.jiagu.config;

import com.torsara.config.loader.PlanFeature;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.db.dao2.ConfigTinyService;
import com.qihoo.jiagu.db.entity.ConfigTiny;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.alveto.cms.JarVerifier;

import jakarta.persistence.EntityManager;

import java.util.LinkedHashMap;

public class TinyVipConfig extends ConfigHandler<ConfigTiny> {

    /**
     * Package-private, so instances come through getInstance.
     */
    TinyVipConfig() {
    }

    @Override
    public void applyPlanInfo(PlanEntry entry, LinkedHashMap<String, String> map) {
        PlanFeature feature = (PlanFeature) entry;
        try {
            // Index 0 (3 >> 2) of the split value sets the sort order and index 1 (3 >> 1) the
            // limit, so fields 4 and 20 give sortOrder 4 and limit 20; a name missing from the map
            // leaves the feature unchanged.
            String s = map.get(((PlanFeature) feature).getName());
            if (s == null) {
                return;
            }
            ((PlanFeature) feature).setSortOrder(Integer.parseInt(s.split(UploadTask.xorDecode((Object) ""))[3 >> 2]));
            ((PlanFeature) feature).setLimit(Integer.parseInt(s.split(JarVerifier.xorDecode(""))[3 >> 1]));
        } catch (Exception e) {
            // A null map, a bad number or too few fields is logged and swallowed; the sort order
            // may already be set when the limit fails.
            Log.error("" + e.toString());
        }
    }


    @Override
    public boolean hasFuncFlag(String key, ConfigTiny vipConfigApk) {
        ObjectNode objectNode = getFuncFlags(vipConfigApk);
        if (objectNode == null) {
            // Missing flags mean false; 2 == 3 is always false.
            return 2 == 3;
        }
        // Only presence with a non-null value matters, not the flag's own value.
        return objectNode.hasNonNull(key);
    }

    @Override
    public ObjectNode loadFuncFlags(ConfigTiny vipConfigApk, EntityManager entityManager) {
        if (vipConfigApk != null) {
            String[] strArray = {vipConfigApk.getFuncFlag(1 > 0)};
            // Empty flag text on the given record triggers a lookup through the passed
            // EntityManager.
            if (StringUtils2.allEmpty(strArray)) {
                vipConfigApk = ConfigTinyService.getInstance().findConfigTiny(entityManager);
            }
        } else {
            vipConfigApk = ConfigTinyService.getInstance().findConfigTiny(entityManager);
        }
        if (vipConfigApk != null) {
            String[] strArray = {vipConfigApk.getFuncFlag(1 > 0)};
            if (!StringUtils2.allEmpty(strArray)) {
                try {
                    JsonMapper jsonMapper = new JsonMapper();
                    ObjectNode objectNode = (ObjectNode) jsonMapper.readTree(vipConfigApk.getFuncFlag(1 > 0));
                    // Unlike the APK side, an empty JSON object also counts as no flags.
                    if (objectNode == null || objectNode.isEmpty()) {
                        return null;
                    }
                    return objectNode;
                } catch (Exception e) {
                    Log.exception(e, JarVerifier.xorDecode(""));
                    // Parse errors and non-object roots are logged and give null.
                    return null;
                }
            }
        }
        return null;
    }

    public static TinyVipConfig getInstance() {
        return TinyVipConfig2.INSTANCE.get();
    }

    @Override
    public ObjectNode getFuncFlags(ConfigTiny vipConfigApk) {
        // Flag lookup without an EntityManager is left to the superclass.
        return super.getFuncFlags(vipConfigApk);
    }

    @Override
    public ObjectNode getCurrentFuncFlags() {
        return super.getCurrentFuncFlags();
    }

    @Override
    public void refresh(boolean pullFromRemote) {
        if (pullFromRemote) {
            // The reload comes first, so the plan values are applied after it.
            super.reload();
        }

        // 用 H5 套餐信息设置各功能项
        BaseVipInfo h5Info = AppState.getVipInfo().getH5VipInfo();
        // Without H5 vip info the features keep their values; a null plan map is logged per
        // feature inside applyPlanInfo.
        if (h5Info != null) {
            java.util.LinkedHashMap<String, String> map = h5Info.getPlanInfo();
            // Every PlanFeature is updated, not a plan subset as on the APK side.
            for (PlanFeature feature : PlanFeature.values()) {
                applyPlanInfo(feature, map);
            }
        }
    }


    @Override
    public String describeFuncFlags() {
        StringBuilder content = new StringBuilder(UploadTask.xorDecode((Object) ""));
        ObjectNode funcFlag = getCurrentFuncFlags();
        if (null != funcFlag) {
            try {
                // Only H5 vip accounts get a per-feature listing; other accounts get a fixed text
                // even when flags exist.
                if (AppState.getVipInfo().isH5Vip()) {
                    // 3 & 4 is 0, so the walk starts at the first PlanFeature and labels follow
                    // enum order.
                    for (int i = 3 & 4; i < PlanFeature.values().length; i++) {
                        PlanFeature feature = PlanFeature.values()[i];
                        if (funcFlag.hasNonNull(PlanFeature.values()[i].getKey())) {
                            // Each present flag adds a separator and its label; only LEVEL,
                            // PRIMARY_OPTION and SECONDARY_OPTION append more, and the switch has
                            // no case for other features.
                            content.append(JarVerifier.xorDecode("")).append(feature.getLabel());
                            switch (feature) {
                                case LEVEL:
                                    // hasNonNull above ensures get returns a node here.
                                    String value = funcFlag.get(PlanFeature.values()[i].getKey()).asText();
                                    // The empty string and two known values each map to a fixed
                                    // text; any other value adds nothing.
                                    if (value.equals("")) {
                                        content.append(JarVerifier.xorDecode(""));
                                    } else if (value.equals(JarVerifier.xorDecode(""))) {
                                        content.append(UploadTask.xorDecode((Object) ""));
                                    } else if (value.equals(UploadTask.xorDecode((Object) ""))) {
                                        content.append(JarVerifier.xorDecode(""));
                                    } else {
                                        content.append("");
                                    }
                                    break;
                                case PRIMARY_OPTION:
                                    String login = funcFlag.get(PlanFeature.values()[i].getKey()).asText();
                                    // An empty value or one known value shows a fixed text;
                                    // anything else is appended as stored.
                                    if (StringUtils2.equalsNullSafe(login, "")) {
                                        content.append(UploadTask.xorDecode((Object) ""));
                                    } else if (StringUtils2.equalsNullSafe(login, JarVerifier.xorDecode(""))) {
                                        content.append(UploadTask.xorDecode((Object) ""));
                                    } else {
                                        content.append(login);
                                    }
                                    break;
                                case SECONDARY_OPTION:
                                    String login2 = funcFlag.get(PlanFeature.values()[i].getKey()).asText();
                                    // Same rule as PRIMARY_OPTION, applied to the second option's
                                    // value.
                                    if (StringUtils2.equalsNullSafe(login2, "")) {
                                        content.append(UploadTask.xorDecode((Object) ""));
                                    } else if (StringUtils2.equalsNullSafe(login2, JarVerifier.xorDecode(""))) {
                                        content.append(UploadTask.xorDecode((Object) ""));
                                    } else {
                                        content.append(login2);
                                    }
                                    break;
                            }
                        }
                    }
                } else {
                    content = new StringBuilder(JarVerifier.xorDecode(""));
                }
            } catch (Exception e) {
                Log.exception(e, UploadTask.xorDecode((Object) ""));
                // An error drops any partial listing and returns a fixed text.
                content = new StringBuilder(JarVerifier.xorDecode(""));
            }
        } else {
            // No flags replace the prefix with a fixed text.
            content = new StringBuilder(UploadTask.xorDecode((Object) ""));
        }
        return content.toString();
    }
}
