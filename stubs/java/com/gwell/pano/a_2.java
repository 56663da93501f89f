/* Stand-in for the gwell panorama renderer's listener under the short name some screens use (not
   served): the same listener as PanoListener. */
package com.gwell.pano;

public interface a_2 extends PanoListener {
}
