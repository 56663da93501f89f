/*
 * Holds shared numeric constants: request codes offset by a per-process base, byte message type
 * values, a response timeout, message ID counter bounds, and the header bytes of extended and
 * guard setting command packets. The fields in RequestCodes, MessageTypes and Timeouts are public
 * static but not final. Their values are set once at class initialization, but any code can
 * reassign them. The remaining groups are compile-time constants that Java inlines into callers,
 * so changing one means recompiling every class that uses it. The only ordering concern is that
 * request codes are computed when RequestCodes is first loaded.
 */
package com.p2p.core.constants;

import android.os.SystemClock;

/**
 * Serves only as a namespace for the nested constant groups; it has no members of its own.
 */
public final class Constants2 {
	/**
	 * Each requestCodeN equals N * 1000 + requestCodeBase, so within a process all codes share the
	 * same base offset and stay exactly 1000 apart. Numbers 69 to 100 have no code.
	 */
	public static final class RequestCodes {
		/**
		 * The (int) cast binds before %, so uptime in milliseconds is narrowed to int first; for
		 * example, 123456 ms gives a base of 456. Once uptime exceeds Integer.MAX_VALUE ms (about
		 * 24.8 days), the narrowed value can be negative. Java's % keeps the sign, so across all
		 * cases the base lies in -999..999.
		 */
		public static int	requestCodeBase	= (int) SystemClock.uptimeMillis() % 1000;
		/**
		 * With a base of 456 this is 1456; each later field adds the next thousand.
		 */
		public static int	requestCode1	= 1000 + requestCodeBase;
		public static int	requestCode2	= 2000 + requestCodeBase;
		public static int	requestCode3	= 3000 + requestCodeBase;
		public static int	requestCode4	= 4000 + requestCodeBase;
		public static int	requestCode5	= 5000 + requestCodeBase;
		public static int	requestCode6	= 6000 + requestCodeBase;
		public static int	requestCode7	= 7000 + requestCodeBase;
		public static int	requestCode8	= 8000 + requestCodeBase;
		public static int	requestCode9	= 9000 + requestCodeBase;
		/**
		 * requestCodeBase must stay declared above all of these fields, because a simple-name
		 * forward reference inside a static field initializer does not compile.
		 */
		public static int	requestCode10	= 10000 + requestCodeBase;

		public static int	requestCode11	= 11000 + requestCodeBase;
		public static int	requestCode12	= 12000 + requestCodeBase;
		public static int	requestCode13	= 13000 + requestCodeBase;
		public static int	requestCode14	= 14000 + requestCodeBase;
		public static int	requestCode15	= 15000 + requestCodeBase;
		public static int	requestCode16	= 16000 + requestCodeBase;
		public static int	requestCode17	= 17000 + requestCodeBase;
		public static int	requestCode18	= 18000 + requestCodeBase;
		public static int	requestCode19	= 19000 + requestCodeBase;
		public static int	requestCode20	= 20000 + requestCodeBase;

		public static int	requestCode21	= 21000 + requestCodeBase;
		public static int	requestCode22	= 22000 + requestCodeBase;
		public static int	requestCode23	= 23000 + requestCodeBase;
		public static int	requestCode24	= 24000 + requestCodeBase;
		public static int	requestCode25	= 25000 + requestCodeBase;
		public static int	requestCode26	= 26000 + requestCodeBase;
		public static int	requestCode27	= 27000 + requestCodeBase;
		public static int	requestCode28	= 28000 + requestCodeBase;
		public static int	requestCode29	= 29000 + requestCodeBase;
		public static int	requestCode30	= 30000 + requestCodeBase;

		public static int	requestCode31	= 31000 + requestCodeBase;
		public static int	requestCode32	= 32000 + requestCodeBase;
		public static int	requestCode33	= 33000 + requestCodeBase;
		public static int	requestCode34	= 34000 + requestCodeBase;
		public static int	requestCode35	= 35000 + requestCodeBase;
		public static int	requestCode36	= 36000 + requestCodeBase;
		public static int	requestCode37	= 37000 + requestCodeBase;
		public static int	requestCode38	= 38000 + requestCodeBase;
		public static int	requestCode39	= 39000 + requestCodeBase;
		public static int	requestCode40	= 40000 + requestCodeBase;

		public static int	requestCode41	= 41000 + requestCodeBase;
		public static int	requestCode42	= 42000 + requestCodeBase;
		public static int	requestCode43	= 43000 + requestCodeBase;
		public static int	requestCode44	= 44000 + requestCodeBase;
		public static int	requestCode45	= 45000 + requestCodeBase;
		public static int	requestCode46	= 46000 + requestCodeBase;
		public static int	requestCode47	= 47000 + requestCodeBase;
		public static int	requestCode48	= 48000 + requestCodeBase;
		public static int	requestCode49	= 49000 + requestCodeBase;
		public static int	requestCode50	= 50000 + requestCodeBase;

		public static int	requestCode51	= 51000 + requestCodeBase;
		public static int	requestCode52	= 52000 + requestCodeBase;
		public static int	requestCode53	= 53000 + requestCodeBase;
		public static int	requestCode54	= 54000 + requestCodeBase;
		public static int	requestCode55	= 55000 + requestCodeBase;
		public static int	requestCode56	= 56000 + requestCodeBase;
		public static int	requestCode57	= 57000 + requestCodeBase;
		public static int	requestCode58	= 58000 + requestCodeBase;
		public static int	requestCode59	= 59000 + requestCodeBase;
		public static int	requestCode60	= 60000 + requestCodeBase;

		public static int	requestCode61	= 61000 + requestCodeBase;
		public static int	requestCode62	= 62000 + requestCodeBase;
		public static int	requestCode63	= 63000 + requestCodeBase;
		public static int	requestCode64	= 64000 + requestCodeBase;
		public static int	requestCode65	= 65000 + requestCodeBase;
		public static int	requestCode66	= 66000 + requestCodeBase;
		public static int	requestCode67	= 67000 + requestCodeBase;
		/**
		 * Since the base is under 1000 in magnitude, the highest code here, 68000 + base, stays
		 * below the lowest code of the next block, 101000 + base.
		 */
		public static int	requestCode68	= 68000 + requestCodeBase;


		/**
		 * Every code from here on fits easily in an int: the largest possible, requestCode195 with
		 * base 999, is 195999.
		 */
		public static int	requestCode101	= 101000 + requestCodeBase;
		public static int	requestCode102	= 102000 + requestCodeBase;
		public static int	requestCode103	= 103000 + requestCodeBase;
		public static int	requestCode104	= 104000 + requestCodeBase;
		public static int	requestCode105	= 105000 + requestCodeBase;
		public static int	requestCode106	= 106000 + requestCodeBase;
		public static int	requestCode107	= 107000 + requestCodeBase;
		public static int	requestCode108	= 108000 + requestCodeBase;
		public static int	requestCode109	= 109000 + requestCodeBase;
		public static int	requestCode110	= 110000 + requestCodeBase;

		public static int	requestCode111	= 111000 + requestCodeBase;
		public static int	requestCode112	= 112000 + requestCodeBase;
		public static int	requestCode113	= 113000 + requestCodeBase;
		public static int	requestCode114	= 114000 + requestCodeBase;
		public static int	requestCode115	= 115000 + requestCodeBase;
		public static int	requestCode116	= 116000 + requestCodeBase;
		public static int	requestCode117	= 117000 + requestCodeBase;
		public static int	requestCode118	= 118000 + requestCodeBase;
		public static int	requestCode119	= 119000 + requestCodeBase;
		public static int	requestCode120	= 120000 + requestCodeBase;

		public static int	requestCode121	= 121000 + requestCodeBase;
		public static int	requestCode122	= 122000 + requestCodeBase;
		public static int	requestCode123	= 123000 + requestCodeBase;
		public static int	requestCode124	= 124000 + requestCodeBase;
		public static int	requestCode125	= 125000 + requestCodeBase;
		public static int	requestCode126	= 126000 + requestCodeBase;
		public static int	requestCode127	= 127000 + requestCodeBase;
		public static int	requestCode128	= 128000 + requestCodeBase;
		public static int	requestCode129	= 129000 + requestCodeBase;
		public static int	requestCode130	= 130000 + requestCodeBase;

		public static int	requestCode131	= 131000 + requestCodeBase;
		public static int	requestCode132	= 132000 + requestCodeBase;
		public static int	requestCode133	= 133000 + requestCodeBase;
		public static int	requestCode134	= 134000 + requestCodeBase;
		public static int	requestCode135	= 135000 + requestCodeBase;
		public static int	requestCode136	= 136000 + requestCodeBase;
		public static int	requestCode137	= 137000 + requestCodeBase;
		public static int	requestCode138	= 138000 + requestCodeBase;
		public static int	requestCode139	= 139000 + requestCodeBase;
		public static int	requestCode140	= 140000 + requestCodeBase;

		public static int	requestCode141	= 141000 + requestCodeBase;
		public static int	requestCode142	= 142000 + requestCodeBase;
		public static int	requestCode143	= 143000 + requestCodeBase;
		public static int	requestCode144	= 144000 + requestCodeBase;
		public static int	requestCode145	= 145000 + requestCodeBase;
		public static int	requestCode146	= 146000 + requestCodeBase;
		public static int	requestCode147	= 147000 + requestCodeBase;
		public static int	requestCode148	= 148000 + requestCodeBase;
		public static int	requestCode149	= 149000 + requestCodeBase;
		public static int	requestCode150	= 150000 + requestCodeBase;

		public static int	requestCode151	= 151000 + requestCodeBase;
		public static int	requestCode152	= 152000 + requestCodeBase;
		public static int	requestCode153	= 153000 + requestCodeBase;
		public static int	requestCode154	= 154000 + requestCodeBase;
		public static int	requestCode155	= 155000 + requestCodeBase;
		public static int	requestCode156	= 156000 + requestCodeBase;
		public static int	requestCode157	= 157000 + requestCodeBase;
		public static int	requestCode158	= 158000 + requestCodeBase;
		public static int	requestCode159	= 159000 + requestCodeBase;
		public static int	requestCode160	= 160000 + requestCodeBase;

		public static int	requestCode161	= 161000 + requestCodeBase;
		public static int	requestCode162	= 162000 + requestCodeBase;
		public static int	requestCode163	= 163000 + requestCodeBase;
		public static int	requestCode164	= 164000 + requestCodeBase;
		public static int	requestCode165	= 165000 + requestCodeBase;
		public static int	requestCode166	= 166000 + requestCodeBase;
		public static int	requestCode167	= 167000 + requestCodeBase;
		public static int	requestCode168	= 168000 + requestCodeBase;
		public static int	requestCode169	= 169000 + requestCodeBase;
		public static int	requestCode170	= 170000 + requestCodeBase;
		
		public static int	requestCode171	= 171000 + requestCodeBase;
		public static int	requestCode172	= 172000 + requestCodeBase;
		public static int	requestCode173	= 173000 + requestCodeBase;
		public static int	requestCode174	= 174000 + requestCodeBase;
		public static int	requestCode175	= 175000 + requestCodeBase;
		public static int	requestCode176	= 176000 + requestCodeBase;
		public static int	requestCode177	= 177000 + requestCodeBase;
		public static int	requestCode178	= 178000 + requestCodeBase;
		public static int	requestCode179	= 179000 + requestCodeBase;
		public static int	requestCode180	= 180000 + requestCodeBase;

		public static int	requestCode181	= 181000 + requestCodeBase;
		public static int	requestCode182	= 182000 + requestCodeBase;
		public static int	requestCode183	= 183000 + requestCodeBase;
		public static int	requestCode184	= 184000 + requestCodeBase;
		public static int	requestCode185	= 185000 + requestCodeBase;
		public static int	requestCode186	= 186000 + requestCodeBase;
		public static int	requestCode187	= 187000 + requestCodeBase;
		public static int	requestCode188	= 188000 + requestCodeBase;
		public static int	requestCode189	= 189000 + requestCodeBase;
		public static int	requestCode190	= 190000 + requestCodeBase;

		public static int	requestCode191	= 191000 + requestCodeBase;
		public static int	requestCode192	= 192000 + requestCodeBase;
		public static int	requestCode193	= 193000 + requestCodeBase;
		public static int	requestCode194	= 194000 + requestCodeBase;
		/**
		 * With a base of 456 this last code is 195456; a base of -999 gives 194001.
		 */
		public static int	requestCode195	= 195000 + requestCodeBase;
	}

	/**
	 * Byte-typed message type values. The declaration order does not follow the numbers, since
	 * typeF is 17 and typeG is 16, and the set skips 7 and 10 to 14.
	 */
	public static final class MessageTypes {
		/**
		 * Because these fields are bytes, any value assigned to them later must fit in -128..127
		 * or be explicitly cast.
		 */
		public static byte typeA = 5;
		public static byte typeB = 6;
		public static byte typeC = 8;
		public static byte typeD = 9;
		public static byte typeE = 15;
		public static byte typeF = 17;
		public static byte typeG = 16;
		public static byte typeH = 18;
		public static byte typeI = 19;
		public static byte typeJ = 20;
		public static byte typeK = 21;
		public static byte typeL = 22;
		public static byte typeM = 23;
		public static byte typeN = 24;
		public static byte typeO = 25;
	}

	public static final class Timeouts {
		/**
		 * Holds 250, which the field name gives as milliseconds. Because the field is not final, a
		 * reassignment applies to every later reader.
		 */
		public static int responseTimeoutMillis = 250;
	}

	/**
	 * Upper bounds of the message ID counters in P2PClient: a counter runs in [bound - 1000, bound)
	 * and callers wrap it back to bound - 1000 when it reaches the bound.
	 */
	public static final class MsgSection {
		/**
		 * With these bounds the counter ranges are 29000..29999, 30000..30999 and 31000..31999.
		 * They adjoin but do not overlap, so as long as each counter stays in its range, an ID
		 * alone tells which counter produced it.
		 */
		public static final int MSG_SEQ_MAX = 30000;
		public static final int GUARD_PLAN = 31000;
		public static final int SET_RTSP_PWD = 32000;
	}

	/**
	 * Extended command packets (iExtendedCmd / setGuardPlan): byte 0 is MAIN_CMD, byte 1 the sub command.
	 */
	public static final class CmdType {
		/**
		 * Declared as int because 250 exceeds the byte range; stored into a byte it becomes (byte)
		 * 250, which is -6.
		 */
		public static final int MAIN_CMD = 250;
	}

	/**
	 * Both values differ from PacketCmd.GUARD_SETTING (20), so the three byte-1 command values
	 * never collide.
	 */
	public static final class SubCmd {
		/**
		 * 18 and 19 are the values placed in byte 1, after MAIN_CMD, for the get and set guard
		 * plan packets.
		 */
		public static final byte GET_GUARD_PLAN = 18;
		public static final byte SET_GUARD_PLAN = 19;
	}

	/**
	 * Guard setting packets (setGuardSetting): byte 0 is START, byte 1 GUARD_SETTING.
	 */
	public static final class PacketHead {
		/**
		 * Has the same value as CmdType.MAIN_CMD, so byte 0 alone does not tell a guard setting
		 * packet from an extended command. Byte 1 does: 20 here versus 18 or 19.
		 */
		public static final int START = 250;
	}

	public static final class PacketCmd {
		/**
		 * Declared as a byte so it can go into the packet without a cast.
		 */
		public static final byte GUARD_SETTING = 20;
	}
}
