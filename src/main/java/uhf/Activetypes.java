/*
 * Holds fixed byte codes, one per named operation, as public static constants with no behaviour of
 * their own.
 */
package uhf;

public class Activetypes {
	
	public static final byte INIT_PARAMETER=0;
	public static final byte START_CARRER_DETECTION=4;
	public static final byte STOP_CARRER_DETECTION=5;
	public static final byte RESTART=6;
	public static final byte SIMPLE_FLITER=7;
    public static final byte READ_INFO = 0x40;
    public static final byte MODULE_VERSION = 0x41;
}
