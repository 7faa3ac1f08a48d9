package serial;

import java.io.IOException;

import codec.ByteUtils;
import config.Settings2;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

/**
 * 串口（COM）连接：经 jSerialComm 打开串口，登记 "COM" 类型的客户端，读线程把收到的字节
 * 先按帧判定设备模式，再交给 RecvData 解析。open 按端口名（COM3、ttyUSB0）在系统串口列表里
 * 查找，openLinux 直接按设备路径（/dev/ttyS1）打开。
 */
public class SerialPort {

	public Reader reader;
	public RecvData recvData;
	public AsyncSocketState state;
	private com.fazecast.jSerialComm.SerialPort port;
	private ReceiveThread recvThread;
	byte[] recvNetData = new byte[1024 * 100];
	int writeIndex = 0;

	public SerialPort(MultiLableCallBack callback, Reader rd) {
		this.reader = rd;
		this.recvData = new RecvData(callback, rd);
	}

	public Boolean open(String portName, int baudRate, DeviceInformationTable devinfo) {
		for (com.fazecast.jSerialComm.SerialPort p : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
			if (p.getSystemPortName().equals(portName)) {
				return openPort(p, portName, baudRate, devinfo);
			}
		}
		return false;
	}

	public Boolean openLinux(String portPath, int baudRate, DeviceInformationTable devinfo) {
		return openPort(com.fazecast.jSerialComm.SerialPort.getCommPort(portPath), portPath, baudRate, devinfo);
	}

	private Boolean openPort(com.fazecast.jSerialComm.SerialPort p, String name, int baudRate, DeviceInformationTable devinfo) {
		// 8 数据位、1 停止位、无校验；读等待最多 100 ms，读线程借此检查停止标志
		p.setComPortParameters(baudRate, 8, com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT, com.fazecast.jSerialComm.SerialPort.NO_PARITY);
		p.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_READ_SEMI_BLOCKING, 100, 0);
		if (!p.openPort()) {
			return false;
		}
		port = p;
		addClientState("COM", name, devinfo);
		startRecvThread();
		return true;
	}

	public boolean write(byte[] data) {
		return port.writeBytes(data, data.length) == data.length;
	}

	public void close() {
		stopRecvThread();
		if (port != null) {
			port.closePort();
			port = null;
		}
	}

	/**
	 * 读线程每次调用；返回读到的字节数，0 表示本轮没有数据，负数表示端口已不可读。
	 */
	protected int read(byte[] buffer) throws IOException {
		return port.readBytes(buffer, buffer.length);
	}

	private class ReceiveThread extends Thread {
		public Boolean stopped = false;

		public void run() {
			byte[] rbuf = new byte[1024];
			while (!stopped) {
				try {
					int len = read(rbuf);
					if (len > 0) {
						byte[] tmp = new byte[len];
						System.arraycopy(rbuf, 0, tmp, 0, len);
						// 设备模式未知时先做帧判定，之后直接解析
						if (state.dev_mode == -1) {
							recvDataHandle(state, tmp);
						} else {
							recvData.CommandParsing(tmp, state);
							state.recvLength = tmp.length;
						}
					} else if (len < 0) {
						break;
					}
				} catch (Exception ex) {
					if (stopped) {
						break;
					}
				}
			}
		}
	}

	protected void startRecvThread() {
		if (recvThread == null) {
			recvThread = new ReceiveThread();
			recvThread.start();
		}
	}

	protected void stopRecvThread() {
		if (recvThread != null) {
			recvThread.stopped = true;
			recvThread = null;
		}
	}

	public void addClientState(String type, String com, DeviceInformationTable devinfo) {
		state = new AsyncSocketState();
		state.types = type;
		state.com = com;
		state.ip_addr = "";
		// "--" 是 Reader.SerialPortClose / CloseSerialPort_Android 删除串口登记的依据
		state.port = "--";
		state.dev = "";
		state.state = "";
		state.dev_mode = -1;
		if (Reader.DevMode != -1)
			state.dev_mode = Reader.DevMode;
		devinfo.AddDevice(state);
	}

	/**
	 * Buffers until one frame shows the mode, as the OTG ports do: 0xBB right after the frame's
	 * CR LF means count mode, 0x7E 0x7E and four device bytes mean mode.
	 */
	public void recvDataHandle(AsyncSocketState state, byte[] data) {
		int count = data.length;
		int offset = 0;
		if (count > recvNetData.length) {
			offset = count - recvNetData.length;
			count = recvNetData.length;
		}
		if (writeIndex + count > recvNetData.length) {
			writeIndex = 0;
		}
		System.arraycopy(data, offset, recvNetData, writeIndex, count);
		writeIndex += count;
		for (int i = 0; i < writeIndex; i++) {
			if (recvNetData[i] == (byte) 0xBB && i + 2 < writeIndex) {
				int end = i + (recvNetData[i + 2] & 0xFF) + 3;
				if (writeIndex > end + 3 && recvNetData[end + 1] == 0x0D && recvNetData[end + 2] == 0x0A) {
					if (recvNetData[end + 3] == (byte) 0xBB) {
						state.dev_mode = Settings2.count;
					} else if (writeIndex > end + 8 && recvNetData[end + 3] == (byte) 0x7E && recvNetData[end + 4] == (byte) 0x7E) {
						state.dev_mode = Settings2.mode;
						state.dev = ByteUtils.byteToHex(recvNetData[end + 5]) + ByteUtils.byteToHex(recvNetData[end + 6])
								+ ByteUtils.byteToHex(recvNetData[end + 7]) + ByteUtils.byteToHex(recvNetData[end + 8]);
					} else {
						continue;
					}
					byte[] bb = new byte[writeIndex];
					System.arraycopy(recvNetData, 0, bb, 0, writeIndex);
					recvData.CommandParsing(bb, state);
					state.recvLength = bb.length;
					writeIndex = 0;
					break;
				}
			}
		}
	}
}
