/*
 * Stores and reads LogAndroidSdk rows carrying tid, qid and content through native SQL whose text
 * is decoded at call time and finished with String.format. The writes share one pattern: they use
 * the caller's EntityManager or open one with beginManager and run the update. They then either
 * commit and close the owned manager or hand a caller's manager back with a transaction started.
 * The reads open their own manager with createManager and close it without commit. Errors are
 * logged and reported as 0 or null, or dropped silently by the void removals.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogAndroidSdkDao;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.LogAndroidSdk;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * <p>
 * 刷历史记录
 * </p>
 */
public class LogAndroidSdkDaoImpl implements LogAndroidSdkDao {
    
    
    /**
     * Result class for listByKey, so each row comes back as a LogAndroidSdk.
     */
    private static final Class<LogAndroidSdk> ENTITY_TYPE=LogAndroidSdk.class;
    private static final String EMPTY = "";
    
    /**
    *添加刷历史记录 
    */
    @Override
    public int insert(LogAndroidSdk entity, EntityManager em) {
        // workFrame is true only when this method opened the manager and so must close it.
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql=ConfigAab.decodeString("");
            Query query= em.createNativeQuery(
                String.format(sql, LogAndroidSdk.getDefaultValue()));
            query.setParameter(MulApkLoader.unscramble(""), entity.getTid());
            // A newline is appended before binding, so content "build ok" is written as "build
            // ok\n".
            query.setParameter(ConfigAab.decodeString(""), entity.getContent() + "\n");
            query.setParameter("", entity.getQid());
            int save=query.executeUpdate();
            // Commits in both modes. With a caller's manager, beginTransactionIfNeeded afterwards
            // gives the caller an active transaction again.
            em.getTransaction().commit();
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
               JpaSessionManager.getInstance().beginTransactionIfNeeded(em); 
            }
            return save;
        } catch (Exception e) {
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
               JpaSessionManager.getInstance().beginTransactionIfNeeded(em); 
            }
            Throwable cause=e;
            // A failure matched by DbUtil.hasSpecialCause is logged as a warning and counted as 1,
            // the same as a one-row insert. Any other failure returns 0.
            if(DbUtil.hasSpecialCause(cause)){
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, MulApkLoader.unscramble(""));
            return 0;
        }     
    }

    
    /**
    *根据id 删除历史记录 
    */
    @Override
    public void removeByKey(String qid, EntityManager em) {
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        try{
            String sql=ConfigAab.decodeString("");
            
            // There is no explicit commit here. An owned manager is committed by commitAndClose,
            // while with a caller's manager the delete stays in the caller's transaction until the
            // caller commits.
            em.createNativeQuery(
                String.format(sql, EMPTY))
                 .setParameter("", qid).executeUpdate();
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }
        } catch (Exception e) {
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em);
            }
            // Failures are only logged, and the void return gives the caller no sign that nothing
            // was deleted.
            Log.exception(e, MulApkLoader.unscramble(""));
        }
    }
    
    /**
    *根据key 读历史记录 
    */
    @Override
    public List<LogAndroidSdk> listByKey(String key) {
        
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql=MulApkLoader.unscramble("");
            List<LogAndroidSdk> list=em.createNativeQuery(String.format(sql, EMPTY), ENTITY_TYPE)
                .setParameter("", key).getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // When ListUtils.allNull holds for the result, null is returned instead of a list.
            if (!ListUtils.allNull(list)){
              return list;
            }else{
              return null;
            }
        } catch (Exception e) {
            Log.exception(e, ConfigAab.decodeString(""));
            return null;
        }
    }
    //按tid 更新历史记录
    /**
    *修改 
    */
    @Override
    public int save(LogAndroidSdk entity, EntityManager em) {
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        
        try {
            String sql=ConfigAab.decodeString("");
            
            // The template takes two format arguments, the second being the content with a newline
            // appended. Only tid is bound as a named parameter, and the executeUpdate row count is
            // returned.
            Query query=em.createNativeQuery(
                String.format(sql,"",entity.getContent() + "\n"));
            query.setParameter(MulApkLoader.unscramble(""), entity.getTid());
            int save = query.executeUpdate();
            em.getTransaction().commit();
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
               JpaSessionManager.getInstance().beginTransactionIfNeeded(em); 
            }
            return save;
        } catch (Exception e) {
            // Failure cleanup mirrors the success path: an owned manager is closed, and a caller's
            // manager gets a transaction back before 0 is returned.
            if (workFrame){
                JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, ConfigAab.decodeString(""));
            return 0;
        }     
    }
    
    /**
    *删除 
    */
    @Override
    public void removeByIds(List<String> qids, EntityManager em) {
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql=MulApkLoader.unscramble("");
            // The whole qids list is bound to one named parameter. On failure the error is logged
            // and an owned manager is still closed.
            em.createNativeQuery(
                String.format(sql, EMPTY))
                .setParameter(ConfigAab.decodeString(""), qids).executeUpdate();
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }
        } catch (Exception e) {
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }
            Log.exception(e, MulApkLoader.unscramble(""));
        }     
    }


    /**
    *根据key 读取单个值 
    */
    @Override
    public String getValue(String key) {
       
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql=MulApkLoader.unscramble("");
            // Rows are read as String values and only the first is returned. Null comes back when
            // the result is all null or the query fails.
            List<String> list = em.createNativeQuery(String.format(sql, EMPTY), String.class)
                .setParameter(ConfigAab.decodeString(""), key).getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            if (!ListUtils.allNull(list)){
              return list.get(0);
            }else{
              return null;
            }
        } catch (Exception e) {
            Log.exception(e, MulApkLoader.unscramble(""));
            return null;
        }
    }
}
