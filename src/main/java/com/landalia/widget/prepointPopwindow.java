package com.landalia.widget;

import java.util.List;

/**
 * Names the answers a preset-point popup gives its screen (RememberPontPopWindow uses it).
 */
public class prepointPopwindow {

    public interface OnPopwindowListner {
        /**
         * @param ids   the picture paths of the presets marked for deletion
         * @param count the marked presets as bits (bit i for preset i)
         */
        void onDeletePrepoint(List<String> ids, int count);

        /** Save the current camera position as preset prepoint. */
        void addPrepoint(int prepoint);
    }
}
