/*
 * Holds a gallery filter's criteria, fixed at construction, along with the list of matching local
 * records, which setFilterResults replaces as a whole.
 */
package com.landalia.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The gallery filter: a device id and/or a day, and the local records that matched.
 */
public class FilterOption implements Serializable {
    private String filterDeviceId;
    private String filterTime;
    private List<LocalRec> filterResults = new ArrayList<>();

    public FilterOption(String filterDeviceId, String filterTime) {
        this.filterDeviceId = filterDeviceId;
        this.filterTime = filterTime;
    }

    public String getFilterDeviceId() {
        return filterDeviceId;
    }

    public String getFilterTime() {
        return filterTime;
    }

    public List<LocalRec> getFilterResults() {
        return filterResults;
    }

    public void setFilterResults(List<LocalRec> filterResults) {
        // A null result becomes a new empty list, so getFilterResults never returns null and
        // callers can iterate it without a check.
        this.filterResults = filterResults == null ? new ArrayList<LocalRec>() : filterResults;
    }
}
