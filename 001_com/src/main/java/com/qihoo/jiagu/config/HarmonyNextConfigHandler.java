package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.HarmonyConfigRepository;
import com.qihoo.jiagu.db.entity.ConfigHarmonyNext;
import com.qihoo.jiagu.util.StringUtils2;
import com.torsara.config.loader.HarmonyFlagKey;

import jakarta.persistence.EntityManager;

public class HarmonyNextConfigHandler extends ConfigHandler<ConfigHarmonyNext> {

    HarmonyNextConfigHandler() {
    }

    public static HarmonyNextConfigHandler getInstance() {
        return Holder.INSTANCE.get();
    }

    private enum Holder {
        INSTANCE;

        private final HarmonyNextConfigHandler instance = new HarmonyNextConfigHandler();

        HarmonyNextConfigHandler get() {
            return instance;
        }
    }

    @Override
    public ObjectNode fetchNode(ConfigHarmonyNext config, EntityManager em) {
        if (config == null || StringUtils2.allEmpty(config.getFuncFlag(true))) {
            config = HarmonyConfigRepository.getInstance().getConfigInfo(em);
        }
        return config == null ? null : parseNode(config.getFuncFlag(true));
    }

    @Override
    public String buildFlagString() {
        ObjectNode node = loadNode();
        if (node == null || !AppState.getVipInfo().isHarmonyNextVip()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (HarmonyFlagKey flag : HarmonyFlagKey.values()) {
            if (node.hasNonNull(flag.getKey())) {
                builder.append(flag.getLabel());
            }
        }
        return builder.toString();
    }
}
