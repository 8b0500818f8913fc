/*
 * Formats bytes as hex and checks strings; the UTF-16 check uses toHex to recognise the byte order
 * mark.
 */
package com.veldanix.pay.model.utils;

import java.io.UnsupportedEncodingException;

public class HexUtil {

    /**
     * Masks after the shift so negative bytes still index 0..15: (byte)0xAB gives "ab".
     */
    public static String toHex(byte value){
        char[] myChars={'0','1','2','3','4','5','6','7','8','9','a','b','c','d','e','f'};
        char c[]= new char[2];
        c[0]=myChars[(value>>4) & 0x0f];
        c[1]=myChars[value & 0x0f];
        return new String(c);
    }

    //检测字符串是否包含空格
    public static boolean containsSpace(String str){
        if(str.indexOf(" ")>=0){
            return true;
        }else{
            return false;
        }
    }
    //检测字符串的UTF-16编码中除BOM外是否有高字节不为0的字符
    public static boolean isNotBomPrefixed(String str)throws UnsupportedEncodingException{
        int pos=0,len=0;
        String tmp=new String();
        byte buffer[]=null;
        try {
            buffer=str.getBytes("UnicodeBig");
        } catch (UnsupportedEncodingException e) {
            throw e;
        }
        len=buffer.length;
        while(pos<len)
        {
            if(buffer[pos]==0)
                pos++;
            else
            {
                tmp=HexUtil.toHex(buffer[pos])+HexUtil.toHex(buffer[pos+1]);
                if(!tmp.equals("feff"))
                {
                    return true;
                }
                else
                    pos++;
            }
            pos++;
        }
        return false;
    }
}
