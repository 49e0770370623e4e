package com.qihoo.jiagu.config;

import com.torsara.config.loader.HarmonyFlagKey;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.bean.upload.http.LiveCloudHttp;
import com.qihoo.jiagu.db.dao2.ConfigHarmonyService;
import com.qihoo.jiagu.db.entity.ConfigHarmony;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.LinkedHashMap;

public class LoginService extends ConfigHandler<ConfigHarmony> {

    LoginService() {
        super();
    }

    public static LoginService getInstance() {
        return Holder.INSTANCE.get();
    }

    private enum Holder {
        INSTANCE;

        private final LoginService instance = new LoginService();

        LoginService get() {
            return instance;
        }
    }

    @Override
    public ObjectNode toNode(ConfigHarmony instance) {
        return super.toNode(instance);
    }

    @Override
    public boolean hasKey(String key, ConfigHarmony instance) {
        ObjectNode node = toNode(instance);
        if (node == null) {
            return false;
        }
        return node.hasNonNull(key);
    }

    @Override
    public void applyAll(boolean reset) {
        if (reset) {
            super.reset();
        }
        for (HarmonyFlagKey flag : HarmonyFlagKey.values()) {
            applyFlag(flag, null);
        }
    }

    @Override
    public void applyFlag(PlanEntry flag, LinkedHashMap<String, String> planInfo) {
        HarmonyFlagKey key = (HarmonyFlagKey) flag;
        boolean isVip = AppState.getVipInfo().isHarmonyVip();
        key.setStatus(isVip ? 1 : 0);
    }

    @Override
    public boolean isEnabled() {
        return super.isEnabled();
    }

    @Override
    public ObjectNode fetchNode(ConfigHarmony instance, EntityManager em) {
        ConfigHarmony localInstance = instance;
        if (instance != null) {
            if (StringUtils2.allEmpty(instance.getFuncFlag(true))) {
                localInstance = ConfigHarmonyService.getInstance().findConfigHarmony(em);
            }
        } else {
            localInstance = ConfigHarmonyService.getInstance().findConfigHarmony(em);
        }
        if (localInstance == null || StringUtils2.allEmpty(localInstance.getFuncFlag(true))) {
            return null;
        }

        ObjectNode node;
        try {
            JsonMapper mapper = new JsonMapper();
            node = (ObjectNode) mapper.readTree(localInstance.getFuncFlag(true));
            if (node != null && node.isEmpty()) {
                return null;
            }
        } catch (Exception e) {
            Log.exception(e, ObjectRequestResult.xorString(""));
            return null;
        }

        return node;
    }

    @Override
    public ObjectNode loadNode() {
        return super.loadNode();
    }

    @Override
    public String buildFlagString() {
        StringBuilder builder = new StringBuilder(ObjectRequestResult.xorString(""));

        ObjectNode node = loadNode();
        if (node != null) {
            try {
                boolean isVip = AppState.getVipInfo().isHarmonyVip();
                if (isVip) {
                    for (HarmonyFlagKey flag : HarmonyFlagKey.values()) {
                        if (node.hasNonNull(flag.getKey())) {
                            builder.append(LiveCloudHttp.onResponse("")).append(flag.getCode());
                        }
                    }
                } else {
                    builder = new StringBuilder(ObjectRequestResult.xorString(""));
                }
            } catch (Exception e) {
                Log.exception(e, LiveCloudHttp.onResponse(""));
                builder = new StringBuilder(ObjectRequestResult.xorString(""));
            }
        } else {
            builder = new StringBuilder(LiveCloudHttp.onResponse(""));
        }

        return builder.toString();
    }
}
