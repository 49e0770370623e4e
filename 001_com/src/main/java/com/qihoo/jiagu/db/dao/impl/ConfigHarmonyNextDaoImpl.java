/*
 * Reads and writes ConfigHarmonyNext rows through native SQL run on entity managers from the
 * JpaSessionManager singleton. Each statement's text is produced by a decode helper at call time
 * and completed with String.format before named parameters are bound. The write and lookup methods
 * take an optional EntityManager: when it is null they open and finish their own, and otherwise
 * they leave the caller's manager open for more work. Failures are logged and returned as 0 or
 * null rather than thrown.
 */
package com.qihoo.jiagu.db.dao.impl;

import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.dao.ConfigHarmonyNextDao;
import com.qihoo.jiagu.db.entity.ConfigHarmonyNext;
import com.qihoo.jiagu.db.entity.TaskIos;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;
import com.qihoo.jiagu.util.copy.ObjectCloner;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

/**
 * <p>
 * ConfigHarmonyNext 配置的数据访问
 * </p>
 */
public class ConfigHarmonyNextDaoImpl implements ConfigHarmonyNextDao {

    private static final String EMPTY = "";
    
    /**
     * Result class for the native queries, so each row maps straight into a ConfigHarmonyNext
     * object.
     */
    private static final Class<ConfigHarmonyNext> ENTITY_TYPE=ConfigHarmonyNext.class;
    
    /**
    *查询全部配置
    */
    @Override
    public List<ConfigHarmonyNext> listAll() {
        // A read-only call, so it takes a manager from createManager and closes it with
        // closeWithoutCommit.
        try {
            EntityManager em = JpaSessionManager.getInstance().createManager();
            String sql=ObjectCloner.decodeString("");
            List<ConfigHarmonyNext> list=em.createNativeQuery(String.format(sql, EMPTY), ENTITY_TYPE).getResultList();
            JpaSessionManager.getInstance().closeWithoutCommit(em);
            // When ListUtils.allNull holds for the result, null is returned instead of the list,
            // so callers must check for null.
            if (!ListUtils.allNull(list)){
              return list;
            }else{
              return null;
            }
        } catch (Exception e) {
            Log.exception(e, TaskIos.decodeXor(""));
            return null;
        }
    }
    
    
    /**
    *添加配置
    */
    @Override
    public int insert(ConfigHarmonyNext entity, EntityManager em) {
        // workFrame is true only when this call opened the manager, and only such an owned manager
        // is closed here.
        boolean workFrame=false;
        if (em==null){
            workFrame=true;
            em = JpaSessionManager.getInstance().beginManager();
        }
        String sql=ObjectCloner.decodeString("");
        // The template is completed with the entity's default values, then four named parameters
        // are bound: qid, user name, function flag and pn.
        String exSql=String.format(sql,ConfigHarmonyNext.getDefaultValue());
        try{
            Query query= em.createNativeQuery(exSql)
                    .setParameter("", entity.getQid())
                    .setParameter(TaskIos.decodeXor(""), entity.getUserName())
                    .setParameter(ObjectCloner.decodeString(""), entity.getFuncFlag())
                    .setParameter("", entity.getPn());
            int save=query.executeUpdate();
            // Commits in both modes. With a caller's manager, beginTransactionIfNeeded then opens
            // a transaction again so the caller can keep writing on it.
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
            // A failure matched by DbUtil.hasSpecialCause is only warned about and returns 1,
            // which the caller cannot tell apart from a one-row insert. Any other failure returns
            // 0.
            if(DbUtil.hasSpecialCause(cause)){
                Log.warn(ExceptionMessages.summarize(e));
                return 1;
            }
            Log.exception(e, TaskIos.decodeXor(""));
            return 0;
        }     
    }
    /**
    *修改配置
    */
    @Override
    public int save(ConfigHarmonyNext entity, EntityManager em) {
        boolean workFrame=false;
        JpaSessionManager sessionManager=JpaSessionManager.getInstance();
        if (em==null){
            workFrame=true;
            em = sessionManager.beginManager();
        }
        // Binds the function flag and qid and returns the executeUpdate row count, for example 1
        // when one row matches and 0 when none match or the update fails.
        String sql=ObjectCloner.decodeString("");
        String exSql=String.format(sql,"");
        try {
            Query query=em.createNativeQuery(exSql)
                .setParameter(TaskIos.decodeXor(""), entity.getFuncFlag()).setParameter("", entity.getQid());
            int save = query.executeUpdate();
            em.getTransaction().commit();
            if (workFrame){
                JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em); 
            }
            return save;
        } catch (Exception e) {
            // The same cleanup runs on failure, so an owned manager is closed, and a caller's
            // manager has a transaction again before 0 is returned.
            if (workFrame){
                JpaSessionManager.getInstance().commitAndClose(em); 
            }else{
                JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
            }
            Log.exception(e, ObjectCloner.decodeString(""));
            return 0;
        }   
    }
    
    
    /**
    *根据qid 查询配置
    */
    @Override
    public ConfigHarmonyNext findByName(String qid, EntityManager em) {
        
        // A manager created here is closed without commit. A caller-supplied manager is left open
        // and untouched.
        boolean workFrame=false;
        JpaSessionManager sessionManager=JpaSessionManager.getInstance();
        if (em==null){
            workFrame=true;
            em=sessionManager.createManager();
        }
        
        try {
            String sql=ObjectCloner.decodeString("");
            List<ConfigHarmonyNext> list=em.createNativeQuery( 
                String.format(sql, EMPTY), ENTITY_TYPE)
                .setParameter("", qid).getResultList();
            if (workFrame){
             sessionManager.closeWithoutCommit(em);  
            }
            // Only the first row is returned, even when several rows match qid.
            if (!ListUtils.allNull(list)){
             return list.get(0);   
            }else{
             return null;   
            }
        } catch (Exception e) {
            Log.exception(e, TaskIos.decodeXor(""));
            return null;
        }
    }


}
