/*
 * Jackson-bound IP lookup result whose string fields default to empty and whose unknown JSON keys
 * are ignored.
 */
package com.qihoo.jiagu.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Data;

@Data
@JsonIgnoreProperties(ignoreUnknown = true)
public class IpInfo {
    private String address = "";
    private String area = "";
    private String city = "";
    private String country = "";
    private String isp = "";
    private String province = "";
    private String ip = "";

    @Override
    public String toString() {
        return "IpInfo(address=" + getAddress() + ", area=" + getArea() + ", city=" + getCity() + ", country="
                + getCountry() + "" + getIsp() + ", province=" + getProvince() + "" + getIp() + ")";
    }
}
