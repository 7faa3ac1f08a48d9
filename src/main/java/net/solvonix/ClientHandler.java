/*
 * Handles the MINA events of outgoing reader connections, keeping one "NET_ClientToServer"
 * AsyncSocketState per remote ip and port in the list that reader.GetClientInfo() returns.
 * sessionOpened registers an entry. messageReceived turns each message back into bytes and routes
 * it through processData. processData either buffers the bytes in parseFrames until a device mode
 * and dev are recognised, or hands them straight to recvData.CommandParsing. sessionIdle sends a
 * 6-byte frame and arms a byte count that messageReceived skips before parsing again. A close, an
 * exception or a NetErrorCount of 3 marks the entry "NG" and closes the session.
 */
package net.solvonix;

import android.util.Log;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;

import codec.ByteUtils;
import config.Settings2;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

// TCP 客户端处理器类
public class ClientHandler extends IoHandlerAdapter 
{
	// 全局变量
	public RecvData recvData;
	/**
	 * Every lookup calls GetClientInfo() on this object again, so list changes made elsewhere are
	 * seen at once.
	 */
	public Reader reader;                           // 读写器主类
	/**
	 * Overwritten by each lookup; it holds nothing needed between calls.
	 */
	List<AsyncSocketState> clients;				    // 读写器客户端列表
	private DeviceInformationTable deviceTable;
	
	//**************************************************************************************************
	/** 函数功能：构造函数
	 * 参   数：	callback                回调函数
	 * 		   	deviceTable             存放客户端和标签信息表
	 * 		   	reader                  阅读器主类		
	 */ 
	public ClientHandler(MultiLableCallBack callback, DeviceInformationTable deviceTable,Reader reader)
	{
		this.reader = reader;
		this.deviceTable = deviceTable;
		// Every recognised frame from this handler goes to this one RecvData, built from the
		// constructor's callback and reader.
		recvData = new RecvData(callback,reader);
	}

	//**************************************************************************************************
	/** 函数功能：messageReceived从客户端接收到新消息
	 * 参   数：	mina框架会话		
	 * 		   	接收的数据	
	 */
	@Override
	public void messageReceived(org.apache.mina.core.session.IoSession session, Object message) throws Exception 
	{			
		// The message is expected to be the uppercase hex text built by HexCodecFactory's decoder,
		// two digits per byte.
		byte[] recvBytes = ByteUtils.hexStringToBytes(message.toString());   // 将接收的数据字符转化为字节数组
		
		Log.i("TEST", "TCP客户端收到原始数据=" + ByteUtils.toHexString(recvBytes));
		
		// findClient never returns null: with no live entry for this ip and port it returns a new
		// AsyncSocketState that is not in the list, so the changes below are not kept.
		AsyncSocketState state = findClient(session);                // 遍历业务服务端连接对象，查找出当前发送数据的业务客户端对象
		// sessionIdle tests this value: a non-empty time means data arrived since the last idle
		// event, so NetErrorCount is not raised.
		state.LsatRecvMsgTime = ByteUtils.currentTimestamp();        // 获取上次接收到数据的时间到客户端连接对象
		
		// sessionIdle sets IsIdleMsg after sending its frame; the next NetErrorGiveUpDataLen
		// received bytes (16 with a known dev, otherwise 9) are dropped, and only what follows
		// them is parsed.
		if(state.IsIdleMsg)
		{
			// The count drops by one per received byte and may go below zero. Example: 9 pending
			// and 12 bytes received gives -3; 9 pending and 5 bytes gives 4, so nothing is parsed
			// and the next message keeps skipping.
			if (state.NetErrorGiveUpDataLen > 0)
			{
				for(int i = 0;i < recvBytes.length; i++)
				{
					state.NetErrorGiveUpDataLen--;
				}
			}
			
			if (state.NetErrorGiveUpDataLen < 0)
			{
				// A negative count is the number of bytes past the skipped part, which are the
				// last bytes of recvBytes. Example: -3 with 12 bytes copies bytes 9 to 11.
				byte[] repayData = new byte[0 -state.NetErrorGiveUpDataLen];    // 提取从当前接收数据中减去心跳数据后剩余的数据
				System.arraycopy(recvBytes, recvBytes.length + state.NetErrorGiveUpDataLen, repayData, 0, 0-state.NetErrorGiveUpDataLen);
				processData(repayData,session);          // 解析提取出的剩余数据
				state.IsIdleMsg = false;
			}
			
			// Exactly zero means the skipped part ended on this message's last byte, so idle mode
			// ends with nothing left to parse.
			if (state.NetErrorGiveUpDataLen == 0)
			{
				state.IsIdleMsg = false;			
			}
			
			// Any message in idle mode clears the count, so the disconnect in sessionIdle needs
			// idle events with no data between them.
			state.NetErrorCount=0;
		}
		else
		{
			processData(recvBytes,session);   // 解析接收到的数据
		}
		super.messageReceived(session, message);		
	}
	
	//**************************************************************************************************
	/** 函数功能：处理发送数据
	 * 参   数：	state               客户端状态与信息对象		
	 * 		   	bytes               需要发送的字节数组
	 */
	public void sendBytes(AsyncSocketState state, byte[] bytes)
	{
		// IoBuffer.wrap shares the array rather than copying it, so the caller should not change
		// it while the write is pending.
		state._session.write(org.apache.mina.core.buffer.IoBuffer.wrap(bytes));
	}
	
	//**************************************************************************************************
	/** 函数功能：sessionClosed 会话关闭触发
	 */
	@Override
	public void sessionClosed(org.apache.mina.core.session.IoSession session) throws Exception 
	{
		// A closed session's entry is only marked "NG" and stays in the list; the "OK" check in
		// every lookup skips it.
		disconnectClient(session);		
	}
	
	//**************************************************************************************************
	/** 函数功能：sessionOpened 建立连接触发
	 */
	@Override
	public void sessionOpened(org.apache.mina.core.session.IoSession session) throws Exception 
	{
		registerClient(session);
	}	
	
    //***********************************************************************************************************************
	// 函数功能：registerClient 登记主动服务端
	public void registerClient(org.apache.mina.core.session.IoSession session) 
	{
		AsyncSocketState state = new AsyncSocketState(session);          // 添加会话到客户端连接对象
		// The address text loses its first character and is split on ':', so part [0] becomes
		// ip_addr and part [1] port; findClient, processData and disconnectClient parse it the
		// same way to match this entry.
		String remoteAddr = "" + session.getRemoteAddress();                            // 获取客户端IP与端口信息	
		String[] strTemps = remoteAddr.substring(1, remoteAddr.length()).split(":");
		
		state.dev = "";
		state.ip_addr = strTemps[0];
		state.port = strTemps[1];
		state.state = "OK";
		state.com = "";
		state.types = "NET_ClientToServer";
		
		state.ConnectTime = ByteUtils.currentTimestamp();
		
		// A global Reader.DevMode other than -1 presets the mode, so processData sends this
		// client's data straight to CommandParsing without parseFrames.
		if (Reader.DevMode != -1)
	    {
	        state.dev_mode = Reader.DevMode;
	    }
		
		deviceTable.AddDevice(state);                                   // 将客户端连接对象加入设备信息表
	}

	//**************************************************************************************************
	// 函数功能：findClient 遍历业务服务端连接对象，查找出当前发送数据的业务客户端对象   
	public AsyncSocketState findClient(org.apache.mina.core.session.IoSession session) 
	{
		// Fallback for an unmatched session, so callers never get null.
		AsyncSocketState state = new AsyncSocketState();
		clients = this.reader.GetClientInfo();                            // 获取所有客户端
		String remoteAddr = "" + session.getRemoteAddress();                             // 获取客户端IP与端号	
		String[] strTemps = remoteAddr.substring(1,remoteAddr.length()).split(":");
		
		for(int i= 0; i < clients.size(); i++)
		{
			// Only live "OK" entries match, so an "NG" entry left from an earlier connection on
			// the same ip and port is skipped; the first live match in list order wins.
			if(clients.get(i).ip_addr.equals(strTemps[0]) && clients.get(i).port.equals(strTemps[1]) && clients.get(i).state.equals("OK"))
			{
				state = clients.get(i);
				break;
			}
		}
		return state;
	}
	
	//**************************************************************************************************
	// 函数功能：disconnectClient 删除本地客户端
	public void disconnectClient(org.apache.mina.core.session.IoSession session) 
	{
		clients = this.reader.GetClientInfo();                       // 获取所有客户端	
		String remoteAddr = "" + session.getRemoteAddress();                        // 获取客户端IP与端号
		String[] strTemps = remoteAddr.substring(1, remoteAddr.length()).split(":");
		
		for(int i = 0; i < clients.size(); i++)
		{
			if(clients.get(i).ip_addr.equals(strTemps[0]) && clients.get(i).port.equals(strTemps[1]) && clients.get(i).state.equals("OK"))
			{
				// Only the first live entry for the address is marked; the time and "NG" stay on
				// the entry in the list.
				clients.get(i).DisConnectTime = ByteUtils.currentTimestamp();
				clients.get(i).state = "NG";
				break;
			}					
		}
		
		// The close and the dispose of the service that owns the session run even when no entry
		// matched; every exception is swallowed, so the repeated call from sessionClosed after
		// this close does not throw.
		try 
		{
			session.close();
			session.getService().dispose(false);
		} catch (Exception e) {}		
	}
	
	//**************************************************************************************************
	/** 函数功能：sessionIdle  session状态为idle时候触发
	 */
	@Override
	public void sessionIdle(org.apache.mina.core.session.IoSession session, org.apache.mina.core.session.IdleStatus status) throws Exception 
	{				
		AsyncSocketState state = findClient(session);          // 查找出当前发送数据的客户端对象
		// This method clears LsatRecvMsgTime below and messageReceived sets it, so an empty value
		// means no message arrived since the previous idle event.
		if (state.LsatRecvMsgTime.equals(""))                  // 服务器在某段空闲时间内没有收到消息或没有发出消息都会进入此函数
		{
			state.NetErrorCount++;                             // 客户端连接对象错误次数加1
		}
		
		// messageReceived drops this many received bytes after the frame below before it parses
		// again.
		if (!state.dev.equals(""))                             // 判断设备号是否为空
		{
			state.NetErrorGiveUpDataLen = 16;                  // 错误剔除数据的长度
		}
		else																							
		{
			state.NetErrorGiveUpDataLen = 9;                   // 错误剔除数据的长度
		}
		
		state.LsatRecvMsgTime = "";
		state.IsIdleMsg = true;
		
		// The frame is sent on every idle event and before the disconnect check, so it still goes
		// out when the count reaches 3.
		byte[] data = new byte[6];
		data[0] = (byte)0xBB;             // 帧头
		data[1] = (byte)0x0B;             // 信息类型
		data[2] = (byte)0x00;             // 长度MSB
		data[3] = (byte)0x0B;             // 长度LSB
		data[4] = (byte)0x0D;             // 帧尾 （0x0D对应字符回车）
		data[5] = (byte)0x0A;             // 帧尾 （0x0A对应字符换行）
		
		session.write(org.apache.mina.core.buffer.IoBuffer.wrap(data));                	// 发送数据给业务客户端
		
		// Example: after a message that follows an idle event the count is 0; the first idle event
		// only clears the time, and the second, third and fourth raise the count to 1, 2 and 3, so
		// the fourth closes the session.
		if (state.NetErrorCount >= 3)                  //状态值为空闲三次，则执行断开客户端连接
		{	
			disconnectClient(session);			
		}
		
		super.sessionIdle(session, status);		
	}
	
	
	//**************************************************************************************************
    /** 函数功能: exceptionCaught 异常触发
	 */
	@Override
	public void exceptionCaught(org.apache.mina.core.session.IoSession session, Throwable cause) throws Exception 
	{				
		// An exception ends the session in the same way as a close: the entry is marked "NG" and
		// the session is closed before MINA's default handling runs.
		disconnectClient(session);
		super.exceptionCaught(session, cause);		
	}
	//函数功能：processData 处理数据
		public void processData (byte[] recvBytes, org.apache.mina.core.session.IoSession session)
		{
			// Same ip, port and "OK" match as findClient; an unmatched session falls back to a new
			// AsyncSocketState that is not in the list.
			AsyncSocketState state = new AsyncSocketState();                 // 业务客户端对象
			clients = this.reader.GetClientInfo();                           // 获取所有业务客户端
			String remoteAddr = "" + session.getRemoteAddress();                            // 获取客户端会话的IP与端号
			String[] strTemps = remoteAddr.substring(1,remoteAddr.length()).split(":");
					
			for(int i = 0; i < clients.size(); i++)
			{
				if(clients.get(i).ip_addr.equals(strTemps[0]) && clients.get(i).port.equals(strTemps[1]) &&
				clients.get(i).state.equals("OK"))
				{
					state = clients.get(i);         // 获取当前发送数据的业务客户端对象
					break;
				}
			}
			Log.i("TEST","准备解析数据，state.dev_mode=" + state.dev_mode);
			// 尚未确定设备模式时，先按帧解析
			if(state.dev_mode == -1) 
			{
				parseFrames(state, recvBytes);          
			}
			else
			{
				state.recvLength = recvBytes.length;            // 更新发送过来的数据长度到业务客户端对象
				recvData.CommandParsing(recvBytes, state);       // 解析业务客务端发送过来的数据
			}			
		}
			
		//***********************************************************************************************************************
		// 函数功能：parseFrames 按帧解析数据并确定设备模式
		public void parseFrames(AsyncSocketState state,byte[] recvBytes) 
		{
			int i = 0;

			// Bytes are appended at WriteIndex in RecvNetData, which keeps partial data between
			// calls until a frame is recognised; at most RecvNetData.length bytes are copied.
			int copyLen = recvBytes.length;
			if (copyLen > state.RecvNetData.length - state.WriteIndex)
			{
				state.WriteIndex = 0;                                         // 缓冲区空间不足时丢弃尚未解析的旧数据
				copyLen = Math.min(copyLen, state.RecvNetData.length);
			}
			System.arraycopy(recvBytes, 0, state.RecvNetData,state.WriteIndex, copyLen);   // 将当前收到的数据放到RecvNetData字节数组
			state.WriteIndex = state.WriteIndex + copyLen;
			// Scans every start position for a 0xBB byte whose byte two places on exists; that
			// byte is the length, read unsigned as 0 to 255.
			for (i = 0; i < state.WriteIndex; i++) 
			{
				if (state.RecvNetData[i] == (byte)0xBB && i + 2 < state.WriteIndex) 
				{
					int lengthIndex = i + 2;                      // 长度字节所在位置
					int frameLen = state.RecvNetData[lengthIndex] & 0xFF;
					// Offsets from the 0xBB at i: 0x0D at i+frameLen+4 and 0x0A at i+frameLen+5,
					// then the byte at i+frameLen+6 decides the mode. Example: i=0 and frameLen=2
					// need at least 9 bytes so that index 8 exists.
					if (state.WriteIndex > frameLen + 3 + 3 + i) // 读取的数据长度满足数据协议 
					{
						if (state.RecvNetData[frameLen + 3 + 1 + i] == 0x0D) 
						{
							if (state.RecvNetData[frameLen + 3 + 2 + i] == 0x0A) 
							{
								// A second 0xBB right after 0x0D 0x0A selects Settings2.count, and
								// the whole buffer from index 0, including any bytes before i,
								// goes to CommandParsing.
								if (state.RecvNetData[frameLen + 3 + 3 + i] == (byte)0xBB) 
								{
									state.dev_mode = Settings2.count; 
									byte[] itemp = new byte[state.WriteIndex];
									System.arraycopy(state.RecvNetData, 0, itemp, 0,state.WriteIndex);
									
									recvData.CommandParsing(itemp, state);  
									
									state.WriteIndex = 0;            // 解析完数据后，重置索引，供下次新一轮解析使用
									// Only the first recognised frame is used; once dev_mode is
									// set to a value other than -1, processData sends later data
									// straight to CommandParsing.
									break;
								} 
								else if (state.RecvNetData[frameLen + 3 + 3 + i] == 126) 
								{
									// Two 126 (0x7E) bytes after the line end are followed by four
									// bytes that become dev, each as two hex digits in order.
									// Example: i=0 and frameLen=2 put 0x7E at 8 and 9 and the dev
									// bytes at 10 to 13, so 14 bytes are needed.
									if (state.RecvNetData[frameLen + 3 + 4 + i] == 126) 
									{
										if (state.WriteIndex > frameLen + 3 + 8 + i) 
										{
											state.dev_mode = Settings2.mode;
											state.dev = ByteUtils.byteToHex(state.RecvNetData[frameLen + 3 + 5 + i])
													+ ByteUtils.byteToHex(state.RecvNetData[frameLen + 3 + 6 + i])
													+ ByteUtils.byteToHex(state.RecvNetData[frameLen + 3 + 7 + i])
													+ ByteUtils.byteToHex(state.RecvNetData[i + (frameLen + 3 + 8)]);

											byte[] itemp = new byte[state.WriteIndex];
											System.arraycopy(state.RecvNetData, 0, itemp, 0,state.WriteIndex);
											
											recvData.CommandParsing(itemp,state); 
											
											// With IsCloseLastClient set, a second live entry
											// reporting the same dev makes closeDuplicateSessions
											// close one of them.
											if (reader.IsCloseLastClient)
										    {
												closeDuplicateSessions(state.dev);
											}
							
											state.WriteIndex = 0;         // 解析完数据后，重置索引，供下次新一轮解析使用
											break;
										}
									}
								}
							}
						}
					}
				}
			}
		}		
		
		//************************************************************************************************************************
		//函数功能：closeDuplicateSessions 关闭相同的业务客户端建立的连接
		public void closeDuplicateSessions(String dev) 
		{
			try 
			{
				clients = this.reader.GetClientInfo();                // 获取所有业务客户端
				// brand counts live entries with this dev, and conout keeps the index of the first
				// one. Example: live entries at indexes 2 and 5 share the dev, so brand is 2 and
				// entry 2 is closed while entry 5 stays.
				int brand = 0;
				int conout = 0;

			    for (int i = 0; i < clients.size(); i++) 
			    {
					if (clients.get(i).dev.equals(dev) && clients.get(i).state.equals("OK")) 
					{
				        if (brand == 0)
				        {
				            conout = i;
				        }
						brand++;
					}
				}

				if (brand > 1) 
				{
					// Only the first match in list order is marked, closed and has its service
					// disposed; with three matches the other two remain, and any exception is
					// swallowed.
					clients.get(conout).DisConnectTime = ByteUtils.currentTimestamp();
					clients.get(conout).state = "NG";
					clients.get(conout)._session.close();
					clients.get(conout)._session.getService().dispose(false);
				}

			} 
			catch (Exception e) 
			{
			}
		}
}
