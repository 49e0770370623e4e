/*
 * Loads Android SDK configuration rows for one quId and saves each one through
 * ConfigAndroidSdkDao.saveDefault. sync opens or reuses an EntityManager, runs a native query,
 * closes the session, maps each row with mapRow and reduces the save results to a ResultCodes
 * value. mapRow resolves the user's qid, decrypts the flag column with the Android SDK key seed
 * and builds a JSON object from the recognised flags and five value columns. That JSON text
 * becomes funcFlag.
 */
package com.torsara.config.loader;

import com.app.common.text.ExtraEntry;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.crash.CrashReport;
import com.qihoo.jiagu.db.dao2.ConfigAndroidSdkDao;
import com.qihoo.jiagu.db.entity.ConfigAndroidSdk;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.TupleUtil;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SdkConfigLoader extends BaseConfigLoader<ConfigAndroidSdk> {

    /**
     * Returns whatever SdkConfigLoaderHolder.INSTANCE.get() yields; the constructor below is
     * package-private.
     */
    public static SdkConfigLoader getInstance() {
        return SdkConfigLoaderHolder.INSTANCE.get();
    }

    SdkConfigLoader() {}

    /**
     * Gives NO_DATA for an empty query result and SUCCESS only when every mapped row saves. It
     * gives FAILURE when any save fails, when no row maps, or when an exception occurs.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int sync(EntityManager entityManager, String quId) {
        // A null argument makes this method create its own manager; either way it is stored in the
        // inherited entityManager2 field and closed below.
        this.entityManager2 = (entityManager == null) ?
                JpaSessionManager.getInstance().createManager() :
                entityManager;

        try {
            String szSql = String.format(ExtraEntry.decode(""), quId);
            Query query = this.entityManager2.createNativeQuery(szSql, Tuple.class);
            List<Tuple> tuples = (List<Tuple>) query.getResultList();

            // Closing happens before mapping; the tuples are already loaded, so mapRow and the
            // saves run outside this session.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            if (ListUtils.allNull(tuples)) {
                return ResultCodes.NO_DATA.getCode();
            }

            List<ConfigAndroidSdk> configAndroidSdks = new ArrayList<>();
            for (Tuple tuple : tuples) {
                ConfigAndroidSdk configAndroidSdk = mapRow(new ConfigAndroidSdk(), tuple);
                if (configAndroidSdk != null) {
                    configAndroidSdks.add(configAndroidSdk);
                }
            }

            // Rows exist but none survived mapRow, so this is reported as FAILURE rather than
            // NO_DATA.
            if (!ListUtils.allNull(configAndroidSdks)) {
                List<Integer> isSuccesses = new ArrayList<>();
                for (ConfigAndroidSdk configAndroidSdk : configAndroidSdks) {
                    // Each boolean from saveDefault becomes 1 or 0. A list such as [1, 0] fails
                    // allMatch, so one failed save makes the whole sync FAILURE.
                    boolean isSuccess = ConfigAndroidSdkDao.getInstance().saveDefault(configAndroidSdk);
                    isSuccesses.add(isSuccess ? 1 : 0);
                }

                if (isSuccesses.stream().allMatch(v -> v == 1)) {
                    return ResultCodes.SUCCESS.getCode();
                }
                return ResultCodes.FAILURE.getCode();
            } else {
                return ResultCodes.FAILURE.getCode();
            }
        } catch (Exception e) {
            // Also closes the session when the exception came from the query, before the close
            // above was reached.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            Log.exception(e, CrashReport.xorDecode(""));
            return ResultCodes.FAILURE.getCode();
        }
    }

    /**
     * Fills the entity from one row, or returns null when the user name or qid is blank, when the
     * checked columns are all empty, or when decryption or serialization throws.
     */
    @Override
    protected ConfigAndroidSdk mapRow(ConfigAndroidSdk configAndroidSdk, Tuple tuple) {
        final String userName = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class),
                ""
        );
        if (StringUtils2.isBlankString(userName, true)) {
            Log.warn(CrashReport.xorDecode(""));
            return null;
        }
        configAndroidSdk.setUserName(userName);

        // The qid is looked up in SettingsStore by user name; without one the row is dropped with
        // a warning.
        final String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.warn(ExtraEntry.decode(""));
            return null;
        }
        configAndroidSdk.setQid(qid);

        final String strFuncFlag = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, CrashReport.xorDecode(""), String.class),
                ""
        );
        final String szPtA = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class),
                ""
        );
        final String szPtB = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, CrashReport.xorDecode(""), String.class),
                ""
        );
        final String szPtC = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class),
                ""
        );
        final String szPtD = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, CrashReport.xorDecode(""), String.class),
                ""
        );
        final String szPtE = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class),
                ""
        );
        // szPtB is not part of this emptiness check, so a row whose only non-empty value is szPtB
        // is still dropped.
        if (StringUtils2.allEmpty(szPtA, szPtC, szPtD, szPtE, strFuncFlag)) {
            return null;
        }

        try {
            JsonMapper objectMapper = new JsonMapper();
            ObjectNode node = objectMapper.createObjectNode();
            if (!StringUtils2.isBlankString(strFuncFlag, true)) {
                // The static key seed must be switched to the Android SDK product's seed before
                // decrypt, because AesCipher keeps one seed for all callers.
                AesCipher.setKeySeed(ProductType.ANDROID_SDK.getKeySeed());
                String szFlags = AesCipher.decrypt(strFuncFlag);
                if (!StringUtils2.isBlankString(szFlags, true)) {
                    String[] flagElements = szFlags.split(CrashReport.xorDecode(""));
                    for (String flagStr : flagElements) {
                        SdkFlagType type = SdkFlagType.fromString(flagStr);
                        // Unrecognised elements yield null from SdkFlagType.fromString and are
                        // skipped.
                        if (type == null) {continue;}

                        /* 如果第1部份为空
                         * 则表示第2部份为启用或禁用
                         */
                        final String valueType = type.getValueType();
                        // Flags whose value type is empty are on/off switches and are stored as
                        // true.
                        if (StringUtils2.equalsNullSafe(valueType, "")) {
                            node.put(type.getKey(), true);
                            continue;
                        }

                        /* 识别到第2部份不为起启用或禁用
                         * 则为其它数据及对应的数据类型
                         */
                        switch (type) {
                            // TEXT_VALUE reads szPtB, PRIMARY_FILE szPtD, SECONDARY_FILE szPtE,
                            // and PAIRED_VALUE reads szPtC with szPtA. A blank column leaves its
                            // key out.
                            case TEXT_VALUE -> {
                                if (!StringUtils2.isBlankString(szPtB, true)) {
                                    node.put(type.getKey(), szPtB);
                                }
                            }
                            case PRIMARY_FILE -> {
                                // The path is written only if it is non-blank and passes both
                                // FileUtil checks.
                                if (!StringUtils2.isBlankString(szPtD, true)) {
                                    // 判断文件是否为密级文件
                                    if (FileUtil.needsProtection(szPtD)) {
                                        // 判断文件是否为常规文件
                                        if (FileUtil.isRegularFilePath(szPtD)) {
                                            node.put(type.getKey(), szPtD);
                                        }
                                    }
                                }
                            }
                            case SECONDARY_FILE -> {
                                if (!StringUtils2.isBlankString(szPtE, true)) {
                                    // 判断文件是否为密级文件
                                    if (FileUtil.needsProtection(szPtE)) {
                                        // 判断文件是否为常规文件
                                        if (FileUtil.isRegularFilePath(szPtE)) {
                                            node.put(type.getKey(), szPtE);
                                        }
                                    }
                                }
                            }
                            case PAIRED_VALUE -> {
                                // Both columns must be non-blank; if either is blank, neither key
                                // is written, so the pair is always stored together or not at all.
                                if (!StringUtils2.isBlankString(szPtC, true) && !StringUtils2.isBlankString(szPtA, true)) {
                                    node.put(type.getKey(), szPtC);
                                    node.put(ExtraEntry.decode(""), szPtA);
                                }
                            }
                        }
                    }
                }

            }

            // "" is stored instead of "{}" when no flag produced a key.
            configAndroidSdk.setFuncFlag(node.isEmpty() ? "" : objectMapper.writeValueAsString(node));
            configAndroidSdk.setPn("");

            return configAndroidSdk;
        } catch (Exception e) {
            // An exception here drops only this row; sync keeps mapping the remaining rows.
            Log.exception(e, CrashReport.xorDecode(""));
            return null;
        }
    }
}
