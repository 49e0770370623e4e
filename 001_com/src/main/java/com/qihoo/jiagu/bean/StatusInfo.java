/*
 * Pairs an int type with a status string, and Lombok supplies both constructors and the accessors.
 */
package com.qihoo.jiagu.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class StatusInfo {

    private int nType;
    private String status;
}
