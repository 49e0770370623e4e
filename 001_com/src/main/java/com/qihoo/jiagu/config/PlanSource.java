/*
 * Describes a plan by id, title, text, price, unit and code.
 */
package com.qihoo.jiagu.config;

public interface PlanSource {
    String getPlanId();
    String getTitle();
    String getDescription();
    double getPrice();
    String getUnit();
    String getCode();
}
