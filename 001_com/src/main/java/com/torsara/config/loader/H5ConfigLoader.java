/*
 * Loads H5 configuration rows with a native query, maps each one to a ConfigH5 and saves it, and
 * separately rewrites the funcFlag JSON of the stored H5 configs. sync builds the query from a
 * template and the caller's fields, closes the manager, maps each row with mapRow, saves each
 * entity through ConfigH5Dao.saveDefault, and reports one result code. mapRow decrypts the
 * work-flag column with the H5 key seed and turns the recognised flag codes into JSON keys,
 * checking file-path or allowed-value rules for each flag. syncFuncFlags works only on records
 * already held by the DAO and converts a boolean TAB_SWITCH into the empty-string marker that
 * mapRow writes.
 */
package com.torsara.config.loader;

import com.b.b.binary.Envelope;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.app.migration.loader.ProductType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.db.dao2.ConfigH5Dao;
import com.qihoo.jiagu.db.entity.ConfigH5;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Environment;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.TupleUtil;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * H5 配置加载器
 */
public class H5ConfigLoader extends BaseConfigLoader<ConfigH5> {

    /**
     * The constructor is package-private, so outside code gets the instance through getInstance.
     */
    H5ConfigLoader() {
    }

    public static H5ConfigLoader getInstance() {
        return H5ConfigLoaderHolder.INSTANCE.get();
    }

    /**
     * 同步完整的 H5 配置数据（包括功能配置）
     *
     * @param entityManager 可选的 EntityManager，为 null 时从 JpaSessionManager 获取
     * @param fields        查询字段
     * @return Result code
     */
    @Override
    public int sync(EntityManager entityManager, String fields) {
        // The manager is stored in the inherited entityManager2 field so the catch block closes
        // the same one. A manager passed in by the caller is also committed and closed here.
        this.entityManager2 = (entityManager == null)
                ? JpaSessionManager.getInstance().createManager()
                : entityManager;
        try {
            String qrySql = Envelope.unscramble("");
            // The caller's fields string is spliced into the template via String.format, so a
            // malformed template throws and ends in FAILED.
            String finalSql = String.format(qrySql, fields);
            List<Tuple> dataRset = this.entityManager2.createNativeQuery(finalSql, Tuple.class).getResultList();
            // The manager is closed before mapping, and mapRow and the DAO calls below do not use
            // it.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager2);

            // 没有数据
            if (ListUtils.allNull(dataRset)) {
                // This is the only path to NO_DATA: ListUtils.allNull found nothing usable in the
                // query result.
                return ResultCodes.NO_DATA.getCode();
            }

            List<ConfigH5> configList = new ArrayList<>();
            for (Tuple tuple : dataRset) {
                ConfigH5 configH5 = new ConfigH5();
                // A null from mapRow (blank user name, no qid, all seven columns empty, or an
                // exception) drops the row instead of failing the batch.
                configH5 = this.mapRow(configH5, tuple);
                if (configH5 != null) {
                    configList.add(configH5);
                }
            }

            // 依旧没数据则返回更新失败
            if (ListUtils.allNull(configList)) {
                // Rows were found but none mapped, which is reported as FAILED.
                return ResultCodes.FAILED.getCode();
            }

            List<Integer> updateResults = new ArrayList<>();
            for (ConfigH5 configH5 : configList) {
                // The boolean from saveDefault is recorded as 1 or 0 for each mapped entity.
                boolean exists = ConfigH5Dao.getInstance().saveDefault(configH5);
                updateResults.add(exists ? 1 : 0);
            }

            // Every save must succeed, so results 1, 1, 0 give FAILED. Rows that mapRow skipped
            // count neither way.
            if (updateResults.stream().allMatch(x -> x == 1)) {
                return ResultCodes.SUCCESS.getCode();
            } else {
                return ResultCodes.FAILED.getCode();
            }
        } catch (Exception x) {
            // Any exception during querying, mapping or saving ends here. The manager is closed
            // and FAILED is returned.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager2);
            Log.exception(x, Environment.xorDecode(""));
            return ResultCodes.FAILED.getCode();
        }
    }

    /**
     * 同步 funcFlag
     *
     * @return boolean
     */
    public boolean syncFuncFlags() {
        // Loads every stored ConfigH5 and looks for a non-null TAB_SWITCH key in its funcFlag
        // JSON. When the key is present, a true value is replaced with "" and a false value is
        // removed. The record is then passed to ConfigH5Dao.existsDefault and the boolean result
        // is recorded.
        try {
            List<ConfigH5> dataList = ConfigH5Dao.getInstance().findAll();
            if (dataList == null) {
                // A null list from findAll counts as success. An empty list instead reaches the
                // final check with no results.
                return true;
            }

            List<Integer> updateResults = new ArrayList<>();
            for (ConfigH5 configH5 : dataList) {
                try {
                    JsonMapper mapper = new JsonMapper();
                    // A blank funcFlag starts from an empty object. Otherwise the stored text is
                    // parsed and cast to ObjectNode, so JSON that is not an object throws and is
                    // caught for this record only.
                    ObjectNode rootNode = StringUtils2.isBlankString(configH5.getFuncFlag(true), true)
                            ? mapper.createObjectNode()
                            : (ObjectNode) mapper.readTree(configH5.getFuncFlag(true));
                    // A record without a non-null TAB_SWITCH key is left untouched and counts as
                    // 1.
                    if (rootNode.hasNonNull(H5FuncFlag.TAB_SWITCH.getKey())) {
                        // 布尔值转为空字符串标记，false 则移除
                        boolean jFlag = rootNode.get(H5FuncFlag.TAB_SWITCH.getKey()).asBoolean();
                        // Jackson's asBoolean reads the "" marker as false, so a record whose
                        // TAB_SWITCH is already "" loses the key on this path.
                        if (jFlag) {
                            rootNode.put(H5FuncFlag.TAB_SWITCH.getKey(), "");
                        } else {
                            rootNode.remove(H5FuncFlag.TAB_SWITCH.getKey());
                        }

                        // 保存
                        configH5.setFuncFlag(mapper.writeValueAsString(rootNode));
                        // The changed JSON is set on the entity before existsDefault receives it,
                        // and only this branch calls the DAO.
                        boolean success = ConfigH5Dao.getInstance().existsDefault(configH5);
                        updateResults.add(success ? 1 : 0);
                    } else {
                        updateResults.add(1);
                    }
                } catch (Exception x) {
                    // A record that fails to parse or save is logged and adds no result, so it
                    // counts neither for nor against the outcome.
                    Log.exception(x);
                }
            }

            // Returns true when at least one result is 1: results 0, 0 give false and 0, 1 give
            // true. With no results at all, for example an empty list or every record throwing,
            // allMatch is true and the method returns false.
            return !updateResults.stream().allMatch(x -> x == 0);
        } catch (Exception x) {
            // Only failures outside the per-record try, such as from findAll, reach here and
            // return false.
            Log.exception(x, Environment.xorDecode(""));
            return false;
        }
    }

    /**
     * Fills target from one row or returns null so sync skips it. A blank user name, or no qid
     * from SettingsStore, logs an error and stops mapping. Seven columns are then read as strings
     * with null turned into "", and a row where all seven are empty is dropped without a log.
     */
    @Override
    protected ConfigH5 mapRow(ConfigH5 target, Tuple tuple) {
        final String userName = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Envelope.unscramble(""), String.class), "");
        if (StringUtils2.isBlankString(userName, true)) {
            Log.error(Environment.xorDecode(""));
            return null;
        }
        target.setUserName(userName);
        final String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.error(Envelope.unscramble(""));
            return null;
        }
        target.setQid(qid);

        final String json_mbox_tmp_uni_h5_work_flag = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Environment.xorDecode(""), String.class), "");
        final String mbox_tmp_uni_h5_home_icon = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Envelope.unscramble(""), String.class), "");
        final String mbox_tmp_uni_h5_home_work = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Environment.xorDecode(""), String.class), "");
        final String mbox_tmp_uni_h5_mbox_icon = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Envelope.unscramble(""), String.class), "");
        final String mbox_tmp_uni_h5_list = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Environment.xorDecode(""), String.class), "");
        final String mbox_tmp_uni_h5_prop = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Envelope.unscramble(""), String.class), "");
        final String mbox_tmp_uni_h5_sys_prop = Objects.requireNonNullElse(TupleUtil.getTupleValue(tuple, Environment.xorDecode(""), String.class), "");
        if (StringUtils2.allEmpty(mbox_tmp_uni_h5_home_icon, mbox_tmp_uni_h5_home_work, mbox_tmp_uni_h5_mbox_icon, mbox_tmp_uni_h5_list, mbox_tmp_uni_h5_prop, mbox_tmp_uni_h5_sys_prop, json_mbox_tmp_uni_h5_work_flag)) {
            return null;
        }

        try {
            // 处理JSON扩展字段，构建funcFlag数据
            JsonMapper mapper = new JsonMapper();
            ObjectNode rootNode = mapper.createObjectNode();
            if (!StringUtils2.isBlankString(json_mbox_tmp_uni_h5_work_flag, true)) {
                // The H5 seed is set on the static AesCipher right before decrypting because the
                // APK plugin loader sets its own seed on the same cipher. Only this work-flag
                // column is decrypted, and the other columns are used as read.
                AesCipher.setKeySeed(ProductType.H5.getKeySeed());
                String decText3DE = AesCipher.decrypt(json_mbox_tmp_uni_h5_work_flag);
                if (!StringUtils2.isBlankString(decText3DE, true)) {
                    // Each piece is looked up with H5FuncFlag.fromCode, and unknown codes give
                    // null and are skipped. A flag whose value type is the empty string is a
                    // switch stored as true, whatever its column holds.
                    for (String t : decText3DE.split(Envelope.unscramble(""))) {
                        H5FuncFlag flag = H5FuncFlag.fromCode(t);
                        if (null != flag) {
                            if (StringUtils2.equalsNullSafe(flag.getValueType(), "")) {
                                rootNode.put(flag.getKey(), true);
                            } else {
                                switch (flag) {
                                    // HOME_ICON, MBOX_ICON, PROP and SYS_PROP copy their value
                                    // only when it is not blank and passes both
                                    // FileUtil.needsProtection and FileUtil.isRegularFilePath.
                                    // Otherwise the key is omitted without a log.
                                    case HOME_ICON -> {
                                        if (!StringUtils2.isBlankString(mbox_tmp_uni_h5_home_icon, true)) {
                                            if (FileUtil.needsProtection(mbox_tmp_uni_h5_home_icon)) {
                                                if (FileUtil.isRegularFilePath(mbox_tmp_uni_h5_home_icon)) {
                                                    rootNode.put(flag.getKey(), mbox_tmp_uni_h5_home_icon);
                                                }
                                            }
                                        }
                                    }
                                    case HOME_WORK -> {
                                        // HOME_WORK is written only when its non-blank value
                                        // equals an entry of this allowed list, and any other
                                        // value leaves the key out.
                                        List<String> use = java.util.List.of("", Environment.xorDecode(""));
                                        if (!StringUtils2.isBlankString(mbox_tmp_uni_h5_home_work, true)) {
                                            if (use.contains(mbox_tmp_uni_h5_home_work)) {
                                                rootNode.put(flag.getKey(), mbox_tmp_uni_h5_home_work);
                                            }
                                        }
                                    }
                                    case MBOX_ICON -> {
                                        if (!StringUtils2.isBlankString(mbox_tmp_uni_h5_mbox_icon, true)) {
                                            if (FileUtil.needsProtection(mbox_tmp_uni_h5_mbox_icon)) {
                                                if (FileUtil.isRegularFilePath(mbox_tmp_uni_h5_mbox_icon)) {
                                                    rootNode.put(flag.getKey(), mbox_tmp_uni_h5_mbox_icon);
                                                }
                                            }
                                        }
                                    }
                                    case LIST -> {
                                        // LIST follows the same allowed-list rule with its own
                                        // four entries.
                                        List<String> use = java.util.List.of("", "", Envelope.unscramble(""), Environment.xorDecode(""));
                                        if (!StringUtils2.isBlankString(mbox_tmp_uni_h5_list, true)) {
                                            if (use.contains(mbox_tmp_uni_h5_list)) {
                                                if (StringUtils2.equalsNullSafe(mbox_tmp_uni_h5_list, "")) {
                                                    rootNode.put(flag.getKey(), "");
                                                } else {
                                                    rootNode.put(flag.getKey(), mbox_tmp_uni_h5_list);
                                                }
                                            }
                                        }
                                    }
                                    case PROP -> {
                                        if (!StringUtils2.isBlankString(mbox_tmp_uni_h5_prop, true)) {
                                            if (FileUtil.needsProtection(mbox_tmp_uni_h5_prop)) {
                                                if (FileUtil.isRegularFilePath(mbox_tmp_uni_h5_prop)) {
                                                    rootNode.put(flag.getKey(), mbox_tmp_uni_h5_prop);
                                                }
                                            }
                                        }
                                    }
                                    case SYS_PROP -> {
                                        if (!StringUtils2.isBlankString(mbox_tmp_uni_h5_sys_prop, true)) {
                                            if (FileUtil.needsProtection(mbox_tmp_uni_h5_sys_prop)) {
                                                if (FileUtil.isRegularFilePath(mbox_tmp_uni_h5_sys_prop)) {
                                                    rootNode.put(flag.getKey(), mbox_tmp_uni_h5_sys_prop);
                                                }
                                            }
                                        }
                                    }
                                    // The search runs over the whole decrypted text, not over the
                                    // current piece t. The "" value written here is the same
                                    // marker that syncFuncFlags writes for a true TAB_SWITCH.
                                    case TAB_SWITCH -> {
                                        // 解密后的标记中包含指定标记时写入，否则移除
                                        if (decText3DE.contains(Envelope.unscramble(""))) {
                                            rootNode.put(flag.getKey(), "");
                                        } else {
                                            rootNode.remove(flag.getKey());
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
            // funcFlag is "" when no key was collected, as when the work-flag column is blank or
            // decrypts to blank text. Otherwise it holds the JSON object text.
            target.setFuncFlag(extCfg);
            // pn is set to the empty string for every mapped row.
            target.setPn("");
            return target;
        } catch (Exception x) {
            // A decryption or serialization failure drops only this row, and sync counts it as
            // skipped.
            Log.exception(x, Environment.xorDecode(""));
            return null;
        }
    }
}
