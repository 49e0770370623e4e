package com.qihoo.jiagu.dao;

import java.sql.ResultSet;

/**
 * 数据查询回调，rawQuery在结果集关闭前调用
 */
public interface ExecuteDbSqlCallback {

	public Object queryCallback(ResultSet rs);
}
