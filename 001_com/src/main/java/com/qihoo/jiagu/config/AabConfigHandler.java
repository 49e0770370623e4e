package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.ConfigAabService;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.util.StringUtils2;
import com.torsara.config.loader.AabFlagKey;

import jakarta.persistence.EntityManager;

public class AabConfigHandler extends ConfigHandler<ConfigAab> {

    AabConfigHandler() {
    }

    public static AabConfigHandler getInstance() {
        return Holder.INSTANCE.get();
    }

    private enum Holder {
        INSTANCE;

        private final AabConfigHandler instance = new AabConfigHandler();

        AabConfigHandler get() {
            return instance;
        }
    }

    @Override
    public ObjectNode fetchNode(ConfigAab config, EntityManager em) {
        if (config == null || StringUtils2.allEmpty(config.getFuncFlag(true))) {
            config = ConfigAabService.getInstance().findConfigAab(em);
        }
        return config == null ? null : parseNode(config.getFuncFlag(true));
    }

    @Override
    public String buildFlagString() {
        ObjectNode node = loadNode();
        if (node == null || !AppState.getVipInfo().isAabVip()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (AabFlagKey flag : AabFlagKey.values()) {
            if (node.hasNonNull(flag.getKey())) {
                builder.append(flag.getLabel());
            }
        }
        return builder.toString();
    }
}
