/*
 * Opens a serial link through FtdiPort, registers it as an OTG session in the
 * DeviceInformationTable and runs a polling thread that hands received bytes to RecvData. While
 * the session's dev_mode is -1, incoming bytes go through recvDataHandle, which buffers them until
 * one complete frame shows the mode. After that, each chunk goes straight to
 * RecvData.CommandParsing. The context field must be set before open, and open must succeed before
 * writeData or disconnect, since both use the driver it creates.
 */
package otg;

import android.content.Context;

import codec.ByteUtils;
import config.Settings2;
import otg.ftdi.FtdiPort;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

public class CdcOtgPort {

	private DeviceInformationTable devinfo;
	public Reader reader;
	public RecvData recvdata;
	public AsyncSocketState state;
	public Context context;
	/**
	 * Mode-detection buffer of 102400 bytes; writeIndex counts its valid bytes from index 0 and is
	 * reset once a frame is found or a chunk would not fit.
	 */
	byte[] recvNetData = new byte[1024 * 100];
	int writeIndex = 0;
	private ReceiveThread recvThread;

	/**
	 * Static, so every instance shares the port created by the most recent open.
	 */
	private static FtdiPort driver;

	public CdcOtgPort (MultiLableCallBack callback, Reader rd) {
		this.reader = rd;
		this.recvdata = new RecvData(callback, rd);
	}

	public Boolean open(String tag_, DeviceInformationTable devinfo) {
		Boolean ret = false;
		driver = new FtdiPort(context);
		try {
			ret = driver.openPort(context);
			if (ret) {
				driver.configure(reader.OTGBaudRate, (byte)8,(byte)1,(byte)0,(byte)0);
				// The session must exist before the thread starts, because the loop reads
				// state.dev_mode on every chunk.
				addClientState("OTG", tag_,devinfo);
				this.startRecvThread();
			}
		} catch (Exception e) {
			ret = false;
			String error = String.format("%s", e);
			// The exception text is kept in the static Reader.OpenOtgSerialPortErrorMsg and open
			// returns false.
			Reader.OpenOtgSerialPortErrorMsg = error;
		}
		return ret;
	}
	public void writeData(byte[] data) {
		driver.write(data);
	}
	private class ReceiveThread extends Thread {
		public Boolean stopped = false;
		public void run() {
			while (!stopped) {
				try {
					// Reads exactly the number of waiting bytes, or sleeps 10 ms when none wait;
					// exceptions are ignored and polling goes on until stopped.
					int readLength = driver.getQueueStatus();
					if (readLength > 0) {
						byte[] readBuffer = new byte[readLength];
						driver.read(readBuffer, readLength);
						if (state.dev_mode == -1)
						{
							recvDataHandle(state, readBuffer);
						}else {
							recvData(readBuffer);
						}
					} else {
						Thread.sleep(10);
					}
				} catch (Exception ex) {
				}
			}
		}
	}
	private void startRecvThread(){
		if(this.recvThread == null ){
			this.recvThread = new ReceiveThread();
			this.recvThread.start();
		}
	}
	public Boolean disconnect() {
		this.stopRecvThread();
		return driver.closePort();
	}
	private void stopRecvThread() {
		if (recvThread != null) {
			recvThread.stopped = true;
			recvThread = null;
		}
	}
	public void recvData(byte[] recvData) {
		try {
			synchronized (recvData)//数据锁
			{
				recvdata.CommandParsing(recvData,state);
				state.recvLength =recvData.length;
			}
		} catch (Exception e) {
			String err = String.format("%s", e);
			String s1 =err;
		}
	}
	public void addClientState(String type, String com, DeviceInformationTable devinfo) {

		this.devinfo = devinfo;
		state = new AsyncSocketState();

		state.types = type;
		state.com = com;
		state.ip_addr = "";
		state.port = "--";
		state.dev = "";
		state.state = "";

		state.dev_mode = -1;

		// A global Reader.DevMode other than -1 fixes the mode now, so frame detection is skipped.
		if (Reader.DevMode != -1)
			state.dev_mode = Reader.DevMode;

		devinfo.AddDevice(state);
	}
	public void recvDataHandle(AsyncSocketState state, byte[] recvData) {
		int count = recvData.length;
		int offset = 0;
		// An oversized chunk keeps only its last 102400 bytes; a chunk that would overflow drops
		// the buffered bytes by restarting at 0.
		if (count > recvNetData.length) {
			offset = count - recvNetData.length;
			count = recvNetData.length;
		}
		if (writeIndex + count > recvNetData.length) {
			writeIndex = 0;
		}
		System.arraycopy(recvData, offset, recvNetData, writeIndex, count);
		writeIndex += count;
		// 查找首个完整帧以确定设备模式
		for (int i = 0; i < writeIndex; i++)
		{
			if (recvNetData[i] == (byte)0xBB && i + 2 < writeIndex )
			{
				// Byte i+2 is the length, so end is the frame's last byte. Example: 0xBB at 0 with
				// length 2 gives end 5, needing CR at 6, LF at 7 and writeIndex above 8.
				int end = i + (recvNetData[i + 2] & 0xFF) + 3;
				if (writeIndex > end + 3 && recvNetData[end + 1] == 0x0D &&
					recvNetData[end + 2] == 0x0A) {
					// Either mode parses the whole buffer, bytes before i included, then clears
					// it; a frame followed by neither marker lets the scan continue.
					if (recvNetData[end + 3] == (byte)0xBB)
					{
						state.dev_mode = Settings2.count;
						byte[] bb = new byte[writeIndex];
						System.arraycopy(recvNetData, 0, bb, 0, writeIndex);
						recvdata.CommandParsing(bb,state);
						this.state.recvLength = bb.length;
						writeIndex = 0;
						break;
					} else if (writeIndex > end + (5) + 3
						&& recvNetData[end + 3] == (byte)0x7E && recvNetData[end + 4] == (byte)0x7E) {
						state.dev_mode = Settings2.mode;
						String temp = ByteUtils.byteToHex(recvNetData[end + 5]) + ByteUtils.byteToHex(recvNetData[end + 6]) + ByteUtils.byteToHex(recvNetData[end + 7])
							+ ByteUtils.byteToHex(recvNetData[end + 8]);
						state.dev = temp;
						byte[] bb = new byte[writeIndex];
						System.arraycopy(recvNetData, 0, bb, 0, writeIndex);
						recvdata.CommandParsing(bb,state);
						this.state.recvLength = bb.length;
						writeIndex = 0;
						break;
					}
				}
			}
		}
	}
}
