package com.qihoo.jiagu.dao;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Types;

/**
 * 预编译语句的参数绑定，序号按属性ordinal + 1计，不在语句中的列的绑定被忽略
 */
public class SqlStatement {
	private final PreparedStatement statement;
	private final int[] positions;

	SqlStatement(PreparedStatement statement, int[] positions) {
		this.statement = statement;
		this.positions = positions;
	}

	public void bindString(int index, String value) {
		bind(index, value);
	}

	public void bindLong(int index, long value) {
		bind(index, value);
	}

	public void clearBindings() {
		try {
			for (int position : positions) {
				if (position > 0) {
					statement.setNull(position, Types.NULL);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	void bind(int index, Object value) {
		int position = index < positions.length ? positions[index] : 0;
		if (position <= 0) {
			return;
		}
		try {
			statement.setObject(position, value);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
