package com.qihoo.jiagu.config;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.alveto.core.cert.StringDecoder;
import com.torsara.config.loader.ConfigFlagKey;
import com.alveto.core.cert.TextDecoder;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.account.BaseVipInfo;
import com.qihoo.jiagu.db.dao2.ConfigIosService;
import com.qihoo.jiagu.db.entity.ConfigIos;
import com.qihoo.jiagu.network.client.JsonMapper;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;

import java.util.LinkedHashMap;

public class IosConfigHandler extends ConfigHandler<ConfigIos> {

  // Holds the single shared instance.
  private enum Holder {
    INSTANCE;

    private final IosConfigHandler handler = new IosConfigHandler();

    private IosConfigHandler getHandler() {
      return handler;
    }
  }

  IosConfigHandler() {
  }

  public static IosConfigHandler getInstance() {
    return Holder.INSTANCE.getHandler();
  }

  @Override
  public ObjectNode findNode(ConfigIos iosFlag, EntityManager fm) {
    if (iosFlag != null) {
      if (StringUtils2.allEmpty(iosFlag.getFuncFlag(true))) {
        iosFlag = ConfigIosService.getInstance().findConfigIos(fm);
      }
    } else {
      iosFlag = ConfigIosService.getInstance().findConfigIos(fm);
    }
    if (iosFlag == null || StringUtils2.allEmpty(iosFlag.getFuncFlag(true)))
      return null;
    try {
      ObjectNode objectNode = (ObjectNode) new JsonMapper().readTree(iosFlag.getFuncFlag(true));
      if (objectNode == null) {
        return null;
      } else if (objectNode.isEmpty()) {
        return null;
      }
      return objectNode;
    } catch (Exception e) {
      Log.exception(e, StringDecoder.decode(""));
      return null;
    }
  }

  @Override
  public boolean hasFlag(String flag, ConfigIos iosFlag) {
    ObjectNode objectNode = buildNode(iosFlag);
    if (objectNode == null) {
      return false;
    }
    return objectNode.hasNonNull(flag);
  }

  @Override
  public ObjectNode buildNode(ConfigIos iosFlag) {
    return super.buildNode(iosFlag);
  }

  @Override
  public ObjectNode getNode() {
    return super.getNode();
  }

  @Override
  public void loadFromMap(PlanEntry type, LinkedHashMap<String, String> map) {
    ConfigFlagKey flagType = (ConfigFlagKey) type;
    try {
      String value = map.get(flagType.getName());
      if (value == null) {
        return;
      }
      flagType.setPlanLevel(Integer.parseInt(value.split(StringDecoder.decode(""))[0]));
      flagType.setPlanLimit(Integer.parseInt(value.split(TextDecoder.decode((Object) ""))[1]));
    } catch (Exception e) {
      Log.exception(e, StringDecoder.decode(""));
    }
  }

  @Override
  public String buildConfigText() {
    StringBuilder builder = new StringBuilder(TextDecoder.decode((Object) ""));
    ObjectNode objectNode = getNode();
    if (objectNode == null) {
      builder = new StringBuilder(TextDecoder.decode((Object) ""));
      return builder.toString();
    }
    try {
      if (AppState.getVipInfo().isIosVip()) {
        for (ConfigFlagKey flag : ConfigFlagKey.values()) {
          if (objectNode.hasNonNull(flag.getKey())) {
            builder.append(StringDecoder.decode("")).append(flag.getLabel());
            String next = "";
            switch (flag) {
              case STRING_ENCRYPTION:
              case CONTROL_FLOW_FLATTENING:
              case SYMBOL_OBFUSCATION:
              case INSTRUCTION_SUBSTITUTION:
              case BOGUS_CONTROL_FLOW:
              case ANTI_DEBUG:
              case ANTI_HOOK:
              case INTEGRITY_CHECK:
                switch (objectNode.get(flag.getKey()).asInt()) {
                  case 1:
                    next = TextDecoder.decode((Object) "");
                    break;
                  case 2:
                    next = StringDecoder.decode("");
                    break;
                  case 3:
                    next = TextDecoder.decode((Object) "");
                    break;
                  default:
                    break;
                }
                break;
              default:
                break;
            }
            builder.append(next);
          }
        }
      } else {
        builder = new StringBuilder(StringDecoder.decode(""));
      }
    } catch (Exception e) {
      Log.exception(e, TextDecoder.decode((Object) ""));
      builder = new StringBuilder(StringDecoder.decode(""));
    }
    return builder.toString();
  }

  @Override
  public void applyPlanInfo(boolean keepCurrent) {
    if (keepCurrent) {
      super.applyDefaults();
    }
    BaseVipInfo baseVipInfo = AppState.getVipInfo().getIosVipInfo();
    if (baseVipInfo != null) {
      LinkedHashMap<String, String> planInfo = baseVipInfo.getPlanInfo();
      for (ConfigFlagKey flag : ConfigFlagKey.values()) {
        loadFromMap(flag, planInfo);
      }
    }
  }

  @Override
  public boolean isEnabled() {
    return super.isEnabled();
  }

  public String buildVipJson() {
    if (AppState.getVipInfo().isIosVip()) {
      try {
        JsonMapper mapper = new JsonMapper();
        ObjectNode objectNode = mapper.createObjectNode();
        objectNode.put(ConfigFlagKey.BASIC_PROTECTION.getKey(), true);
        return mapper.writeValueAsString(objectNode);
      } catch (Exception e) {
        Log.exception(e, TextDecoder.decode((Object) ""));
      }
    }
    return "";
  }
}
