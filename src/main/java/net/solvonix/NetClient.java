package net.solvonix;

import java.io.IOException;
import java.net.InetSocketAddress;

import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;

/**
 * Makes a single connection to one host and port, with no address list and no thread of its own.
 */
public class NetClient {
	public Reader reader;
	public ServerHandler handler;
	public MultiLableCallBack callback;
	org.apache.mina.core.e.e_2 connector;
	InetSocketAddress address;
	
	public NetClient(MultiLableCallBack callback,Reader reader)
    {
		this.callback = callback;
		this.reader = reader;
    }
	
    /**
     * connect
     * @param host
     * @param port
     * @throws IOException
     */
     public void connect(String host, int port, DeviceInformationTable deviceInforTable) throws IOException
    {
    	 connector = new m.b.a.a.a.h.c_2();
         connector.a().a("coder", new org.apache.mina.filter.codec.e_2(new StringEncoderFactory(), new HexCodecFactory()));
         connector.e().a(org.apache.mina.core.session.d_2.d, 10);
         
         // 请求创建一个tcp 连接
         handler = new ServerHandler(callback,deviceInforTable,reader);
         connector.a(handler);
         address = new InetSocketAddress(host, port);
         connector.a(address);
         connector.i();
    }
     
     /**
      * This depends on connect having run first, because connector is only assigned there.
      */
     public void close() 
     {
         connector.b();
         connector.a(true);
      }
}
