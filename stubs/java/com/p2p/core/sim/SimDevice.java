/* Stand-in for a camera on the P2P network (not served): the state of one device, as read from the
   devices file (field names = JSON keys) and changed by the commands P2PClient and MediaPlayer send. */
package com.p2p.core.sim;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SimDevice {
    public String id;
    public boolean online = true;
    /** waits for Wi-Fi credentials (smart-link / sound wave / AP mode); comes online once it has them */
    public boolean configMode = false;
    public int type = 7;
    public int subType = 0;
    public String firmware = "13.0.1.60";
    /** firmware the update server offers this device ("" none); checkDeviceUpdate compares it with firmware */
    public String upgFirmware = "";
    /** the oldest app version (a.b.c.d) the firmware works with ("" any); an older app is told so with the online state */
    public String minAppVersion = "";
    /** LAN address, "" when the phone cannot reach it directly */
    public String ip = "";
    public boolean apSupported = true;
    public boolean bound = false;

    // passwords: numeric forms (what P2PClient.encryptPassword gives), as the link carries them
    /** false: no admin password yet (the app creates one with setDeviceInitPassword) */
    public boolean initialized = true;
    public String password = "123";
    public String userPassword = "";
    public String visitorPassword = "0";
    public String rtspPassword = "";
    public String rtspEntry = "";
    public int rtspType = 2;

    // alarm and guard
    public int defence = 0;
    public int buzzer = 0;
    public int alarmInterval = 10;
    public String alarmEmail = "";
    public int smtpPort = 0;
    public String smtpServer = "";
    public String smtpUser = "";
    public String smtpPassword = "";
    public String emailSubject = "";
    public String emailContent = "";
    public int emailEncrypt = 0;
    public List<String> bindAlarmIds = new ArrayList<>();
    public int maxBindAlarmIds = 5;
    /** up to 6 entries {mode 1 out / 2 home, enable, hour, minute} */
    public List<int[]> guardPlan = new ArrayList<>();
    /** old-style defence areas: 9 groups (0 remotes, 1..7 zones, 8 doorbells) of 8 channels, 1 = a sensor is learnt */
    public int[][] defenceAreas = new int[9][8];
    /** per mode (index 1 out, 2 home): motion, sensitivity, tracking, PIR, wired in, wired out, ext. sensor */
    public int[][] guardSetting = {null, {1, 3, 2, 1, 0, 0, 0}, {2, 3, 2, 2, 0, 0, 0}};
    public boolean supportAddSensor = false;
    /** smart-home accessories (fisheye commands, SimSensors): learnt ones, special alarm inputs {type, on, preset or -1}, ones in reach */
    public boolean smartSensors = false;
    public List<SimSensors.Sensor> sensors = new ArrayList<>();
    public List<int[]> specialAlarms = new ArrayList<>();
    public List<SimSensors.Sensor> nearbySensors = new ArrayList<>();
    public boolean support433DoorBell = false;
    public int timeZone = 8;
    public int netType = 1;

    // lights, lock, optics
    public boolean whiteLightSupported = true;
    public int whiteLight = 0;
    public int warmLightAuto = 0;
    public int whiteSchedule = 0;
    /** white-light time plan, up to 6 entries {hour, minute, 1 on / 0 off, enabled} */
    public List<int[]> whitePlan = new ArrayList<>();
    /** -1 no lamp; otherwise as the device reports it: 1 off, 0 on */
    public int lamp = -1;
    /** -1 no garage light; 0 off, 1..3 mode */
    public int garageMode = -1;
    public int garageInductionTime = 60;
    /** -1 no lock, 0 wired, 1 wireless */
    public int lockType = -1;
    public boolean doorOpen = false;
    /** 1 = picture turned upside down */
    public int imageReverse = 0;
    public boolean focusZoomSupported = false;
    public int focusZoom = 0;
    public boolean presetSupported = false;
    /** bit i set = preset slot i stored (5 slots) */
    public int presets = 0;
    /** the PTZ position {pan, tilt} each preset slot holds */
    public int[][] presetPos = new int[5][2];
    public int cruise = 0;
    /** the camera's speaker plays the phone's microphone (talk) */
    public boolean talking = false;
    /** PTZ position, -100..100 each */
    public int pan = 0;
    public int tilt = 0;

    // storage
    public boolean sdCard = true;
    public int sdTotalMB = 15000;
    public int sdFreeMB = 12000;
    public List<Record> records = new ArrayList<>();
    public boolean recording = false;
    /** the card reports a fault (file list option0 bit 0); a format clears it */
    public boolean sdError = false;

    // network
    public String wifiSsid = "";
    public String wifiPassword = "";

    public static class Record {
        /** "yyyy-MM-dd HH:mm:ss" */
        public String start;
        public int secs = 60;
        /** S timed, M manual, A alarm, V voice */
        public String type = "M";

        public Record() {
        }

        public Record(String start, int secs, String type) {
            this.start = start;
            this.secs = secs;
            this.type = type;
        }

        public long startMillis() {
            try {
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(start).getTime();
            } catch (Exception e) {
                return 0;
            }
        }

        /** the device's file name, e.g. disc1/2024-01-05_10:20:30_(60S)M.av */
        public String fileName() {
            return "disc1/" + start.replace(' ', '_') + "_(" + secs + "S)" + type + ".av";
        }
    }

    public boolean isAdmin(String pwd) {
        return initialized && pwd != null && pwd.equals(password);
    }

    public boolean isVisitor(String pwd) {
        return pwd != null && !"0".equals(visitorPassword) && pwd.equals(visitorPassword);
    }

    public Record findRecord(String fileName) {
        for (Record r : records) {
            if (r.fileName().equals(fileName) || fileName.endsWith(r.fileName().substring(6))) {
                return r;
            }
        }
        return null;
    }

}
