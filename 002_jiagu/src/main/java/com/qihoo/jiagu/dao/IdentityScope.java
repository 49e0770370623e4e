/*
 * Declares a cache from key K to entity T with locked and lock-free get and put, detach, single
 * and bulk removal, clearing and capacity reservation.
 */
package com.qihoo.jiagu.dao;

/**
 * 该接口实现了一个key到实体类的映射，保证了内存中数据一致性。
 * 可在单独线程使用，使用的方法应该被lock包裹住。
 */
public interface IdentityScope<K, T> {

	public T get(K key);

	public void put(K key, T entity);

	public T getNoLock(K key);

	public void putNoLock(K key, T entity);

	public boolean detach(K key, T entity);

	public void remove(K key);

	public void remove(Iterable<K> key);

	public void clear();

	public void lock();

	public void unlock();

	/**
	 * 预备内存空间.
	 */
	public void reserveRoom(int count);
}
