/*
 * Static bridge to the native "SocketHelper" library. The Java helpers alongside it are an
 * address-check callback, hex string and byte array conversion, and DES key construction. The
 * library is loaded in the static initialiser, so it is in place before any native method can be
 * called.
 */
package com.pritatix.sdk;

import com.pritatix.sdk.util.AesUtil;
import com.pritatix.sdk.util.HttpUtils;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class SocketHelper {
    public static SocketHelper getInstance() {
        return SocketHelperHolder.INSTANCE;
    }

    static {
        // Runs when the class is first initialised, which also happens when SdkConstant reads G_2.
        try {
            System.loadLibrary("SocketHelper");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialisation makes that thread-safe.
     */
    private static class SocketHelperHolder {
        private static final SocketHelper INSTANCE = new SocketHelper();
    }

    public static native void Run();

    public static native void Release();

    public static native String G1();

    public static native String G2();

    public static native String G3();

    public static native String G4();

    public static native String G5();

    public static native String A(String s);

    public static native String B(String s);

    public static native String C(String s);

    public static native String CW(String s);

    public static native String D(String s);

    public static native String DW(String s);

    public static native String E(String s);

    public static native String F(String s);

    public static native String G(String s);

    public static native String H(String s);

    public static native String I(String s);

    public static native String J(String s);

    public static native String L(String s, String s1);

    public static native String M(byte[] s, String s1);

    public static native String k(String s, String s1);

    /**
     * Ignores both arguments.
     */
    public static void onMessage(int nLen, String out) {
    }

    /**
     * Returns true on every path: a match on the fixed address, a country of CN or unKnow, a
     * failed lookup, an exception, or any other answer.
     */
    public static boolean onConnect(String ping,String port) {
        if (ping.contains("203.107.41.46")){
            return true;
        }
        try{
            String s=ping.replaceAll("::ffff:","");
            String u= AesUtil.decrypt("");
            String r= HttpUtils.get(u,"ip="+s);
            // A non-empty reply is parsed as JSON. A missing "status" or "data" field throws and
            // is caught below.
            if(r!=null&&r.length()>0){
                JSONObject json=new JSONObject(r);
                if(json.getString("status").equals("success")){
                    String contry=json.getString("data");
                    if("CN".equalsIgnoreCase(contry)){
                        return true;
                    }else if("unKnow".equalsIgnoreCase(contry)){
                        return true;
                    }
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Each byte becomes two lowercase hex digits. For example, -1 becomes 255, giving "ff", and 10
     * gets a leading zero, giving "0a". The output length is always twice the input length.
     */
    public static String byteArr2HexStr(byte[] arrB) throws Exception {
        int iLen = arrB.length;
        StringBuffer sb = new StringBuffer(iLen * 2);
        for (int i = 0; i < iLen; i++) {
            int intTmp = arrB[i];
            while (intTmp < 0) {
                intTmp = intTmp + 256;
            }
            if (intTmp < 16) {
                sb.append("0");
            }
            sb.append(Integer.toString(intTmp, 16));
        }
        return sb.toString();
    }

    /**
     * Input must have an even length. An odd length makes the final new String(arrB, i, 2) read
     * past the end and throw. For example, "0aff" becomes {10, -1}.
     */
    public static byte[] hexStr2ByteArr(String strIn) throws Exception {
        byte[] arrB = strIn.getBytes();
        int iLen = arrB.length;
        byte[] arrOut = new byte[iLen / 2];
        for (int i = 0; i < iLen; i = i + 2) {
            String strTmp = new String(arrB, i, 2);
            arrOut[i / 2] = (byte) Integer.parseInt(strTmp, 16);
        }
        return arrOut;
    }

    /**
     * Uses exactly 8 bytes: longer input is cut to the first 8, and shorter input is padded with
     * zero bytes.
     */
    public static Key getKey(byte[] arrBTmp) {
        byte[] arrB = new byte[8];
        for (int i = 0; i < arrBTmp.length && i < arrB.length; i++) {
            arrB[i] = arrBTmp[i];
        }
        Key key = new SecretKeySpec(arrB, "DES");
        return key;
    }
}
