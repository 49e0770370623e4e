/*
 * Two choices passed to newSession(IdentityScopeType) on the DAO master.
 */
package com.qihoo.jiagu.dao;

/**
 * 受控映射表。
 * 可选值解释：Session-当session存在时候，内存映射表递增。None-数据表操作时映射表无变化。
 **/
public enum IdentityScopeType {
	Session, None
}
