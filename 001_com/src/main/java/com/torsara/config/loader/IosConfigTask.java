/*
 * Imports iOS protection configuration rows from a named table into the ConfigIos store, and
 * re-verifies configs already stored. sync reads every row of the table, builds a ConfigIos for
 * each row through mapRow, and saves each one through ConfigIosService, returning NO_DATA, OK or
 * ERROR. mapRow links each row to a qid looked up in SettingsStore by user name, so those entries
 * must exist before sync runs. It decrypts the row's function flag list under a globally set
 * AesCipher key seed and writes a JSON object of the enabled keys into funcFlag.
 * validateIosConfigs decrypts the stored funcFlag under a different seed and passes each config to
 * verifyConfigIos.
 */
package com.torsara.config.loader;

import com.qihoo.jiagu.db.JpaSessionManager;
import com.velverex.ResultCodes;
import com.app.migration.loader.ProductType;
import com.velverex.SettingsStore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.db.entity.ConfigIos;
import com.qihoo.jiagu.db.dao2.ConfigIosService;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.TupleUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.crypto.AesCipher;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.common.base.codec.StringDecryptor;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.util.List;
import java.util.Objects;

public class IosConfigTask extends BaseConfigLoader<ConfigIos> {


    /**
     * Returns true for a null list and true when at least one verification succeeds. It returns
     * false when every verification fails, when the list is empty (empty results make allMatch
     * true), or when an exception is thrown; for example, [0,0,1] gives true.
     */
    public boolean validateIosConfigs() {
        try {
            List<ConfigIos> iosConfigs = ConfigIosService.getInstance().listConfigIos();
            if (null == iosConfigs) {
                return true;
            }
            // setKeySeed is a static call that affects later AesCipher.decrypt calls, and mapRow
            // sets a different seed, so the seed is set here once before the loop.
            AesCipher.setKeySeed(ProductType.STORED_CONFIG.getKeySeed());
            List<Integer> results = new java.util.ArrayList<>();
            for (ConfigIos config : iosConfigs) {
                // The decrypted value replaces funcFlag on the object before the object is
                // verified.
                config.setFuncFlag(AesCipher.decrypt(config.getFuncFlag()));
                results.add(ConfigIosService.getInstance().verifyConfigIos(config) ? (-(-1)) : 0);
            }
            return !results.stream().allMatch(each -> each == 0);
        } catch (Exception e) {
            Log.exception(e, BaseConfigLoader.decodeText(""));
        }
        return false;
    }


    @Override
    public int sync(EntityManager manager, String tableName) {
        // A caller-supplied manager is used as it is, otherwise a new one is created, and either
        // way it goes to commitAndClose straight after the query.
        entityManager2 = null == manager ? JpaSessionManager.getInstance().createManager() : manager;
        try {
            String sql = String.format(StringDecryptor.decode(""), tableName);
            List<Tuple> configs = entityManager2.createNativeQuery(sql, Tuple.class).getResultList();
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            if (ListUtils.allNull(configs)) {
                return ResultCodes.NO_DATA.getCode();
            }
            List<ConfigIos> iPhoneConfigs = new java.util.ArrayList<>();
            for (Tuple tuple : configs) {
                ConfigIos config = mapRow(new ConfigIos(), tuple);
                if (null != config) {
                    iPhoneConfigs.add(config);
                }
            }
            // ERROR here means rows existed but mapRow rejected all of them, which is not the same
            // as the NO_DATA result for an empty table.
            if (ListUtils.allNull(iPhoneConfigs)) {
                return ResultCodes.ERROR.getCode();
            }
            List<Integer> results = new java.util.ArrayList<>();
            for (ConfigIos config : iPhoneConfigs) {
                // Each save outcome is recorded, and OK requires every save to succeed; for
                // example, [1,0] gives ERROR.
                results.add(ConfigIosService.getInstance().saveConfigIos(config) ? 1 : 0);
            }
            boolean status = results.stream().allMatch(each -> each == 1);
            return status ? ResultCodes.OK.getCode() : ResultCodes.ERROR.getCode();
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(entityManager2);
            Log.exception(e, BaseConfigLoader.decodeText(""));
        }
        return ResultCodes.ERROR.getCode();
    }

    @Override
    protected ConfigIos mapRow(ConfigIos cfg, Tuple tuple) {
        // Null columns become empty strings, so the blank checks below also handle missing values.
        String userName = Objects.requireNonNullElse((String) TupleUtil.getTupleValue(tuple, StringDecryptor.decode(""), String.class), "");
        if (StringUtils2.isBlankString(userName, -(-1) != 0)) {
            Log.warn(BaseConfigLoader.decodeText(""));
            return null;
        }
        cfg.setUserName(userName);

        // The qid comes from SettingsStore under the user name, not from the row, and a row whose
        // user has no stored value is dropped.
        String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, -(-1) != 0)) {
            Log.warn(StringDecryptor.decode(""));
            return null;
        }
        cfg.setQid(qid);
        String funcFlag = Objects.requireNonNullElse((String) TupleUtil.getTupleValue(tuple, BaseConfigLoader.decodeText(""), String.class), "");
        // Missing integer columns default to 0, which the switch below treats as unset.
        int advertisingFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, StringDecryptor.decode(""), Integer.class), 0);
        int sdkFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, BaseConfigLoader.decodeText(""), Integer.class), 0);
        int backFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, StringDecryptor.decode(""), Integer.class), 0);
        int sbflag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, BaseConfigLoader.decodeText(""), Integer.class), 0);
        int delFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, StringDecryptor.decode(""), Integer.class), 0);
        int armFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, BaseConfigLoader.decodeText(""), Integer.class), 0);
        int signFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, StringDecryptor.decode(""), Integer.class), 0);
        int ndebugFlag = Objects.requireNonNullElse((Integer) TupleUtil.getTupleValue(tuple, BaseConfigLoader.decodeText(""), Integer.class), 0);
        // A row is dropped without a log entry when funcFlag is blank and all eight integer flags
        // are 0. Any one non-zero flag keeps the row, yet a blank funcFlag then leaves the JSON
        // object empty.
        if (StringUtils2.isBlankString(funcFlag, -(-1) != 0) && advertisingFlag == 0 && sdkFlag == 0 && backFlag == 0 && sbflag == 0 && delFlag == 0 && armFlag == 0 && signFlag == 0 && ndebugFlag == 0) {
            return null;
        }

        try {
            JsonMapper mapper = new JsonMapper();
            ObjectNode jsonNode = mapper.createObjectNode();
            ConfigFlagKey key;
            List<Integer> items;
            if (!StringUtils2.isBlankString(funcFlag, (-(-1)) != 0)) {
                // The seed is set before each decrypt because it is static state that
                // validateIosConfigs sets to STORED_CONFIG.
                AesCipher.setKeySeed(ProductType.IMPORTED_CONFIG.getKeySeed());
                String funcFlagStr = AesCipher.decrypt(funcFlag);
                if (!StringUtils2.isBlankString(funcFlagStr, -(-1) != 0)) {
                    // Each split item is looked up with fromKey, and unknown items come back null
                    // and are ignored. A repeated item only puts the same key again, replacing the
                    // earlier value in the ObjectNode.
                    for (String item : funcFlagStr.split(StringDecryptor.decode(""))) {
                        key = ConfigFlagKey.fromKey(item);
                        if (null != key) {
                            // Keys whose value passes matchesWholeRegex are written as true, and
                            // the rest take their number from the matching integer column.
                            if (StringUtils2.matchesWholeRegex(key.getValue(), "")) {
                                jsonNode.put(key.getKey(), true);
                            } else {
                                // Only flag values 1 and 2 are written
                                items = List.of(1, 2);
                                // A numeric key is written only when its column holds 1 or 2; for
                                // example, advertisingFlag 2 writes 2, while 0 or 3 writes
                                // nothing.
                                switch (key) {
                                    case ADVERTISING:
                                        if (advertisingFlag != 0 && items.contains(advertisingFlag)) {
                                            jsonNode.put(key.getKey(), advertisingFlag);
                                        }
                                        break;
                                    case SDK:
                                        if (sdkFlag != 0 && items.contains(sdkFlag)) {
                                            jsonNode.put(key.getKey(), sdkFlag);
                                        }
                                        break;
                                    case BACK:
                                        if (backFlag != 0 && items.contains(backFlag)) {
                                            jsonNode.put(key.getKey(), backFlag);
                                        }
                                        break;
                                    case SB:
                                        if (sbflag != 0 && items.contains(sbflag)) {
                                            jsonNode.put(key.getKey(), sbflag);
                                        }
                                        break;
                                    case DELETE:
                                        if (delFlag != 0 && items.contains(delFlag)) {
                                            jsonNode.put(key.getKey(), delFlag);
                                        }
                                        break;
                                    case ARM:
                                        if (armFlag != 0 && items.contains(armFlag)) {
                                            jsonNode.put(key.getKey(), armFlag);
                                        }
                                        break;
                                    case SIGN:
                                        if (signFlag != 0 && items.contains(signFlag)) {
                                            jsonNode.put(key.getKey(), signFlag);
                                        }
                                        break;
                                    case NDEBUG:
                                        if (ndebugFlag != 0 && items.contains(ndebugFlag)) {
                                            jsonNode.put(key.getKey(), ndebugFlag);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }
                    }
                }
            }
            // An empty object is stored as an empty string rather than as serialized JSON, and pn
            // is set to the empty string on every row that gets this far.
            cfg.setFuncFlag(jsonNode.isEmpty() ? "" : mapper.writeValueAsString(jsonNode));
            cfg.setPn("");
            return cfg;
        } catch (Exception e) {
            // Any failure in decrypting or writing the JSON drops the row by returning null, which
            // sync then skips.
            Log.exception(e, BaseConfigLoader.decodeText(""));
            return null;
        }
    }

    /**
     * The constructor is package-private, so code outside this package gets the instance through
     * getInstance.
     */
    IosConfigTask() {
    }

    public static IosConfigTask getInstance() {
        return IosConfigHolder.INSTANCE.get();
    }
}
