/* Stand-in for the addBar library (not served): tap on the delete icon of an AddBar row (its position and text). */
package com.lib.addBar;

import android.view.View;

public interface OnLeftIconClickListener {
    void onClick(View v, int position, String text);
}
