/*
 * Reads configuration rows for one qidVersion with a native query, maps each row to a ConfigAab
 * and saves every mapped entity through ConfigAabService. sync drives the flow: it reads all rows,
 * closes the entity manager, then calls mapRow per row. mapRow looks up the qid by user name,
 * decrypts the row's function flag with the AAB key seed, and turns the decoded flag codes into a
 * JSON object stored as funcFlag. Rows that fail a check come back as null and are not saved.
 */
package com.torsara.config.loader;

import com.melrovo.core.sign.model.SigningData;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.app.migration.loader.ProductType;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.db.dao2.ConfigAabService;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskApkPlugin;
import com.qihoo.jiagu.network.client.JsonMapper;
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

public class AabConfigLoader extends BaseConfigLoader<ConfigAab> {

    public static AabConfigLoader getInstance() {
        return AabConfigLoaderHolder.INSTANCE.get();
    }

    AabConfigLoader() {
    }

    @Override
    public int sync(EntityManager entityManager, String qidVersion) {
        // A null argument makes this method create its own manager; either way it is kept in the
        // inherited field and closed below, even when the caller passed it in.
        this.entityManager2 = entityManager == null ? JpaSessionManager.getInstance().createManager() : entityManager;
        try {
            // String.format writes qidVersion into the query text, so it selects which rows are
            // read.
            String sql = String.format(SigningData.unscramble(""), qidVersion);
            List<Tuple> resultList = entityManager2.createNativeQuery(sql, Tuple.class).getResultList();
            // The manager is committed and closed as soon as the rows are read, so mapping and
            // saving run without it.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            // NO_DATA is kept apart from FAILURE, which below means rows existed but none could be
            // used or saved.
            if (ListUtils.allNull(resultList)) return ResultCodes.NO_DATA.getCode();
            List<ConfigAab> entities = new ArrayList<>();
            for (Tuple tuple : resultList) {
                ConfigAab config = mapRow(new ConfigAab(), tuple);
                if (config != null) entities.add(config);
            }
            if (ListUtils.allNull(entities)) return ResultCodes.FAILURE.getCode();
            List<Integer> saves = new ArrayList<>();
            // Every entity is saved even after an earlier save fails, and this loop does not roll
            // back those already saved.
            for (ConfigAab entity : entities) {
                saves.add(ConfigAabService.getInstance().saveConfigAab(entity) ? 1 : 0);
            }
            // For example, saves of true, false, true give [1, 0, 1], so the result is FAILURE
            // although two entities were saved.
            if (saves.stream().allMatch(v -> v == 1)) return ResultCodes.SUCCESS.getCode();
            return ResultCodes.FAILURE.getCode();
        } catch (Exception e) {
            // Also covers a failure in the query itself, where the close above was never reached.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            Log.exception(e, TaskApkPlugin.decode(""));
        }
        return ResultCodes.FAILURE.getCode();
    }

    @Override
    protected ConfigAab mapRow(ConfigAab configAab, Tuple tuple) {
        // A missing column becomes an empty string, so the blank checks below never see null.
        String userName = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, SigningData.unscramble(""), String.class), "");
        if (StringUtils2.isBlankString(userName, true)) {
            Log.warn(TaskApkPlugin.decode(""));
            return null;
        }
        configAab.setUserName(userName);
        // The qid comes from SettingsStore keyed by user name, not from the row; a user with no
        // stored value drops the row.
        String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.warn(SigningData.unscramble(""));
            return null;
        }
        configAab.setQid(qid);
        String funcFlag = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, TaskApkPlugin.decode(""), String.class), "");
        String detectedValue = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, SigningData.unscramble(""), String.class), "");
        String filePath = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, TaskApkPlugin.decode(""), String.class), "");
        String textValue = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, SigningData.unscramble(""), String.class), "");
        String extraTextValue = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, TaskApkPlugin.decode(""), String.class), "");
        String secondFilePath = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, SigningData.unscramble(""), String.class), "");
        String thirdFilePath = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, TaskApkPlugin.decode(""), String.class), "");
        // A row with column data but a blank funcFlag still passes and is saved with an empty
        // funcFlag, because the other columns reach the output only through flag codes.
        if (StringUtils2.allEmpty(new String[]{detectedValue, filePath, textValue, extraTextValue,
                secondFilePath, thirdFilePath, funcFlag})) return null;
        try {
            AabFlagKey flagKey;
            JsonMapper jsonMapper = new JsonMapper();
            ObjectNode objectNode = jsonMapper.createObjectNode();
            if (!StringUtils2.isBlankString(funcFlag, true)) {
                // The seed is set right before decrypting because setKeySeed is a static call, and
                // the Harmony loader calls it with its own product's seed.
                AesCipher.setKeySeed(ProductType.AAB.getKeySeed());
                String config = AesCipher.decrypt(funcFlag);
                if (!StringUtils2.isBlankString(config, true)) {
                    // Each piece of the decrypted text is one flag code; codes unknown to
                    // AabFlagKey.fromCode are skipped.
                    String[] flags = config.split(SigningData.unscramble(""));
                    for (int index = 0, size = flags.length; index < size; index++) {
                        flagKey = AabFlagKey.fromCode(flags[index]);
                        if (flagKey == null) continue;
                        // A flag with an empty value is a plain switch written as true without
                        // reading any column; only flags with a value reach the switch.
                        if (StringUtils2.equalsNullSafe(flagKey.getValue(), "")) {
                            objectNode.put(flagKey.getKey(), true);
                            continue;
                        }
                        switch (flagKey) {
                            case DETECTED_VALUE:
                                if (!StringUtils2.isBlankString(detectedValue, true)) {
                                    objectNode.put(flagKey.getKey(), detectedValue);
                                } else {
                                    objectNode.put(flagKey.getKey(), "");// an empty value is still sent
                                }
                                break;
                            case FILE_PATH:
                                if (!StringUtils2.isBlankString(filePath, true)) {
                                    // The path is written only when both FileUtil checks pass;
                                    // otherwise the key is left out.
                                    if (FileUtil.needsProtection(filePath) && FileUtil.isRegularFilePath(filePath)) {
                                        objectNode.put(flagKey.getKey(), filePath);
                                    }
                                }
                                break;
                            case EXTRA_TEXT_VALUE:
                                if (!StringUtils2.isBlankString(extraTextValue, true)) {
                                    objectNode.put(flagKey.getKey(), extraTextValue);
                                }
                                break;
                            case TEXT_VALUE:
                                if (!StringUtils2.isBlankString(textValue, true)) {
                                    objectNode.put(flagKey.getKey(), textValue);
                                }
                                break;
                            case SECOND_FILE_PATH:
                                if (!StringUtils2.isBlankString(secondFilePath, true)) {
                                    if (FileUtil.needsProtection(secondFilePath) && FileUtil.isRegularFilePath(secondFilePath)) {
                                        objectNode.put(flagKey.getKey(), secondFilePath);
                                    }
                                }
                                break;
                            case THIRD_FILE_PATH:
                                if (!StringUtils2.isBlankString(thirdFilePath, true)) {
                                    if (FileUtil.needsProtection(thirdFilePath) && FileUtil.isRegularFilePath(thirdFilePath)) {
                                        objectNode.put(flagKey.getKey(), thirdFilePath);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // An empty node stores "" rather than "{}". One switch code plus FILE_PATH with a
            // failing path gives a JSON object with one true entry, but that FILE_PATH code alone
            // gives "". Repeated codes overwrite the same key.
            configAab.setFuncFlag(objectNode.isEmpty() ? "" : jsonMapper.writeValueAsString(objectNode));
            configAab.setPn("");
            return configAab;
        } catch (Exception e) {
            Log.exception(e, TaskApkPlugin.decode(""));
            return null;
        }
    }
}
