package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.db.dao2.ConfigAndroidSdkDao;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.util.StringUtils2;
import com.torsara.config.loader.SdkFlagType;

import jakarta.persistence.EntityManager;

public class AndroidSdkConfigHandler extends ConfigHandler<ConfigAndroidSdk> {

    AndroidSdkConfigHandler() {
    }

    public static AndroidSdkConfigHandler getInstance() {
        return Holder.INSTANCE.get();
    }

    private enum Holder {
        INSTANCE;

        private final AndroidSdkConfigHandler instance = new AndroidSdkConfigHandler();

        AndroidSdkConfigHandler get() {
            return instance;
        }
    }

    @Override
    public ObjectNode fetchNode(ConfigAndroidSdk config, EntityManager em) {
        if (config == null || StringUtils2.allEmpty(config.getFuncFlag(true))) {
            config = ConfigAndroidSdkDao.getInstance().findOne(em);
        }
        return config == null ? null : parseNode(config.getFuncFlag(true));
    }

    @Override
    public String buildFlagString() {
        ObjectNode node = loadNode();
        if (node == null || !AppState.getVipInfo().isSdkVip()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (SdkFlagType flag : SdkFlagType.values()) {
            if (node.hasNonNull(flag.getKey())) {
                builder.append(flag.getLabel());
            }
        }
        return builder.toString();
    }
}
