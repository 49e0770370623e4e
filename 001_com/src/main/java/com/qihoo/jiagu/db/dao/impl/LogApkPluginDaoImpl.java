/*
 * Keeps LogApkPlugin rows carrying tid, qid and content using native SQL whose text is decoded at
 * call time and completed with String.format. The write methods share an optional-manager pattern.
 * A null EntityManager makes the method open, commit and close its own, while a caller's manager
 * is committed and then given a new transaction through beginTransactionIfNeeded. The two read
 * methods open a manager with createManager and close it without commit. Unlike the writes, they
 * do not catch exceptions, so query failures reach the caller.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.app.migration.loader.MulApkLoader;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.LogApkPluginDao;
import com.qihoo.jiagu.db.entity.LogApkPlugin;
import com.qihoo.jiagu.network.task2.DownloadTask;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.StringHelper;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * <p>
 * 刷历史记录
 * </p>
 */
public class LogApkPluginDaoImpl implements LogApkPluginDao {
    
    
    private static final Class<LogApkPlugin> ENTITY_TYPE=LogApkPlugin.class;
    private static final String EMPTY = "";
    
    
    /**
    *按tid 写入历史内容 
    */
    @Override
    public int insert(LogApkPlugin entity, EntityManager em) {
        // workFrame marks a manager opened by this call, and only that manager is closed here.
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        try {
            String sql=DownloadTask.reverseXorString((Object) "");
            // The content, with a newline appended, goes into the statement text as the second
            // format argument, and only tid is bound. For example, content "step 1" becomes "step
            // 1\n".
            Query query= em.createNativeQuery(
                String.format(sql,
                              EMPTY, entity.getContent() + "\n"));
            query.setParameter(StringHelper.decodeString(""), entity.getTid());
            int save=query.executeUpdate();
            // Commits in both modes. A caller's manager then gets a new transaction so later
            // writes on it still run inside one.
            em.getTransaction().commit();
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
               JpaSessionManager.getInstance().beginTransactionIfNeeded(em); 
            }
            return save;
        } catch (Exception e) {
            // Failures are logged and return 0. Unlike save, no error is counted as success here.
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
               JpaSessionManager.getInstance().beginTransactionIfNeeded(em); 
            }
            Log.exception(e, DownloadTask.reverseXorString((Object) ""));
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
            String sql=DownloadTask.reverseXorString((Object) "");
            
            // There is no commit of its own. With a caller's manager the delete is committed only
            // when the caller commits, while an owned manager is committed in commitAndClose.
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
            Log.exception(e, StringHelper.decodeString(""));
        }
    }
    
    /**
    *根据key 读历史记录 
    */
    @Override
    public List<LogApkPlugin> listByKey(String key) {
        
        // There is no try block, so a failing query throws straight to the caller.
        EntityManager em = JpaSessionManager.getInstance().createManager();
        String sql=StringHelper.decodeString("");
        List<LogApkPlugin> list=em.createNativeQuery(String.format(sql, EMPTY), ENTITY_TYPE)
            .setParameter("", key).getResultList();
        JpaSessionManager.getInstance().closeWithoutCommit(em);
        // Null, not an empty list, is returned when ListUtils.allNull holds for the result.
        if (!ListUtils.allNull(list)){
          return list;
        }else{
          return null;
        }
    }
    /**
    *添加历史记录 
    */
    @Override
    public int save(LogApkPlugin entity, EntityManager em) {
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        
        try {
            String sql=DownloadTask.reverseXorString((Object) "");
            
            Query query=em.createNativeQuery(
                String.format(sql,LogApkPlugin.getDefaultValue()));
            query.setParameter(StringHelper.decodeString(""), entity.getTid());
            query.setParameter(DownloadTask.reverseXorString((Object) ""), entity.getContent() + "\n");
            query.setParameter("", entity.getQid());
            int save = query.executeUpdate();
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
            // A failure matched by DbUtil.hasSpecialCause is only warned about and reported as 1,
            // as if one row had been written. Any other failure returns 0.
            if(DbUtil.hasSpecialCause(cause)){
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, StringHelper.decodeString(""));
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
            String sql=StringHelper.decodeString("");
            // All qids are bound to one named parameter as a list. Errors are only logged, and an
            // owned manager is closed on both paths.
            em.createNativeQuery(
                String.format(sql, EMPTY))
                .setParameter(DownloadTask.reverseXorString((Object) ""), qids).executeUpdate();
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }
        } catch (Exception e) {
            if (workFrame){
               JpaSessionManager.getInstance().commitAndClose(em); 
            }
            Log.exception(e, StringHelper.decodeString(""));
        }     
    }


    /**
    *根据key 读取单个值 
    */
    @Override
    public String getValue(String key) {
       
        EntityManager em = JpaSessionManager.getInstance().createManager();
        String sql=DownloadTask.reverseXorString((Object) "");
        // Rows are read as String and only the first is returned. The method returns null when the
        // result is all null, and query errors propagate to the caller.
        List<String> list = em.createNativeQuery(String.format(sql, EMPTY), String.class)
            .setParameter(StringHelper.decodeString(""), key).getResultList();
        JpaSessionManager.getInstance().closeWithoutCommit(em);
        if (!ListUtils.allNull(list)){
          return list.get(0);
        }else{
          return null;
        }
       
    }
}
