package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.LinkedHashMap;

/**
 * Base of the per-product flag configs. The subclasses override its steps under several names; each
 * name falls through to the next one, so whichever name a subclass overrides is the one that runs.
 */
public abstract class ConfigHandler<T> {

    // reading the stored flags of one config (null: the stored one)
    public ObjectNode fetchNode(T config, EntityManager em) {
        return findNode(config, em);
    }

    public ObjectNode findNode(T config, EntityManager em) {
        return loadFuncFlags(config, em);
    }

    public ObjectNode loadFuncFlags(T config, EntityManager em) {
        return null;
    }

    public ObjectNode readNode(T config) {
        return toNode(config);
    }

    public ObjectNode readFuncFlag(T config) {
        return toNode(config);
    }

    public ObjectNode getConfig(T config) {
        return toNode(config);
    }

    public ObjectNode toNode(T config) {
        return buildNode(config);
    }

    public ObjectNode buildNode(T config) {
        return getFuncFlags(config);
    }

    public ObjectNode getFuncFlags(T config) {
        return fetchNode(config, null);
    }

    public ObjectNode loadNode() {
        return getNode();
    }

    public ObjectNode getNode() {
        return getCurrentFuncFlags();
    }

    public ObjectNode getCurrentFuncFlags() {
        return toNode(null);
    }

    public boolean hasKey(String key, T config) {
        return hasFlag(key, config);
    }

    public boolean hasFlag(String key, T config) {
        return hasFuncFlag(key, config);
    }

    public boolean hasFuncFlag(String key, T config) {
        ObjectNode node = toNode(config);
        return node != null && node.hasNonNull(key);
    }

    // taking one plan entry from the account's plan info
    public void applyFlag(PlanEntry entry, LinkedHashMap<String, String> planInfo) {
        loadFromMap(entry, planInfo);
    }

    public void loadFromMap(PlanEntry entry, LinkedHashMap<String, String> planInfo) {
        applyPlanInfo(entry, planInfo);
    }

    protected void applyPlanInfo(PlanEntry entry, LinkedHashMap<String, String> planInfo) {
    }

    public void applyAll(boolean reload) {
        applyPlanInfo(reload);
    }

    public void applyPlanInfo(boolean reload) {
        refresh(reload);
    }

    public void refresh(boolean reload) {
        if (reload) {
            reset();
        }
    }

    // fetching the account's plans again and storing the client config
    public void reset() {
        applyDefaults();
    }

    public void applyDefaults() {
        reload();
    }

    public void reload() {
        refresh();
    }

    public void refresh() {
        ClientConfigUtils.saveClientConfig(0);
    }

    // whether a flag config is stored
    public boolean isReady() {
        return isLoggedIn();
    }

    public boolean isLoggedIn() {
        return isConfigured();
    }

    public boolean isConfigured() {
        return isEnabled();
    }

    public boolean isEnabled() {
        return loadNode() != null;
    }

    // the text that lists the stored flags
    public String getDeviceModel() {
        return formatDescription();
    }

    public String formatDescription() {
        return getReason();
    }

    public String getReason() {
        return getSystemVersion();
    }

    public String getSystemVersion() {
        return getLogTag();
    }

    public String getLogTag() {
        return buildConfigText();
    }

    public String buildConfigText() {
        return buildSummary();
    }

    public String buildSummary() {
        return buildFlagString();
    }

    public String buildFlagString() {
        return describeFuncFlags();
    }

    public String describeFuncFlags() {
        return "";
    }

    protected ObjectNode parseNode(String funcFlag) {
        if (StringUtils2.allEmpty(funcFlag)) {
            return null;
        }
        try {
            ObjectNode node = (ObjectNode) new JsonMapper().readTree(funcFlag);
            return (node != null && node.isEmpty()) ? null : node;
        } catch (Exception e) {
            Log.exception(e, "");
            return null;
        }
    }
}
