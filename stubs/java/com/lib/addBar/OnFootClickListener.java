/* Stand-in for the addBar library (not served): tap on the "add" row at the foot of an AddBar. */
package com.lib.addBar;

import android.view.View;

public interface OnFootClickListener {
    void onFootClick(View v);
}
