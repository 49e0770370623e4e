package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.app.migration.loader.ClientConfigKey;
import com.app.migration.loader.ProductType;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.VersionReleaseInfo;
import com.qihoo.jiagu.bean.account.VipInfo;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.ClientConfigRepository;
import com.qihoo.jiagu.db.entity.ConfigClient;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.network.parser.account.VipInfoParser;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.MessageDecoder;
import com.qihoo.jiagu.util.ParserFactory;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.Arrays;

public class ClientConfigUtils {
  public static final int DEFAULT_REGION_ID = 431000;
  public static final String EMPTY_STRING = "";

  public static String buildConfigJson(boolean refreshVip) {
    if (refreshVip) {
      VipInfoParser parser = ParserFactory.createVipInfoParser();
      int status = parser.getErrorCode();
      if (status != 0) {
        Log.error("" + status);
        AppState.setVipInfo(new VipInfo());
      } else {
        AppState.setVipInfo(parser.getVipInfo());
      }
    }

    String token = ClientConfigRepository.getInstance().loadSessionTokenDefault();

    ObjectNode root;
    JsonMapper mapper = new JsonMapper();
    try {
      if (StringUtils2.isBlankString(token, true)) {
        root = mapper.createObjectNode();

      } else {
        root = (ObjectNode) mapper.readTree(token);
      }
      if (root == null || !root.isObject()) {
        return "";
      }

      if (AppState.getVipInfo().isApkVip()) {
        if (root.hasNonNull(ClientConfigKey.APK.getKey()) && root.get(ClientConfigKey.APK.getKey()).asBoolean()) {
          root.put(ClientConfigKey.APK.getKey(), true);
        }
        if (root.hasNonNull(ClientConfigKey.MULTI_CHANNEL.getKey()) && root.get(ClientConfigKey.MULTI_CHANNEL.getKey()).asBoolean()) {
          root.put(ClientConfigKey.MULTI_CHANNEL.getKey(), true);
          AppState.setChannelCount(1);
        }
        if (root.hasNonNull(ClientConfigKey.RETRY.getKey()) && root.get(ClientConfigKey.RETRY.getKey()).asBoolean()) {
          root.put(ClientConfigKey.RETRY.getKey(), true);
          AppState.setRetryTimes(1);
        }
      } else {
        root.remove(ClientConfigKey.APK.getKey());
        root.remove(ClientConfigKey.RETRY.getKey());
        root.remove(ClientConfigKey.MULTI_CHANNEL.getKey());
        root.remove(ClientConfigKey.APK_ENABLED.getKey());
      }

      if (AppState.getVipInfo().isH5Vip()) {
        if (!root.hasNonNull(ClientConfigKey.H5.getKey())) {
          root.put(ClientConfigKey.H5.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.H5.getKey());
        root.remove(ClientConfigKey.H5_EXTENDED.getKey());
      }

      if (AppState.getVipInfo().isApkPluginVip()) {
        if (!root.hasNonNull(ClientConfigKey.APK_PLUGIN.getKey())) {
          root.put(ClientConfigKey.APK_PLUGIN.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.APK_PLUGIN.getKey());
      }

      if (AppState.getVipInfo().isHarmonyVip()) {
        if (!root.hasNonNull(ClientConfigKey.HARMONY.getKey())) {
          root.put(ClientConfigKey.HARMONY.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.HARMONY.getKey());
        root.remove(ClientConfigKey.HARMONY_EXTENDED.getKey());
      }

      if (AppState.getVipInfo().isHarmonyNextVip()) {
        if (!root.hasNonNull(ClientConfigKey.HARMONY_NEXT.getKey())) {
          root.put(ClientConfigKey.HARMONY_NEXT.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.HARMONY_NEXT.getKey());
        root.remove(ClientConfigKey.HARMONY_NEXT_EXTENDED.getKey());
      }

      if (AppState.getVipInfo().isIosVip()) {
        if (!root.hasNonNull(ClientConfigKey.IOS.getKey())) {
          root.put(ClientConfigKey.IOS.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.IOS.getKey());
      }

      if (AppState.getVipInfo().isSdkVip()) {
        if (!root.hasNonNull(ClientConfigKey.SDK.getKey())) {
          root.put(ClientConfigKey.SDK.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.SDK.getKey());
      }

      if (AppState.getVipInfo().isAabVip()) {
        if (!root.hasNonNull(ClientConfigKey.AAB.getKey()) || !root.hasNonNull(ClientConfigKey.AAB_EXTENDED.getKey())) {
          root.put(ClientConfigKey.AAB.getKey(), true);
          root.put(ClientConfigKey.AAB_EXTENDED.getKey(), true);
        }
      } else {
        root.remove(ClientConfigKey.AAB.getKey());
        root.remove(ClientConfigKey.AAB_EXTENDED.getKey());
      }
      return mapper.writeValueAsString(root);
    } catch (Exception e) {
      Log.exception(e, MessageDecoder.decode(""));
    }
    return "";
  }

  public static void saveClientConfig(int regionCode) {
    boolean refreshVip = (regionCode == 0);
    String json = buildConfigJson(refreshVip);
    ConfigClient config = new ConfigClient();
    config.setQid(AppState.getLastPackage());
    config.setFuncFlag(json);

    if (!ClientConfigRepository.getInstance().checkFuncFlag(config)) {
      Log.error(VersionReleaseInfo.decode(""));
    }
  }

  public static boolean checkFlags(EntityManager manager, boolean andFlags, String... flags) {
    if (flags == null || flags.length == 0) {
      return false;
    }
    String token = ClientConfigRepository.getInstance().loadSessionToken(manager);
    if (StringUtils2.isBlankString(token, true)) {
      return false;
    }
    try {
      JsonMapper mapper = new JsonMapper();
      final JsonNode root = mapper.readTree(token);
      if (flags != null && flags.length > 1) {
        if (andFlags) {
          return Arrays.stream(flags).allMatch(input -> {
            if (root.hasNonNull(input) &&
              root.get(input).asBoolean()) {
              return true;
            }
            return false;
          });
        } else {
          return Arrays.stream(flags).anyMatch(input -> {
            if (root.hasNonNull(input) &&
              root.get(input).asBoolean()) {
              return true;
            }
            return false;
          });
        }
      } else {
        if (root.hasNonNull(flags[0]) &&
          root.get(flags[0]).asBoolean()) {
          return true;
        }
        return false;
      }
    } catch (Exception e) {
      Log.exception(e, MessageDecoder.decode(""));
      return false;
    }
  }

  public static boolean isAllEnabled(String... flags) {
    return checkFlags(null, true, flags);
  }

  public static boolean isAnyEnabled(String... flags) {
    return checkFlags(null, false, flags);
  }

  public static boolean isEnabled(ProductType product) {
    return isEnabled(product, null);
  }

  public static boolean isEnabled(ProductType flag, EntityManager fm) {
    switch (flag) {
      case APK:
        return checkFlags(fm, true, ClientConfigKey.APK_ENABLED.getKey(), ClientConfigKey.APK.getKey());
      case H5:
        return checkFlags(fm, true, ClientConfigKey.H5.getKey());
      case APK_PLUGIN:
        return checkFlags(fm, true, ClientConfigKey.APK_PLUGIN.getKey());
      case HARMONY:
        return checkFlags(fm, true, ClientConfigKey.HARMONY.getKey());
      case HARMONY_NEXT:
        return checkFlags(fm, true, ClientConfigKey.HARMONY_NEXT.getKey());
      case IOS:
        return checkFlags(fm, true, ClientConfigKey.IOS.getKey());
      case SDK:
        return checkFlags(fm, true, ClientConfigKey.SDK.getKey());
      case AAB:
        return checkFlags(fm, true, ClientConfigKey.AAB.getKey());
      case AAB_EXTENDED:
        return checkFlags(fm, true, ClientConfigKey.AAB_EXTENDED.getKey());
      default:
        return false;
    }
  }

  public static void setFlag(String flag, boolean enable, EntityManager manager) {
    boolean commit = (manager == null);
    if (commit) {
      manager = JpaSessionManager.getInstance().beginManager();
    }
    String json = ClientConfigRepository.getInstance().loadSessionToken(manager);
    JsonMapper mapper = new JsonMapper();
    ConfigClient config = new ConfigClient();
    config.setQid(AppState.getLastPackage());
    try {
      if (StringUtils2.isBlankString(json, true)) {
        ObjectNode rootNode = mapper.createObjectNode();
        rootNode.put(flag, enable);
        config.setFuncFlag(mapper.writeValueAsString(rootNode));
        ClientConfigRepository.getInstance().updateFuncFlag(config, manager);
      } else {
        ObjectNode rootNode = (ObjectNode) mapper.readTree(json);
        if (!rootNode.hasNonNull(flag) ||
          (rootNode.hasNonNull(flag) && rootNode.get(flag).asBoolean() != enable)) {
          rootNode.put(flag, enable);
          config.setFuncFlag(mapper.writeValueAsString(rootNode));
          ClientConfigRepository.getInstance().updateFuncFlag(config, manager);
        }
      }
      if (commit) {
        JpaSessionManager.getInstance().commitAndClose(manager);
      }
    } catch (Exception e) {
      Log.exception(e, VersionReleaseInfo.decode(""));
    }
  }

  public static void setFlag(String flag, boolean enable) {
    setFlag(flag, enable, null);
  }

  public static boolean saveBasicConfig(ConfigClient.ClientBasicConfig basicConfig) {
    ConfigClient config = ClientConfigRepository.getInstance().findCurrentClient();
    try {
      if (config == null) {
        return false;
      }
      config.setBasicConfig(basicConfig);
      return ClientConfigRepository.getInstance().isBasicConfigChanged(config);
    } catch (Exception e) {
      Log.exception(e, VersionReleaseInfo.decode(""));
    }
    return false;
  }

  public static void disableAutoLogin() {
    ConfigClient config = ClientConfigRepository.getInstance().findCurrentClient();
    try {
      String loginConfig = config.getLoginConfig(true);
      if (StringUtils2.allEmpty(loginConfig)) {
        return;
      }
      final JsonMapper objectMapper = new JsonMapper();
      ConfigClient.ClientLoginConfig loginConfigNode = objectMapper.readValue(loginConfig, ConfigClient.ClientLoginConfig.class);
      loginConfigNode.setAutoLogin(false);
      config.setLoginConfig(loginConfigNode);
      ClientConfigRepository.getInstance().updateLoginConfigIfChanged(config);

    } catch (Exception e) {
      Log.exception(e, MessageDecoder.decode(""));
    }
  }
}
