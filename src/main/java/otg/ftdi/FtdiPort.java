/*
 * Drives an FTDI USB serial adapter through the D2xx library. The manager and the open device are
 * static, so every instance shares them. The constructor must run first to obtain the manager,
 * then openPort must succeed before configure, read, write or getQueueStatus are used.
 */
package otg.ftdi;

import android.content.Context;
import android.util.Log;

import com.ftdi.j2xx.D2xxManager;
import com.ftdi.j2xx.FT_Device;

public class FtdiPort {

    private static D2xxManager manager;
    private static FT_Device port;

    public FtdiPort(Context context)
    {
        try
        {
            // Library errors are logged and swallowed, so the manager may stay null, and a later
            // openPort would then fail.
            manager = D2xxManager.getInstance(context);
            manager.createDeviceInfoList(context);
        }
        catch(D2xxManager.D2xxException e)
        {
            Log.i("liulc", e.toString());
        }
    }

    public  Boolean openPort(Context context)
    {
        // An already open shared device is reused, and the scan is skipped.
        if((port != null) && (port.isOpen()))
        {
            Log.i("liulc", "FT232串口已打开");
            return true;
        }

        // Device indices 0 to 9 are tried in order, and the first that opens is kept.
        for(int i = 0; i < 10; i++)
        {
            port = manager.openByIndex(context, i);
            if ((port != null) && (port.isOpen())) {
                Log.i("liulc", "发现FT232串口, index: " + i);
                return true;
            }
        }

        Log.i("liulc", "没有发现FT232串口");
        return false;
    }

    public int getQueueStatus()
    {
        return port.getQueueStatus();
    }

    public Boolean closePort()
    {
        Boolean close = false;
        try
        {
            if(port != null)
            {
                // The field keeps the closed device. Close failures are swallowed, so the method
                // returns false only when no device was ever opened or close threw.
                port.close();
                close = true;
            }
        }
        catch (Exception e)
        {
        }
        return close;
    }

    public boolean configure(int baudrate,  byte dataBit,
                                    byte stopBit, byte parity,  byte flowControl)
    {
        if(port.isOpen()==false)
        {
            Log.i("liulc", "device not open");
            return false;
        }

        // Mode 0 resets the bit mode before the line settings are applied.
        port.setBitMode((byte) 0, (byte) 0);
        
        port.setBaudRate(baudrate);

        byte bits = 8;
        // Any data-bit value other than 7 selects 8.
        if(dataBit == 7)
            bits = 7;
        else
            bits = 8;

        // only the value 2 selects two stop bits, everything else means one
        byte stops = 0;
        if(stopBit == 2)
            stops = 2;

        byte paritys = 0;
        // Parity codes 0 to 4 pass through unchanged, and any other value falls back to 0.
        if(parity == 0)
            paritys = 0;
        else if(parity == 1)
            paritys = 1;
        else if(parity == 2)
            paritys = 2;
        else if(parity == 3)
            paritys = 3;
        else if(parity == 4)
            paritys = 4;

        port.setDataCharacteristics(bits,stops,paritys);

        short flowCtrlSetting = 0;
        // Flow-control codes 1, 2 and 3 map to 0x100, 0x200 and 0x400, and any other value means
        // none.
        if(flowControl == 0)
            flowCtrlSetting = 0;
        else if(flowControl == 1)
            flowCtrlSetting = 0x100;
        else if(flowControl == 2)
            flowCtrlSetting = 0x200;
        else if(flowControl == 3)
            flowCtrlSetting = 0x400;
          
          port.setFlowControl(flowCtrlSetting, (byte)0x0b, (byte)0x0d);
          
        Log.i("liulc", "串口配置完成");
        return true;
    }

    public int write(byte[] data)
    {
        return port.write(data);
    }

    public int read(byte[] buffer, int length)
    {
        return port.read(buffer, length);
    }
}
