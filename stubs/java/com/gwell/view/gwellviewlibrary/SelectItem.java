/* Stand-in for the gwell view library (not served): one choice of a BoundSelectView, a label and its value. */
package com.gwell.view.gwellviewlibrary;

public class SelectItem {
    public String name;
    public int value;

    public SelectItem(String name, int value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name;
    }
}
