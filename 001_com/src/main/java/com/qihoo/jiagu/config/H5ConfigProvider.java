package com.qihoo.jiagu.config;

import com.torsara.config.loader.H5FuncFlag;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.bean.account.PlanRenewInfo;
import com.qihoo.jiagu.db.dao2.ConfigH5Dao;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.db.entity.LogIos;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.LinkedHashMap;

public class H5ConfigProvider extends ConfigHandler<ConfigH5> {

    H5ConfigProvider() {
        super();
    }

    public static H5ConfigProvider getInstance() {
        return Holder.INSTANCE.get();
    }

    private enum Holder {
        INSTANCE;

        private final H5ConfigProvider instance = new H5ConfigProvider();

        H5ConfigProvider get() {
            return instance;
        }
    }


    @Override
    public ObjectNode toNode(ConfigH5 instance) {
        return super.toNode(instance);
    }

    @Override
    public boolean hasKey(String key, ConfigH5 instance) {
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
        // 获取用户信息
        BaseVipInfo baseVipInfo = AppState.getVipInfo().getH5VipInfo();
        if (baseVipInfo == null) {
            return;
        }
        var planInfo = baseVipInfo.getPlanInfo();

        for (H5FuncFlag key : H5FuncFlag.values()) {
            applyFlag(key, planInfo);
        }
    }

    @Override
    public void applyFlag(PlanEntry flag, LinkedHashMap<String, String> planInfo) {
        H5FuncFlag key = (H5FuncFlag) flag;
        try {
            String value = planInfo.get(key.getPlanKey());
            if (value == null) {
                return;
            }
            key.setLimit(Integer.parseInt(value.split(LogIos.decode(""))[0]));
            key.setStatus(Integer.parseInt(value.split(PlanRenewInfo.decodeXorString(""))[1]));
        } catch (Exception e) {
            Log.exception(e, LogIos.decode(""));
        }

    }

    @Override
    public ObjectNode fetchNode(ConfigH5 instance, EntityManager em) {
        ConfigH5 localInstance = instance;
        if (instance != null) {
            if (StringUtils2.allEmpty(instance.getFuncFlag(true))) {
                localInstance = ConfigH5Dao.getInstance().findOne(em);
            }
        } else {
            localInstance = ConfigH5Dao.getInstance().findOne(em);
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
            Log.exception(e, LogIos.decode(""));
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
        StringBuilder builder = new StringBuilder(PlanRenewInfo.decodeXorString(""));
        // 加载配置文件
        ObjectNode node = loadNode();
        if (node != null) {
            try {
                boolean isVip =  AppState.getVipInfo().isH5Vip();
                if (isVip) {
                    for (H5FuncFlag flag : H5FuncFlag.values()) {
                        if (node.hasNonNull(flag.getKey())) {
                            builder.append(LogIos.decode("")).append(flag.getCode());
                            switch (flag) {
                                case TEXT_OPTION -> {
                                    String v = node.get(flag.getKey()).asText();
                                    if (StringUtils2.isEqual(v, "")) {
                                        v = PlanRenewInfo.decodeXorString("");
                                    } else if (StringUtils2.isEqual(v, LogIos.decode(""))) {
                                        v = PlanRenewInfo.decodeXorString("");
                                    }
                                    builder.append(v);
                                }
                                case LEVEL_OPTION -> {
                                    String v = node.get(flag.getKey()).asText();
                                    String appCode = "";
                                    if (v.equals("")) {
                                        appCode = LogIos.decode("");
                                    } else if (v.equals(LogIos.decode(""))) {
                                        appCode = PlanRenewInfo.decodeXorString("");
                                    } else if (v.equals(PlanRenewInfo.decodeXorString(""))) {
                                        appCode = LogIos.decode("");
                                    }
                                    builder.append(appCode);
                                }
                                case EXTRA_TEXT_OPTION -> {
                                    String v = node.get(flag.getKey()).asText();
                                    if (StringUtils2.isEqual(v, "")) {
                                        v = PlanRenewInfo.decodeXorString("");
                                    } else if (StringUtils2.isEqual(v, LogIos.decode(""))) {
                                        v = PlanRenewInfo.decodeXorString("");
                                    }
                                    builder.append(v);
                                }
                            }
                        }
                    }

                } else {
                    builder = new StringBuilder(LogIos.decode(""));
                }
            } catch (Exception e) {
                Log.exception(e, PlanRenewInfo.decodeXorString(""));
                builder = new StringBuilder(LogIos.decode(""));
            }
        } else {
            builder = new StringBuilder(PlanRenewInfo.decodeXorString(""));
        }

        return builder.toString();
    }
}
