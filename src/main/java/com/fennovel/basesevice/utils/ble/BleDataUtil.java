/*
 * Turns raw BLE advertisement bytes into MacBean records. spliteScanData hex-encodes the record
 * and picks a parser. A 7D 7E byte pair sends the raw bytes to tbt100SpliteData, which reads fixed
 * byte offsets after the pair. Otherwise a "09ff01xx" marker in the hex text selects a type name
 * for wetSpliteData, which slices fixed character offsets from that text. pt11SpliteScanData is a
 * separate entry point keyed on "50543131". The hex helpers convert in both directions, and the
 * class holds no mutable state.
 */
package com.fennovel.basesevice.utils.ble;

import android.text.TextUtils;

import com.fennovel.basesevice.entitys.MacBean;
import com.fennovel.basesevice.utils.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 蓝牙扫描到的广播数据解析
 */

public class BleDataUtil {

    /**
     * Type names stored on each MacBean through setBleType; markers 09ff0103 and 09ff0104 both map
     * to TYPE_LS10L.
     */
    public static final String TYPE_LS10L="LS10L";//LS10耳标系统
    public static final String TYPE_LS10N="LS10N";//LS10耳标系统
    public static final String TYPE_LS10G="LS10G";
    public static final String TYPE_BET02A="BET02A";
    public static final String TYPE_TBT100 = "TBT100";

    /**
     * Markers are searched in the lowercase hex text, and the order decides the type: a record
     * holding the bytes 7D 7E is always parsed as TBT100, even if it also has a "09ff01xx" marker. Null or
     * empty data, or no marker, returns null.
     */
    public MacBean spliteScanData(byte[] data, int rssi) {
        MacBean macBean = null;
        // bytesToHexString returns null for both null and empty arrays, so the check below also
        // keeps getStartPostion from seeing a null array.
        String text = bytesToHexString(data);
        if (text == null) {
            return null;
        }
        // When a 7D 7E pair exists, getStartPostion returns its index plus 2, so any match is at
        // least 2 and -1 means no pair.
        if (getStartPostion(data) >= 2) {//TBT100
            macBean = tbt100SpliteData(rssi, data);
        } else if (text.toLowerCase().contains("09ff0101")) {
            macBean = wetSpliteData(TYPE_LS10G,rssi,text.toLowerCase());
        } else if(text.toLowerCase().contains("09ff0102")){
            macBean = wetSpliteData(TYPE_LS10N,rssi,text.toLowerCase());
        }else if(text.toLowerCase().contains("09ff0103")){
            macBean = wetSpliteData(TYPE_LS10L,rssi,text.toLowerCase());
        }else if(text.toLowerCase().contains("09ff0104")){
            macBean = wetSpliteData(TYPE_LS10L,rssi,text.toLowerCase());
        }else if(text.toLowerCase().contains("09ff0105")){
            macBean = wetSpliteData(TYPE_BET02A,rssi,text.toLowerCase());
        }
        return macBean;
    }
    /**
     * 耳标数据解析
     * @param baseId
     * @param rssi
     * @param data
     * @return
     */
    private  MacBean wetSpliteData(String baseId, int rssi, String data) {
            if(TextUtils.isEmpty(data)) return  null ;
            String imei="";
            String macName="";//macaddress
            try {
                MacBean tagMac=new MacBean();
                // Offsets below are in hex characters, two per byte: the MAC is the 6 bytes right
                // after the four marker bytes 09 ff 01 xx.
                int dataIndex=data.indexOf("09ff");
                macName=  data.substring(dataIndex+8,dataIndex+20);//  耳标地址
                dataIndex+=4;//09ff 直接跳过
                // After the 4-character skip, this reads 2 bytes at character 46 from the marker.
                // A record too short for these substrings throws, and the catch returns null.
                String headCode=data.substring(dataIndex+42,dataIndex+46); // 耳标标头码
                // A 4-digit decimal head code of at least 1912 is read as YYMM and packed as
                // (year-2010)<<6 | month. For example "2005" gives (2020-2010)<<6 = 640, then
                // 640|5 = 645 = 0x0285, so the code becomes "0285". The month occupies the low 6
                // bits.
                if (isNumeric(headCode) && Integer.valueOf(headCode) >= 1912) {
                    String a = headCode.substring(0, 2);
                    int b = Integer.valueOf(a) + 2000;
                    b = b - 2010;
                    b = b << 6;
                    String c = headCode.substring(2, 4);
                    b = b | Integer.valueOf(c);
                    int[] d = new int[2];
                    d[0] = b >> 8 & 0x00ff;
                    d[1] = b & 0x00ff;
                    headCode = bytesToHexString(new byte[]{(byte) d[0], (byte) d[1]});
                }
                // 4 head-code characters plus 12 MAC characters give a 16-character id, uppercased
                // below.
                imei=headCode+macName;
                tagMac.setBleType(baseId);
                tagMac.setRssi(rssi);
                tagMac.setMacName(macName);
                if(!TextUtils.isEmpty(imei))
                    tagMac.setImei(imei.toUpperCase());
                LogUtil.i("耳标数据:"+imei);
                return tagMac;
            }catch (Exception e){
                LogUtil.e("耳标数据解析异常!!!");
            }
        return null;
    }

    /**
     * pt11 数据解析
     * @param data
     * @return
     */
    public   MacBean pt11SpliteScanData(byte[] data) {
        String imei = "";
        MacBean macBean=new MacBean();
        String text=bytesToHexString(data);
        // The id is the 15 hex characters just before the marker, so index must be at least 15 for
        // the substring start to be non-negative. A null text gives -1 and returns null.
        int index = text == null ? -1 : text.indexOf("50543131");
        if(index >= 15){//判断是否是pt11设备的广播
            imei=text.substring(index-15,index);
            macBean.setImei(imei);
            macBean.setBroadcast(text);
            StringBuilder sb = new StringBuilder();
            sb.append("\n" + "收到的广播数据:" + bytesToHexString2(data));
            return macBean;
        }
           return  null ;
    }


    /**
     * The pattern [0-9]* also matches the empty string, so "" counts as numeric.
     */
    public boolean isNumeric(String content)
    {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(content);
        if (!isNum.matches())
        {
            return false;
        }
        return true;
    }


    /**
     * TBT100 广播数据解析
     * @param rssi
     * @param scanRecord
     * @return
     */
    private MacBean tbt100SpliteData(int rssi, byte[] scanRecord) {
        String broadcast ="",macAddress=  "";
        StringBuilder sbIMEI = null;
        int pos = getStartPostion(scanRecord);
        if (pos >= 2 && pos + 16 <= scanRecord.length) {
            broadcast=bytesToHexString2(scanRecord);
            //MAC地址
            byte[] bytes = new byte[6];
            System.arraycopy(scanRecord, pos, bytes, 0, 6);
            String str = bytesToHexString(bytes);
            // bytesToHexString pads every byte to two characters, so each 2-character slice is one
            // byte, joined as aa:bb:cc:dd:ee:ff.
            String temp1 = str.substring(0,2).length() == 1 ? "0"+str.substring(0,2) : str.substring(0,2);
            String temp2 = str.substring(2,4).length() == 1 ? "0"+str.substring(2,4) : str.substring(2,4);
            String temp3 = str.substring(4,6).length() == 1 ? "0"+str.substring(4,6) : str.substring(4,6);
            String temp4 = str.substring(6,8).length() == 1 ? "0"+str.substring(6,8) : str.substring(6,8);
            String temp5 = str.substring(8,10).length() == 1 ? "0"+str.substring(8,10) : str.substring(8,10);
            String temp6 = str.substring(10,12).length() == 1 ? "0"+str.substring(10,12) : str.substring(10,12);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(temp1).append(":").append(temp2).append(":").append(temp3).append(":").append(temp4).append(":").append(temp5)
                    .append(":").append(temp6);
           macAddress = stringBuilder.toString();

            //获取IMEI
            byte[] bytes1 = new byte[8];
            System.arraycopy(scanRecord, pos+6, bytes1, 0, 8);
            String str1 = bytesToHexString(bytes1);
            sbIMEI = new StringBuilder();
            // Starting at character 1 drops the first hex digit, leaving 15. For example
            // "0861234567890123" becomes "861234567890123".
            sbIMEI.append(str1.substring(1, 4));
            sbIMEI.append(str1.substring(4, 8));
            sbIMEI.append(str1.substring(8, 12));
            sbIMEI.append(str1.substring(12, 16));

            //标识头信息
            byte []b=new byte[2];
            // The same 4 hex characters are stored as both the ident code and the heading code.
            System.arraycopy(scanRecord,pos+14,b,0,2);
            String s=bytesToHexString(b);
            StringBuilder sbIdentCode = new StringBuilder();
            sbIdentCode.append(s.substring(0, 4));

            //封装数据
            MacBean mac = new MacBean();
            mac.setBleType(TYPE_TBT100);
            mac.setMacAddress(macAddress);
            mac.setImei(sbIMEI.toString());
            mac.setRssi(rssi);
            mac.setIdentCode(sbIdentCode.toString());
            mac.setBroadcast(broadcast);
            mac.setHeadingCode(sbIdentCode.toString());
            LogUtil.i("TBT100:"+sbIMEI.toString());
            return mac;

        }else {
            return null;
        }
    }

    /**
     * 获取起始位置
     *
     * @param scanRecord
     * @return
     */
    private int getStartPostion(byte[] scanRecord) {
        int i = 0;
        while (true) {
            int next = i + 1;
            if (next >= scanRecord.length) {
                return -1;
            } else if ((scanRecord[i] & 0XFF) == 0X7D && (scanRecord[next] & 0XFF) == 0X7E) {
                return next + 1;
            } else {
                i = next;
            }
        }
    }

    //byte[]转十六进制字符串
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 becomes "ff" rather than
            // "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
    //byte[]转十六进制字符串
    private static String bytesToHexString2(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);//十进制转十六进制
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv + ",");
        }
        return stringBuilder.toString();
    }


    /**
     * Uppercases first so lowercase input matches charToByte's table. An odd trailing character is
     * dropped: "0A1" gives {0x0A}.
     */
    public byte[] hexStringToBytes(String hexString) {
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private byte charToByte(char c) {
        // A character outside 0-9/A-F yields -1, which is ORed in without any exception.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    //int 转byte
    //低位在前
    public static byte[] Int2Bytes_LE(int num) {
        byte[] byteNum = new byte[4];
        for (int ix = 0; ix < 4; ++ix) {
            int offset = ix * 8;
            byteNum[ix] = (byte) ((num >> offset) & 0xff);
        }
        return byteNum;
    }
}
