package com.p2p.core.constants;

/**
 * P2P 消息常量
 */
public final class P2PConstants {

	/**
	 * Upper bounds of the message ID counters in P2PClient: a counter runs in [bound - 1000, bound)
	 * and callers wrap it back to bound - 1000 when it reaches the bound.
	 */
	public static final class MsgId {
		public static final int GET_WARM_LIGHT = 33000;
		public static final int SET_WARM_LIGHT = 34000;
		public static final int SET_WHITE_SCHEDULE = 35000;
	}
}
