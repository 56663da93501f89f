/* Stand-in for the camera P2P SDK's callback interface (not served): every answer of the device and
   its P2P link arrives through these methods; the method set is the one P2PListener and
   SettingListener override. Each has an empty default, as each listener takes only its share. */
package com.p2p.core.callback;

import java.util.ArrayList;

public interface P2PCallback {
    default void ACK_OpenDoor(int msgId, int state) {}
    default void ACK_VRetGetLed(String contactId, int state, int result) {}
    default void ACK_VRetGetNvrInfo(String deviceId, int boption, int state) {}
    default void ACK_VRetGetNvrIpcList(int msgId, int state) {}
    default void ACK_VRetGetPresetPos(int deviceId, int state) {}
    default void ACK_VRetSetKeepClient(String deviceId,int boption, int state) {}
    default void ACK_VRetSetLed(String contactId, int state, int result) {}
    default void ACK_VRetSetVisitorDevicePassword(int msgId, int state) {}
    default void ACK_vResult(String deviceId, int result) {}
    default void ACK_vRetCancelDeviceUpdate(int msgId, int result) {}
    default void ACK_vRetCheckDevicePassword(int arg0, int arg1, String resultDid) {}
    default void ACK_vRetCheckDeviceUpdate(int msgId, int result) {}
    default void ACK_vRetClearDefenceAreaState(int msgId, int result) {}
    default void ACK_vRetCustomCmd(int msgId, int result) {}
    default void ACK_vRetDoDeviceUpdate(int msgId, int result) {}
    default void ACK_vRetGetAlarmBindId(int srcID, int result) {}
    default void ACK_vRetGetAlarmCenter(int result, int msgId) {}
    default void ACK_vRetGetAlarmEmail(int msgId, String deviceId, int result) {}
    default void ACK_vRetGetApIsWifiSetting(String contactId, int msgId, int state) {}
    default void ACK_vRetGetDefenceArea(int msgId, int result) {}
    default void ACK_vRetGetDefenceStates(String contactID, int type, int result) {}
    default void ACK_vRetGetDefenceWorkGroup(int deviceId, int state) {}
    default void ACK_vRetGetDeviceTime(int msgId, int result) {}
    default void ACK_vRetGetDeviceVersion(int srcId, int msgId, int result) {}
    default void ACK_vRetGetFTPInfo(int deviceId, int state) {}
    default void ACK_vRetGetGarageLight(String deviceId, int state) {}
    default void ACK_vRetGetLockInfo(String did, int boption, int state) {}
    default void ACK_vRetGetNpcSettings(String contactId, int videoFormat, int playRecordSensitivity) {}
    default void ACK_vRetGetPIRLight(int deviceId, int state) {}
    default void ACK_vRetGetRecordFileList(int msgId, int result) {}
    default void ACK_vRetGetSDCard(int msgId, int state) {}
    default void ACK_vRetGetSensorSwitchs(int msgId, int state) {}
    default void ACK_vRetGetVideoQuality(int msgId, int state) {}
    default void ACK_vRetGetWifiList(int msgId, int result) {}
    default void ACK_vRetGuardSetting(String contactId, int result) {}
    default void ACK_vRetMessage(int msgFlag, int result) {}
    default void ACK_vRetSdFormat(int msgId, int state) {}
    default void ACK_vRetSetAlarmBindId(int msgId, String srcID, int result) {}
    default void ACK_vRetSetAlarmCenter(int result, int msgId) {}
    default void ACK_vRetSetAlarmEmail(int msgId, int result) {}
    default void ACK_vRetSetApStaWifiInfo(String contactId, int msgId, int state) {}
    default void ACK_vRetSetApStart(String did, int msgId, int result) {}
    default void ACK_vRetSetAutomaticUpgrade(int msgId, int state) {}
    default void ACK_vRetSetDefenceArea(int msgId, int result) {}
    default void ACK_vRetSetDevicePassword(int msgId, int result) {}
    default void ACK_vRetSetDeviceTime(int msgId, int result) {}
    default void ACK_vRetSetDownloadVideoQuality(String contactId, int result) {}
    default void ACK_vRetSetGPIO(int msgId, int state) {}
    default void ACK_vRetSetGarageLight(String deviceId, int state) {}
    default void ACK_vRetSetGuardPlan(String contactId, int result) {}
    default void ACK_vRetSetImageReverse(int msgId, int state) {}
    default void ACK_vRetSetInfraredSwitch(int msgId, int state) {}
    default void ACK_vRetSetInitPassword(int msgId, int result) {}
    default void ACK_vRetSetLEDStatus(String did, int boption, int state) {}
    default void ACK_vRetSetLockInfo(String did, int boption, int state) {}
    default void ACK_vRetSetNightColorSupport(String contactId, int result) {}
    default void ACK_vRetSetNpcSettingsBuzzer(int msgId, String deviceId, int result) {}
    default void ACK_vRetSetNpcSettingsMotion(int msgId, String deviceId, int result) {}
    default void ACK_vRetSetNpcSettingsMotionSens(int msgId, String deviceId, int result) {}
    default void ACK_vRetSetNpcSettingsNetType(int msgId, int result) {}
    default void ACK_vRetSetNpcSettingsRecordPlanTime(int msgId, int result) {}
    default void ACK_vRetSetNpcSettingsRecordTime(int msgId, int result) {}
    default void ACK_vRetSetNpcSettingsRecordType(int msgId, int result) {}
    default void ACK_vRetSetNpcSettingsVideoFormat(int msgId, int result) {}
    default void ACK_vRetSetNpcSettingsVideoVolume(int msgId, int result) {}
    default void ACK_vRetSetObjectTracking(String contatId, int state) {}
    default void ACK_vRetSetPIRLight(int deviceId, int state) {}
    default void ACK_vRetSetRedBlueAlarmLight(String contactId, int result) {}
    default void ACK_vRetSetRemoteDefence(String contactId, int type, int result) {}
    default void ACK_vRetSetRemoteRecord(int msgId, int result) {}
    default void ACK_vRetSetSensorSwitchs(int msgId, int state) {}
    default void ACK_vRetSetSpecialAlarmSound(String contactId, int result) {}
    default void ACK_vRetSetTimeZone(int msgId, int state) {}
    default void ACK_vRetSetUpdateId(String deviceId, int result, int contactId) {}
    default void ACK_vRetSetVideoQuality(int msgId, int state) {}
    default void ACK_vRetSetVisitorUnlock(String contatId, int msgId) {}
    default void ACK_vRetSetWhiteAlarmLight(String contactId, int result) {}
    default void ACK_vRetSetWifi(int msgId, int result) {}
    default void ACK_vRetSetWiredAlarmInput(int msgId, int state) {}
    default void ACK_vRetSetWiredAlarmOut(int msgId, int state) {}
    default void ACK_vRetWarmLightSetting(String deviceId, int msgId) {}
    default void VRetGetUsb(int total_capacity, int remain_capacity, int SDcardID, int state) {}
    default void vACK_RecvSetLAMPStatus(int result, int msgId) {}
    default void vAccept(int Resolution, int mTouchSDK) {}
    default void vAllarmingWitghTime(String callID, int Time, int isOnResum, int isSDcard, int AlarmType, int bHaveRecord, String path1, String path2, String path3, String path4, int size) {}
    default void vCalling(boolean isOnResumeCall, String callID, int quality) {}
    default void vChangeVideoMask(int bP2pStatus) {}
    default void vConnectReady() {}
    default void vGXNotifyFlag(int arg1) {}
    default void vRecvAudioVideoData(byte[] m_VideoData, int len, int type, long packet, byte[] pcmData, int result, long arg6) {}
    default void vRecvGetLAMPStatus(String contactId, int state) {}
    default void vRecvGetPrepointSurpporte(String contactId, int result) {}
    default void vRecvSetGPIOStatus(String did, byte[] data) {}
    default void vRecvSetLAMPStatus(String contactId, int result) {}
    default void vReject(String ID, int iType, int Error, int SessionID) {}
    default void vRetAPModeSurpport(String did, int result) {}
    default void vRetAlarmEmailResultWithSMTP(int option, String email, int smtpport, byte encrypt, String[] SmptMessage, byte isSupport) {}
    default void vRetAlarmPresetMotorPos(byte[] result) {}
    default void vRetAuthManageMsgNotify(long result, byte msgType, byte[] data, int len) {}
    default void vRetBindAlarmIdResult(int srcID, int result, int max_length_bandalarm_id, String[] data) {}
    default void vRetCancelDeviceUpdate(int result) {}
    default void vRetCheckDeviceUpdate(String contactId, int result, String cur_version, String upg_version) {}
    default void vRetClearDefenceAreaState(int result) {}
    default void vRetCustomCmd(int incoming_cmd, int recv_len, byte[] data) {}
    default void vRetDefenceAreaName(String iSrcID, byte[] data) {}
    default void vRetDefenceAreaResult(int result, ArrayList<int[]> zoneinfo_list, int group, int item) {}
    default void vRetDefenceFrag(String deviceId, int arm) {}
    default void vRetDeleteDeviceAlarmID(String deviceId, int deleteResult, int resultType) {}
    default void vRetDeviceLanguege(int result, int languegecount, int curlanguege, int[] langueges) {}
    default void vRetDeviceNotSupport(String contactID) {}
    default void vRetDeviceType(String contactId, int mainType, int subType) {}
    default void vRetDoDeviceUpdate(String contactId, int result, int value) {}
    default void vRetFTPConfigInfo(String iSrcID, byte[] data) {}
    default void vRetFgP2PNotifyAppUpdate(int contactId, byte[] data, int len) {}
    default void vRetFishEyeData(int iSrcID, byte[] data, int size) {}
    default void vRetFishInfo(String iSrcID, byte[] data) {}
    default void vRetFocusZoom(String contactId, int result) {}
    default void vRetGPIOStatus(String did, byte[] result) {}
    default void vRetGetAlarmCenter(int result, int port, String alarmCenter, int autoEmergency, String protocolList) {}
    default void vRetGetAlarmInterval(String deviceId, int result) {}
    default void vRetGetAllarmImage(int deviceId, String filename, int errorCode) {}
    default void vRetGetApIsWifiSetting(String contactId, byte[] result) {}
    default void vRetGetAudioDeviceType(int type) {}
    default void vRetGetAutoSnapshotSwitch(int value) {}
    default void vRetGetAutomaticUpgrade(int state) {}
    default void vRetGetBuzzerResult(int status) {}
    default void vRetGetDefenceSwitch(int value) {}
    default void vRetGetDefenceWorkGroup(String iSrcID, byte[] data) {}
    default void vRetGetDeviceIPInfo(String contactId, byte[] data) {}
    default void vRetGetDeviceTimeResult(String time) {}
    default void vRetGetDeviceVersion(int result, String cur_version, int iUbootVersion, int iKernelVersion, int iRootfsVersion, int contactId) {}
    default void vRetGetDownloadVideoQuality(String contactId, int result) {}
    default void vRetGetFocusZoom(String contactId, int result, int value) {}
    default void vRetGetFriendStatus(int result, String[] DidArray, int[] DeviceTypeArray, int[] StatusArray, boolean onLineUpdate) {}
    default void vRetGetGPIO(String contactId, int deviceNo, int level) {}
    default void vRetGetHaveRecordDays(String deviceId, byte[] datas) {}
    default void vRetGetIRLEDResult(int state) {}
    default void vRetGetImageReverseResult(int type) {}
    default void vRetGetIndexFriendStatus(int result, String[] DidArray, int[] DeviceTypeArray, int[] StatusArray, int[] deviceMainTypeArray, int[] deviceSubTypeArray, int[] netTypeArray, byte scene, long[] time, int[][] lockInfo, int[][] lockExt, int[] accountGroup, short[] indexArray) {}
    default void vRetGetInfraredSwitch(int result,int status) {}
    default void vRetGetLEDResult(String contactId, int state) {}
    default void vRetGetLockState(String id, int result) {}
    default void vRetGetMotionResult(int result, int motionState) {}
    default void vRetGetMotionSensResult(int sendsence) {}
    default void vRetGetNetTypeResult(int type) {}
    default void vRetGetNightColorSupport(String contactId, int result) {}
    default void vRetGetNvrIpcList(String deviceId, String[] data, int length_of_data) {}
    default void vRetGetObjectTracking(String contatId, int objectTracking) {}
    default void vRetGetPIRLightControl(int result) {}
    default void vRetGetPreRecord(int state) {}
    default void vRetGetRTSPResult(String did, int result) {}
    default void vRetGetRecordFiles(String[] recordList, byte option0, byte option1) {}
    default void vRetGetRecordPlanTimeResult(String time) {}
    default void vRetGetRecordTimeResult(int time) {}
    default void vRetGetRecordTypeResult(int type) {}
    default void vRetGetRemoteDefenceResult(String did, int result) {}
    default void vRetGetRemoteRecordResult(int result, int status) {}
    default void vRetGetSdCard(int total_capacity, int remain_capacity, int SDcardID, int state) {}
    default void vRetGetSensorSwitchs(int result, ArrayList<int[]> data) {}
    default void vRetGetSupportAddSensor(String deviceId, int support) {}
    default void vRetGetSupportSetVisitorUnlock(String contatId, int visitorUnlock) {}
    default void vRetGetTimeZone(int state) {}
    default void vRetGetVideoFormatResult(int result) {}
    default void vRetGetVideoVolumeResult(int result) {}
    default void vRetGetWhiteLightState(String contactId, int state) {}
    default void vRetGetWhiteLightSupport(String contactId, int state) {}
    default void vRetGetWiredAlarmInput(int state) {}
    default void vRetGetWiredAlarmOut(int state) {}
    default void vRetGroupMessage(String did, int deviceGroup, int messageId, byte[] msg, int size, int msgtype) {}
    default void vRetGroupMessageAck(String did, int deviceGroup, int messageId) {}
    default void vRetGuardPlan(String deviceId, byte[] data) {}
    default void vRetGuardSetting(String deviceId, byte[] datas) {}
    default void vRetHxstPresetMotorPos(byte[] result) {}
    default void vRetIpConfig(byte[] ipcNetInfo) {}
    default void vRetLockInfo(String did, byte[] result) {}
    default void vRetLoginAnother(int accountid) {}
    default void vRetMessage(String did, String message) {}
    default void vRetNPCSettings(int srcId, int bAutoRecord, int[] iAreaState, int[] iEnviroment) {}
    default void vRetNPCVistorPwd(int pwd) {}
    default void vRetNVRInfo(int iSrcID, byte[] data, int len) {}
    default void vRetNewSystemMessage(int iSystemMessageType, int iSystemMessageSum) {}
    default void vRetOfflineGroupMessage(String did, int deviceGroup, int messageId, byte[] msg, int size, int msgType) {}
    default void vRetPlayBackPos(int iStartTimeStampBackjson, int pos) {}
    default void vRetPlayBackStatus(int playBackStatus) {}
    default void vRetPlayNumber(int iNumer, int[] iVarList) {}
    default void vRetPlaySize(int iWidth, int iHeight, boolean b) {}
    default void vRetPostFromeNative(int what, int arg1, int arg2, int arg3, String msgStr) {}
    default void vRetPresetMotorPos(byte[] result) {}
    default void vRetRTSPNotify(int arg1, String msg) {}
    default void vRetRTSPType_M3(String did, int result) {}
    default void vRetRedBlueAlarmLightSetting(String contactId, int result) {}
    default void vRetRetGarageLightStatus(String id, byte[] data) {}
    default void vRetSdFormat(int result) {}
    default void vRetSetAlarmCenter(int result) {}
    default void vRetSetAlarmInterval(String deviceId, int result) {}
    default void vRetSetApStaWifiInfo(String contactId, byte[] result) {}
    default void vRetSetApStart(String contactId, int result) {}
    default void vRetSetAutoSnapshotSwitch(int result) {}
    default void vRetSetAutomaticUpgrade(int result) {}
    default void vRetSetBuzzerResult(int result) {}
    default void vRetSetDefenceSwitch(int result) {}
    default void vRetSetDefenceWorkGroup(String iSrcID, byte[] data) {}
    default void vRetSetDevicePasswordResult(int result) {}
    default void vRetSetDeviceTimeResult(int result) {}
    default void vRetSetFocusZoom(String contactId, int result, int value) {}
    default void vRetSetGPIO(String contactId, int status) {}
    default void vRetSetIRLEDResult(String contactId, int state) {}
    default void vRetSetImageReverse(int state) {}
    default void vRetSetInfraredSwitch(int state) {}
    default void vRetSetInitPasswordResult(int result) {}
    default void vRetSetLEDResult(String contactId, int state) {}
    default void vRetSetMotionResult(int result, int motionState) {}
    default void vRetSetMotionSensResult(int sendsence) {}
    default void vRetSetNetTypeResult(int result) {}
    default void vRetSetObjectTracking(String contatId, int state) {}
    default void vRetSetPreRecord(int state) {}
    default void vRetSetRTSPPWD(String id, int result) {}
    default void vRetSetRTSPResult(String did, int result) {}
    default void vRetSetRecordPlanTimeResult(int result) {}
    default void vRetSetRecordTimeResult(int result) {}
    default void vRetSetRecordTypeResult(int result) {}
    default void vRetSetRedBlueAlarmLight(String contactId, int result) {}
    default void vRetSetRemoteDefenceResult(String did, int result) {}
    default void vRetSetRemoteRecordResult(int result) {}
    default void vRetSetSensorSwitchs(int state) {}
    default void vRetSetSpecialAlarmSound(String contactId, int result) {}
    default void vRetSetTimeZone(int state) {}
    default void vRetSetVideoFormatResult(int result) {}
    default void vRetSetVisitorDevicePassword(int state) {}
    default void vRetSetVisitorUnlock(String contatId, int state) {}
    default void vRetSetVolumeResult(int result) {}
    default void vRetSetWhiteAlarmLight(String contactId, int result) {}
    default void vRetSetWhiteLight(String contactId, int state) {}
    default void vRetSetWhiteLightSchedule(String contactId, int state) {}
    default void vRetSetWifiMode(String id, int result) {}
    default void vRetSetWiredAlarmInput(int state) {}
    default void vRetSetWiredAlarmOut(int state) {}
    default void vRetSpecialAlarmSoundSetting(String contactId, int result) {}
    default void vRetSupport443DoorBell(String contactId, int state) {}
    default void vRetSysMessage(String msg) {}
    default void vRetSystemMsgNotify(long result, int msgType, byte[] data, int len) {}
    default void vRetUserData(byte view_id, byte ret, int[] UserVars) {}
    default void vRetVideoQuality(String contactId, byte[] result) {}
    default void vRetWarmLightSetting(String deviceId, int state) {}
    default void vRetWhiteAlarmLightSetting(String contactId, int result) {}
    default void vRetWhiteLightSchedule(String deviceId, int state) {}
    default void vRetWhiteLightScheduleTimeSetting(String contactId, byte[] data) {}
    default void vRetWifiResult(int result, int iCurrentId, int iCount, int[] iType, int[] iStrength, String[] names) {}
}
