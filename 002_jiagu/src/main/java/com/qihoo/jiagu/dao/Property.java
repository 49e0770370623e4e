package com.qihoo.jiagu.dao;

/**
 * 实体属性与数据表列的对应关系，ordinal是读取偏移，ordinal + 1是绑定序号
 */
public class Property {
	public final int ordinal;
	public final Class<?> type;
	public final String name;
	public final boolean primaryKey;
	public final String columnName;

	public Property(int ordinal, Class<?> type, String name, boolean primaryKey, String columnName) {
		this.ordinal = ordinal;
		this.type = type;
		this.name = name;
		this.primaryKey = primaryKey;
		this.columnName = columnName;
	}

	public WhereCondition eq(Object value) {
		return new WhereCondition(this, "=", value);
	}

	public WhereCondition notEq(Object value) {
		return new WhereCondition(this, "<>", value);
	}

	public WhereCondition ge(Object value) {
		return new WhereCondition(this, ">=", value);
	}

	public WhereCondition lt(Object value) {
		return new WhereCondition(this, "<", value);
	}

	/**
	 * 查询条件，值作为参数绑定
	 */
	public static class WhereCondition {
		final String sql;
		final Object value;

		WhereCondition(Property property, String op, Object value) {
			this.sql = AbstractDao.quote(property.columnName) + " " + op + " ?";
			this.value = value;
		}
	}
}
