package com.qihoo.jiagu.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * 按条件查询实体，多个条件以AND连接
 */
public class QueryBuilder<T> {
	private final AbstractDao<T, ?> dao;
	private final StringBuilder where = new StringBuilder();
	private final List<Object> values = new ArrayList<Object>();

	QueryBuilder(AbstractDao<T, ?> dao) {
		this.dao = dao;
	}

	public QueryBuilder<T> where(Property.WhereCondition... conditions) {
		for (Property.WhereCondition condition : conditions) {
			where.append(where.length() == 0 ? " WHERE " : " AND ").append(condition.sql);
			values.add(condition.value);
		}
		return this;
	}

	public List<T> list() {
		return dao.query(where.toString(), values.toArray());
	}

	/**
	 * 无匹配时返回null
	 */
	public T unique() {
		List<T> list = list();
		return list.isEmpty() ? null : list.get(0);
	}
}
