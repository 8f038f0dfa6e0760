/*
 * Turns a string into bits and back through its GBK bytes. Each byte becomes 8 booleans, least
 * significant bit first, and decodeString reverses this. Both methods print the exception and
 * return null if the conversion throws.
 */
package com.qq.tools;

/**
 * 	底层数据的转换
 *
 */
public class StringEncoder {

	/**
	 * 
	 * 作用: 把字符串转换到boolean系列
	 * @return  boolean[]
	 */
	public static boolean[] encodeString(String s)
    {
    	try {
    		byte data[] = s.getBytes("GBK");
    		// Example: 'A' is GBK byte 0x41, which gives
    		// true,false,false,false,false,false,true,false.
    		boolean output[] = new boolean[data.length * 8];
            int n = 0;
            for(int i = 0; i < data.length; ++i)
            {
                byte c = data[i];
                for(int j = 0; j < 8; ++j)
                {
                	if ( (c&1)==1 )
                	{
                		output[n + j] = true;
                	}
                	else
                	{
                		output[n + j] = false;
                	}
                	// The shift is sign-extending on a byte, but only the lowest bit is read on
                	// each of the 8 passes, so the original bits come out in order.
                	c >>= 1;
                }
                n += 8;
            }
            return output;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
        
    }

	/**
	 * 
	 * 作用: 把boolean系列转换为字符串
	 * @return  String
	 */
	public static String decodeString(boolean[] out)
	{
	    try {
			int totalSize;
			// Integer division drops any trailing bits that don't make a full byte.
			totalSize = out.length / 8;
			byte data[] = new byte[totalSize];
			for(int i = 0; i < totalSize; ++i)
			{
			    byte c = 0;
			    for(int j = 0; j < 8; ++j)
			        c += (byte)((out[i * 8 + j]?1:0) << j);
			
			    data[i] = c;
			}
			
			return new String(data,"GBK");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
