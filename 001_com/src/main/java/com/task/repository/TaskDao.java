package com.task.repository;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

/**
 * TaskDao泛型
 * @param <T> 泛型
 */
public class TaskDao<T> {

    /* 01 根据 userName 查询任务状态 */
    protected int queryCount(String userName) {
        return 0;
    }

    /* 02 Tuple row 映射到任务对象上 */
    protected T mapRow(T taskInfo, Tuple row) {
        return null;
    }

    /* 03 根据 userName 读取任务 */
    protected int loadTasks(EntityManager entityManager, String userName) {
        return 0;
    }

    protected EntityManager entityManager;
}
