package com.torsara.config.loader;

import com.qihoo.jiagu.config.PlanEntry;

public interface FlagEntry extends PlanEntry {

    @Override
    default String getGroup() {
        return "";
    }

    @Override
    default String getName() {
        return "";
    }

    @Override
    default String getKey() {
        return "";
    }

    @Override
    default String getValue() {
        return "";
    }

    @Override
    default String getLabel() {
        return "";
    }

    @Override
    default String getDescription() {
        return "";
    }

    default String getTitle() {
        return getLabel();
    }

    default String getConfigKey() {
        return getKey();
    }

    default String getParamKey() {
        return "";
    }

    default String getValueType() {
        return getValue();
    }

    default String getCode() {
        return "";
    }

    default String getPlanKey() {
        return getName();
    }
}
