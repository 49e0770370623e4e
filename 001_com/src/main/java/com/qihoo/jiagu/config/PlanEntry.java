/*
 * Read-only view of one plan feature: identifiers, display text, enabled state, limit and sort
 * order.
 */
package com.qihoo.jiagu.config;

public interface PlanEntry {
    String getGroup();

    String getName();

    String getKey();

    String getValue();

    String getLabel();

    String getDescription();

    boolean isEnabled();

    int getLimit();

    int getSortOrder();
}
