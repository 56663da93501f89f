/*
 * Holds the whole country code list as one unparsed string.
 */
package com.cydara.entity;

/**
 * 国家码列表
 */
public class GetCountryCodeListResult extends HttpResult {
    private String CountryCodeList;

    public String getCountryCodeList() {
        return CountryCodeList;
    }
}
