/*
 * Wraps a string as one unmasked, final WebSocket text frame. The header is 2, 4 or 10 bytes,
 * depending on the UTF-8 length.
 */
package codec;

import java.io.UnsupportedEncodingException;

public class FrameEncoder {
	
	public static byte[] encode(String s) throws UnsupportedEncodingException {
		byte[] b = s.getBytes("UTF-8");
		
		int skip = 0;
		if (b.length <= 125) {
			skip = 2;
		} else if (b.length > 125 ) {
			skip = 2;
			if (b.length > 125) {
				skip = 4;
			}
			if (b.length > 65535) {
				skip = 10;
			}
		}
		
		byte[] result = new byte[b.length + skip];
		// header: FIN + text opcode, then the payload length
		result[0] = (byte) 0x81;
		// For example, a 300-byte payload uses the 126 marker, then 0x01 and 0x2C, so the payload
		// starts at offset 4.
		if (b.length <= 125) {
			result[1] = (byte)b.length;
		} else if (b.length > 65535) {
			result[1] = 0x7f;
			for (int i = 0; i < 8; i++) {
				result[2 + i] = (byte)((long)b.length >> (8 * (7 - i)));
			}
		} else if (b.length > 125 ) {
			result[1] = 0x7e;
			result[2] = (byte)(b.length >> 8);
			result[3] = (byte)(b.length % 256);
		}
		
		for (int i = 0; i < b.length; i++) {
			result[i + skip] = b[i];
		}
		
		return result;
		
	}

}
