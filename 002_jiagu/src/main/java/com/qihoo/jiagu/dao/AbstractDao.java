package com.qihoo.jiagu.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * 单表的增删改查。语句在同一个sqlite连接上执行，值均以参数绑定；SQL错误只打印，
 * 查询返回空列表或null，插入返回-1。
 */
public abstract class AbstractDao<T, K> {
	protected final DaoConfig config;
	protected final AbstractDaoSession session;
	protected final IdentityScope<K, T> identityScope;
	private final Connection connection;

	@SuppressWarnings("unchecked")
	public AbstractDao(DaoConfig config, AbstractDaoSession daoSession) {
		this.config = config;
		this.session = daoSession;
		this.identityScope = (IdentityScope<K, T>) config.getIdentityScope();
		Connection conn = null;
		try {
			conn = config.db.getConnection();
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.connection = conn;
	}

	public AbstractDao(DaoConfig config) {
		this(config, null);
	}

	/** Reads the entity from the row; column offset + ordinal holds each Property. */
	protected abstract T readEntity(ResultSet cursor, int offset);

	protected abstract K readKey(ResultSet cursor, int offset);

	/** Refreshes an entity already in memory from the row. */
	protected abstract void readEntity(ResultSet cursor, T entity, int offset);

	/** Binds the entity's values, each at its Property ordinal + 1. */
	protected abstract void bindValues(SqlStatement stmt, T entity);

	protected abstract K getKey(T entity);

	protected abstract boolean isEntityUpdateable();

	protected abstract K updateKeyAfterInsert(T entity, long rowId);

	public String getTablename() {
		return config.tablename;
	}

	static String quote(String name) {
		return "\"" + name.replace("\"", "\"\"") + "\"";
	}

	/**
	 * Inserts the entity, replacing a row with the same key. Returns the row id.
	 */
	public long insertOrReplace(T entity) {
		return insert(entity, "INSERT OR REPLACE INTO ", false);
	}

	/**
	 * Inserts the entity without its primary key column, so the database assigns the key. The
	 * entity's key is left as it is.
	 */
	public long insertWithoutSettingPk(T entity) {
		return insert(entity, "INSERT INTO ", true);
	}

	private long insert(T entity, String verb, boolean withoutPk) {
		Property[] properties = config.properties;
		int[] positions = new int[properties.length + 1];
		StringBuilder columns = new StringBuilder();
		StringBuilder values = new StringBuilder();
		int count = 0;
		for (Property property : properties) {
			if (withoutPk && property.primaryKey) {
				continue;
			}
			columns.append(count == 0 ? "" : ",").append(quote(property.columnName));
			values.append(count == 0 ? "?" : ",?");
			positions[property.ordinal + 1] = ++count;
		}
		String sql = verb + quote(config.tablename) + " (" + columns + ") VALUES (" + values + ")";
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				bindValues(new SqlStatement(ps, positions), entity);
				ps.executeUpdate();
				long rowId = -1;
				try (Statement st = connection.createStatement();
						ResultSet rs = st.executeQuery("SELECT last_insert_rowid()")) {
					if (rs.next()) {
						rowId = rs.getLong(1);
					}
				}
				if (!withoutPk) {
					updateKeyAfterInsert(entity, rowId);
					attachEntity(getKey(entity), entity);
				}
				return rowId;
			} catch (SQLException e) {
				e.printStackTrace();
				return -1;
			}
		}
	}

	/**
	 * Writes all columns of the entity to the row with its key.
	 */
	public void update(T entity) {
		K key = getKey(entity);
		Property[] properties = config.properties;
		int[] positions = new int[properties.length + 1];
		StringBuilder set = new StringBuilder();
		for (Property property : properties) {
			set.append(set.length() == 0 ? "" : ",").append(quote(property.columnName)).append("=?");
			positions[property.ordinal + 1] = property.ordinal + 1;
		}
		String sql = "UPDATE " + quote(config.tablename) + " SET " + set + " WHERE " + pkColumn() + "=?";
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				bindValues(new SqlStatement(ps, positions), entity);
				ps.setObject(properties.length + 1, key);
				ps.executeUpdate();
				attachEntity(key, entity);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public void delete(T entity) {
		deleteByKey(getKey(entity));
	}

	public void deleteByKey(K key) {
		execute("DELETE FROM " + quote(config.tablename) + " WHERE " + pkColumn() + "=?", key);
		if (identityScope != null) {
			identityScope.remove(key);
		}
	}

	/**
	 * Runs the given statement as it is.
	 */
	public void rawUpdate(String sql) {
		synchronized (connection) {
			try (Statement st = connection.createStatement()) {
				st.executeUpdate(sql);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public T load(K key) {
		if (key == null) {
			return null;
		}
		List<T> list = query(" WHERE " + pkColumn() + "=?", key);
		return list.isEmpty() ? null : list.get(0);
	}

	public List<T> loadAll() {
		return query("");
	}

	public QueryBuilder<T> queryBuilder() {
		return new QueryBuilder<T>(this);
	}

	/**
	 * Selects the Property columns with the given where clause (may be empty) and its values.
	 */
	List<T> query(String where, Object... values) {
		StringBuilder columns = new StringBuilder();
		for (Property property : config.properties) {
			columns.append(columns.length() == 0 ? "" : ",").append(quote(property.columnName));
		}
		String sql = "SELECT " + columns + " FROM " + quote(config.tablename) + where;
		List<T> list = new ArrayList<T>();
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				for (int i = 0; i < values.length; i++) {
					ps.setObject(i + 1, values[i]);
				}
				try (ResultSet rs = ps.executeQuery()) {
					while (rs.next()) {
						T entity = loadCurrent(rs);
						if (entity != null) {
							list.add(entity);
						}
					}
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * An entity of the same key already in memory is refreshed from the row and returned, so one
	 * key maps to one object.
	 */
	protected T loadCurrent(ResultSet rs) {
		// JDBC columns count from 1, so offset + 0 is the first selected column
		int offset = 1;
		if (identityScope == null) {
			return readEntity(rs, offset);
		}
		K key = readKey(rs, offset);
		T entity = key != null ? identityScope.get(key) : null;
		if (entity != null) {
			readEntity(rs, entity, offset);
			return entity;
		}
		entity = readEntity(rs, offset);
		if (key != null && entity != null) {
			identityScope.put(key, entity);
		}
		return entity;
	}

	private void attachEntity(K key, T entity) {
		if (identityScope != null && key != null && isEntityUpdateable()) {
			identityScope.put(key, entity);
		}
	}

	private String pkColumn() {
		if (config.pkProperty == null) {
			throw new IllegalStateException("Table " + config.tablename + " has no primary key property");
		}
		return quote(config.pkProperty.columnName);
	}

	private void execute(String sql, Object value) {
		synchronized (connection) {
			try (PreparedStatement ps = connection.prepareStatement(sql)) {
				ps.setObject(1, value);
				ps.executeUpdate();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
}
