/*
 * Opens one SQLite JDBC connection and a single shared Statement in the constructor, hands that
 * Statement to each DAO registered through registerDaoClass, and runs raw queries on the shared
 * database thread of ExecuteDbSql. Each DaoConfig captures the Statement as it is when the DAO is
 * registered, so registration only gets a working Statement after the constructor has connected.
 * Subclasses supply sessions through the two newSession methods.
 */
package com.qihoo.jiagu.dao;

import com.qihoo.jiagu.util.LogUtils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * 数据库连接操作类
 */
public abstract class AbstractDaoMaster {
	protected final int 										schemaVersion;
	/**
	 * Keyed by DAO class; registering the same class again replaces its config.
	 */
	protected final Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> 	daoConfigMap;
	protected Connection										m_connection=null;
	protected Statement											m_statement=null;
	protected ResultSet											m_rs=null;

	/**
	 * 数据库操作类构造器
	 * @param strDbName 数据库文件名称
	 * @param schemaVersion 数据库版本号
	 */
	public AbstractDaoMaster(String strDbName, int schemaVersion) {
		
		this.schemaVersion = schemaVersion;
		daoConfigMap = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
		ConnectDatabase(strDbName);
	}

	protected void registerDaoClass(Class<? extends AbstractDao<?, ?>> daoClass) {
		
		DaoConfig daoConfig = new DaoConfig(m_statement, daoClass);
		daoConfigMap.put(daoClass, daoConfig);
	}

	public int getSchemaVersion() {
		
		return schemaVersion;
	}

	//获取SQLite操作handle
	public Statement getDatabase() {
		
		return m_statement;
	}

	/**
	 * 数据查询接口
	 * @param strSql sql语句
	 * @param callback 查询数据的处理回调
	 * @return Object型查询结果，上层需要做数据转型
	 */
	public Object rawQuery(final String strSql, final ExecuteDbSqlCallback callback) {
		
		// Stays null when there is no connection, when callback is null, when the query throws, or
		// when ExecuteDbSql stops waiting after 15 seconds.
		Object res = null;
		if(m_connection != null)
		{
			FutureTask<Object> futureTask = new FutureTask<Object>(new Callable<Object>() {
				public Object call() throws Exception {
					
					ResultSet rs = null;
					Object entity = null;
					try {
						LogUtils.d(strSql);
						rs = m_statement.executeQuery(strSql);
						if(callback != null)
							entity = callback.queryCallback(rs);
					} catch (Exception e) {
						e.printStackTrace();
					}
					finally
					{
						if(rs != null)
						{
							// The ResultSet is closed once the callback returns, so the callback
							// must copy out everything it needs before it returns.
							rs.close();
						}
					}
					return entity;
				}
			});
			res = ExecuteDbSql.executeSql(futureTask);
		}
		return res;
	}

	//连接sqlite
	private int ConnectDatabase(String strDbName)
	{
		// Returns 0 in every case; a failed connect leaves the fields null, and rawQuery then
		// returns null.
		if(m_connection != null)
			return 0;
		
		try {
			Class.forName("org.sqlite.JDBC"); 
			m_connection=DriverManager.getConnection("jdbc:sqlite:"+strDbName);
			m_statement=m_connection.createStatement();
			m_statement.setQueryTimeout(30);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns 0 whether or not closing succeeded; errors are only printed.
	 */
	public int Close()
	{
		try {
			m_statement.close();
			m_connection.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	public abstract AbstractDaoSession newSession();

	public abstract AbstractDaoSession newSession(IdentityScopeType type);
}
