package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.torsara.config.loader.ApkFlagType;

import java.util.ArrayList;
import java.util.List;

class ApkVipConfig1 {

    static List<String> getItems() {
        List<String> items = new ArrayList<>();
        ObjectNode node = ApkVipConfig.getInstance().getCurrentFuncFlags();
        if (node != null) {
            for (ApkFlagType feature : ApkFlagType.values()) {
                if (node.hasNonNull(feature.getKey())) {
                    items.add(feature.getLabel());
                }
            }
        }
        return items;
    }
}
