/*
 * Reads client configuration rows from a named table, turns each row into a ConfigClient and saves
 * them through ClientConfigRepository. queryClientStatus fetches every tuple and closes that
 * session before mapping, so fillClient works only on rows already in memory. Rows for which
 * fillClient returns null are dropped. The result is SUCCESS only if every save reports true,
 * FAILURE if any save fails or no row survives mapping, and LOAD_ERROR when the query returns
 * nothing or throws. fillClient decrypts the flag list, records the user name and any qid in
 * SettingsStore, and builds the basic, login and access sub-configs.
 */
package com.app.migration.loader;

import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.qihoo.jiagu.bean.Update;
import com.qihoo.jiagu.bean.upload.ObjectRequestResult;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.ClientConfigRepository;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.FileUtil;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;
import com.qihoo.jiagu.crypto.AesCipher;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ClientConfigLoader {

    /**
     * 获取客户端配置加载器实例
     *
     * @return 返回ClientConfigLoader 类的实例
     */
    public static ClientConfigLoader getInstance() {
        return ClientConfigLoaderHolder.INSTANCE.get();
    }

    /**
     * The constructor is package-private, so code outside this package gets the shared object
     * through getInstance.
     */
    ClientConfigLoader() {
    }

    /**
     * 从数据库加载客户端配置。
     *
     * @param clientTable 客户端配置表名
     * @return 返回加载结果状态码
     */
    public int queryClientStatus(EntityManager manager, String clientTable) {
        // A null manager means the caller has no open session, so a new one is created; a supplied
        // manager is committed and closed by this method either way.
        if (manager == null) {
            manager = JpaSessionManager.getInstance().createManager();
        }
        try {
            // The table name goes into the query text through String.format rather than a bound
            // parameter, so it must be a valid identifier for the database.
            String sql = String.format(ObjectRequestResult.decodeString(""), clientTable);
            List<Tuple> normals = manager.createNativeQuery(sql, Tuple.class).getResultList();
            // The read session is closed as soon as the rows are fetched, before any mapping or
            // saving starts.
            JpaSessionManager.getInstance().commitAndClose(manager);
            if (ListUtils.isEmpty(normals)) {
                Log.warn(Update.decodeString(""));
                return ResultCodes.LOAD_ERROR.getCode();
            }

            List<ConfigClient> clients = new ArrayList<>();
            for (Tuple normal : normals) {
                ConfigClient client = fillClient(new ConfigClient(), normal);
                if (client != null) {
                    clients.add(client);
                }
            }

            if (!ListUtils.isEmpty(clients)) {
                // Each client adds one entry, 1 if saved and 0 if not; for example, saves
                // returning true, false, true give [1, 0, 1], so the result is FAILURE.
                List<Integer> status = new ArrayList<>();
                // All saves share this one manager, which is committed once after the loop.
                EntityManager manager1 = JpaSessionManager.getInstance().beginManager();
                for (ConfigClient client : clients) {
                    status.add(ClientConfigRepository.getInstance().saveClient(client, manager1) ? 1 : 0);
                }
                JpaSessionManager.getInstance().commitAndClose(manager1);
                return status.stream().allMatch(x -> x == 1) ? ResultCodes.SUCCESS.getCode() : ResultCodes.FAILURE.getCode();
            }
            return ResultCodes.FAILURE.getCode();
        } catch (Exception e) {
            JpaSessionManager.getInstance().commitAndClose(manager);
            Log.error(e, ObjectRequestResult.decodeString(""));
            return ResultCodes.LOAD_ERROR.getCode();
        }
    }

    /**
     * 从tuple中填充ConfigClient.
     * 这里tuple是从数据库中查询得到的, 依次需要填充到ConfigClient中.
     *
     * @param client ConfigClient对象
     * @param tuple  Tuple对象
     * @return 返回填充后的ConfigClient对象
     */
    private ConfigClient fillClient(ConfigClient client, Tuple tuple) {
        // Every migrated client gets version flag 431000, whatever the row holds.
        client.setVerFlag(431000);

        // Null columns become empty strings here and below, so later checks test for blank or
        // empty values rather than null.
        String funcFlag = Objects.requireNonNullElse(tuple.get(Update.decodeString(""), String.class), "");

        if (!StringUtils2.isBlank(funcFlag)) {
            // The key seed is set on AesCipher before decrypt, so this call must stay first; a
            // blank value skips decryption and is split unchanged.
            AesCipher.setKeySeed(ProductType.CLIENT.getKeySeed());
            funcFlag = AesCipher.decrypt(funcFlag);
        }

        List<String> flags = List.of(funcFlag.split(ObjectRequestResult.decodeString("")));

        try {
            JsonMapper mapper = new JsonMapper();
            ObjectNode json = mapper.createObjectNode();
            // Only flags that ClientConfigKey.fromKey recognises become true keys; for flags a, b
            // and zz with zz unknown, the JSON is {"a":true,"b":true}.
            for (String flag : flags) {
                if (ClientConfigKey.fromKey(flag) != null) {
                    json.put(flag, true);
                }
            }
            client.setFuncFlag(mapper.writeValueAsString(json));
        } catch (Exception e) {
            Log.error(e, Update.decodeString(""));
            // A serialisation failure leaves an empty flag string rather than dropping the client.
            client.setFuncFlag("");
        }

        String userName = Objects.requireNonNullElse(tuple.get(ObjectRequestResult.decodeString(""), String.class), "");
        if (!StringUtils2.isEmpty(userName, true)) {
            // The user name is first stored with an empty value; a qid found in the auth string
            // below overwrites it under the same key.
            SettingsStore.putValue(userName, "");
        }
        client.setUserName(userName);

        client.setPassword(Objects.requireNonNullElse(tuple.get(Update.decodeString(""), String.class), ""));

        String outputPath = Objects.requireNonNullElse(tuple.get(ObjectRequestResult.decodeString(""), String.class), "");
        // An output path that is not a directory path is cleared, and the row is kept.
        if (!FileUtil.isDirectoryPath(outputPath)) {
            outputPath = "";
        }
        ConfigClient.ClientBasicConfig basicConfig = new ConfigClient.ClientBasicConfig();
        basicConfig.setOutputPath(outputPath);
        client.setBasicConfig(basicConfig);

        ConfigClient.ClientLoginConfig loginConfig = new ConfigClient.ClientLoginConfig();
        // These integer columns count as true only when they equal 1; null or any other value
        // gives false.
        loginConfig.setAutoLogin(
                Objects.requireNonNullElse(tuple.get(Update.decodeString(""), Integer.class), 0) == 1);
        loginConfig.setSavePwd(
                Objects.requireNonNullElse(tuple.get(ObjectRequestResult.decodeString(""), Integer.class), 0) == 1);
        loginConfig.setLastLoginTime(
                Objects.requireNonNullElse(tuple.get(Update.decodeString(""), Long.class), 0L));
        client.setLoginConfig(loginConfig);

        ConfigClient.ClientAccessConfig accessConfig = new ConfigClient.ClientAccessConfig();

        String authString = Objects.requireNonNullElse(tuple.get(ObjectRequestResult.decodeString(""), String.class), "");
        if (!StringUtils2.isEmpty(authString, true)) {
            accessConfig.setAuth(authString);
            try {
                // The raw auth string is kept on accessConfig, then URL-decoded as UTF-8 and split
                // into entries, and each entry is split into a key and a value.
                String decodeString = URLDecoder.decode(authString, StandardCharsets.UTF_8);
                String[] dataDecode = decodeString.split(Update.decodeString(""));
                for (int i = 0; i < dataDecode.length; i++) {
                    String[] auth = dataDecode[i].split(ObjectRequestResult.decodeString(""));
                    // Only the first entry with exactly two parts and a matching key supplies the
                    // qid, which is stored on the client and in SettingsStore; later entries are
                    // ignored.
                    if (auth.length == 2 && StringUtils2.isEqual(auth[0], "")) {
                        SettingsStore.putValue(userName, auth[1]);
                        client.setQid(auth[1]);
                        break;
                    }

                }
            } catch (Exception e) {
                Log.error(e, Update.decodeString(""));
                // A decoding failure makes fillClient return null, so the caller skips this whole
                // row.
                return null;
            }
        }

        String token = Objects.requireNonNullElse(tuple.get(ObjectRequestResult.decodeString(""), String.class), "");
        if (!StringUtils2.isEmpty(token, true)) {
            accessConfig.setToken(token);
        }

        client.setAccessConfig(accessConfig);
        return client;
    }

}
