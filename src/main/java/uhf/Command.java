/*
 * Builds binary command frames for a reader and converts between bytes, hex text and decimal
 * strings. PackSelector is the entry point: it hands every type code to HexCommandPack, which
 * wraps the payload in a start byte, type, length, an additive checksum from CRC_Check, and a CR
 * LF trailer.
 */
package uhf;

public class Command {
	public int CommandType = 0;
	public Reader reader;
	
	public Command(Reader reader) {
		this.reader = reader;
	}

	/**
	 * CRC校验
	 * @param Data
	 * @param lengths
	 * @param Typeset
	 * @return
	 */
	public byte CRC_Check(byte[] Data, byte lengths, byte Typeset){
		byte result=0;
		// Adds length, type and every data byte in wrapping 8-bit arithmetic, so only the low byte
		// of the sum remains; e.g. length 2, type 0x41, data 01 02 gives 0x46.
		result=(byte) (lengths+Typeset);
		for(int i=0;i<Data.length;i++)
		{
			result+=Data[i];
		}
		return result;
	}
	public byte[] HexCommandPack(byte[] Data, byte Typeset)
	{
		String sdf = ToHexString(Data);
		
		// A payload over 255 bytes wraps here, so the length byte no longer matches the data.
		byte length= (byte) Data.length;
		
		byte[] commandstr = new byte[1];
		commandstr[0]=(byte)0xBB;
		byte[] Typestr = new byte[1];
		Typestr[0]=Typeset;
		byte[] lengthstr =new byte[1];
		lengthstr[0] =(byte) Data.length;
		byte[] linedstr =new byte[1];
		linedstr[0] =   CRC_Check(Data,length,Typeset);
		byte[] endstr = new byte[2];
		endstr[0] =(byte) 0x0D;
		endstr[1]=(byte) 0x0A;
		
		
		// Frame order is BB, type, length, data, checksum, 0D 0A, so the total is always
		// Data.length + 6.
		byte[] result = new byte[(commandstr.length) + (Typestr.length) + (Data.length) + (lengthstr.length) + (linedstr.length) + endstr.length];
		System.arraycopy(commandstr,0, result, 0, commandstr.length);
		System.arraycopy(Typestr, 0, result, commandstr.length, Typestr.length);
		System.arraycopy(lengthstr, 0, result, (commandstr.length) + (Typestr.length), lengthstr.length);
		System.arraycopy(Data, 0, result, (commandstr.length) + (lengthstr.length) + Typestr.length, Data.length);
		System.arraycopy(linedstr,0, result, (commandstr.length) + (lengthstr.length) + Typestr.length + (Data.length), linedstr.length);
		System.arraycopy(endstr,0, result, (commandstr.length) + (lengthstr.length) + Typestr.length + (Data.length) +linedstr.length, endstr.length);
		

		return result;
	}
	public byte[] PackSelector(byte[] Data, byte Typeset)
	{
		byte[] _data  = null;
		switch (Typeset) {
		// The 0xEC case falls through to default, so every type code gets the same framing.
		case (byte) 0xEC:
		default:
			// 打包处理
			_data = HexCommandPack(Data,Typeset);
			break;
		}
		return _data;
	}
	/**
	 * 字符串转为Hex字符串
	 * @param commandstr
	 * @return
	 */
	public String convertStringToHex(String commandstr){

		char[] chars = commandstr.toCharArray();

		StringBuffer hex = new StringBuffer();
		for(int i = 0; i < chars.length; i++){
			// Digits are not padded: 'A' gives 41 but a tab gives 9, so the output length varies
			// per char.
			hex.append(Integer.toHexString((int)chars[i]));
		}

		return hex.toString();
	}
	public static String ToHexString(byte[] bytes)
	{
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; ++i)
        {
            // Masking with 0xff keeps negative bytes positive, so (byte)0xBB becomes bb rather
            // than ffffffbb.
            String byteHex = Integer.toHexString(0x00ff & bytes[i]);
            // 对不足1位 的添加最高位是0的，即添加0f而不是f
            byteHex = (1 == byteHex.length()) ? ('0' +  byteHex) : byteHex;
            buffer.append(byteHex.toUpperCase());
        }
        return buffer.toString();
	}
	/**
	 * 字符串转为二进制16进制文本字节
	 * 
	 * @param command
	 * @return
	 */
	public byte[] StrToHexByte(String command) {
		if (command != null) {
			command = command.replace("\0", "");
			if (command.length() % 2 != 0)// 发送的16进制数的长度需要保证是2的整数倍
			{
				// With odd input such as "ABC", the last pair "C " fails to parse; the catch
				// swallows it, so that byte and any after it stay 0.
				command = command + " ";// 用空格补成偶数
			}
			byte[] comByte = new byte[command.length() / 2];
			try {
				for (int i = 0; i < comByte.length; i++) {
					comByte[i] = (byte) Integer.parseInt(command.substring(2 * i, 2 * i + 2), 16);
				}
			} catch (Exception ex) {
			}

			return comByte;
		} else {
			return new byte[0];
		}
	}

	public byte[] StrarrayToBytearray(String[] Data)
	{
		byte[] result = new byte[Data.length];
		for (int i = 0; i < Data.length; i++)
		{
			// Each string is read as decimal and cut to a byte, so "255" gives -1 and non-digits
			// throw NumberFormatException.
			result[i] = (byte)Integer.parseInt(Data[i]);
		}
		return result;
	}

	/**
	 * 将16进制字符串转为byte[]即字节数组并返回
	 * 
	 * @param commandstr
	 * @return
	 */
	public static byte[] toBytes(String commandstr) {
		if (commandstr == null || commandstr.trim().equals("")) {
			return new byte[0];
		}
		// An odd trailing character is dropped, because the length is halved with integer
		// division.
		byte bytes[] = new byte[commandstr.length() / 2];
		String str;
		for (int i = 0; i < (commandstr.length() / 2); i++) {
			str = commandstr.substring(i * 2, i * 2 + 2);
			bytes[i] = (byte) Integer.parseInt(str, 16);
		}

		return bytes;
	}
}
