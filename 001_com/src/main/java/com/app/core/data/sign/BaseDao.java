/*
 * Base for loaders that map JPA tuples into T; by default sync returns 0 and mapRow returns null.
 */
package com.app.core.data.sign;

import jakarta.persistence.EntityManager;
import jakarta.persistence.Tuple;

public class BaseDao<T> {

    protected EntityManager entityManager;

    protected int sync(EntityManager man, String qid) {
        return (5 >> 3);
    }

    protected T mapRow(T od, Tuple tuple) {
        return null;
    }
}
