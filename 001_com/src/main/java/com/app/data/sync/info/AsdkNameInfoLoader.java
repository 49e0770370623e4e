/*
 * Reads the rows for one date with a native query, turns each usable row into an AsdkNameInfo and
 * checks each one through AsdkNameInfoDao.exists, returning a ResultCodes value. queryStatus
 * releases the entity manager right after reading, then hands every tuple to mapRow. mapRow
 * returns null for rows that lack a name, a qid from SettingsStore, a save date, an sdk name or a
 * non-zero type. getInstance gives one shared loader, and each call replaces its inherited
 * entityManager field.
 */
package com.app.data.sync.info;

import com.alveto.core.cert.TextDecoder;
import com.velverex.ResultCodes;
import com.velverex.SettingsStore;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao2.AsdkNameInfoDao;
import com.qihoo.jiagu.db.entity.AsdkNameInfo;
import com.qihoo.jiagu.network.task2.UploadTask;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.Md5Util;
import com.qihoo.jiagu.util.StringUtils2;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;
import jakarta.persistence.Tuple;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * AndroidSdk name info loader
 */
public class AsdkNameInfoLoader extends InfoLoader<AsdkNameInfo> {

  @Override
  public int queryStatus(EntityManager em, String date) {
    // A passed-in manager is used as is, otherwise a new one is created; either way it goes to
    // commitAndClose below.
    this.entityManager = em == null ? JpaSessionManager.getInstance().createManager() : em;
    try {
      String sql = String.format(UploadTask.reverseXorString((Object) ""), date);
      Query q = entityManager.createNativeQuery(sql, Tuple.class);
      List<Tuple> list = q.getResultList();
      // Released as soon as the tuples are read; the mapping and the DAO checks below work only on
      // the fetched tuples.
      JpaSessionManager.getInstance().commitAndClose(entityManager);
      if (ListUtils.allNull(list)) {
        return ResultCodes.NO_DATA.getCode();
      }

      List<AsdkNameInfo> infos = new ArrayList<>();
      for (Tuple t : list) {
        AsdkNameInfo asn = mapRow(new AsdkNameInfo(), t);
        if (asn != null) infos.add(asn);
      }

      // Rows existed but mapRow rejected every one, which is reported as failure rather than as no
      // data.
      if (ListUtils.allNull(infos)) {
        return ResultCodes.FAILURE.getCode();
      }
      AsdkNameInfoDao dao = AsdkNameInfoDao.getInstance();
      List<Integer> results = new ArrayList<>();
      for (AsdkNameInfo asn : infos) {
        boolean result = dao.exists(asn);
        int r = result ? 1 : 0;
        results.add(r);
      }
      // Every mapped row must pass exists; one false among three rows gives FAILURE.
      boolean result = results.stream().allMatch(r -> r == 1);
      return result ? ResultCodes.SUCCESS.getCode() : ResultCodes.FAILURE.getCode();
    } catch (Exception e) {
      JpaSessionManager.getInstance().commitAndClose(entityManager);
      Log.exception(e, TextDecoder.decode(""));
      return ResultCodes.FAILURE.getCode();
    }
  }

  private enum Holder {
    INSTANCE;

    private final AsdkNameInfoLoader loader = new AsdkNameInfoLoader();

    AsdkNameInfoLoader get() {
      return loader;
    }
  }

  public static AsdkNameInfoLoader getInstance() {
    return Holder.INSTANCE.get();
  }

  @Override
  protected AsdkNameInfo mapRow(AsdkNameInfo bean, Tuple tuple) {
    String name = Objects.requireNonNullElse(tuple.get(UploadTask.reverseXorString((Object) ""), String.class), "");
    if (StringUtils2.isBlankString(name, true)) {
      Log.warn(TextDecoder.decode(""));
      return null;
    }
    String qid = SettingsStore.lookupValue(name);

    if (StringUtils2.isBlankString(qid, true)) {
      Log.warn(UploadTask.reverseXorString((Object) ""));
      return null;
    }
    // set qid
    bean.setQid(qid);

    String saveDate = Objects.requireNonNullElse(tuple.get(TextDecoder.decode(""), String.class), "");
    String sdkName = Objects.requireNonNullElse(tuple.get(UploadTask.reverseXorString((Object) ""), String.class), "");
    int type = Objects.requireNonNullElse(tuple.get(TextDecoder.decode(""), Integer.class), 0);

    // A null type column also lands here, because it defaults to 0 above.
    if (type == 0 || StringUtils2.anyBlank(new String[]{saveDate, sdkName})) {
      return null;
    }

    bean.setSaveDate(saveDate);
    bean.setSdkName(sdkName);

    // set id
    String strForId = bean.getQid() + bean.getSdkName();
    // Hashing qid followed by sdk name gives a stable id: qid "q1" with sdk name "s" always hashes
    // the text "q1s".
    String hash = Md5Util.getStringSha256Hex(strForId);
    bean.setId(hash);

    return bean;
  }

}
