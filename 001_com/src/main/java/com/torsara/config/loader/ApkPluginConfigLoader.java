/*
 * Loads APK plugin configuration rows with a native query, turns each row into a ConfigApkPlugin,
 * and reports one result code for the whole batch. sync formats the caller's field list into a
 * query template, runs the query, and commits and closes the manager before any mapping. It then
 * passes each row through mapRow and each mapped entity to ConfigApkPluginService. mapRow looks up
 * a qid for the row's user name, decrypts the plugin config column with the APK plugin key seed,
 * and turns each recognised flag code into a JSON key that becomes the entity's funcFlag. The
 * shared instance comes from getInstance, and the constructor is package-private.
 */
package com.torsara.config.loader;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.app.migration.loader.ProductType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.db.dao2.ConfigApkPluginService;
import com.qihoo.jiagu.db.entity.ConfigApkPlugin;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.net.http.FileDownloader;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.TupleUtil;
import com.qihoo.jiagu.util.VersionUtil;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * APK插件配置加载器
 */
public class ApkPluginConfigLoader extends BaseConfigLoader<ConfigApkPlugin> {

    /**
     * 同步完整的 APK Plugin 配置数据
     *
     * @param entityManager 可选的 EntityManager，为 null 时从 JpaSessionManager 获取
     * @param fields        查询字段
     * @return Result code
     */
    @Override
    public int sync(EntityManager entityManager, String fields) {
        // The manager is stored in the inherited entityManager2 field so the catch block closes
        // the same one. A manager passed in by the caller is also committed and closed by this
        // method.
        this.entityManager2 = (entityManager == null)
                ? JpaSessionManager.getInstance().createManager()
                : entityManager;
        try {
            String qrySql = FileDownloader.decodeString("");
            // The caller's fields string is spliced into the template through String.format, so a
            // malformed template throws, lands in the catch and returns FAILED.
            String finalSql = String.format(qrySql, fields);
            List<Tuple> dataRset = this.entityManager2.createNativeQuery(finalSql, Tuple.class).getResultList();
            // The manager is closed right after reading, so mapRow and the service calls below run
            // without it.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager2);

            // 没有数据
            if (ListUtils.allNull(dataRset)) {
                // This is the only path to NO_DATA: ListUtils.allNull found nothing usable in the
                // query result.
                return ResultCodes.NO_DATA.getCode();
            }

            List<ConfigApkPlugin> configList = new ArrayList<>();
            for (Tuple tuple : dataRset) {
                ConfigApkPlugin configApkPlugin = new ConfigApkPlugin();
                // mapRow returns null for a blank user name, a missing qid, five empty source
                // columns or a mapping exception, and such rows are skipped instead of failing the
                // batch.
                configApkPlugin = this.mapRow(configApkPlugin, tuple);
                if (configApkPlugin != null) {
                    configList.add(configApkPlugin);
                }
            }

            // 依旧没数据则返回更新失败
            if (ListUtils.allNull(configList)) {
                // Rows existed but none of them mapped, which is reported as FAILED rather than
                // NO_DATA.
                return ResultCodes.FAILED.getCode();
            }

            List<Integer> updateResults = new ArrayList<>();
            for (ConfigApkPlugin configApkPlugin : configList) {
                // The boolean from isPluginEnabled is recorded as 1 or 0 for each mapped entity.
                boolean exists = ConfigApkPluginService.getInstance().isPluginEnabled(configApkPlugin);
                updateResults.add(exists ? 1 : 0);
            }

            // Every entity must give 1, so results 1, 1, 0 return FAILED even though two
            // succeeded. Rows skipped by mapRow count neither way.
            if (updateResults.stream().allMatch(x -> x == 1)) {
                return ResultCodes.SUCCESS.getCode();
            } else {
                return ResultCodes.FAILED.getCode();
            }
        } catch (Exception x) {
            // Exceptions from the query, the mapping loop or the service calls all end here. The
            // manager is closed and FAILED is returned.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager2);
            Log.exception(x, VersionUtil.xorDecode(""));
            return ResultCodes.FAILED.getCode();
        }
    }

    public static ApkPluginConfigLoader getInstance() {
        return ApkPluginConfigLoaderHolder.INSTANCE.get();
    }

    /**
     * Fills target from one row and returns it, or returns null so sync skips the row. A blank
     * user name, or a user name that SettingsStore maps to no qid, logs an error and stops
     * mapping. The five source columns are read as strings with null turned into "", so the later
     * blank checks never see null.
     */
    @Override
    protected ConfigApkPlugin mapRow(ConfigApkPlugin target, Tuple tuple) {
        final String userName = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, FileDownloader.decodeString(""), String.class), "");
        if (StringUtils2.isBlankString(userName, true)) {
            Log.error(VersionUtil.xorDecode(""));
            return null;
        }
        target.setUserName(userName);
        final String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.error(FileDownloader.decodeString(""));
            return null;
        }
        target.setQid(qid);

        final String mbox_uni_plugin_config = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, VersionUtil.xorDecode(""), String.class), "");
        final String json_mbox_uni_plugin_home_flag = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, FileDownloader.decodeString(""), String.class), "");
        final String mbox_uni_plugin_home = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, VersionUtil.xorDecode(""), String.class), "");
        final String json_mbox_uni_plugin_filter_flag = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, FileDownloader.decodeString(""), String.class), "");
        final String mbox_uni_plugin_filter = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, VersionUtil.xorDecode(""), String.class), "");

        final String[] distFilter = new String[5];
        distFilter[0] = json_mbox_uni_plugin_home_flag;
        distFilter[1] = mbox_uni_plugin_home;
        distFilter[2] = json_mbox_uni_plugin_filter_flag;
        distFilter[3] = mbox_uni_plugin_filter;
        distFilter[4] = mbox_uni_plugin_config;
        // A row whose five columns are all empty yields no entity and, unlike the user name and
        // qid failures, logs nothing.
        if (StringUtils2.allEmpty(distFilter)) {
            return null;
        }

        try {
            // 处理JSON扩展字段，构建funcFlag数据
            JsonMapper mapper = new JsonMapper();
            ObjectNode rootNode = mapper.createObjectNode();
            if (!StringUtils2.isBlankString(mbox_uni_plugin_config, true)) {
                // The key seed is set on the static AesCipher just before decrypting because the
                // same cipher is also used with the H5 product seed.
                AesCipher.setKeySeed(ProductType.APK_PLUGIN.getKeySeed());
                String decText3DE = AesCipher.decrypt(mbox_uni_plugin_config);
                if (!StringUtils2.isBlankString(decText3DE, true)) {
                    // Codes that ApkPluginFlag.fromCode does not recognise come back null and are
                    // ignored.
                    for (String t : decText3DE.split(FileDownloader.decodeString(""))) {
                        ApkPluginFlag flag = ApkPluginFlag.fromCode(t);
                        if (null != flag) {
                            // A flag whose value type equals the empty string acts as a plain
                            // switch and is stored as true. Any other flag copies its column into
                            // the JSON only when that column is not blank.
                            if (StringUtils2.equalsNullSafe(flag.getValueType(), "")) {
                                rootNode.put(flag.getKey(), true);
                            } else {
                                switch (flag) {
                                    case HOME_FLAG -> {
                                        if (!StringUtils2.isBlankString(json_mbox_uni_plugin_home_flag, true)) {
                                            rootNode.put(flag.getKey(), json_mbox_uni_plugin_home_flag);
                                        }
                                    }
                                    case HOME -> {
                                        if (!StringUtils2.isBlankString(mbox_uni_plugin_home, true)) {
                                            rootNode.put(flag.getKey(), mbox_uni_plugin_home);
                                        }
                                    }
                                    case FILTER_FLAG -> {
                                        if (!StringUtils2.isBlankString(json_mbox_uni_plugin_filter_flag, true)) {
                                            // Filter values must pass both
                                            // FileUtil.needsProtection and
                                            // FileUtil.isRegularFilePath. If either check fails,
                                            // the key is left out without a log.
                                            if (FileUtil.needsProtection(json_mbox_uni_plugin_filter_flag)) {
                                                if (FileUtil.isRegularFilePath(json_mbox_uni_plugin_filter_flag)) {
                                                    rootNode.put(flag.getKey(), json_mbox_uni_plugin_filter_flag);
                                                }
                                            }
                                        }
                                    }
                                    case FILTER -> {
                                        if (!StringUtils2.isBlankString(mbox_uni_plugin_filter, true)) {
                                            if (FileUtil.needsProtection(mbox_uni_plugin_filter)) {
                                                if (FileUtil.isRegularFilePath(mbox_uni_plugin_filter)) {
                                                    rootNode.put(flag.getKey(), mbox_uni_plugin_filter);
                                                }
                                            }
                                        }
                                    }
                                    default -> {
                                        // 其余不处理
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // 序列化扩展配置
            final String extCfg = rootNode.isEmpty() ? "" : mapper.writeValueAsString(rootNode);
            // funcFlag is "" when no key was collected, for example when the config column is
            // blank or decrypts to blank text. Otherwise it holds the JSON object text.
            target.setFuncFlag(extCfg);
            // pn is set to the empty string for every mapped row.
            target.setPn("");
            return target;
        } catch (Exception x) {
            // A decryption or serialization failure drops only this row, and sync treats the null
            // like any other skipped row.
            Log.exception(x, VersionUtil.xorDecode(""));
            return null;
        }
    }

    ApkPluginConfigLoader() {
    }
}
