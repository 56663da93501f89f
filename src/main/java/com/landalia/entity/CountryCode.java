/*
 * A serializable list of country entries, each pairing an ISO code, a dialling code and a display
 * name; the outer class only wraps the list.
 */
package com.landalia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The list of countries with their dialling codes.
 */
public class CountryCode implements Serializable {
    /**
     * Starts as an empty list, so getData is non-null until setData is called; setData stores
     * whatever it is given, including null.
     */
    private List<CountryCodeBean> data = new ArrayList<>();

    public List<CountryCodeBean> getData() {
        return data;
    }

    public void setData(List<CountryCodeBean> data) {
        this.data = data;
    }

    public static class CountryCodeBean implements Serializable {
        /** ISO country, e.g. "CN" */
        private String country;
        /** dialling code without "+", e.g. "86" */
        private String countryCode;
        private String countryName;

        public CountryCodeBean() {
        }

        public CountryCodeBean(String country, String countryCode, String countryName) {
            this.country = country;
            this.countryCode = countryCode;
            this.countryName = countryName;
        }

        public String getCountry() {
            return country;
        }

        public String getCountryCode() {
            return countryCode;
        }

        /**
         * countryCode is the only field with a setter, so a bean's dialling code can change after
         * construction while country and name stay fixed.
         */
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }

        public String getCountryName() {
            return countryName;
        }

        /**
         * Builds the display label, e.g. name "China" with code "86" gives "China(+86)"; the "+"
         * is added here because countryCode is stored without it.
         */
        @Override
        public String toString() {
            return countryName + "(+" + countryCode + ")";
        }
    }
}
