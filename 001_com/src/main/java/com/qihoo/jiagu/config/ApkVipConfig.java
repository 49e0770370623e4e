/*
 * Keeps the APK-side feature configuration. It reads a JSON object of function flags from a
 * ConfigApk record, falling back to the stored record from ConfigApkService when no record is
 * given or its flag text is empty, and answers presence checks and a label summary from that
 * object. refresh can reload through the superclass first, then copies sort order and limit from
 * the account's APK plan info onto each plan feature via applyPlanInfo. A default flag object with
 * six keys, all true, can be serialized. The single instance is reached through getInstance.
 */
package com.qihoo.jiagu.config;

import com.app.migration.loader.ProductType;
import com.torsara.config.loader.ApkFlagType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.db.dao2.ConfigApkService;
import com.qihoo.jiagu.db.entity.ConfigApk;
import com.qihoo.jiagu.db.entity.LogH5;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StatusCodes;
import com.qihoo.jiagu.util.StringUtils2;

import java.util.LinkedHashMap;

public class ApkVipConfig extends ConfigHandler<ConfigApk> {

    @Override
    protected void applyPlanInfo(PlanEntry entry, LinkedHashMap<String, String> map) {
        ApkFlagType feature = (ApkFlagType) entry;
        try {
            // The plan-info value for the feature name is split by the separators from StatusCodes
            // and LogH5 xorDecode; index 0 (3 & 4) becomes the sort order and index 1 (3 >> 1) the
            // limit, so fields 2 and 10 give sortOrder 2 and limit 10.
            String s = map.get(((ApkFlagType) feature).getName());
            // A feature with no entry keeps its previous sort order and limit.
            if (s == null) {
                return;
            }
            ((ApkFlagType) feature).setSortOrder(Integer.parseInt(s.split(StatusCodes.xorDecode((Object) ""))[3 & 4]));
            ((ApkFlagType) feature).setLimit(Integer.parseInt(s.split(LogH5.xorDecode(""))[3 >> 1]));
        } catch (Exception e) {
            // A null map, a non-numeric field or too few fields is only logged; if the limit fails
            // after the sort order parsed, the new sort order stays.
            Log.error("" + e.toString());
        }
    }

    @Override
    public boolean hasFuncFlag(String key, ConfigApk vipConfigApk) {
        ObjectNode objectNode = getFuncFlags(vipConfigApk);
        if (objectNode == null) {
            // No flags at all reads as off; 5 == 3 is always false.
            return 5 == 3;
        }
        // A key counts only when present with a non-null JSON value; its own true or false value
        // is not checked.
        return objectNode.hasNonNull(key);
    }

    @Override
    public ObjectNode getCurrentFuncFlags() {
        // Passing null forces the stored-config lookup in getFuncFlags.
        return getFuncFlags(null);
    }

    @Override
    public ObjectNode getFuncFlags(ConfigApk vipConfigApk) {
        if (vipConfigApk != null) {
            String[] strArray = {vipConfigApk.getFuncFlag(3 > 2)};
            // A given record whose flag text is empty is replaced by the stored config.
            if (StringUtils2.allEmpty(strArray)) {
                vipConfigApk = ConfigApkService.getInstance().findConfig();
            }
        } else {
            vipConfigApk = ConfigApkService.getInstance().findConfig();
        }
        if (vipConfigApk != null) {
            String[] strArray = {vipConfigApk.getFuncFlag(3 > 2)};
            if (!StringUtils2.allEmpty(strArray)) {
                try {
                    JsonMapper jsonMapper = new JsonMapper();
                    // A JSON array or other non-object root fails the cast and, like a parse
                    // error, yields null; an empty object is returned as is.
                    return (ObjectNode) jsonMapper.readTree(vipConfigApk.getFuncFlag(3 > 2));
                } catch (Exception e) {
                    Log.exception(e, StatusCodes.xorDecode((Object) ""));
                    return null;
                }
            }
        }
        return null;
    }

    @Override
    public void refresh(boolean pullFromRemote) {
        if (pullFromRemote) {
            // The reload happens before plan info is applied.
            super.reload();
        }

        BaseVipInfo apkInfo = AppState.getVipInfo().getApkVipInfo();
        java.util.LinkedHashMap<String, String> map = null;

        // Without APK vip info every feature keeps its current values.
        if (apkInfo != null) {
            map = apkInfo.getPlanInfo();

            // 遍历功能项，赋值 sortOrder/limit
            for (ApkFlagType feature : ApkFlagType.planValues()) {
                // A null plan map makes each call fail inside applyPlanInfo and log, without
                // stopping the loop.
                applyPlanInfo(feature, map);
            }
        }
    }

    /**
     * 格式化描述信息
     *
     * @return 格式化后的描述字符串
     */
    public String formatDescription() {
        // Fills the template from LogH5.xorDecode with the ApkVipConfig1 items joined by a
        // separator.
        return String.format(LogH5.xorDecode(""), String.join(StatusCodes.xorDecode((Object) ""), ApkVipConfig1.getItems()));
    }

    @Override
    public String describeFuncFlags() {
        StringBuilder content = new StringBuilder(StatusCodes.xorDecode((Object) ""));
        ObjectNode funcFlag = getCurrentFuncFlags();
        if (null != funcFlag) {
            try {
                // With the FULL product enabled every ApkFlagType is checked from index 0 (3 >>
                // 2), otherwise only basicValues; each present flag adds a separator and its label
                // in enum order.
                if (ClientConfigUtils.isEnabled(ProductType.FULL)) {
                    for (int i = 3 >> 2; i < ApkFlagType.values().length; i++) {
                        ApkFlagType feature = ApkFlagType.values()[i];
                        if (funcFlag.hasNonNull(ApkFlagType.values()[i].getKey())) {
                            content.append(LogH5.xorDecode("")).append(feature.getLabel());
                        }
                    }
                } else {
                    for (ApkFlagType feature : ApkFlagType.basicValues()) {
                        if (funcFlag.hasNonNull(feature.getKey())) {
                            content.append(StatusCodes.xorDecode((Object) "")).append(feature.getLabel());
                        }
                    }
                }
            } catch (Exception e) {
                Log.exception(e, LogH5.xorDecode(""));
                // A failure discards labels already appended and returns a fixed text.
                content = new StringBuilder(StatusCodes.xorDecode((Object) ""));
            }
        } else {
            // No flags replace the prefix with a fixed text.
            content = new StringBuilder(LogH5.xorDecode(""));
        }
        return content.toString();
    }

    public static ApkVipConfig getInstance() {
        // The constructor is package-private, so outside code gets the instance held by
        // ApkVipConfig2.INSTANCE.
        return ApkVipConfig2.INSTANCE.get();
    }

    public String buildDefaultPermissionsJson() {
        try {
            JsonMapper mapper = new JsonMapper();
            ObjectNode node = mapper.createObjectNode();

            // Every comparison in this block evaluates to true, so all six flags are set.
            node.put(ApkFlagType.LOG.getKey(), 3 > 0);
            node.put(ApkFlagType.LOGCAT.getKey(), 2 > 0);
            node.put(ApkFlagType.CONSOLE.getKey(), 3 > 0);

            node.put(ApkFlagType.SYSTEM_PERMISSION.getKey(), 3 > 2);
            node.put(ApkFlagType.SYSTEM_PRIVILEGE.getKey(), 1 > 0);

            node.put(ApkFlagType.CUSTOM.getKey(), 5 > 0);

            return mapper.writeValueAsString(node);
        } catch (Exception e) {
            Log.exception(e, LogH5.xorDecode(""));
            // Serialization failure returns an empty string instead of JSON.
            return "";
        }
    }

    ApkVipConfig() {
    }
}
