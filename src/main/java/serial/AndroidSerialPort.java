package serial;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;

/**
 * Android 板载串口（/dev/ttyS*）：按设备文件读写，线路参数沿用系统设置；登记为 "Android_Serial"
 * 类型，接收与帧判定同 SerialPort。
 */
public class AndroidSerialPort extends SerialPort {

	private FileInputStream input;
	private FileOutputStream output;

	public AndroidSerialPort(MultiLableCallBack callback, Reader rd) {
		super(callback, rd);
	}

	public Boolean open(String path, DeviceInformationTable devinfo) throws IOException {
		File device = new File(path);
		input = new FileInputStream(device);
		output = new FileOutputStream(device);
		addClientState("Android_Serial", path, devinfo);
		startRecvThread();
		return true;
	}

	@Override
	public boolean write(byte[] data) {
		try {
			output.write(data);
			output.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void close() {
		stopRecvThread();
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}
		} catch (IOException e) {
		}
		input = null;
		output = null;
	}

	@Override
	protected int read(byte[] buffer) throws IOException {
		return input.read(buffer);
	}
}
