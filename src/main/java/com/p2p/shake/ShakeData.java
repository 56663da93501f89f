/*
 * Encodes and decodes a fixed-layout binary packet of big-endian ints read at absolute byte
 * offsets. encode writes an eight-int header. parse accepts only packets whose first int is 1 or
 * 2, reads the header, and then reads optional fields chosen by bits of rightCount, the int at
 * offset 12. parse does not let exceptions escape: any failure, or a customer id that matches no
 * entry in knownIds, sets cmd on the returned object to 9999.
 */
package com.p2p.shake;

import com.p2p.core.config.AppConfig2;
import com.p2p.core.utils.ByteUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ShakeData {
    int id;
    int flag;
    int type;
    int cmd;//命令字
    int errorCode;
    int leftLength;
    int rightCount;
    int customId = 0;//客户ID
    int subType;
    String mac;
    boolean foundNewId;
    int contactNewId;
    int localP2PPort;
    int localP2PIp;
    String name;

    //允许的客户ID列表
    public static int[] knownIds = AppConfig2.AppConfigHolder.getInstance().getCustomerIds();

    @Override
    public final String toString() {
        return "ShakeData{cmd=" + this.cmd + ", error_code=" + this.errorCode + ", leftlength=" + this.leftLength + ", rightCount=" + this.rightCount + ", id=" + this.id + ", type=" + this.type + ", flag=" + this.flag + ", subType=" + this.subType + ", customId=" + this.customId + ", mac='" + this.mac + "', isFoundNewId=" + this.foundNewId + ", contactNewId=" + this.contactNewId + ", localP2PPort=" + this.localP2PPort + ", localP2PIP=" + this.localP2PIp + ", name='" + this.name + "'}";
    }

    //编码过程
    public static byte[] encode(ShakeData data) {
        // Changes the passed object: a zero leftLength is replaced by 28 before it is written.
        if (data.leftLength == 0)
            data.leftLength = 28;
        if (data.rightCount == 0)
            data.rightCount = 0;
        ByteBuffer byteBuffer = ByteBuffer.allocate(1024);
        byteBuffer.putInt(data.cmd);
        byteBuffer.putInt(data.errorCode);
        byteBuffer.putInt(data.leftLength);
        byteBuffer.putInt(data.rightCount);
        byteBuffer.putInt(data.id);
        byteBuffer.putInt(data.type);
        byteBuffer.putInt(data.flag);
        byteBuffer.putInt(data.subType);
        // Returns the whole 1024-byte backing array, which holds the 32 header bytes followed by
        // zeros.
        byte[] bytes = byteBuffer.array();
        byteBuffer.clear();
        return bytes;
    }


    public static ShakeData parse(ByteBuffer byteBuffer) {

        ShakeData shakeData = new ShakeData();

        try {
            //判断是否为有效数据
            Integer[] validCmds = {
                    Integer.valueOf(1),
                    Integer.valueOf(2)
            };
            int count = validCmds.length;
            byte index = 0;
            boolean valid = false;
            while (true) {
                if (index < count) {
                    int value = validCmds[index].intValue();
                    // getInt(index) is an absolute read that leaves the buffer position unchanged,
                    // as do all the reads below.
                    if (byteBuffer.getInt(0) == value) {
                        valid = true;
                        break;
                    }
                    index++;
                    continue;
                }
                if (!valid)
                    throw new Exception();
                break;
            }
            //重置长度为200
            Buffer buffer = byteBuffer;
            // The buffer needs a capacity of at least 200, otherwise limit throws and the catch
            // marks the packet invalid; every offset read below ends before byte 200.
            buffer.limit(200);
            shakeData.cmd = byteBuffer.getInt(0);
            shakeData.errorCode = byteBuffer.getInt(4);
            shakeData.leftLength = byteBuffer.getInt(8);
            shakeData.rightCount = byteBuffer.getInt(12);
            shakeData.id = byteBuffer.getInt(16);
            shakeData.type = byteBuffer.getInt(20);
            shakeData.flag = byteBuffer.getInt(24);

            byte[] raw=null;
            // When ByteUtils.hasBit(rightCount, 6) is true, each optional field is read only if
            // its own bit in rightCount is set: bit 0 for customId, bit 4 for subType, bit 7 for
            // the new-id pair and bit 8 for the MAC.
            if(ByteUtils.hasBit(shakeData.rightCount, 6)){
                if(ByteUtils.hasBit(shakeData.rightCount, 0)) {
                    int value =byteBuffer.getInt(68);
                    //偏移12处标志位的最低位决定是否使用customId
                    if ((byteBuffer.getInt(12) & 0x1) != 0) {
                        shakeData.customId = value;
                    } else {
                        shakeData.customId = 0;
                    }
                }
                if(ByteUtils.hasBit(shakeData.rightCount, 4)){
                    shakeData.subType = byteBuffer.getInt(80);
                }
                if(ByteUtils.hasBit(shakeData.rightCount, 7)){
                    // contactNewId is read only when the int at 88 is exactly 1; otherwise it
                    // keeps its default of 0.
                    shakeData.foundNewId = (byteBuffer.getInt(88) == 1);
                    if(shakeData.foundNewId){
                        shakeData.contactNewId = byteBuffer.getInt(92);
                    }
                }
                if(ByteUtils.hasBit(shakeData.rightCount, 8)){
                    // array() needs a heap buffer; a direct buffer throws here, and the packet is
                    // marked invalid.
                    raw=byteBuffer.array();
                    byte[] macHigh = new byte[2];
                    byte[] macLow = new byte[4];
                    // The MAC is built from bytes 60-61 and 64-67, with each group passed through
                    // ByteUtils.reverseBytes, joined as 2 + 4 bytes and rendered by
                    // ByteUtils.bytesToString with no separator; bytes 62-63 are not used.
                    System.arraycopy(raw, 60, macHigh, 0, 2);
                    System.arraycopy(raw, 64, macLow, 0, 4);
                    macHigh = ByteUtils.reverseBytes(macHigh);
                    macLow = ByteUtils.reverseBytes(macLow);
                    byte[] macBytes = new byte[6];
                    System.arraycopy(macHigh, 0, macBytes, 0, 2);
                    System.arraycopy(macLow, 0, macBytes, 2, 4);
                    shakeData.mac = ByteUtils.bytesToString(macBytes, "");
                }
            }else{
                // Without bit 6, every optional field is read unconditionally, including the port
                // and IP word at offset 84, which the other branch never reads.
                shakeData.subType = byteBuffer.getInt(80);
                int customValue = byteBuffer.getInt(68);
                //判断是否使用新的ID
                shakeData.foundNewId = (byteBuffer.getInt(88) == 1);
                if(shakeData.foundNewId){
                        shakeData.contactNewId = byteBuffer.getInt(92);
                    }
                int portAndIp = byteBuffer.getInt(84);
                // The low 16 bits are the port and the high 16 bits the IP. For example,
                // 0x12345678 gives port 0x5678 and IP 0x1234. The port is read unsigned; casting
                // the IP to short makes values of 0x8000 and above negative.
                shakeData.localP2PPort = portAndIp & 0xFFFF;
                shakeData.localP2PIp = (short)(portAndIp >> 16);
                // customId is the value at 68 only when the lowest bit of rightCount is set, and 0
                // otherwise.
                shakeData.customId = ((byteBuffer.getInt(12) & 0x1) != 0) ? customValue : 0;
                raw=byteBuffer.array();
                byte[] macHigh = new byte[2];
                byte[] macLow = new byte[4];
                System.arraycopy(raw, 60, macHigh, 0, 2);
                System.arraycopy(raw, 64, macLow, 0, 4);
                macHigh = ByteUtils.reverseBytes(macHigh);
                macLow = ByteUtils.reverseBytes(macLow);
                byte[] macBytes = new byte[6];
                System.arraycopy(macHigh, 0, macBytes, 0, 2);
                System.arraycopy(macLow, 0, macBytes, 2, 4);
                shakeData.mac = ByteUtils.bytesToString(macBytes, "");
            }
            //客户ID不在允许列表中时视为无效数据
            boolean matched = false;
            int idIndex = 0;
            while (idIndex < knownIds.length) {
                int knownId = knownIds[idIndex];
                // The check reads offsets 12 and 68 from the buffer again instead of using
                // customId, so it gives the same answer in both branches.
                if (knownId == 0 || ((byteBuffer.getInt(12) & 0x1) != 0 && byteBuffer
                        .getInt(68) == knownId)) {
                    matched = true;
                    break;
                }
                idIndex++;
            }
            if (!matched) {
                // A rejected packet keeps its parsed fields; only cmd is overwritten.
                shakeData.cmd = 9999;
            }
        } catch (Exception exception) {
            shakeData.cmd = 9999;
        }

        return shakeData;
    }

}
