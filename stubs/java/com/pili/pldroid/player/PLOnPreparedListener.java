/* Stand-in for PLDroidPlayer (not served): told when the source is open and can play. */
package com.pili.pldroid.player;

public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
