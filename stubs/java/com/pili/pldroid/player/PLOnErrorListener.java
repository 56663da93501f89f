/* Stand-in for PLDroidPlayer (not served): told when the source cannot be read. */
package com.pili.pldroid.player;

public interface PLOnErrorListener {
    int ERROR_CODE_IO_ERROR = -3;

    boolean onError(int errorCode);
}
