/*
 * Loads APK configuration rows for one quId with a native query, turns each row into a ConfigApk
 * and passes each one to ConfigApkService.isConfigured. sync opens or reuses an EntityManager,
 * reads every row, then closes the session before any mapping. mapRow resolves the user's qid,
 * decrypts the encrypted flag column with the APK key seed, and builds a Jackson JSON object from
 * the flags and the seven value columns. That JSON text becomes the entity's funcFlag. sync
 * collapses the results into one ResultCodes value: NO_DATA, SUCCESS or FAILURE.
 */
package com.torsara.config.loader;

import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.db.dao2.ConfigApkService;
import com.qihoo.jiagu.db.entity.ConfigApk;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.PreferenceStore;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.TupleUtil;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * APK配置参数加载器
 */
public class ApkConfigLoader extends BaseConfigLoader<ConfigApk> {

    /**
     * Returns whatever ApkConfigLoaderHolder.INSTANCE.get() yields; callers outside this package
     * cannot use the package-private constructor.
     */
    public static ApkConfigLoader getInstance() {
        return ApkConfigLoaderHolder.INSTANCE.get();
    }

    /**
     * Fills the given ConfigApk from one query row, or returns null so sync drops the row. That
     * happens when the user name or qid is blank, when every value column and the flag column are
     * empty, or when decryption or serialization throws.
     */
    @Override
    protected ConfigApk mapRow(ConfigApk configApk, Tuple tuple) {
        // A missing or null column becomes "", so the blank check below covers both an absent
        // value and an empty one.
        final String userName = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, PreferenceStore.decodeString((Object) ""), String.class),
                ""
        );
        if (StringUtils2.isBlankString(userName, true)) {
            Log.warn(AccountPhoneBoundInfo.decodeString(""));
            return null;
        }
        configApk.setUserName(userName);

        // The qid comes from SettingsStore by user name, not from the row; a user with no stored
        // qid is skipped with a warning.
        final String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, true)) {
            Log.warn(PreferenceStore.decodeString((Object) ""));
            return null;
        }
        configApk.setQid(qid);

        // This column holds the encrypted flag list; szPtA to szPtG below are read the same way,
        // each defaulting to "".
        final String strFuncFlag = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, AccountPhoneBoundInfo.decodeString(""), String.class),
                ""
        );
        final String szPtA = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, PreferenceStore.decodeString((Object) ""), String.class),
                ""
        );
        final String szPtB = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, AccountPhoneBoundInfo.decodeString(""), String.class),
                ""
        );
        final String szPtC = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, PreferenceStore.decodeString((Object) ""), String.class),
                ""
        );
        final String szPtD = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, AccountPhoneBoundInfo.decodeString(""), String.class),
                ""
        );
        final String szPtE = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, PreferenceStore.decodeString((Object) ""), String.class),
                ""
        );
        final String szPtF = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, AccountPhoneBoundInfo.decodeString(""), String.class),
                ""
        );
        final String szPtG = Objects.requireNonNullElse(
                TupleUtil.getTupleValue(tuple, PreferenceStore.decodeString((Object) ""), String.class),
                ""
        );
        // Only a row with nothing at all is dropped. If the flag column is blank but, say, szPtD
        // is set, the method still returns the entity with funcFlag "" and pn "".
        if (StringUtils2.allEmpty(szPtA, szPtB, szPtC, szPtD, szPtE, szPtF, szPtG, strFuncFlag)) {
            return null;
        }

        try {
            JsonMapper objectMapper = new JsonMapper();
            ObjectNode node = objectMapper.createObjectNode();
            if (!StringUtils2.isBlankString(strFuncFlag, true)) {
                // The key seed is set statically on AesCipher, so it must be set to the APK
                // product's seed right before decrypt; the SDK loader sets its own seed the same
                // way.
                AesCipher.setKeySeed(ProductType.APK.getKeySeed());
                String szFlags = AesCipher.decrypt(strFuncFlag);
                if (!StringUtils2.isBlankString(szFlags, true)) {
                    // Each element of the decrypted list is parsed on its own, so one bad element
                    // does not stop the others.
                    String[] flagElements = szFlags.split(AccountPhoneBoundInfo.decodeString(""));
                    for (String flagStr : flagElements) {
                        ApkFlagType type = ApkFlagType.fromString(flagStr);
                        // An element that ApkFlagType.fromString does not recognise yields null
                        // and is skipped without an error.
                        if (type == null) {continue;}

                        /* 如果第1部份为空
                         * 则表示第2部份为启用或禁用
                         */
                        final String valueType = type.getValueType();
                        // A flag type with an empty value type is a plain switch and is written as
                        // true; it takes no data from the row columns.
                        if (StringUtils2.equalsNullSafe(valueType, "")) {
                            node.put(type.getKey(), true);
                            continue;
                        }

                        /* 识别到第2部份不为起启用或禁用
                         * 则为其它数据及对应的数据类型
                         */
                        switch (type) {
                            // Each valued flag reads a fixed column: TEXT_VALUE uses szPtD,
                            // EXTRA_TEXT_VALUE szPtE, EXTRA_FILE szPtC, PRIMARY_FILE szPtB,
                            // SECONDARY_FILE szPtF, TERTIARY_FILE szPtG and OPTIONAL_TEXT_VALUE
                            // szPtA. A blank column leaves the key out.
                            case TEXT_VALUE -> {
                                if (!StringUtils2.isBlankString(szPtD, true)) {
                                    node.put(type.getKey(), szPtD);
                                }
                            }
                            case EXTRA_TEXT_VALUE -> {
                                if (!StringUtils2.isBlankString(szPtE, true)) {
                                    node.put(type.getKey(), szPtE);
                                }
                            }
                            case EXTRA_FILE -> {
                                // A file path is written only when it is non-blank and both
                                // FileUtil checks pass; failing either check leaves the key out,
                                // and the flag is then treated as unset.
                                if (!StringUtils2.isBlankString(szPtC, true)) {
                                    // 判断文件是否为密级文件
                                    if (FileUtil.needsProtection(szPtC)) {
                                        // 判断文件是否为常规文件
                                        if (FileUtil.isRegularFilePath(szPtC)) {
                                            node.put(type.getKey(), szPtC);
                                        }
                                    }
                                }
                            }
                            case PRIMARY_FILE -> {
                                if (!StringUtils2.isBlankString(szPtB, true)) {
                                    // 判断文件是否为密级文件
                                    if (FileUtil.needsProtection(szPtB)) {
                                        // 判断文件是否为常规文件
                                        if (FileUtil.isRegularFilePath(szPtB)) {
                                            node.put(type.getKey(), szPtB);
                                        }
                                    }
                                }
                            }
                            case SECONDARY_FILE -> {
                                if (!StringUtils2.isBlankString(szPtF, true)) {
                                    // 判断文件是否为密级文件
                                    if (FileUtil.needsProtection(szPtF)) {
                                        // 判断文件是否为常规文件
                                        if (FileUtil.isRegularFilePath(szPtF)) {
                                            node.put(type.getKey(), szPtF);
                                        }
                                    }
                                }
                            }
                            case TERTIARY_FILE -> {
                                if (!StringUtils2.isBlankString(szPtG, true)) {
                                    // 判断文件是否为密级文件
                                    if (FileUtil.needsProtection(szPtG)) {
                                        // 判断文件是否为常规文件
                                        if (FileUtil.isRegularFilePath(szPtG)) {
                                            node.put(type.getKey(), szPtG);
                                        }
                                    }
                                }
                            }
                            // Unlike the other valued flags, this key is always written, with ""
                            // when szPtA is blank, so consumers can rely on it being present
                            // whenever the flag is enabled.
                            case OPTIONAL_TEXT_VALUE -> {
                                if (!StringUtils2.isBlankString(szPtA, true)) {
                                    node.put(type.getKey(), szPtA);
                                } else {
                                    node.put(type.getKey(), "");
                                }
                            }
                        }
                    }
                }
            }

            // An empty node is stored as "" rather than "{}". This happens when no flag was
            // recognised or every valued flag lacked its column.
            configApk.setFuncFlag(node.isEmpty() ? "" : objectMapper.writeValueAsString(node));
            configApk.setPn("");

            return configApk;
        } catch (Exception e) {
            // Any failure inside decryption or JSON writing drops only this row; sync continues
            // with the rest.
            Log.exception(e, PreferenceStore.decodeString((Object) ""));
            return null;
        }
    }

    /**
     * Returns a ResultCodes code: NO_DATA when the query gives nothing, SUCCESS only when every
     * mapped row is configured, and FAILURE in all other cases, including an exception.
     */
    @Override
    @SuppressWarnings("unchecked")
    public int sync(EntityManager entityManager, String quId) {
        // The chosen manager is kept in the inherited entityManager2 field; a null argument makes
        // this method create its own.
        this.entityManager2 = (entityManager == null) ?
                JpaSessionManager.getInstance().createManager() :
                entityManager;

        try {
            // The quId is placed into the decoded query format string before the native query is
            // built.
            String szSql = String.format(PreferenceStore.decodeString((Object) ""), quId);
            Query query = this.entityManager2.createNativeQuery(szSql, Tuple.class);
            List<Tuple> tuples = (List<Tuple>) query.getResultList();

            // The session is committed and closed before mapping; the rows are already held in the
            // list returned by getResultList.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            // This check decides NO_DATA before any mapping, so an empty result never reaches the
            // FAILURE branches.
            if (ListUtils.allNull(tuples)) {
                return ResultCodes.NO_DATA.getCode();
            }

            List<ConfigApk> configApks = new ArrayList<>();
            for (Tuple tuple : tuples) {
                ConfigApk configApk = mapRow(new ConfigApk(), tuple);
                if (configApk != null) {
                    configApks.add(configApk);
                }
            }

            // If the query returned rows but mapRow rejected all of them, the result is FAILURE,
            // not NO_DATA.
            if (!ListUtils.allNull(configApks)) {
                List<Integer> isSuccesses = new ArrayList<>();
                for (ConfigApk configApk : configApks) {
                    // Each result is recorded as 1 or 0. For example, three rows giving true,
                    // true, false produce [1, 1, 0], and allMatch then returns FAILURE.
                    boolean isSuccess = ConfigApkService.getInstance().isConfigured(configApk);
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
            // The session is closed here too, because the exception may come from the query before
            // the close above ran.
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            Log.exception(e, AccountPhoneBoundInfo.decodeString(""));
            return ResultCodes.FAILURE.getCode();
        }
    }

    /**
     * Package-private so that instances are obtained through getInstance.
     */
    ApkConfigLoader() {}
}
