/*
 * Runs the accepting side for reader connections. Each accepted session becomes a "NET"
 * AsyncSocketState in the list from reader.GetClientInfo(), is sent a 6-byte frame at once, and is
 * reported through callback.ReaderNotice. Received hex text is turned back into bytes and passes
 * through parseFrames until the device mode and dev are known, then straight to
 * recvData.CommandParsing. sessionIdle, close, exception, duplicate dev numbers and the
 * IdleChecker thread can mark an entry "NG" and close it. notifyReader reports "0" on connect, "1"
 * on disconnect and "2" when a dev is recognised. IdleChecker and MINA's I/O threads change the
 * same entries.
 */
package net.solvonix;

import java.util.List;

import org.apache.mina.core.service.IoHandlerAdapter;

import codec.ByteUtils;
import codec.Logger;
import config.Settings2;
import org.apache.mina.transport.socket.SocketSessionConfig;
import uhf.AsyncSocketState;
import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;
import uhf.RecvData;

/**
 * 读写器TCP连接服务处理类
 * 
 * */
//服务器业务处理类
public class ServerHandler extends IoHandlerAdapter 
{	
	// 全局变量
	public RecvData recvData;
	public Reader reader;                           // 读写器主类
	List<AsyncSocketState> clients;				    // 读写器客户端列表
	private DeviceInformationTable deviceTable;
	
	/**
	 * Started once by the constructor; it polls the client list for sessions that are closing and
	 * no longer connected.
	 */
	IdleChecker idleChecker;
	/**
	 * Receives every text built by notifyReader.
	 */
	MultiLableCallBack callback;
	/**
	 * Written only by IdleChecker, which reloads it from reader.GetClientInfo() on each pass.
	 */
	List<AsyncSocketState> monitoredClients;         // 所有客户端连接对象集合
	
	//**************************************************************************************************
	/** 函数功能：构造函数
	 * 参   数：	callback                回调函数
	 * 		   	deviceTable             存放客户端和标签信息表
	 * 		   	reader                  阅读器主类		
	 */
	public ServerHandler(MultiLableCallBack callback,DeviceInformationTable deviceTable ,Reader reader)
	{
		this.reader = reader;
		this.callback = callback;
		this.deviceTable = deviceTable;
		this.recvData = new RecvData(callback,reader);
		
		// The checker thread starts as soon as the handler is built, before any session opens.
		startIdleChecker();	
	}

	//**************************************************************************************************
	/** 函数功能：messageReceived从客户端接收到新消息
	 * 参   数：	mina框架会话		
	 * 		   	接收的数据	
	 */
	@Override
	public void messageReceived(org.apache.mina.core.session.IoSession session, Object message) throws Exception 
	{			
		// The message is the hex text built by HexCodecFactory, turned back into raw bytes and
		// logged.
		byte[] recvBytes = ByteUtils.hexStringToBytes(message.toString());   // 将接收的数据字符转化为字节数组
		Logger.log("[测试打印]，messageReceived 收到数据="+toHexString(recvBytes));
		// Never null: an unmatched session gets a new AsyncSocketState outside the list, so the
		// updates below are not kept.
		AsyncSocketState state = findClient(session);                // 遍历业务服务端连接对象，查找出当前发送数据的业务客户端对象
		state.LsatRecvMsgTime = ByteUtils.currentTimestamp();        // 获取上次接收到数据的时间到客户端连接对象
		
		// After sessionIdle sends its frame, the next NetErrorGiveUpDataLen bytes (16 or 9) are
		// dropped and only the bytes after them are parsed.
		if(state.IsIdleMsg)
		{
			if (state.NetErrorGiveUpDataLen > 0)
			{
				// One decrement per byte. Example: 16 pending and 20 bytes received gives -4; 16
				// pending and 10 bytes gives 6, so the next message keeps skipping.
				for(int i = 0;i < recvBytes.length; i++)
				{
					state.NetErrorGiveUpDataLen--;
				}
			}
			
			if (state.NetErrorGiveUpDataLen < 0)
			{
				// The last -NetErrorGiveUpDataLen bytes follow the skipped part. Example: -4 with
				// 20 bytes copies bytes 16 to 19.
				byte[] repayData = new byte[0 -state.NetErrorGiveUpDataLen];    // 提取从当前接收数据中减去心跳数据后剩余的数据
				System.arraycopy(recvBytes, recvBytes.length + state.NetErrorGiveUpDataLen, repayData, 0, 0-state.NetErrorGiveUpDataLen);
				processData(repayData,session);          // 解析提取出的剩余数据
				state.IsIdleMsg = false;
			}
			
			// Zero means the skipped part ended exactly here, so idle mode ends with nothing left
			// to parse.
			if (state.NetErrorGiveUpDataLen == 0)
			{
				state.IsIdleMsg = false;			
			}
			
			// Any message in idle mode resets the count that sessionIdle uses to decide on a
			// disconnect.
			state.NetErrorCount=0;
		}
		else
		{
			processData(recvBytes,session);                        // 解析接收到的数据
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
		// The array is wrapped, not copied, so the caller should not change it while the write is
		// pending.
		state._session.write(org.apache.mina.core.buffer.IoBuffer.wrap(bytes));
		Logger.log("[测试打印]，Server类 SendMessage 数据下发完毕，下发数据="+toHexString(bytes));
	}

	//**************************************************************************************************
	/** 函数功能：sessionClosed 会话关闭触发
	 */
	@Override
	public void sessionClosed(org.apache.mina.core.session.IoSession session) throws Exception 
	{
		// The entry stays in the list marked "NG" and is reported with code "1".
		disconnectClient(session);		
	}
	
	//**************************************************************************************************
	/** 函数功能：sessionOpened 建立连接触发
	 */
	@Override
	public void sessionOpened(org.apache.mina.core.session.IoSession session) throws Exception 
	{
		// The session config must be a SocketSessionConfig; any other config type throws ClassCastException here.
		SocketSessionConfig cfg = (SocketSessionConfig)session.getConfig();        // 获取会话配置
		// Linger 0 makes a close drop unsent data and reset the connection instead of waiting for
		// a graceful shutdown.
		cfg.setKeepAlive(true);            // 开启TCP keepalive
		cfg.setSoLinger(0);
		registerClient(session);           // 客户端登陆
	}
	
	//**************************************************************************************************
	// 函数功能：registerClient 注册客户端
	public void registerClient(org.apache.mina.core.session.IoSession session) 
	{
		// The address text loses its first character and is split on ':', giving ip_addr at [0]
		// and port at [1]; every lookup in this class parses it the same way.
		AsyncSocketState state = new AsyncSocketState(session);          // 添加session到业务客户端对象
		String remoteAddr = "" + session.getRemoteAddress();          // 获取客户端IP与端口信息
		String[] strTemps = remoteAddr.substring(1, remoteAddr.length()).split(":");
		
		state.dev = "";
		state.ip_addr = strTemps[0];
		state.port = strTemps[1];
		state.state = "OK";
		state.com = "";
		state.types = "NET";
		state.ConnectTime = ByteUtils.currentTimestamp();
		
		// The entry goes into the table before the global DevMode is applied; a DevMode other than
		// -1 makes processData skip parseFrames for this client.
		deviceTable.AddDevice(state);                            // 客户端IP与地址，连接状态，连接类型(NET/COM)，连接时间整理在一起纳入设备信息表
		
		if (Reader.DevMode != -1)
	    {
	        state.dev_mode = Reader.DevMode;
	    }
		
		// Sends the frame as soon as the client is registered, then reports the connection with
		// code "0".
		sendHeartbeat(state);
	    
	    notifyReader("0",state);
	}

	//**************************************************************************************************
	// 函数功能：findClient 遍历业务服务端连接对象，查找出当前发送数据的业务客户端对象
	public AsyncSocketState findClient(org.apache.mina.core.session.IoSession session) 
	{
		AsyncSocketState state = new AsyncSocketState();
		clients = this.reader.GetClientInfo();                            // 获取所用客户端
		String remoteAddr = "" + session.getRemoteAddress();                             // 获取客户端会话的IP与端号
		String[] strTemps = remoteAddr.substring(1,remoteAddr.length()).split(":");
		
		for(int i = 0; i < clients.size(); i++)
		{
			// The first live entry with the same ip and port wins; "NG" entries from earlier
			// connections are skipped.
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
		clients = this.reader.GetClientInfo();                       // 获取所用客户端	
		String remoteAddr = "" + session.getRemoteAddress();                        // 获取客户端会话的IP与端号
		String[] strTemps = remoteAddr.substring(1, remoteAddr.length()).split(":");
		
		for(int i = 0; i < clients.size(); i++)
		{
			// Only live "NET" entries match; the first one is marked "NG" and reported with code
			// "1" before the session is closed.
			if(clients.get(i).ip_addr.equals(strTemps[0]) && clients.get(i).port.equals(strTemps[1]) && clients.get(i).state.equals("OK") && clients.get(i).types.equals("NET"))
			{
				clients.get(i).state = "NG";
				clients.get(i).DisConnectTime = ByteUtils.currentTimestamp();
				notifyReader("1",clients.get(i));
				break;
			}					
		}
		
		// The session is closed even when no entry matched, the acceptor is not disposed, and any
		// exception is swallowed.
		try 
		{
			session.close();
		} catch (Exception e) {}
	}	
	
	//**************************************************************************************************
	/** 函数功能：sessionIdle  session状态为idle时候触发
	 */
	@Override
	public void sessionIdle(org.apache.mina.core.session.IoSession session, org.apache.mina.core.session.IdleStatus status) throws Exception 
	{				
		AsyncSocketState state = findClient(session);                  // 查找出当前发送数据的客户端对象	
		// An empty time means no message arrived since the previous idle event, because this
		// method clears the time and messageReceived sets it.
		if (state.LsatRecvMsgTime.equals(""))                          // 服务器在某段空闲时间内没有收到消息或没有发出消息都会进入此函数
		{
			state.NetErrorCount = state.NetErrorCount + 1;             // 客户端连接对象错误次数加1
		}
		
		// messageReceived drops this many bytes after the frame below before it parses again.
		if (!state.dev.equals(""))                                     // 判断设备号是否为空
		{
			state.NetErrorGiveUpDataLen = 16;                          // 错误剔除数据的长度
		}
		else
		{
			state.NetErrorGiveUpDataLen = 9;                           // 错误剔除数据的长度
		}
		
		state.LsatRecvMsgTime = "";
		state.IsIdleMsg = true;
		
		// Sent on every idle event, before the disconnect check.
		byte[] data = new byte[6];
		data[0] = (byte)0xBB;             // 帧头
		data[1] = (byte)0x0B;             // 信息类型
		data[2] = (byte)0x00;             // 长度MSB
		data[3] = (byte)0x0B;             // 长度LSB
		data[4] = (byte)0x0D;             // 帧尾 （0x0D对应字符回车）
		data[5] = (byte)0x0A;             // 帧尾 （0x0A对应字符换行）
		
		session.write(org.apache.mina.core.buffer.IoBuffer.wrap(data));                	// 发送数据给业务客户端
		
		// Example: after a message that follows an idle event the count is 0; the next idle event
		// only clears the time, and three more raise the count to 3 and close the session.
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
		Logger.log("[测试打印]，服务器发送异常...");
		// The entry is marked "NG" and reported before MINA's default exception handling runs.
		disconnectClient(session);
		super.exceptionCaught(session, cause);		
	}
	
	//**************************************************************************************************
	// 函数功能：sendHeartbeat 发送心跳数据
	public void sendHeartbeat(AsyncSocketState state) 
	{
			// Sent through sendBytes, so the frame is also logged.
			String sendCommandType = "BB 3A 00 3A 0D 0A";
			sendBytes(state,ByteUtils.hexStringToBytes(sendCommandType));	        
	}

	// 函数功能：processData 处理数据
	public void processData (byte[] recvBytes, org.apache.mina.core.session.IoSession session)
	{
		AsyncSocketState state = new AsyncSocketState();          // 业务客户端对象
		clients = this.reader.GetClientInfo();                    // 获取所有业务客户端
		String remoteAddr = "" + session.getRemoteAddress();                     // 获取客户端会话的IP与端号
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
		
		// -1 means no mode is known yet, either from Reader.DevMode in registerClient or from an
		// earlier recognised frame.
		if(state.dev_mode == -1) 
		{
			parseFrames(state,recvBytes);       // 尚未确定设备模式时，先按帧解析
		}
		else 
		{
			state.recvLength = recvBytes.length;            // 更新发送过来的数据长度到业务客户端对象
			recvData.CommandParsing(recvBytes, state);      // 解析业务客务端发送过来的数据
		}			
	}

	//***********************************************************************************************************************
	// 函数功能：parseFrames 按帧解析数据并确定设备模式
	public void parseFrames(AsyncSocketState state,byte[] recvBytes) 
	{
		int i = 0;

		int copyLen = recvBytes.length;
		// Bytes are appended at WriteIndex and kept between calls until a frame is recognised; if
		// they do not fit, earlier bytes are dropped and at most RecvNetData.length bytes are
		// copied.
		if (copyLen > state.RecvNetData.length - state.WriteIndex)
		{
			state.WriteIndex = 0;                                         // 缓冲区空间不足时丢弃尚未解析的旧数据
			copyLen = Math.min(copyLen, state.RecvNetData.length);
		}
		System.arraycopy(recvBytes, 0, state.RecvNetData,state.WriteIndex, copyLen);   // 将当前收到的数据放到RecvNetData字节数组
		state.WriteIndex = state.WriteIndex + copyLen;
		// Scans for a 0xBB byte whose byte two places on exists; that byte is the length, read
		// unsigned as 0 to 255.
		for (i = 0; i < state.WriteIndex; i++) 
		{
			if (state.RecvNetData[i] == (byte)0xBB && i + 2 < state.WriteIndex) 
			{
				int lengthIndex = i + 2;                      // 长度字节所在位置
				int frameLen = state.RecvNetData[lengthIndex] & 0xFF;
				// 0x0D must sit at i+frameLen+4 and 0x0A at i+frameLen+5, and the byte at
				// i+frameLen+6 decides the mode. Example: i=0 and frameLen=2 need at least 9
				// bytes.
				if (state.WriteIndex > frameLen + 3 + 3 + i) // 读取的数据长度满足协议 
				{
					if (state.RecvNetData[frameLen + 3 + 1 + i] == 0x0D) 
					{
						if (state.RecvNetData[frameLen + 3 + 2 + i] == 0x0A) 
						{
							// The whole buffer from index 0, including bytes before i, is passed
							// on, then the scan stops.
							if (state.RecvNetData[frameLen + 3 + 3 + i] == (byte)0xBB) 
							{
								state.dev_mode = Settings2.count;                   // 盘存6C模式
								
								byte[] itemp = new byte[state.WriteIndex];
								System.arraycopy(state.RecvNetData, 0, itemp, 0,state.WriteIndex);
								
								recvData.CommandParsing(itemp, state);  // 解析接收到的数据
								
								state.WriteIndex = 0;            // 解析完数据后，重置索引，供下次新一轮解析使用
								break;
							} 
							else if (state.RecvNetData[frameLen + 3 + 3 + i] == 126) 
							{
								// The four bytes after two 126 (0x7E) bytes become dev as eight
								// hex digits. Example: i=0 and frameLen=2 put the dev bytes at 10
								// to 13, so 14 bytes are needed.
								if (state.RecvNetData[frameLen + 3 + 4 + i] == 126) 
								{
									if (state.WriteIndex > frameLen + 3 + 8 + i) 
									{
										state.dev_mode = Settings2.mode;                   // 盘存6B模式
										state.dev = ByteUtils.byteToHex(state.RecvNetData[frameLen + 3 + 5 + i])
												+ ByteUtils.byteToHex(state.RecvNetData[frameLen + 3 + 6 + i])
												+ ByteUtils.byteToHex(state.RecvNetData[frameLen + 3 + 7 + i])
												+ ByteUtils.byteToHex(state.RecvNetData[i + (frameLen + 3 + 8)]);

										byte[] itemp = new byte[state.WriteIndex];
										System.arraycopy(state.RecvNetData, 0, itemp, 0,state.WriteIndex);

										recvData.CommandParsing(itemp,state);  // 解析接收到的数据
										// With IsCloseLastClient set, a second live connection
										// with the same dev makes closeDuplicateSessions close one
										// of them.
										if(reader.IsCloseLastClient)
										{
											closeDuplicateSessions(state.dev);
										}
																
										// Code "2" is sent only here, after CommandParsing and the
										// duplicate check, and carries the new dev.
										notifyReader("2",state);
										
										state.WriteIndex = 0;       // 解析完数据后，重置索引，供下次新一轮解析使用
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
			clients = this.reader.GetClientInfo();                // 获取所用客户端
			// brand counts live "NET" entries with this dev and conout keeps the first one's
			// index. Example: matches at 1 and 4 give brand 2, and entry 1 is closed and reported
			// with code "1".
			int brand = 0;
			int conout = 0;
		    	                                
			for (int i = 0; i < clients.size(); i++) 
			{
				if (clients.get(i).dev.equals(dev) && clients.get(i).state.equals("OK") && clients.get(i).types.equals("NET")) 
				{
			        if (brand == 0) 
			        {
			            conout = i;
			        }
					brand++;
				}
			}

			// Only the first match in list order is closed; any exception is swallowed.
			if (brand > 1) 
			{
				clients.get(conout).DisConnectTime = ByteUtils.currentTimestamp();
				clients.get(conout).state = "NG";
				clients.get(conout)._session.close();
				notifyReader("1",clients.get(conout));
			}			
		} catch (Exception e) {}
	}

	// 定时检查并关闭已断开的客户端会话
	class IdleChecker extends Thread
	{
		/**
		 * The loop runs while this is false; setting it to true ends the thread after its current
		 * pass.
		 */
		public boolean running = false;
		@Override
		public void run() {
			while(!running)
			{
				// Any exception, including an interrupt during sleep, is swallowed and the loop
				// continues.
				try {
					// Reloaded on each pass, so entries added since the last pass are checked.
					monitoredClients = reader.GetClientInfo();
					for (int i = 0; i < monitoredClients.size(); i++)
					{
						// Only live "NET" entries whose session passes isClosing() and fails isConnected() are
						// marked "NG", closed and reported with code "1".
						if (monitoredClients.get(i)._session.isClosing())
						{
							if (!monitoredClients.get(i)._session.isConnected())
							{
								if(monitoredClients.get(i).state.equals("OK") && monitoredClients.get(i).types.equals("NET"))
								{
									monitoredClients.get(i).DisConnectTime = ByteUtils.currentTimestamp();
									monitoredClients.get(i).state = "NG";
									monitoredClients.get(i)._session.close();
									notifyReader("1",monitoredClients.get(i));
								}
							}
						}
					}
					
					// The count includes "NG" entries, since they stay in the list. Example: 500
					// or more entries give passes 3 s apart, fewer give 1 s.
					if (monitoredClients.size() >= 500)
				    {
						Thread.sleep(3000);
					}
					else
					{
						Thread.sleep(1000);
					}
				} catch (Exception e) {}
			}
		}
	}
	
	public void startIdleChecker(){
		// The null check makes a second call do nothing, so at most one checker runs per handler.
		if(idleChecker == null)
		{
			idleChecker = new IdleChecker();
			idleChecker.start();
		}
	}
	
	public void notifyReader(String bz,AsyncSocketState state) 
	{
		String messageText = "";           // 本地客户端连接断开或者连接信息汇总
		String date = ByteUtils.currentTimestamp();
		// bz, timestamp, ip, port and dev joined by commas; dev is empty until parseFrames
		// recognises it.
		messageText =  bz +","+date+","+state.ip_addr+","+state.port+","+state.dev;
		callback.ReaderNotice(messageText);
	}
	
	    // 字节数组转换成十六进制字符串
	    public static String toHexString(byte[] bytes)
	    {

	        StringBuffer strb = new StringBuffer();

	        for (int i = 0; i < bytes.length;i++ )
	        {
	            String str = Integer.toHexString(bytes[i] & 0xFF);

	            // A single hex digit gets a leading '0', so 0x0A becomes "0A".
	            if (str.length() == 1) 
	            {
	                str = '0' + str;
	            }
	            strb.append((str.toUpperCase()));
	        }

	        return strb.toString();
	    }

}
