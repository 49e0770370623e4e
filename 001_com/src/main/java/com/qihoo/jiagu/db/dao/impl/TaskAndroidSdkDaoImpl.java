package com.qihoo.jiagu.db.dao.impl;

import com.common.util.text.MessageCatalog;
import com.qihoo.jiagu.AppState;
import com.qihoo.jiagu.bean.customTaskLog.CustomAndroidSdkTaskLogResult;
import com.qihoo.jiagu.db.DbUtil;
import com.qihoo.jiagu.db.JpaSessionManager;
import com.qihoo.jiagu.db.entity.ConfigAab;
import com.qihoo.jiagu.db.entity.TaskAndroidSdk;
import com.qihoo.jiagu.util.ExceptionMessages;
import com.qihoo.jiagu.util.ListUtils;
import com.qihoo.jiagu.util.Log;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Query;

import java.util.List;

public class TaskAndroidSdkDaoImpl implements com.qihoo.jiagu.db.dao.TaskAndroidSdkDao {

	private static final String EMPTY = "";

	private static final Class<TaskAndroidSdk> TASK_TYPE = TaskAndroidSdk.class;

	@Override
	public int insert(TaskAndroidSdk taskAndroidSdk, EntityManager em) {
		int retVal ;
		// without a caller's manager, one is opened here and closed again afterwards
		boolean ownEm = em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().beginManager();
		}
		try {
			String sql = ConfigAab.decodeString(EMPTY);
			sql = String.format(sql, EMPTY);
			retVal = em.createNativeQuery(sql)
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSdkInfoKey())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getTaskId())
					.setParameter(EMPTY, taskAndroidSdk.getQid())
					.executeUpdate();
			em.getTransaction().commit();
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
		} catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
			Log.exception(e, MessageCatalog.text(EMPTY));
			retVal = 0;
		}

		return retVal;
	}

	@Override
	public int update(TaskAndroidSdk taskAndroidSdk, EntityManager em) {
		int retVal ;
		boolean ownEm = em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().beginManager();
		}
		try {
			String sql = ConfigAab.decodeString(EMPTY);
			sql = String.format(sql, EMPTY);
			int retCode = em.createNativeQuery(sql)
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getTaskStatus())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getTaskId())
					.setParameter(EMPTY, taskAndroidSdk.getQid())
					.executeUpdate();
			em.getTransaction().commit();
			retVal = retCode;
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
		} catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
			Log.exception(e, MessageCatalog.text(EMPTY));
			retVal = 0;
		}
		return retVal;
	}

	@Override
	public List<TaskAndroidSdk> listByKey(final String qid) {
		try {
			EntityManager em = JpaSessionManager.getInstance().createManager();
			String sql = ConfigAab.decodeString(EMPTY);
			sql = String.format(sql, EMPTY);
			List<TaskAndroidSdk> sdkList = em.createNativeQuery(sql, TASK_TYPE)
					.setParameter(EMPTY, qid)
					.getResultList();
			boolean noRecord = ListUtils.allNull(sdkList) ;
			JpaSessionManager.getInstance().closeWithoutCommit(em);
			return noRecord ? null : sdkList;

		} catch (Exception e) {
			Log.exception(e, MessageCatalog.text(EMPTY));
		}
		return null;
	}

	@Override
	public TaskAndroidSdk findByKeys(final String qid, final String string, EntityManager em) {
		boolean ownEm=em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().createManager();
		}
		try {
			String sql = ConfigAab.decodeString(EMPTY);
			sql = String.format(sql, EMPTY);
			List<TaskAndroidSdk> sdkList = em.createNativeQuery(sql, TASK_TYPE)
					.setParameter(MessageCatalog.text(EMPTY), qid)
					.setParameter(EMPTY, string)
					.getResultList();
			if(ownEm){
				JpaSessionManager.getInstance().closeWithoutCommit(em);
			}
			return ListUtils.allNull(sdkList) ? null : sdkList.get(0);

		} catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().closeWithoutCommit(em);
			}
			Log.exception(e, ConfigAab.decodeString(EMPTY));
		}
		return null;
	}

	@Override
	public void remove(TaskAndroidSdk taskAndroidSdk, EntityManager em) {
		boolean ownEm=em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().beginManager();
		}
		try {
			String sql = ConfigAab.decodeString(EMPTY);
			sql = String.format(sql, EMPTY);
			em.createNativeQuery(sql)
				.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getTaskId())
				.setParameter(EMPTY, taskAndroidSdk.getQid())
				.executeUpdate();
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			} 
		}catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			} 
			Log.exception(e, ConfigAab.decodeString(EMPTY));
		}
		
	}

	@Override
	public int purge(TaskAndroidSdk taskAndroidSdk, EntityManager em) {
		int retVal;
		boolean ownEm = em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().beginManager();
		}
		String sql = ConfigAab.decodeString(EMPTY);
		sql = String.format(sql, TaskAndroidSdk.getDefaultTag());
		try {
			final int retCode = em.createNativeQuery(sql)
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getTaskId())
					.setParameter(EMPTY, taskAndroidSdk.getQid())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getSdkName())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSdkVersion())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getSdkClass())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getFileName())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getFilePath())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getFileMd5())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getFileType())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getFileSize())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getSubmitDate())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSdkInfoKey())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getSdkNote())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getTaskStatus())
					.executeUpdate();
			em.getTransaction().commit();
			retVal = retCode;
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
		} catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
			if(DbUtil.hasSpecialCause(e)){
				Log.warn(ExceptionMessages.summarize(e));
				retVal = 1;
			} else {
				Log.exception(e,  ConfigAab.decodeString(EMPTY));
				retVal = 0;
			}
		}
		return retVal;
		
	}

	@Override
	public int upsert(TaskAndroidSdk taskAndroidSdk, EntityManager em) {
		int retVal;
		boolean ownEm = em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().beginManager();
		}
		String sql = MessageCatalog.text(EMPTY);
		sql = String.format(sql, TaskAndroidSdk.getDefaultTag());
		try {
			final int retCode = em.createNativeQuery(sql)
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getTaskId())
					.setParameter(EMPTY, taskAndroidSdk.getQid())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSdkName())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getSdkVersion())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSdkClass())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getFileName())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getFilePath())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getFileMd5())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getFileType())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getFileSize())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSubmitDate())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getSdkInfoKey())
					.setParameter(MessageCatalog.text(EMPTY), taskAndroidSdk.getSdkNote())
					.setParameter(ConfigAab.decodeString(EMPTY), taskAndroidSdk.getTaskStatus())
					.executeUpdate();
			em.getTransaction().commit();
			retVal = retCode;
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
		} catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(em);
			}else{
				JpaSessionManager.getInstance().beginTransactionIfNeeded(em);
			}
			if(DbUtil.hasSpecialCause(e)){
				Log.warn(ExceptionMessages.summarize(e));
				retVal =  1;
			} else {
				Log.exception(e, MessageCatalog.text(EMPTY));
				retVal =  0;
			}
		}
		return retVal;
	}

	@Override
	public CustomAndroidSdkTaskLogResult queryLogResult(String customTaskId, String customRemarks, EntityManager em) {
		boolean ownEm = em==null;
		if(ownEm){
			em = JpaSessionManager.getInstance().createManager();
		}
		try {
			String sql = MessageCatalog.text(EMPTY);
			sql = String.format(sql, EMPTY);
			Query query = em.createNativeQuery(sql, CustomAndroidSdkTaskLogResult.class)
			.setParameter(ConfigAab.decodeString(EMPTY), customTaskId);
			query.setParameter(EMPTY, customRemarks);
			
			List<CustomAndroidSdkTaskLogResult> resultList = query.getResultList();
			boolean noRecord = ListUtils.allNull(resultList) ;
			if(ownEm){
				JpaSessionManager.getInstance().closeWithoutCommit(em);
			}
			return noRecord ? null : resultList.get(0);

		} catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().closeWithoutCommit(em);
			}
			Log.exception(e, MessageCatalog.text(EMPTY));
		}
		return null;
	}

	@Override
	public void removeByIds(List<String> qids, EntityManager synchronizeDataBatch) {
		boolean ownEm = synchronizeDataBatch==null;
		if(ownEm){
			synchronizeDataBatch = JpaSessionManager.getInstance().beginManager();
		}
		try {
			String sql = MessageCatalog.text(EMPTY);
			sql = String.format(sql, EMPTY);
			synchronizeDataBatch.createNativeQuery(sql)
				.setParameter(EMPTY, AppState.getLastPackage())
				.setParameter(ConfigAab.decodeString(EMPTY), qids)
				.executeUpdate();
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(synchronizeDataBatch);
			} 
		}catch (Exception e) {
			if(ownEm){
				JpaSessionManager.getInstance().commitAndClose(synchronizeDataBatch);
			} 
			Log.exception(e, MessageCatalog.text(EMPTY));
		}
		
	}

	@Override
	public List<TaskAndroidSdk> listAll() {
		try {
			EntityManager em = JpaSessionManager.getInstance().createManager();
			String sql = ConfigAab.decodeString(EMPTY);
			sql = String.format(sql, EMPTY);
			List<TaskAndroidSdk> sdkList = em.createNativeQuery(sql, TASK_TYPE).getResultList();
			boolean noRecord = ListUtils.allNull(sdkList) ;
			JpaSessionManager.getInstance().closeWithoutCommit(em);
			return noRecord ? null : sdkList;

		} catch (Exception e) {
			Log.exception(e, MessageCatalog.text(EMPTY));
		}
		return null;
	}

}
