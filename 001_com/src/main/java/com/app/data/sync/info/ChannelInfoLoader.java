/*
 * Reads channel rows for one date with a native query, maps each usable row to a ChannelInfo and
 * passes each one to ChannelRepository.updateChannel, returning a ResultCodes value. queryStatus
 * releases the entity manager right after reading. mapRow returns null for rows that lack a user
 * name, a qid from SettingsStore, or any of channel key, name, value and id. Unlike the sdk-name
 * loader, the id is taken from the row rather than hashed. getInstance gives one shared loader,
 * and each call replaces its inherited entityManager field.
 */
package com.app.data.sync.info;

import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.BaseRepository;
import com.qihoo.jiagu.db.dao2.ChannelRepository;
import com.qihoo.jiagu.db.entity.ChannelInfo;
import com.qihoo.jiagu.ui.info2.FillFlowLayout;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * channel info loader
 */
public class ChannelInfoLoader extends InfoLoader<ChannelInfo> {

  @Override
  public int queryStatus(EntityManager em, String date) {
    this.entityManager = em == null ? JpaSessionManager.getInstance().createManager() : em;
    try {
      String sql = String.format(FillFlowLayout.unscramble(""), date);
      Query q = entityManager.createNativeQuery(sql, Tuple.class);
      List<Tuple> list = q.getResultList();
      // Released before mapping; mapRow works only on the fetched tuples.
      JpaSessionManager.getInstance().commitAndClose(entityManager);
      if (ListUtils.allNull(list)) {
        return ResultCodes.NO_DATA.getCode();
      }

      List<ChannelInfo> infos = new ArrayList<>();
      for (Tuple t : list) {
        ChannelInfo asn = mapRow(new ChannelInfo(), t);
        if (asn != null) infos.add(asn);
      }

      // Rows existed but none mapped, which is reported as failure rather than as no data.
      if (ListUtils.allNull(infos)) {
        return ResultCodes.FAILURE.getCode();
      }
      ChannelRepository rep = ChannelRepository.getInstance();
      List<Integer> results = new ArrayList<>();
      for (ChannelInfo ci : infos) {
        boolean result = rep.updateChannel(ci);
        int r = result ? 1 : 0;
        results.add(r);
      }
      // Every update must report true; a single false turns the whole date into FAILURE.
      boolean result = results.stream().allMatch(r -> r == 1);
      return result ? ResultCodes.SUCCESS.getCode() : ResultCodes.FAILURE.getCode();
    } catch (Exception e) {
      JpaSessionManager.getInstance().commitAndClose(entityManager);
      Log.exception(e, BaseRepository.decodeString(""));
      return ResultCodes.FAILURE.getCode();
    }
  }

  private enum Holder {
    INSTANCE;

    private final ChannelInfoLoader loader = new ChannelInfoLoader();

    ChannelInfoLoader get() {
      return loader;
    }
  }

  public static ChannelInfoLoader getInstance() {
    return Holder.INSTANCE.get();
  }

  @Override
  protected ChannelInfo mapRow(ChannelInfo bean, Tuple tuple) {
    String userName = Objects.requireNonNullElse(tuple.get(FillFlowLayout.unscramble(""), String.class), "");
    if (StringUtils2.isBlankString(userName, true)) {
      Log.warn(BaseRepository.decodeString(""));
      return null;
    }
    // The user name is set before the qid check, but a row rejected below is discarded anyway.
    bean.setUserName(userName);
    String qid = SettingsStore.lookupValue(userName);

    if (StringUtils2.isBlankString(qid, true)) {
      Log.warn(FillFlowLayout.unscramble(""));
      return null;
    }
    // set qid
    bean.setQid(qid);
    bean.setInFilename("");

    // A missing default key becomes 0 and is kept; it is never a reason to drop the row.
    int dk = Objects.requireNonNullElse(tuple.get(BaseRepository.decodeString(""), Integer.class), 0);
    bean.setDefaultKey(dk);

    String channelKey = Objects.requireNonNullElse(tuple.get(FillFlowLayout.unscramble(""), String.class), "");
    String channelName = Objects.requireNonNullElse(tuple.get(BaseRepository.decodeString(""), String.class), "");
    String channelValue = Objects.requireNonNullElse(tuple.get(FillFlowLayout.unscramble(""), String.class), "");
    String id = Objects.requireNonNullElse(tuple.get(BaseRepository.decodeString(""), String.class), "");

    // The four fields are checked as a group, so one blank field drops the whole row.
    if (StringUtils2.anyBlank(new String[]{channelKey, channelName, channelValue, id})) {
      return null;
    }
    bean.setId(id);
    bean.setChannelKey(channelKey);
    bean.setChannelName(channelName);
    bean.setChannelValue(channelValue);

    return bean;
  }

}
