/* Stand-in for the smart-home accessories of a camera (not served): the wireless sensors, remotes
   and switchable lamps a device has learnt (SimDevice.sensors), its special alarm inputs
   (SimDevice.specialAlarms) and the sensors in reach that pair when it learns
   (SimDevice.nearbySensors), driven by the "fisheye" extended commands the app sends through
   MediaPlayer.iExtendedCmd: {149, sub, 0, args...}. Every answer is vRetFishEyeData with sub + 1 in
   byte 1 and the result in byte 2; a refused command (offline, wrong password, visitor setting)
   is answered with result 255. A sensor is named in commands by its signature, 4 bytes {type, id
   as 3 bytes}; type 0 is a remote control. */
package com.p2p.core.sim;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public final class SimSensors {
    static final byte HEAD = (byte) 149;
    private static final int MAX_SENSORS = 8;
    private static final int MAX_REMOTES = 8;
    /** special alarm inputs a device has at most; a list of them carries 8 presets after 8 slots */
    private static final int SPECIAL_SLOTS = 8;

    /** one learnt accessory, as in the devices file */
    public static class Sensor {
        /** 0 remote control, 1 door/window, 2 PIR, 3 smoke, ..., 5 switchable socket or lamp */
        public int type = 1;
        public int id;
        /** armed */
        public boolean on = true;
        /** a lamp or socket the app can switch */
        public boolean lamp = false;
        public boolean lampOn = false;
        public String name = "";

        byte[] signature() {
            return new byte[]{(byte) type, (byte) id, (byte) (id >> 8), (byte) (id >> 16)};
        }

        /** 21 bytes for a remote, 24 for a sensor: signature, switch, lamp flag, name (zero-padded) */
        byte[] record() {
            byte[] r = new byte[type == 0 ? 21 : 24];
            System.arraycopy(signature(), 0, r, 0, 4);
            r[4] = (byte) (on ? 1 : 0);
            r[5] = (byte) (lamp ? 1 : 0);
            byte[] n = name.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(n, 0, r, 6, Math.min(n.length, r.length - 6 - (type == 0 ? 0 : 2)));
            return r;
        }
    }

    private SimSensors() {
    }

    /** true when data is a fisheye command (then answered here, on the callback thread) */
    public static boolean handle(String id, String pwd, byte[] data) {
        if (data == null || data.length < 3 || data[0] != HEAD) {
            return false;
        }
        SimDevices.post(() -> {
            SimDevice d = SimDevices.find(id);
            byte sub = data[1];
            boolean query = sub == 0x0B || sub == 0x30 || (sub == 0x32 && data.length > 3 && data[3] == 1);
            byte[] reply;
            if (d == null || !d.online || !(d.isAdmin(pwd) || (query && d.isVisitor(pwd)))) {
                reply = new byte[]{HEAD, (byte) (sub + 1), (byte) 255, 0};
            } else {
                synchronized (d) {
                    reply = answer(d, sub, data);
                }
            }
            byte[] out = reply;
            int src = d == null ? 0 : num(d.id);
            SimDevices.each(cb -> cb.vRetFishEyeData(src, out, out.length));
        });
        return true;
    }

    private static int num(String id) {
        try {
            return Integer.parseInt(id);
        } catch (Exception e) {
            return 0;
        }
    }

    private static byte[] answer(SimDevice d, byte sub, byte[] data) {
        byte ret = (byte) (sub + 1);
        switch (sub) {
            case 0x0B:
                return workMode(d);
            case 0x30:
                return specialAlarms(d);
            case 0x2E: {
                // {.., 0, record(4): type, switch, slot, 0, preset}
                int slot = at(data, 6);
                if (data.length < 9 || slot < 0 || slot >= d.specialAlarms.size()) {
                    return new byte[]{HEAD, ret, 1, 0};
                }
                int[] s = d.specialAlarms.get(slot);
                s[1] = data[5] == 1 ? 1 : 0;
                s[2] = data[8];
                return new byte[]{HEAD, ret, 0, 0, (byte) s[0], (byte) s[1], (byte) slot, 0, (byte) s[2]};
            }
            case 0x21: {
                // {.., state (1 disarm, 2 arm), signature}
                Sensor s = find(d, data, 4);
                if (s != null) {
                    s.on = data[3] == 2;
                }
                return concat(new byte[]{HEAD, ret, (byte) (s == null ? 1 : 0), data[3]}, sig(data, 4));
            }
            case 0x17:
            case 0x19: {
                Sensor s = find(d, data, 3);
                boolean remote = sub == 0x17;
                if (s != null && (s.type == 0) == remote) {
                    d.sensors.remove(s);
                } else {
                    s = null;
                }
                return concat(new byte[]{HEAD, ret, (byte) (s == null ? 1 : 0)}, sig(data, 3));
            }
            case 0x1B:
            case 0x1D: {
                Sensor s = find(d, data, 3);
                String name = data.length > 7 ? cString(data, 7) : "";
                if (s != null && !name.isEmpty()) {
                    s.name = name;
                } else {
                    s = null;
                }
                return concat(new byte[]{HEAD, ret, (byte) (s == null ? 1 : 0)}, sig(data, 3));
            }
            case 0x1F:
                return learn(d, data);
            case 0x32: {
                // {.., 1 query / 2 on / 3 off, the sensor's record}; answer state 1 on, 2 off, 3 switched on, 4 switched off
                Sensor s = find(d, data, 4);
                if (s == null || !s.lamp) {
                    return concat(new byte[]{HEAD, ret, 0, 0}, sig(data, 4));
                }
                int state;
                if (data[3] == 2 || data[3] == 3) {
                    s.lampOn = data[3] == 2;
                    state = s.lampOn ? 3 : 4;
                } else {
                    state = s.lampOn ? 1 : 2;
                }
                return concat(new byte[]{HEAD, ret, 1, (byte) state}, s.signature());
            }
            case 0x34:
                return new byte[]{HEAD, ret, 0, 0};
            default:
                return new byte[]{HEAD, ret, (byte) 255, 0};
        }
    }

    /** {.., 1, format 0, remotes, remotes' bytes, sensors, sensors' bytes} then the records */
    private static byte[] workMode(SimDevice d) {
        ByteArrayOutputStream remotes = new ByteArrayOutputStream(), sensors = new ByteArrayOutputStream();
        int nr = 0, ns = 0;
        for (Sensor s : d.sensors) {
            byte[] r = s.record();
            if (s.type == 0) {
                remotes.write(r, 0, r.length);
                nr++;
            } else {
                sensors.write(r, 0, r.length);
                ns++;
            }
        }
        byte[] head = concat(new byte[]{HEAD, 0x0C, 1, 0, (byte) nr}, le(remotes.size()), new byte[]{(byte) ns},
                le(sensors.size()));
        return concat(head, remotes.toByteArray(), sensors.toByteArray());
    }

    /** {.., 1, bytes of the records} then 4 bytes an input {type, switch, slot, 0}; with presets 8 slots and 8 presets */
    private static byte[] specialAlarms(SimDevice d) {
        int n = Math.min(SPECIAL_SLOTS, d.specialAlarms.size());
        byte[] out = new byte[4 + (d.presetSupported ? SPECIAL_SLOTS * 4 + SPECIAL_SLOTS : n * 4)];
        out[0] = HEAD;
        out[1] = 0x31;
        out[2] = 1;
        out[3] = (byte) (n * 4);
        for (int i = 0; i < n; i++) {
            int[] s = d.specialAlarms.get(i);
            out[4 + i * 4] = (byte) s[0];
            out[5 + i * 4] = (byte) s[1];
            out[6 + i * 4] = (byte) i;
            if (d.presetSupported) {
                out[4 + SPECIAL_SLOTS * 4 + i] = (byte) s[2];
            }
        }
        return out;
    }

    /**
     * The device listens: a plain learn pairs the first sensor in reach, a learn by code (mode 1)
     * the one whose code {type, id as 3 bytes} was scanned. Answer 4 with the new sensor's record
     * (signature, switch, lamp flag, name) from byte 4 on; 3 none in reach, 5 no room.
     */
    private static byte[] learn(SimDevice d, byte[] data) {
        Sensor found = null;
        boolean byCode = data.length > 3 && data[3] == 1;
        for (Sensor s : d.nearbySensors) {
            if (!byCode || (data.length >= 9 && Arrays.equals(s.signature(), Arrays.copyOfRange(data, 5, 9)))) {
                found = s;
                break;
            }
        }
        if (found == null) {
            return new byte[]{HEAD, 0x20, 3, 0};
        }
        int same = 0;
        for (Sensor s : d.sensors) {
            if ((s.type == 0) == (found.type == 0)) {
                same++;
            }
        }
        if (same >= (found.type == 0 ? MAX_REMOTES : MAX_SENSORS)) {
            return new byte[]{HEAD, 0x20, 5, 0};
        }
        d.nearbySensors.remove(found);
        d.sensors.add(found);
        return concat(new byte[]{HEAD, 0x20, 4, 0}, found.record());
    }

    private static Sensor find(SimDevice d, byte[] data, int at) {
        if (data.length < at + 4) {
            return null;
        }
        byte[] sig = Arrays.copyOfRange(data, at, at + 4);
        for (Sensor s : d.sensors) {
            if (Arrays.equals(s.signature(), sig)) {
                return s;
            }
        }
        return null;
    }

    private static byte[] sig(byte[] data, int at) {
        return data.length < at + 4 ? new byte[4] : Arrays.copyOfRange(data, at, at + 4);
    }

    private static int at(byte[] data, int i) {
        return i < data.length ? data[i] : -1;
    }

    private static String cString(byte[] data, int from) {
        int end = from;
        while (end < data.length && data[end] != 0) {
            end++;
        }
        return new String(data, from, end - from, StandardCharsets.UTF_8).trim();
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }
}
