/* Stand-in for PLDroidPlayer (not served): told when the source has played to its end. */
package com.pili.pldroid.player;

public interface PLOnCompletionListener {
    void onCompletion();
}
