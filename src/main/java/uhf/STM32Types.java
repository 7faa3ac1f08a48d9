/*
 * Named single-byte command codes, stored as signed Java bytes.
 */
package uhf;

public class STM32Types {
    
	public static final byte VOICE = (byte)0xF2;	  //语音播报
    public static final byte CSQ_UP = (byte)0xF3;	  //信号质量上报	 
    public static final byte UPGRADE = (byte)0xF1;   //RFID升级命令	
	
}
