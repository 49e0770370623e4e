/*
 * Reads configuration rows for one qidVersion, maps each to a ConfigHarmony and passes every
 * mapped entity to ConfigHarmonyService.verifyConfigHarmony. sync reads and closes first, then
 * maps and checks each entity. mapRow resolves the qid from the user name, decrypts the function
 * flag with the HARMONY key seed and builds a JSON object from the decoded codes. Rejected rows
 * return null and are left out.
 */
package com.torsara.config.loader;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.app.migration.loader.ProductType;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.db.entity.ConfigHarmony;
import com.qihoo.jiagu.db.dao2.ConfigHarmonyService;
import com.qihoo.jiagu.http.retry.StringLookup;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.TupleUtil;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class HarmonyConfigLoader extends BaseConfigLoader<ConfigHarmony> {

    public static HarmonyConfigLoader getInstance() {
        return HarmonyConfigLoaderHolder.INSTANCE.get();
    }

    HarmonyConfigLoader() {
    }

    @Override
    public int sync(EntityManager entityManager, String qidVersion) {
        // A null argument creates a manager here; the caller's manager is otherwise used and is
        // closed by this method too.
        this.entityManager2 = entityManager == null ? JpaSessionManager.getInstance().createManager() : entityManager;
        try {
            String sql = String.format(JpaSessionManager.decodeText((Object) ""), qidVersion);
            List<Tuple> resultList = entityManager2.createNativeQuery(sql, Tuple.class).getResultList();
            // Closed right after reading, so mapping and verifying below do not use it.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            // An empty read gives NO_DATA; FAILURE is kept for rows that exist but cannot be used.
            if (ListUtils.allNull(resultList)) return ResultCodes.NO_DATA.getCode();
            List<ConfigHarmony> entities = new ArrayList<>();
            for (Tuple tuple : resultList) {
                ConfigHarmony config = mapRow(new ConfigHarmony(), tuple);
                if (config != null) entities.add(config);
            }
            // Every row was rejected by mapRow, for example because none had a user name or a
            // stored qid.
            if (ListUtils.allNull(entities)) return ResultCodes.FAILURE.getCode();
            List<Integer> saves = new ArrayList<>();
            for (ConfigHarmony entity : entities) {
                // Every entity is passed on even after an earlier one returns false.
                saves.add(ConfigHarmonyService.getInstance().verifyConfigHarmony(entity) ? 1 : 0);
            }
            // SUCCESS needs every call to return true; one false among three gives FAILURE.
            if (saves.stream().allMatch(v -> v == 1)) return ResultCodes.SUCCESS.getCode();
            return ResultCodes.FAILURE.getCode();
        } catch (Exception e) {
            // Also reached when the query throws before the close above.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            Log.exception(e, StringLookup.decode(""));
        }
        return ResultCodes.FAILURE.getCode();
    }

    @Override
    protected ConfigHarmony mapRow(ConfigHarmony configHarmony, Tuple tuple) {
        // A null column becomes "" so the blank checks see a string.
        String userName = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, JpaSessionManager.decodeText((Object) ""), String.class), "");
        if (StringUtils2.isBlankString(userName, true)) {
            Log.warn(StringLookup.decode(""));
            return null;
        }
        configHarmony.setUserName(userName);
        // The qid is looked up by user name rather than read from the row.
        String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.warn(JpaSessionManager.decodeText((Object) ""));
            return null;
        }
        configHarmony.setQid(qid);
        String funcFlag = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, StringLookup.decode(""), String.class), "");
        String textValue = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, JpaSessionManager.decodeText((Object) ""), String.class), "");
        String filePath = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, StringLookup.decode(""), String.class), "");
        String secondFilePath = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, JpaSessionManager.decodeText((Object) ""), String.class), "");
        // Only a row with all four values empty stops here; data with a blank funcFlag still
        // yields an entity with an empty funcFlag.
        if (StringUtils2.allEmpty(new String[]{textValue, filePath, secondFilePath, funcFlag})) return null;
        try {
            HarmonyFlagKey flagKey;
            JsonMapper jsonMapper = new JsonMapper();
            ObjectNode objectNode = jsonMapper.createObjectNode();
            if (!StringUtils2.isBlankString(funcFlag, true)) {
                // setKeySeed is a static call shared with the AAB loader, so the HARMONY seed is
                // set right before each decrypt.
                AesCipher.setKeySeed(ProductType.HARMONY.getKeySeed());
                String config = AesCipher.decrypt(funcFlag);
                if (!StringUtils2.isBlankString(config, true)) {
                    // Each piece is one flag code; unknown codes return null from fromCode and are
                    // skipped.
                    String[] flags = config.split(StringLookup.decode(""));
                    for (int index = 0, size = flags.length; index < size; index++) {
                        flagKey = HarmonyFlagKey.fromCode(flags[index]);
                        if (flagKey == null) continue;
                        // Flags with an empty value are switches stored as true; only flags with a
                        // value read a column.
                        if (StringUtils2.equalsNullSafe(flagKey.getValue(), "")) {
                            objectNode.put(flagKey.getKey(), true);
                            continue;
                        }
                        switch (flagKey) {
                            case TEXT_VALUE:
                                // A blank text value leaves its key out.
                                if (!StringUtils2.isBlankString(textValue, true)) {
                                    objectNode.put(flagKey.getKey(), textValue);
                                }
                                break;
                            case FILE_PATH:
                                if (!StringUtils2.isBlankString(filePath, true)) {
                                    // The path is written only when both FileUtil checks pass.
                                    if (FileUtil.needsProtection(filePath) && FileUtil.isRegularFilePath(filePath)) {
                                        objectNode.put(flagKey.getKey(), filePath);
                                    }
                                }
                                break;
                            case SECOND_FILE_PATH:
                                if (!StringUtils2.isBlankString(secondFilePath, true)) {
                                    if (FileUtil.needsProtection(secondFilePath) && FileUtil.isRegularFilePath(secondFilePath)) {
                                        objectNode.put(flagKey.getKey(), secondFilePath);
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
            // An empty node stores "" instead of "{}", so only a FILE_PATH code with a failing
            // path yields "".
            configHarmony.setFuncFlag(objectNode.isEmpty() ? "" : jsonMapper.writeValueAsString(objectNode));
            configHarmony.setPn("");
            return configHarmony;
        } catch (Exception e) {
            // A decrypt or JSON failure drops the row; sync skips the null.
            Log.exception(e, JpaSessionManager.decodeText((Object) ""));
            return null;
        }
    }
}
