/*
 * Manages client configuration records for the current app through a singleton over a ConfigClient
 * DAO. The login, basic and function-flag updates each compare the new value with valueCache and
 * return true with no database call when they match; after a one-row write they store the value in
 * the cache. Other methods parse stored JSON settings into typed objects, sort all clients by last
 * login, and read encrypted session tokens keyed by AppState.getLastPackage().
 */
package com.qihoo.jiagu.db.dao2;

import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.AccountPhoneBoundInfo;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.db.dao.ConfigClientDao;
import com.qihoo.jiagu.db.dao.impl.ConfigClientDaoImpl;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.AppUtil;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.AesCipher;
import com.melrovo.core.codesign.fsverity.FsVerityUtils;
import com.app.migration.loader.ProductType;

import jakarta.persistence.EntityManager;

import java.util.HashMap;
import java.util.List;

public class ClientConfigRepository extends BaseRepository<ConfigClientDao> {

    /**
     * Seeded in an instance initializer with empty-string values; lookups against it use
     * getOrDefault with "" as the fallback, so a missing key and an empty cached value compare the
     * same.
     */
    private final HashMap<String, String> valueCache = new HashMap<>() {{
        put(FsVerityUtils.decode(""), "");
        put(AppUtil.decode(""), "");
        put(FsVerityUtils.decode(""), "");
    }};

    public static ClientConfigRepository getInstance() {
        return ClientConfigRepositoryHolder.INSTANCE.get();
    }

    /**
     * Only the cache is emptied; the DAO is untouched, so the next update compares against "" and
     * writes again.
     */
    public void close() {
        try {
            valueCache.clear();
        } catch (Exception e) {
            Log.exception(e, AccountPhoneBoundInfo.decode(""));
        }
    }

    public boolean saveClient(ConfigClient clientInfo, EntityManager entityManager) {
        // A null record, or one for which StringUtils2.allEmpty holds on qid and user name, is
        // rejected before any DAO call; true only when upsert reports exactly one row.
        if (clientInfo == null || StringUtils2.allEmpty(clientInfo.getQid(), clientInfo.getUserName())) {
            return false;
        }

        int rowsAffected = dao.upsert(clientInfo, entityManager);
        if (rowsAffected == 1) {
            return true;
        }
        return false;
    }

    public boolean updateLoginConfigIfChanged(ConfigClient clientInfo) {
        return updateLoginConfig(clientInfo, null);
    }

    public boolean updateLoginConfig(ConfigClient client, EntityManager entityManager) {
        if (client == null || StringUtils2.allEmpty(client.getQid(), client.getLoginConfig())) {
            return false;
        }

        // 检查是否与缓存中的值相同
        String currentLoginConfig = client.getLoginConfig();
        String cachedLoginConfig = valueCache.getOrDefault(VipInfo.decode(""), "");

        // A match returns true without a DAO call, so callers cannot tell an unchanged value from
        // a written one.
        if (StringUtils2.equalsNullSafe(currentLoginConfig, cachedLoginConfig)) {
            return true; // 未发生变化
        }

        // 尝试更新
        int rowsAffected = dao.update(client, entityManager);
        boolean success = rowsAffected == 1;

        if (success) {
            // 更新缓存
            valueCache.put(AccountPhoneBoundInfo.decode(""), client.getLoginConfig());
        }

        return success;
    }

    public boolean isBasicConfigChanged(ConfigClient clientInfo) {
        return updateBasicConfig(clientInfo, null);
    }

    public boolean updateBasicConfig(ConfigClient clientInfo, EntityManager entityManager) {
        if (clientInfo == null || StringUtils2.allEmpty(clientInfo.getQid(), clientInfo.getBasicConfig())) {
            return false;
        }
        // 检查是否与缓存中的值相同
        String currentBasicConfig = clientInfo.getBasicConfig();
        String cachedBasicConfig = valueCache.getOrDefault(VipInfo.decode(""), "");

        if (StringUtils2.equalsNullSafe(currentBasicConfig, cachedBasicConfig)) {
            return true; // 未发生变化
        }
        // 尝试保存
        boolean success = dao.save(clientInfo, entityManager) == 1;
        if (success) {
            // 更新缓存
            valueCache.put(AccountPhoneBoundInfo.decode(""), clientInfo.getBasicConfig());
        }
        return success;
    }

    public boolean checkFuncFlag(ConfigClient clientInfo) {
        return updateFuncFlag(clientInfo, null);
    }

    public boolean updateFuncFlag(ConfigClient clientInfo, EntityManager em) {
        // Only qid is checked here, so a record with an empty function flag still goes on to the
        // compare and the write.
        if (clientInfo == null || StringUtils2.allEmpty(clientInfo.getQid())) {
            return false;
        }
        // 检查是否与缓存中的值相同
        String currentFuncFlag = clientInfo.getFuncFlag();
        String cachedFuncFlag = valueCache.getOrDefault(VipInfo.decode(""), "");

        if (StringUtils2.equalsNullSafe(currentFuncFlag, cachedFuncFlag)) {
            return true; // 未发生变化
        }
        // 尝试更新
        boolean success = dao.insert(clientInfo, em) == 1;
        if (success) {
            // 更新缓存
            valueCache.put(AccountPhoneBoundInfo.decode(""), clientInfo.getFuncFlag());
        }
        return success;
    }

    public ConfigClient findCurrentClient() {
        return findByAppId(null);
    }

    public ConfigClient findByAppId(EntityManager entityManager) {
        return dao.findByName(AppState.getLastPackage(), entityManager);
    }

    public ConfigClient.ClientBasicConfig parseBasicConfig(ConfigClient info) {
        if (info == null) {
            return null;
        }
        // getBasicConfig(true) supplies the JSON; any parse or mapping failure is logged with the
        // exception text and becomes null, the same result as a null record.
        String json = info.getBasicConfig(true);
        try {
            JsonMapper mapper = new JsonMapper();
            return mapper.readValue(json, ConfigClient.ClientBasicConfig.class);
        } catch (Exception e) {
            Log.errorFormatted(VipInfo.decode(""), e.toString());
        }

        return null;
    }

    public ConfigClient.ClientLoginConfig parseLoginConfig(ConfigClient info) {
        if (info == null) {
            return null;
        }
        String json = info.getLoginConfig(true);
        try {
            JsonMapper mapper = new JsonMapper();
            return mapper.readValue(json, ConfigClient.ClientLoginConfig.class);
        } catch (Exception e) {
            Log.errorFormatted(AccountPhoneBoundInfo.decode(""), e.toString());
        }

        return null;
    }

    /**
     * @return a list of {@link ConfigClient} objects sorted by last login time
     * in descending order, or {@code null} if the DAO returns no list.
     */
    public List<ConfigClient> listByLastLogin() {
        // The DAO's list is sorted in place and returned; each comparison parses both clients'
        // login JSON again, so sorting n clients parses roughly 2·n·log n documents. Comparing
        // client2 before client1 puts the newest first: times 200 and 100 order 200 ahead.
        List<ConfigClient> clientList = dao.listAll();
        if (clientList != null) {
            JsonMapper mapper = new JsonMapper();

            clientList.sort((client1, client2) -> {
                try {
                    ConfigClient.ClientLoginConfig config1 = mapper.readValue(client1.getLoginConfig(true), ConfigClient.ClientLoginConfig.class);
                    ConfigClient.ClientLoginConfig config2 = mapper.readValue(client2.getLoginConfig(true), ConfigClient.ClientLoginConfig.class);
                    return Long.compare(config2.getLastLoginTime(), config1.getLastLoginTime());
                } catch (Exception e) {
                    return -1;
                }
            });
            return clientList;
        }
        return null;
    }

    public String getSessionTokenDefault() {
        return loadSessionToken(null);
    }

    public String loadSessionTokenDefault() {
        return fetchSessionToken(null);
    }

    /**
     * Note the pairing: getSessionTokenDefault calls this method and loadSessionTokenDefault calls
     * fetchSessionToken. The two readers differ only in the DAO query, findValueByKey here and
     * findTextByKey there, and both return "" when no package or no stored value is found.
     */
    public String loadSessionToken(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return "";
        }

        String value = dao.findValueByKey(AppState.getLastPackage(), entityManager);
        if (StringUtils2.allEmpty(value)) {
            return "";
        }

        // The default product's key seed is set on AesCipher just before each decrypt, replacing
        // whatever seed was set earlier.
        AesCipher.setKeySeed(ProductType.DEFAULT.getKeySeed());
        return AesCipher.decrypt(value);
    }

    public String fetchSessionToken(EntityManager entityManager) {
        if (StringUtils2.allEmpty(AppState.getLastPackage())) {
            return "";
        }

        String value = dao.findTextByKey(AppState.getLastPackage(), entityManager);
        if (StringUtils2.allEmpty(value)) {
            return "";
        }

        AesCipher.setKeySeed(ProductType.DEFAULT.getKeySeed());
        return AesCipher.decrypt(value);
    }

    public boolean flush() {
        return flushEntities(null);
    }

    public boolean flushEntities(EntityManager entityManager) {
        // The count is discarded; true comes back whenever count returns without throwing.
        dao.count(entityManager);
        return true;
    }

    public boolean isActive(ConfigClient clientInfo) {
        // 输入验证
        if (clientInfo == null || StringUtils2.allEmpty(clientInfo.getQid(), clientInfo.getUserName())) {
            return false;
        }

        // 执行数据库操作
        int rowsAffected = dao.saveDetached(clientInfo);
        if (rowsAffected == 1) {
            return true;
        }
        return false;
    }

    /**
     * Package-private, so instances come through getInstance; the DAO is made here.
     */
    ClientConfigRepository() {
        this.dao = new ConfigClientDaoImpl();
    }
}
