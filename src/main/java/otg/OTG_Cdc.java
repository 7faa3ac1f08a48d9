/*
 * Talks to a USB serial device directly through Android's UsbManager. connect finds the device by
 * vendor and product id, picks an interface with two endpoints and its bulk IN and OUT endpoints,
 * and opens it. It then programs line settings with vendor control transfers, claims the
 * interface, registers an OTG session and starts a receive thread. The thread reads bulk IN
 * chunks, sending them to RecvDataHandle until the device mode is known and then to
 * RecvData.CommandParsing, while send writes to the bulk OUT endpoint. context must be set before
 * connect.
 */
package otg;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;

import codec.ByteUtils;
import config.Settings2;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

public class OTG_Cdc {

	/**
	 * getUsbDevice prefers a device with this vendor id and one of the three product ids, then
	 * falls back to any device with the vendor id.
	 */
	private static final int CDC_VENDOR_ID = 0x1A86;
	private static final int CDC_PRODUCT_ID = 0x8040;
	private static final int CDC_PRODUCT_ID2 = 0x55d3;
	private static final int CDC_PRODUCT_ID3 = 0x7523;

	public Reader reader;
	public RecvData recvdata;
	private UsbManager usbManager;
	private UsbDevice usbDevice;
	private UsbDeviceConnection usbConnection;
	private UsbEndpoint usbEndpointIn;
	private UsbEndpoint usbEndpointOut;
	private ReceiveThread recvDataThread;
	public DeviceInformationTable devinfo;
	public AsyncSocketState state;
	public Context context;
	/**
	 * Mode-detection buffer of 102400 bytes; WriteIndex counts its valid bytes from index 0.
	 */
	byte[] RecvNetData = new byte[1024 * 100];
	int WriteIndex = 0;

	public OTG_Cdc(MultiLableCallBack callback, Reader rd, DeviceInformationTable devinfo) {
		this.reader = rd;
		this.devinfo = devinfo;
		this.recvdata = new RecvData(callback, rd);
	}

	/**
	 * Sends the bitwise complement of the control bits as the request value; control 0x60 goes out
	 * as ~0x60, which is 0xFFFFFF9F as an int.
	 */
	private int Uart_Set_Handshake(int control) {
		return this.Uart_Control_Out(0xA4, ~(control), 0);
	}

	public int Uart_Control_Out(int request, int value, int index) {
		// Vendor request type with the direction bit clear, i.e. host to device; no data stage and
		// a 1000 ms timeout, returning controlTransfer's result, negative on failure.
		final int REQTYPE_HOST_TO_DEVICE = UsbConstants.USB_TYPE_VENDOR | 0x00;
		return usbConnection.controlTransfer(
			REQTYPE_HOST_TO_DEVICE,
			request,
			value,
			index,
			null,
			0,
			1000
		);
	}

	public int Uart_Tiocmset(int set, int clear) {
		// Bit 4 of set maps to 0x40 and bit 2 to 0x20; since control starts at 0, clear only
		// removes bits set in the same call. Example: set 6, clear 0 gives 0x60.
		int control = 0;
		if ((set & 4) == 4)
			control |= 0x40;
		if ((set & 2) == 2)
			control |= 0x20;

		if ((clear & 4) == 4)
			control &= ~0x40;
		if ((clear & 2) == 2)
			control &= ~0x20;

		return Uart_Set_Handshake(control);
	}

	/**
	 * 启动接收线程
	 */
	private void recvDataThreadStart() {
		if (recvDataThread == null) {
			recvDataThread = new ReceiveThread();
			recvDataThread.start();
		}
	}

	/**
	 * 停止接收线程
	 */
	private void recvDataThreadStop() {
		if (recvDataThread != null) {
			// Only raises the flag; the thread exits after its current bulk read, which waits at
			// most 100 ms.
			recvDataThread.stopped = true;
			recvDataThread = null;
		}
	}
	public void addClientState(String type, String com) {
		state = new AsyncSocketState();

		state.types = type;
		state.com = com;
		state.ip_addr = "";
		state.port = "--";
		state.dev = "";
		state.state = "";

		state.dev_mode = -1;

		// A global Reader.DevMode other than -1 fixes the mode at once, so frame detection never
		// runs.
		if (Reader.DevMode != -1)
			state.dev_mode = Reader.DevMode;

		devinfo.AddDevice(state);
	}
	private class ReceiveThread extends Thread {
		public Boolean stopped = false;

		public void run() {
			while (!stopped) {
				try {
					// At most 32 bytes per bulk read with a 100 ms timeout; a zero or negative
					// result sleeps 10 ms, and exceptions are ignored so polling continues until
					// stopped.
					byte[] rbuf = new byte[32];
					int len = usbConnection.bulkTransfer(
						usbEndpointIn,
						rbuf,
						rbuf.length,
						100
					);
					if (len > 0) {
						byte[] tmp = new byte[len];
						System.arraycopy(rbuf, 0, tmp, 0, len);
						Log.i("SY0827", "SDK；CDC收到原始数据=" + ByteUtils.toHexString(tmp));
						if (state.dev_mode == -1)
						{
							RecvDataHandle(state, tmp);
						}else {
							RecvData(tmp);
						}
					} else {
						Thread.sleep(10);
					}
				} catch (Exception ex) {
				}
			}
		}
	}
	public void RecvData(byte[] recvData)
	{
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
	public void RecvDataHandle(AsyncSocketState state, byte[] recvData)
	{
		int count = recvData.length;
		int offset = 0;
		// An oversized chunk keeps only its last 102400 bytes; if it would not fit after the
		// buffered bytes, those are dropped by restarting at 0.
		if (count > RecvNetData.length) {
			offset = count - RecvNetData.length;
			count = RecvNetData.length;
		}
		if (WriteIndex + count > RecvNetData.length) {
			WriteIndex = 0;
		}
		System.arraycopy(recvData, offset, RecvNetData, WriteIndex, count);
		WriteIndex += count;
		// 查找首个完整帧以确定设备模式
		for (int i = 0; i < WriteIndex; i++)
		{
			if (RecvNetData[i] == (byte)0xBB && i + 2 < WriteIndex )
			{
				// Byte i+2 is the length and end = i + length + 3. Example: 0xBB at 0 with length
				// 2 gives end 5, so CR LF must sit at 6 and 7 and WriteIndex must exceed 8.
				int end = i + (RecvNetData[i + 2] & 0xFF) + 3;
				if (WriteIndex > end + 3 && RecvNetData[end + 1] == 0x0D &&
						RecvNetData[end + 2] == 0x0A) {
					// 0xBB after CR LF selects Settings2.count; two 0x7E bytes select
					// Settings2.mode once WriteIndex exceeds end + 8, with bytes end+5 to end+8
					// stored in hex as state.dev. Otherwise the scan moves on.
					if (RecvNetData[end + 3] == (byte)0xBB)
					{
						state.dev_mode = Settings2.count;
						// The whole buffer, bytes before the frame included, is parsed and then
						// cleared.
						byte[] bb = new byte[WriteIndex];
						System.arraycopy(RecvNetData, 0, bb, 0, WriteIndex);
						recvdata.CommandParsing(bb,state);
						this.state.recvLength = bb.length;
						WriteIndex = 0;
						break;
					} else if (WriteIndex > end + (5) + 3
							&& RecvNetData[end + 3] == (byte)0x7E && RecvNetData[end + 4] == (byte)0x7E) {
						state.dev_mode = Settings2.mode;
						String temp = ByteUtils.byteToHex(RecvNetData[end + 5]) + ByteUtils.byteToHex(RecvNetData[end + 6]) + ByteUtils.byteToHex(RecvNetData[end + 7])
								+ ByteUtils.byteToHex(RecvNetData[end + 8]);
						state.dev = temp;
						byte[] bb = new byte[WriteIndex];
						System.arraycopy(RecvNetData, 0, bb, 0, WriteIndex);
						recvdata.CommandParsing(bb,state);
						this.state.recvLength = bb.length;
						WriteIndex = 0;
						break;
					}
				}
			}
		}

	}
	/**
	 * 定义USB连接对象
	 */
	public Boolean connect() {
		boolean ret = false;
		try {
			// Every later step uses usbDevice, so a null result makes connect return false without
			// an error message.
			usbDevice = this.getUsbDevice();
			if(usbDevice !=null ) {
				usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);

				// 2.获取设备接口
				UsbInterface usbInterface = this.getUsbInterface();
				// 3.分配端点给usbEndpoint
				this.initUsbEndPoint(usbInterface);
				// 4.打开设备
				usbConnection = usbManager.openDevice(usbDevice);
				if (null != usbConnection) {
					// Line settings are 8 data bits, 1 stop bit, parity 0 and no flow control at
					// reader.OTGBaudRate, sent before the interface is claimed with force set,
					// which lets Android detach a kernel driver.
					setConfig(reader.OTGBaudRate, (byte) 8, (byte) 1, (byte) 0, (byte) 0);
					// 5.将设备接口绑定到相应的链接上
					usbConnection.claimInterface(usbInterface, true);
					String com = "Cdc";
					String type = "OTG";
					addClientState(type,com);
					recvDataThreadStart();
					ret = true;
				}
			}

		}catch(Exception e){
			String err = String.format("%s", e);
			// Any exception from these steps leaves its text in Reader.OpenOtgSerialPortErrorMsg,
			// and connect returns false.
			Reader.OpenOtgSerialPortErrorMsg =err;
		}
		return ret;
	}

	/**
	 * 断开连接，停止接收线程，关闭链接，释放连接
	 */
	public void disconnect() {
		// The thread is flagged first so it stops polling the connection closed next.
		this.recvDataThreadStop();
		if (usbConnection != null){
			usbConnection.close();
		}
		usbDevice = null;
	}
	/**
	 * 得到CDC usb device设备
	 *
	 */
	public  UsbDevice getUsbDevice() {
		UsbDevice usbDev = null;
		UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		if (null == usbManager)
			return null;
		HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
		// Returns null when no UsbManager is available or no device is attached.
		if (deviceList.size() == 0) {
			return null;
		}
		for (UsbDevice v : deviceList.values()) {
			Log.i("SY0827", "SDK；vid=" + v.getVendorId() + ",productId=" + v.getProductId());
			if (((v.getVendorId() == CDC_VENDOR_ID) && (v.getProductId() == CDC_PRODUCT_ID))
					|| ((v.getVendorId() == CDC_VENDOR_ID) && (v.getProductId() == CDC_PRODUCT_ID2))
					|| ((v.getVendorId() == CDC_VENDOR_ID) && (v.getProductId() == CDC_PRODUCT_ID3))) {
				usbDev = v;
				break;
			}
		}

		Log.i("SY0827", "SDK；usbDevice=" + usbDev);

		if (usbDev == null) {
			// Fallback takes the first device with the vendor id whatever its product id; HashMap
			// iteration order decides which one when several match.
			Iterator<UsbDevice> iterator = deviceList.values().iterator();
			while (iterator.hasNext()) {
				UsbDevice device2 = iterator.next();
				if (device2.getVendorId() == CDC_VENDOR_ID) {
					usbDev = device2;
					break;
				}
			}
		}
		return usbDev;
	}

	/**
	 * 寻找目标接口（有两个端点的接口）
	 * @return UsbInterface 接口对象
	 */
	public  UsbInterface getUsbInterface() {
		// 遍历所有接口
		UsbInterface mInterface = null;
		// Stops at the first interface with exactly two endpoints; if none has two, the last
		// interface examined is returned, and null when there are no interfaces.
		for (int i = 0; i < usbDevice.getInterfaceCount(); i++) {
			mInterface = usbDevice.getInterface(i);// 遍历的接口
			if (mInterface.getEndpointCount() == 2) {// 查找CDC接口
				break;
			}
		}
		return mInterface;
	}

	/**
	 * 寻找输入输出端点
	 * @param mInterface 接口
	 */
	public  void initUsbEndPoint(UsbInterface mInterface) {
		UsbEndpoint tOut = null;
		UsbEndpoint tIn = null;
		int tEndpointCnt = mInterface.getEndpointCount();
		// Only bulk endpoints are kept; if several share a direction the last wins, and a
		// direction with none leaves its field as it was.
		for (int i = 0; i < tEndpointCnt; i++) {
			UsbEndpoint ep = mInterface.getEndpoint(i);
			// 批量传输
			if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
				// IN端点
				if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
					tIn = ep;
					usbEndpointIn = tIn;
				} else if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {// OUT 端点
					tOut = ep;
					usbEndpointOut = tOut;
				}
			}
		}
	}


	/**
	 * CDC发送数据
	 */
	public int send(byte[] data) {
		// 500 ms timeout; the result is the byte count sent, or negative on failure.
		int ret = usbConnection.bulkTransfer(this.usbEndpointOut, data, data.length, 500);
		Log.i("SY0827", "SDK；CDC发送数据=" + ByteUtils.toHexString(data) + ",返回值=" + ret);
		return ret;
	}

	/**
	 * CDC设置波特率
	 *
	 */
	public boolean setConfig(int baudRate, byte dataBits, byte stopBit, byte parity, byte flowControl) {
		// These start values stay for cases the switch leaves alone: 460800 keeps 243 and 3,
		// 921600 keeps divisor 243 with prescaler 7, and 38400 to 3000000 keep prescaler 3.
		int prescaler = 3;
		int divisor = 243;
		int lcr = 0;

		// Parity codes 1 to 4 add 8, 24, 40 or 56; 0 and any other code add nothing.
		switch (parity) {
			case 0:
				lcr |= 0;
				break;
			case 1:
				lcr |= 8;
				break;
			case 2:
				lcr |= 24;
				break;
			case 3:
				lcr |= 40;
				break;
			case 4:
				lcr |= 56;
				break;
			default:
				break;

		}

		if (stopBit == 2) {
			lcr |= 4;
		}
		// 5, 6 and 7 data bits map to 0, 1 and 2; any other value, 8 included, maps to 3.
		switch (dataBits) {
			case 5:
				lcr |= 0;
				break;
			case 6:
				lcr |= 1;
				break;
			case 7:
				lcr |= 2;
				break;
			default:

				lcr |= 3;
				break;
		}
		// The top two bits are always set; lcr fills the high byte of the request value. Example:
		// 8 data bits, 1 stop bit, parity 0 give lcr 0xC3 and value 0xC39C.
		lcr |= 0xc0;

		// The divisor becomes the high byte of the request index, beside prescaler | 0x88.
		// Example: 115200 sets divisor 204 and keeps prescaler 3, giving index 0xCC8B.
		switch (baudRate) {
			case 50:
				divisor = 22;
				prescaler = 0;
				break;
			case 75:
				divisor = 100;
				prescaler = 0;
				break;
			case 110:
				divisor = 150;
				prescaler = 0;
				break;
			case 135:
				divisor = 169;
				prescaler = 0;
				break;
			case 150:
				divisor = 178;
				prescaler = 0;
				break;
			case 300:
				divisor = 217;
				prescaler = 0;
				break;
			case 600:
				divisor = 100;
				prescaler = 1;
				break;
			case 1200:
				divisor = 178;
				prescaler = 1;
				break;
			case 1800:
				divisor = 204;
				prescaler = 1;
				break;
			case 2400:
				divisor = 217;
				prescaler = 1;
				break;
			case 4800:
				divisor = 100;
				prescaler = 2;
				break;
			case 19200:
				divisor = 217;
				prescaler = 2;
				break;
			case 38400:
				divisor = 100;
				break;
			case 57600:
				divisor = 152;
				break;
			case 115200:
				divisor = 204;
				break;
			case 230400:
				divisor = 230;
				break;
			case 460800:
				break;
			case 500000:
				divisor = 244;
				break;
			case 921600:
				prescaler = 7;
				break;
			case 1000000:
				divisor = 250;
				break;
			case 2000000:
				divisor = 253;
				break;
			case 3000000:
				divisor = 254;
				break;
			// Unlisted rates, 9600 among them, use divisor 178 with prescaler 2.
			default:
				divisor = 178;
				prescaler = 2;
				break;
		}

		// 一次写入线路控制与波特率分频参数
		Uart_Control_Out(0xA1, (lcr << 8) | 0x9c, prescaler | 0x88 | (divisor << 8));
		// Flow control 1 sets both handshake bits via Uart_Tiocmset(6, 0); the method returns true
		// whatever the transfers return.
		if (flowControl == 1) {
			this.Uart_Tiocmset(6, 0);
		}

		return true;
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
