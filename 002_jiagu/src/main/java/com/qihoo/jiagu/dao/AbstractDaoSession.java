package com.qihoo.jiagu.dao;

import java.util.HashMap;
import java.util.Map;

/**
 * 按实体类查找DAO的会话基类
 */
public class AbstractDaoSession {
	private final Map<Class<?>, AbstractDao<?, ?>> entityToDao = new HashMap<Class<?>, AbstractDao<?, ?>>();

	protected <T> void registerDao(Class<T> entityClass, AbstractDao<T, ?> dao) {
		entityToDao.put(entityClass, dao);
	}

	@SuppressWarnings("unchecked")
	public <T> void update(T entity) {
		AbstractDao<T, ?> dao = (AbstractDao<T, ?>) entityToDao.get(entity.getClass());
		if (dao == null) {
			throw new IllegalArgumentException("No DAO registered for " + entity.getClass());
		}
		dao.update(entity);
	}
}
