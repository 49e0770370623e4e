/*
 * Loads per-user configuration rows for one qid, turns each into a ConfigTiny whose funcFlag holds
 * a JSON object of enabled features, and checks each through ConfigTinyService. mapRow resolves
 * the qid from the user name and decrypts the encoded feature list with a key seed from
 * ProductType.CONFIG_TINY. It adds one JSON entry per recognised PlanFeature, taking path and
 * option values from other columns only when they pass checks. applyFlagUpdates works separately
 * on every stored ConfigTiny, rewriting or dropping the FLAG entry in its funcFlag and saving the
 * record again.
 */
package com.torsara.config.loader;

import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.app.common.text.ExtraEntry;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.db.dao2.ConfigTinyService;
import com.qihoo.jiagu.db.entity.ConfigTiny;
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

/**
 * sync keeps its manager in entityManager2, overwritten on every call.
 */
public class ConfigTinyDao extends BaseConfigLoader<ConfigTiny> {

    public static ConfigTinyDao getInstance() {
        return ConfigTinyDaoHolder.INSTANCE.get();
    }

    ConfigTinyDao() {}

    /**
     * Same flow as the sign loaders, but each mapped row goes to verifyConfigTiny; Success needs
     * every result to equal 1 (3 & 5), so [1, 1, 0] gives Failure.
     */
    @Override
    public int sync(EntityManager man, String qid) {
        this.entityManager2 = man != null ? man : JpaSessionManager.getInstance().beginManager();
        try {
            Query query = this.entityManager2.createNativeQuery(String.format(ExtraEntry.decode(""), qid),
                    Tuple.class);
            List<Tuple> tuples = query.getResultList();
            // The manager, including one passed in, is committed and closed before any row is
            // mapped.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager2);
            if (ListUtils.allNull(tuples)) {
                return ResultCodes.Empty.value();
            }
            List<ConfigTiny> allList = new ArrayList<>();
            for (Tuple tuple : tuples) {
                ConfigTiny od = this.mapRow(new ConfigTiny(), tuple);
                if (od != null) {
                    allList.add(od);
                }
            }
            // No row surviving mapRow counts as Failure.
            if (ListUtils.allNull(allList)) {
                return ResultCodes.Failure.value();
            }
            List<Integer> results = new ArrayList<>();

            for (ConfigTiny sign : allList) {
                boolean ret = ConfigTinyService.getInstance().verifyConfigTiny(sign);
                results.add(ret ? -(-1) : 0);
            }

            if (results.stream().allMatch(res -> res == (3 & 5) && (4 ^ 5) != 0)) {
                return ResultCodes.Success.value();
            } else {
                return ResultCodes.Failure.value();
            }
        } catch (Exception e) {
            // An exception closes the manager again, is logged and gives Failure.
            JpaSessionManager.getInstance().commitAndClose(this.entityManager2);
            Log.exception(e, ListUtils.decodeString(""));
            return ResultCodes.Failure.value();
        }
    }

    /**
     * Fills userName and qid first, then builds funcFlag; returns null when the user name or qid
     * is blank, when all four feature columns are empty, or when decryption or JSON writing
     * throws.
     */
    @Override
    protected ConfigTiny mapRow(ConfigTiny od, Tuple tuple) {
        String userName = (String) TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class);
        userName = Objects.requireNonNullElse(userName, "");
        // A blank user name drops the row before any qid lookup.
        if (StringUtils2.isBlankString(userName, -(-1) != 0)) {
            Log.warn(ListUtils.decodeString(""));
            return null;
        }
        od.setUserName(userName);

        // The qid comes from SettingsStore by user name, not from the sync argument.
        String qid = SettingsStore.lookupValue(userName);
        if (StringUtils2.isBlankString(qid, (4 ^ 5) != 0)) {
            Log.warn(ExtraEntry.decode(""));
            return null;
        }
        od.setQid(qid);

        String enc = (String) TupleUtil.getTupleValue(tuple, ListUtils.decodeString(""), String.class);
        enc = Objects.requireNonNullElse(enc, "");
        String pPath = (String) TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class);
        pPath = Objects.requireNonNullElse(pPath, "");
        String cPath = (String) TupleUtil.getTupleValue(tuple, ListUtils.decodeString(""), String.class);
        cPath = Objects.requireNonNullElse(cPath, "");
        String pCert = (String) TupleUtil.getTupleValue(tuple, ExtraEntry.decode(""), String.class);
        pCert = Objects.requireNonNullElse(pCert, "");
        // A row with none of the four values is dropped without logging; with enc empty but pPath
        // set, the row is kept with an empty funcFlag, since features come only from enc.
        if (StringUtils2.allEmpty(new String[]{pPath, cPath, pCert, enc})) {
            return null;
        }

        try {
            JsonMapper mapper = new JsonMapper();
            ObjectNode rootNode = mapper.createObjectNode();

            String dec = "";
            // The path, certificate and choice columns are used only when the decrypted text names
            // the matching feature.
            if (!StringUtils2.isBlankString(enc, 5 >> (2 & ~1) != 0)) {
                // 解密后按分隔符拆分出各项功能
                AesCipher.setKeySeed(ProductType.CONFIG_TINY.getKeySeed());
                // setKeySeed is called on the AesCipher class itself, so the CONFIG_TINY seed is
                // in place when decrypt runs and stays in place afterwards.
                dec = AesCipher.decrypt(enc);
                if (!StringUtils2.isBlankString(dec, (3 & 5) != 0)) {
                    // Each piece is looked up as a PlanFeature key; unknown pieces are skipped,
                    // and a later piece naming the same feature replaces the earlier entry, as
                    // ObjectNode.put overwrites.
                    String[] splits = dec.split(ListUtils.decodeString(""));
                    for (int i = (3 ^ 3); i < splits.length; ++i) {
                        PlanFeature feature = PlanFeature.fromKey(splits[i]);
                        if (feature == null) {
                            continue;
                        }
                        // A feature whose value equals "" is stored as boolean true; others go
                        // through the switch, and one with no case there adds nothing.
                        if (StringUtils2.equalsNullSafe(feature.getValue(), "")) {
                            rootNode.put(feature.getName(), (3 & 5) != 0);
                        } else {
                            switch (feature) {
                                case FILE_PATH:
                                    // 检查路径是否合法
                                    if (!StringUtils2.isBlankString(cPath, -(-1) != 0) && FileUtil.needsProtection(cPath)) {
                                        // cPath is added only when it is non-blank and passes both
                                        // FileUtil checks, the same rule the sign loaders apply to
                                        // key paths.
                                        if (FileUtil.isRegularFilePath(cPath)) {
                                            rootNode.put(feature.getName(), cPath);
                                        }
                                    }
                                    break;
                                case OPTION:
                                    List<String> vv = List.of("", "", ListUtils.decodeString(""),
                                            ExtraEntry.decode(""));
                                    // pCert must be non-blank and one of the listed values;
                                    // otherwise the option is left out of the object.
                                    if (!StringUtils2.isBlankString(pCert, (4 ^ 5) != 0) && vv.contains(pCert)) {
                                        if (StringUtils2.equalsNullSafe(pCert, "")) {
                                            rootNode.put(feature.getName(), "");
                                        } else {
                                            rootNode.put(feature.getName(), pCert);
                                        }
                                    }
                                    break;
                                case CHOICE:
                                    List<String> v2 = List.of("", ExtraEntry.decode(""));
                                    // pPath is kept only when it matches one of the two listed
                                    // choices.
                                    if (!StringUtils2.isBlankString(pPath, -(-1) != 0) && v2.contains(pPath)) {
                                        rootNode.put(feature.getName(), pPath);
                                    }
                                    break;
                                case FLAG:
                                    // FLAG tests the whole decrypted text rather than the current
                                    // piece: a match writes an empty string, otherwise any FLAG
                                    // entry is removed.
                                    if (dec.contains(ListUtils.decodeString(""))) {
                                        rootNode.put(feature.getName(), "");
                                    } else {
                                        rootNode.remove(feature.getName());
                                    }
                                    break;
                            }
                        }
                    }
                }
            }
            // An object with no entries is stored as an empty string rather than as serialized
            // JSON; Pn is always set to empty.
            od.setFuncFlag(rootNode.isEmpty() ? "" : mapper.writeValueAsString(rootNode));
            od.setPn("");
        } catch (Exception e) {
            // Any decryption or JSON error is logged and drops the row.
            Log.exception(e, ExtraEntry.decode(""));
            return null;
        }
        return od;
    }

    /**
     * Rewrites the FLAG entry of every stored ConfigTiny, saving each changed record; returns true
     * when the listing is null or at least one result is nonzero, false otherwise or when listing
     * throws.
     */
    public boolean applyFlagUpdates() {
        try {
            List<ConfigTiny> cSigns = ConfigTinyService.getInstance().listConfigTiny();
            if (cSigns == null) {
                return true;
            }
            List<Integer> results = new ArrayList<>();
            for (ConfigTiny sign : cSigns) {
                try {
                    JsonMapper mapper = new JsonMapper();
                    ObjectNode rootNode;
                    // A blank funcFlag starts from an empty object; otherwise the stored text is
                    // parsed and cast to an object, and a parse or cast error is caught for that
                    // row alone.
                    if (StringUtils2.isBlankString(sign.getFuncFlag(5 >> (2 & ~1) != 0), (4 ^ 5) != 0)) {
                        rootNode = mapper.createObjectNode();
                    } else {
                        rootNode = (ObjectNode) mapper.readTree(sign.getFuncFlag((4 ^ 5) != 0));
                    }
                    if (rootNode.hasNonNull(PlanFeature.FLAG.getName())) {
                        // asBoolean is true for a boolean true but false for the empty string an
                        // earlier pass wrote, so a row rewritten from true to "" loses its FLAG
                        // entry on the next run.
                        if (rootNode.get(PlanFeature.FLAG.getName()).asBoolean()) {
                            rootNode.put(PlanFeature.FLAG.getName(), "");
                        } else {
                            rootNode.remove(PlanFeature.FLAG.getName());
                        }
                        sign.setFuncFlag(mapper.writeValueAsString(rootNode));
                        boolean ret = ConfigTinyService.getInstance().saveConfigTiny(sign);
                        results.add(ret ? (3 & 5) : 0);
                    } else {
                        // Rows without a non-null FLAG entry are left unsaved and count as 1.
                        results.add(-(-1));
                    }
                } catch (Exception e) {
                    // A row that throws is logged and adds no result.
                    Log.exception(e);
                }
            }
            // allMatch is true on an empty list, so with no recorded results (an empty listing or
            // every row throwing) this returns false; [0, 1] returns true and [0, 0] false.
            return !results.stream().allMatch(res -> res == 0);
        } catch (Exception e) {
            Log.exception(e, ListUtils.decodeString(""));
            // (2 & 5) is 0, so a failed listing returns false.
            return (2 & 5) != 0;
        }
    }
}
