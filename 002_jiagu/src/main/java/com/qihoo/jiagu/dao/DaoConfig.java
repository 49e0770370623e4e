package com.qihoo.jiagu.dao;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * DAO的表信息：表名取自DAO类的TABLENAME，列取自其内部类Properties，按ordinal排序
 */
public class DaoConfig implements Cloneable {
	public final Statement db;
	public final String tablename;
	public final Property[] properties;
	public final Property pkProperty;
	private IdentityScope<?, ?> identityScope;

	public DaoConfig(Statement db, Class<? extends AbstractDao<?, ?>> daoClass) {
		this.db = db;
		try {
			tablename = (String) daoClass.getField("TABLENAME").get(null);
			List<Property> list = new ArrayList<Property>();
			for (Field field : Class.forName(daoClass.getName() + "$Properties").getDeclaredFields()) {
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == Property.class) {
					list.add((Property) field.get(null));
				}
			}
			list.sort(Comparator.comparingInt(p -> p.ordinal));
			properties = list.toArray(new Property[0]);
		} catch (Exception e) {
			throw new IllegalStateException("Could not read table info of " + daoClass.getName(), e);
		}
		Property pk = null;
		for (Property property : properties) {
			if (property.primaryKey) {
				pk = property;
			}
		}
		pkProperty = pk;
	}

	private DaoConfig(DaoConfig source) {
		db = source.db;
		tablename = source.tablename;
		properties = source.properties;
		pkProperty = source.pkProperty;
	}

	@Override
	public DaoConfig clone() {
		return new DaoConfig(this);
	}

	public IdentityScope<?, ?> getIdentityScope() {
		return identityScope;
	}

	public void initIdentityScope(IdentityScopeType type) {
		if (type == IdentityScopeType.None) {
			identityScope = null;
		} else {
			identityScope = new IdentityScopeObject<Object, Object>();
		}
	}
}
