/*
 * Reassembles reader byte streams into framed packets and routes each one by its command byte to a
 * matching parser. CommandParsing is the entry point. It picks DataFiltering (frames followed by a
 * 7-byte trailer) or DataFilteringModule (bare frames) from the connection's dev_mode. Either
 * filter carries a partial frame over to the next call in the connection state's
 * unProcessedBuffer. Each verified frame goes to DataAnalysis, which hands it to one of five
 * parser objects built with this instance, or reports a set-parameter reply through the callback
 * or the reader's storage queue. Network connections also start a 3-second timer that sends
 * heartbeat frames to the connection recorded by GetHeartConfig.
 */
package uhf;

import app.device.parse.DeviceReplyParser;
import app.device.parse.ReplyParser;
import app.device.parse.SensorMessageDecoder;
import parse.AccessTagParser;
import app.protocol.ProtocolDecoder;
import codec.ByteUtils;
import config.Settings2;

import java.util.Timer;
import java.util.TimerTask;

/// <summary>
/// 接收阅读器数据，进行数据拼接，过滤，并且解析处理
/// </summary>
public class RecvData {
	/**
	 * Static, so one flag gates heartbeats for every instance; the timer task sends nothing while
	 * it is false.
	 */
	public static Boolean heart_state = false;
	/**
	 * Connection the heartbeat is sent to; GetHeartConfig sets it from the latest frame longer
	 * than 5 bytes, and it is null until then.
	 */
	AsyncSocketState heart_clientstate;
	/**
	 * Set true by the first timer run; CommandParsing calls Send_Heart on network data while it is
	 * still false.
	 */
	public Boolean IsSendHeart = false;
	public String RecvData_2 = "";
	public MultiLableCallBack mc;
	SensorMessageDecoder tagsDataParsing;
	DeviceReplyParser moduleDataParsing;
	ReplyParser machineDataParsing;
	AccessTagParser accessTagsDataParsing;
	public Boolean IsCloseSerial = false;
	public Reader reader;
	/**
	 * Command byte echoed in each heartbeat frame; it starts at 0x40 and then follows the last
	 * frame recorded by GetHeartConfig.
	 */
	byte LastCmd = 0x40;
	// 心跳测试
	Timer time = new Timer();
	/**
	 * Sequence byte put in each heartbeat; it increments after every send and wraps from 127 to
	 * -128 as a Java byte.
	 */
	byte Heart_Count = 0;
	ProtocolDecoder androidMachineDataParsing;

	// 构造函数，类的实例化初始化
	public RecvData(MultiLableCallBack mc, Reader reader) {
		// The five parsers are created once per instance, each given the reader and this object,
		// and are reused for every frame DataAnalysis routes to them.
		this.reader = reader;
		this.mc = mc;
		tagsDataParsing = new SensorMessageDecoder(reader, this);
		moduleDataParsing = new DeviceReplyParser(reader, this);
		machineDataParsing = new ReplyParser(reader, this);
		accessTagsDataParsing = new AccessTagParser(reader, this);
		androidMachineDataParsing = new ProtocolDecoder(reader, this);
	}

	/// <summary>
	/// CRC验证
	/// </summary>
	/// <param name="crc">验证值</param>
	/// <param name="readerReplyByte">被验证的字节数组</param>
	/// <param name="startIndex">起始位置</param>
	/// <param name="len">验证长度</param>
	/// <returns>是否成功</returns>
	public Boolean CheckCRC(byte crc, byte[] readerReplyByte, int startIndex,
			int len) {
		// The check is an 8-bit additive sum with wraparound: for example, 0x10 + 0xF5 = 0x105,
		// which is kept as 0x05.
		byte _crc = 0x00;
		try {

			for (int i = startIndex; i < startIndex + len; i++) {
				_crc += readerReplyByte[i];
			}

			return _crc == crc ? true : false;

		} catch (Exception e) {

			// An index past the array end counts as a failed check instead of propagating.
			return false;
		}

	}

	// 获取客户端名称
	public void ClientGetDev(byte[] data, AsyncSocketState ar) {
		// Reads the four bytes before the last one; in a frame from DataFiltering these are
		// trailer bytes 2 to 5, the same bytes GetDev reads after 0x7E 0x7E.
		ar.dev = ByteUtils.byteToHex(data[data.length - 5])
				+ ByteUtils.byteToHex(data[data.length - 4])
				+ ByteUtils.byteToHex(data[data.length - 3])
				+ ByteUtils.byteToHex(data[data.length - 2]);
	}

	/// <summary>
	/// 处理阅读器的[心跳数据包]，[管理数据包]
	/// </summary>
	/// <param name="RecvData_1">[心跳数据包]或[管理数据包]</param>
	/// <param name="userState"></param>
	/// <returns>-1</returns>
	public int CommandParsing(byte[] RecvData_1, AsyncSocketState userState) {
		synchronized (RecvData_1) {
			// Both branches route by dev_mode the same way; network connections only add the
			// heartbeat start.
			if (userState.types.equals("NET")
					|| userState.types.equals("NET_ClientToServer")) {
				if (!IsSendHeart) {
					Send_Heart();
				}
				// Settings2.count selects bare frames and Settings2.mode selects frames with the
				// 7-byte trailer; any other dev_mode leaves the data unprocessed.
				if (userState.dev_mode == Settings2.count) {
					DataFilteringModule(RecvData_1, userState);
				} else if (userState.dev_mode == Settings2.mode) {
					DataFiltering(RecvData_1, userState);
				}
			} else {
				if (userState.dev_mode == Settings2.count) {
					DataFilteringModule(RecvData_1, userState);
				} else if (userState.dev_mode == Settings2.mode) {
					DataFiltering(RecvData_1, userState);
				}
			}
		}

		// Always -1, whatever was parsed.
		return -1;
	}

	/**
	 * 处理过滤标签数据 判断是否由首部，尾部组成，丢掉无用头尾
	 * 
	 * @param data
	 *            接收的完整数据
	 * @param userState
	 */
	public void DataFiltering(byte[] data, AsyncSocketState userState) {
		try {
			// 取发送进来的拼接连包数据
			if (userState.unProcessedBuffer != null) {
				synchronized (userState.unProcessedBuffer) {
					// Prepends the partial frame left by the previous call, then clears it so it
					// is used only once.
					userState.recvLength = data.length;
					// 拼接上次拼剩的数据
					byte[] _RecvData_1 = new byte[userState.unProcessedBuffer.length
							+ userState.recvLength];
					System.arraycopy(userState.unProcessedBuffer, 0,
							_RecvData_1, 0, userState.unProcessedBuffer.length);
					// 拼接上次拼剩的数据,以及本次接收的数据
					System.arraycopy(data, 0, _RecvData_1,
							userState.unProcessedBuffer.length,
							userState.recvLength);
					data = _RecvData_1;
					// 拼接完后，清空剩下数据
					userState.unProcessedBuffer = null;
				}
			}

			// 查找头部（0xBB）和尾部（0x0D,0x0A）的正确数据包，尾部之后还跟7个字节（0x7E,0x7E及Dev）
			for (int i = 0; i < data.length; i++) {

				// Bytes that are not 0xBB and lie outside a matched frame are skipped and lost.
				if (data[i] == (byte) 0xBB) {

					// 剩下的数据不足以读取包长度
					if ((i + 2) >= data.length) {
						// 保存剩下的数据
						int _count = data.length - i;
						// Fewer than 3 bytes from the header means the length byte is missing, so
						// the tail is kept and scanning stops.
						userState.unProcessedBuffer = new byte[_count];
						System.arraycopy(data, i, userState.unProcessedBuffer,
								0, _count);
						break;
					}

					// 头部标志+命令+包长度+数据+CRC+结尾+附加7字节
					if (1 + 1 + 1 + (data[i + 2] & 0xFF) + 1 + 2 + 7 > (data.length - i)) {
						// 保存剩下的数据
						int _count = data.length - i;
						// Example: length byte L=4 needs 3+4+1+2+7 = 17 bytes from the header; if
						// only 12 remain, those 12 are kept for the next call.
						userState.unProcessedBuffer = new byte[_count];
						System.arraycopy(data, i, userState.unProcessedBuffer,
								0, _count);
						break;
					}

					// 比较尾部字节
					if (data[i + 2 + 1 + (data[i + 2] & 0xFF) + 1] == 0x0D
							&& data[i + 2 + 1 + (data[i + 2] & 0xFF) + 2] == 0x0A) {

						// 校验CRC
						if (CheckCRC(data[i + 2 + 1 + (data[i + 2] & 0xFF)],
								data, i + 1, 2 + (data[i + 2] & 0xFF))) {
							// 取出当前数据包，包含尾部之后的7个字节
							int _count = 3 + 1 + (data[i + 2] & 0xFF) + 2 + 7;
							// Frame layout from i is 0xBB, command, length L, then L data bytes,
							// the checksum at i+3+L, 0x0D 0x0A at i+4+L and i+5+L, and 7 trailer
							// bytes. The checksum covers the command, the length and the data (L+2
							// bytes). With L=4 the copy is 13+4 = 17 bytes.
							byte[] _RecvData_1 = new byte[_count];
							System.arraycopy(data, i, _RecvData_1, 0, _count);
							// 调用处理函数
							DataAnalysis(_RecvData_1, 0, _RecvData_1.length,
									userState);

							// The first frame with a trailer fills userState.dev, and later frames
							// keep it. After this, i advances 13+L in total (the two explicit
							// steps plus the loop's own i++), landing on the byte after the
							// trailer; a checksum failure skips the same span.
							if ((userState.dev == null)
									|| (userState.dev.equals("")))
								ClientGetDev(_RecvData_1, userState);
							// 寻找下一条数据包
							i = i + 2 + (data[i + 2] & 0xFF) + 1 + 2 + 7 - 1;
							// 跳到下个包的起始位置
							i++;

						} else {
							// CRC校验失败，防止数据包中有其他包头
							i = i + 2 + (data[i + 2] & 0xFF) + 1 + 2 + 7 - 1;
							// 跳到下个包的起始位置
							i++;

						}
					} else {
						// 尾部不匹配，跳过命令字节
						i = i + 1;
					}

				}
			}

		} catch (Exception e) {
			// Any exception ends the scan of this buffer and is discarded.
			String error = "" + e + "";
			error += "";
			
		}
	}

	/**
	 * 处理过滤标签数据 判断是否由首部，尾部组成，丢掉无用头尾
	 * 
	 * @param data
	 *            接收的完整数据
	 * @param userState
	 */
	public void DataFilteringModule(byte[] data, AsyncSocketState userState) {
		// 取发送进来的拼接连包数据
		if (userState.unProcessedBuffer != null) {
			// Same merge of the saved partial frame as in DataFiltering.
			synchronized (userState.unProcessedBuffer) {
				userState.recvLength = data.length;
				// 拼接上次拼剩的数据
				byte[] _RecvData_1 = new byte[userState.unProcessedBuffer.length
						+ userState.recvLength];
				System.arraycopy(userState.unProcessedBuffer, 0, _RecvData_1, 0,
						userState.unProcessedBuffer.length);
				// 拼接上次拼剩的数据,以及本次接收的数据
				System.arraycopy(data, 0, _RecvData_1,
						userState.unProcessedBuffer.length, userState.recvLength);
				data = _RecvData_1;
				// 拼接完后，清空剩下数据
				userState.unProcessedBuffer = null;
			}
		}

		// 查找头部（0xBB）和尾部（0x0D,0x0A）的正确数据包
		for (int i = 0; i < data.length; i++) {

			// Frames here have no trailer: 0xBB, command, length L, L data bytes, checksum, then
			// 0x0D 0x0A, so 6+L bytes in all.
			if (data[i] == (byte) 0xBB) {

				// 剩下的数据不足以读取包长度
				if ((i + 2) >= data.length) {
					// 保存剩下的数据
					int _count = data.length - i;
					userState.unProcessedBuffer = new byte[_count];
					System.arraycopy(data, i, userState.unProcessedBuffer, 0,
							_count);
					break;
				}

				// 头部标志+命令+包长度+数据+CRC+结尾
				if (1 + 1 + 1 + (data[i + 2] & 0xFF) + 1 + 2 > (data.length - i)) {
					// 保存剩下的数据
					int _count = data[i + 2];
					// The rest from the header is saved. With L=4 a frame needs 10 bytes, so if 7
					// remain, all 7 are kept.
					_count = data.length - i;
					userState.unProcessedBuffer = new byte[_count];
					System.arraycopy(data, i, userState.unProcessedBuffer, 0,
							_count);
					break;
				}

				// 比较尾部字节
				if (data[i + 2 + 1 + (data[i + 2] & 0xFF) + 1] == 0x0D
						&& data[i + 2 + 1 + (data[i + 2] & 0xFF) + 2] == 0x0A) {

					// 校验CRC
					if (CheckCRC(data[i + 2 + 1 + (data[i + 2] & 0xFF)], data,
							i + 1, 2 + (data[i + 2] & 0xFF))) {
						// 取出当前数据包:0xBB[1]+命令[1]+包长度[1]+数据+(CRC)[1]+结尾(0xd,0xa)[2]
						int _count = 3 + 1 + (data[i + 2] & 0xFF) + 2;
						// The copied frame has no trailer, so userState.dev is not filled here,
						// and GetDev returns an empty device unless dev was already set.
						byte[] _RecvData_1 = new byte[_count];
						// After dispatch, i moves 6+L bytes in total to the byte after 0x0A; a
						// checksum failure skips the same span, and a tail mismatch moves just
						// past the command byte.
						System.arraycopy(data, i, _RecvData_1, 0, _count);
						// 调用处理函数
						DataAnalysis(_RecvData_1, 0, _RecvData_1.length,
								userState);
						// 寻找下一条数据包
						i = i + 2 + (data[i + 2] & 0xFF) + 2 + 1 - 1;
						// 跳到下个包的起始位置
						i++;
					} else {
						// CRC校验失败，防止数据包中有其他包头
						i = i + 2 + (data[i + 2] & 0xFF) + 2 + 1 - 1;
						// 跳到下个包的起始位置
						i++;

					}
				} else {
					// 尾部不匹配，跳过命令字节
					i = i + 1;
				}

			}
		}

	}
	
	 /**
     * 获取Dev
     * @param sData 接收到的字节数组
     * @param ProtocolHeadIndex 包头位置
     * @param DataLength
     * @param userState
     * @return
     */
    public String GetDev(byte[] sData, int ProtocolHeadIndex, int DataLength, AsyncSocketState userState) {
        String Dev = "";
        // index is the first byte after 0x0D 0x0A, at header + 3 + L + 1 + 2; for example, header
        // 0 with L=4 gives 10.
        int index = ProtocolHeadIndex + sData[ProtocolHeadIndex + 2] + 2 + 1 + 2 + 1;

        try {
            // A device already stored by ClientGetDev takes precedence over the bytes in this
            // frame.
            if ((userState.dev != null) && (!userState.dev.equals(""))) {
                Dev = userState.dev;
            } else {
                // All 7 trailer bytes must be present and the first two must be 0x7E; otherwise
                // the result stays empty.
                if ((index+7)<=sData.length)
                {
                    if ((sData[index] == 0x7e) && (sData[index + 1] == 0x7e))
                    {
                    	Dev = ByteUtils.byteToHex(sData[index + 2]) +
                                       ByteUtils.byteToHex(sData[index + 3]) +
                                       ByteUtils.byteToHex(sData[index + 4]) + ByteUtils.byteToHex(sData[index + 5]);
                    }
                }
            }
        } catch (Exception ex) {
            // Any read error yields an empty device.
            Dev = "";
        }
        return Dev;
    }


	
	/**
	 * 获取阅读器心跳检测配置
	 * @param ar
	 */
	public void GetHeartConfig(AsyncSocketState ar, byte[] data)
	{
		// Frames of 5 bytes or fewer leave the heartbeat target and the echoed command unchanged.
		if (data.length > 5)
		{
			heart_clientstate = ar;
			LastCmd = data[1];
		}
	}
	
	/***
	 * 调用集中器的callback,上报数据
	 * @param cmd
	 */
	public void SendMsgToCallBackMethod(String cmd)
	{
		// Empty messages are dropped.
		if(!cmd.equals(""))
		{
		    // While the reader is in storage mode, replies are queued on the reader instead of
		    // going to the callback.
		    if (reader.isReaderDataStorageState)
		    {
		        reader.AddReaderRespondData(cmd);
		    }
		    else
		    {
		    	mc.method(cmd);
		    }
		}
	}

	// 开始心跳
	public void Send_Heart() {
		// Runs immediately and then every 3000 ms on the Timer's background thread.
		time.schedule(new TimerTask() {
			@Override
			public void run() {
				if (!IsSendHeart) {
					IsSendHeart = true;
				}
				if (heart_state) {
					// Frame: 0xBB, 0xD0, length 4, then LastCmd, Heart_Count, 0x02 and 0x00 as the
					// four data bytes, then the checksum and 0x0D 0x0A.
					byte[] data = new byte[10];
					data[0] = (byte) 0xBB;
					data[1] = (byte) 0xD0;
					data[2] = 0x04;
					data[3] = LastCmd;
					data[4] = Heart_Count;
					data[5] = 0x02;
					data[6] = 0;
					data[7] = 0;
					// Uses the same additive sum CheckCRC verifies, over bytes 1 to 6; data[7]
					// starts at 0. Example: LastCmd 0x40 and count 0 give
					// 0xD0+0x04+0x40+0x00+0x02+0x00 = 0x116, stored as 0x16.
					for (int j = 1; j < 7; j++) {
						data[7] += data[j];
					}
					data[8] = 0x0D;
					data[9] = 0x0A;
					// Only network connections get heartbeats, and the count advances only when a
					// frame is sent.
					if (heart_clientstate != null
							&& (heart_clientstate.types.equals("NET") || heart_clientstate.types
									.equals("NET_ClientToServer"))) {
						
						reader.Send(heart_clientstate, data);
						Heart_Count++;
					}

				}

			}
		}, 0, 3000);

	}

	public void SerialMethodCallBack(String cmd) {
		String ReaderReplyMessage = "";

		// The device field is fixed to FF after an empty first field, giving ",FF,<cmd>".
		ReaderReplyMessage = "," + "FF" + "," + cmd;
		
		mc.method(ReaderReplyMessage);
	}

	public void SetParameters(byte[] RecvData1, int ProtocolHeadIndex,
			int DataLength, AsyncSocketState userState) {
		String Dev = "";

		String cmd = "";

		try {
			// This is the status byte right after the length byte. 0x01 reports 1, any other value
			// reports -1, and an exception reports -2, each sent as device, hex command and code.
			if (RecvData1[ProtocolHeadIndex + 3] == 0x01) {
				Dev = GetDev(RecvData1, ProtocolHeadIndex, DataLength,
						userState);
				cmd = Dev + ","
						+ ByteUtils.byteToHex(RecvData1[ProtocolHeadIndex + 1])
						+ "," + "1";

			} else {
				Dev = GetDev(RecvData1, ProtocolHeadIndex, DataLength,
						userState);
				cmd = Dev + ","
						+ ByteUtils.byteToHex(RecvData1[ProtocolHeadIndex + 1])
						+ "," + "-1";
			}

		} catch (Exception e) {
			cmd = Dev + ","
					+ ByteUtils.byteToHex(RecvData1[ProtocolHeadIndex + 1])
					+ "," + "-2";

		}

		// Goes through SendMsgToCallBackMethod, so storage mode and the empty-message check apply.
		SendMsgToCallBackMethod(cmd);
	}

	

	// 发送不支持的命令
	public void UnsupportedCommand(byte[] RecvData1, int ProtocolHeadIndex,
			int DataLength, AsyncSocketState userState) {
		String Dev = "";
		String ReaderReplyMessage = "";

		Dev = GetDev(RecvData1, ProtocolHeadIndex, DataLength, userState);
		ReaderReplyMessage = Dev
				+ ","
				+ ByteUtils.byteToHex(RecvData1[ProtocolHeadIndex + 1]) + ","
				+ "-3";
		

		// Code -3 goes straight to the callback, bypassing the reader's storage mode.
		mc.method(ReaderReplyMessage);

	}

	/**
	 * 根据命令字把数据包分发给对应的解析处理
	 */
	public boolean DataAnalysis(byte[] data, int ProtocolHeadIndex, int DataLength,
			AsyncSocketState userState) {
		// Runs before dispatch, so a frame of any command can update the heartbeat target.
		GetHeartConfig(userState, data);
		// A hex copy and a timestamp of the latest frame are kept on the connection state.
		userState.LastRecvCmdData = ByteUtils.toHexString(data);
		userState.LastRecvCmdDataTime = ByteUtils.currentTimestamp();
		byte LastCmd;
		
			// This is a local variable; only GetHeartConfig changes the LastCmd field.
			LastCmd = data[ProtocolHeadIndex + 1];
		
		// Each case returns true except the set-parameter group, which breaks out to
		// SetParameters.
		switch (LastCmd) {
		case (byte) 0xFD:
			moduleDataParsing.parseHexPayload(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xFB:
			moduleDataParsing.dispatchByCode(data, ProtocolHeadIndex, ProtocolHeadIndex, userState);
			return true;
		case (byte) 0x8A:
			moduleDataParsing.parseVersionBytes(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x8B:
			moduleDataParsing.parseVersionCodes(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x8C:
			moduleDataParsing.parseByLength(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x8D:
			moduleDataParsing.parseTripleValues(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x8E:
			moduleDataParsing.parseFlagByte(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x8F:
			moduleDataParsing.parseStatusByte(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x90:
			moduleDataParsing.parseVariantBytes(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x91:
			moduleDataParsing.parsePairedBytes(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x92:
			moduleDataParsing.parseScaledValue(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x94:
			moduleDataParsing.parseBitFields(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x95:
			// The absolute indexes data[3] and data[4] equal header+3 and header+4 because the
			// filters here pass 0 as the header index; other sub-byte combinations produce no
			// output.
			if(data[3] == 0x00)
			{
				if(data[4] == 0x00)
				{
					moduleDataParsing.parseTwoFields(data, ProtocolHeadIndex, DataLength, userState);
				}
				if(data[4] == 0x01)
				{
					moduleDataParsing.parseWordPair(data, ProtocolHeadIndex, DataLength, userState);
				}
			}
			else if(data[3] == 0x01)
			{
				if(data[4] == 0x00)
				{
					moduleDataParsing.parseTwoFieldsAlt(data, ProtocolHeadIndex, DataLength, userState);
				}
				if(data[4] == 0x01)
				{
					moduleDataParsing.parseThreeFields(data, ProtocolHeadIndex, DataLength, userState);
				}
			}
			return true;
		case (byte) 0x9E:
			moduleDataParsing.parseTwoWordValues(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xA0:
			moduleDataParsing.parseMultiWordValues(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xA2:
			moduleDataParsing.parseSwitchState(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xA6:
			moduleDataParsing.parseStatusBits(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xAA:
			moduleDataParsing.parseUnsignedByte(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xAC:
			moduleDataParsing.parseIndexedValue(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xE2:
			moduleDataParsing.parseSingleByte(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xE3:
			moduleDataParsing.parseThreeBytes(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xF4:
		case (byte) 0xF9:
			moduleDataParsing.parseIdAndValue(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xF5:
			moduleDataParsing.parseByteValue(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xF6:
			// Only sub-byte 0x00 is parsed; other values are consumed silently.
			if (data[3] == 0x00) {
				moduleDataParsing.parseUnsignedByteAlt(data, ProtocolHeadIndex, DataLength, userState);
			}
			return true;
		case (byte) 0xC4:
			machineDataParsing.parseFullStatus(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xCB:
			machineDataParsing.parseCertInfo(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0x93:
			machineDataParsing.parseShortStatus(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xD1:
			machineDataParsing.parseLongInfo(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xDB:
			machineDataParsing.dispatchShort(data, ProtocolHeadIndex, ProtocolHeadIndex, userState);
			return true;
		case (byte) 0xEB:
			machineDataParsing.dispatch(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case 0x3A:
			machineDataParsing.parseDeviceId(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xAB:
			machineDataParsing.parseNetworkInfo(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xC9:
			machineDataParsing.parseIdentityInfo(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xD4:
			machineDataParsing.parseHexPayload(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xD6:
			machineDataParsing.parseKeyPair(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xD8:
			machineDataParsing.parseToken16(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xE1:
			// Length byte 0x03 with first data byte 0x10 selects the bit-status parser; everything
			// else goes to the flag-reply parser.
			if (data[2] == (byte) 0x03 && data[3] == (byte) 0x10) {
				machineDataParsing.parseBitStatus(data, ProtocolHeadIndex, DataLength, userState);
				return true;
			} else {
				machineDataParsing.parseFlagReply(data, ProtocolHeadIndex, DataLength, userState);
				return true;
			}
		case (byte) 0xE6:
			if(data[3] == 0x01)
			{
				machineDataParsing.parseStatusReply(data, ProtocolHeadIndex, DataLength, userState);
			}
			else if (data[3] == 0x00)
			{
				machineDataParsing.parseTextMessage(data, ProtocolHeadIndex, DataLength, userState);
			}
			return true;
		case (byte) 0x96:
		case (byte) 0x97:
			// The same command is decoded differently by dev_mode; other modes produce nothing.
			if (userState.dev_mode == Settings2.mode)
				tagsDataParsing.decodeVoltageReport(data, ProtocolHeadIndex, DataLength, userState);
			else if (userState.dev_mode == Settings2.count)
				tagsDataParsing.decodeAlarmReport(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xF1:
			tagsDataParsing.decodeStatusReport(data, ProtocolHeadIndex, ProtocolHeadIndex, userState);
			return true;
		case 0x17:
			if (userState.dev_mode == Settings2.mode)
				tagsDataParsing.decodeCommandReply(data, ProtocolHeadIndex, DataLength, userState);
			else if (userState.dev_mode == Settings2.count)
				tagsDataParsing.decodeLevelReport(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case 0x79:
			tagsDataParsing.decodeSignalReport(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xF7:
			if (userState.dev_mode == Settings2.mode)
				tagsDataParsing.decodeDoseReport(data, ProtocolHeadIndex, DataLength, userState);
			else if (userState.dev_mode == Settings2.count)
				tagsDataParsing.decodeTemperatureReport(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case (byte) 0xF8:
			// data[3] chooses the decoder: 0x01 or 0x03, 0x20, or 0x30; other values are ignored.
			if (data[3] == 0x01 || data[3] == 0x03) {
				tagsDataParsing.decodeFrequencyReport(data, ProtocolHeadIndex, DataLength, userState);
			} else if (data[3] == 0x20) {
				tagsDataParsing.decodeRfmReport(data, ProtocolHeadIndex, DataLength, userState);
			} else if (data[3] == 0x30) {
				tagsDataParsing.decodeDistanceReport(data, ProtocolHeadIndex, DataLength, userState);
			}
			return true;
		case (byte) 0x99:
			 accessTagsDataParsing.parse99(data, ProtocolHeadIndex, DataLength, userState);
			 return true;
		case (byte) 0x9A:
			 accessTagsDataParsing.parse9A(data, ProtocolHeadIndex, DataLength, userState);
			 return true;   
		case (byte) 0x9B:
			 accessTagsDataParsing.parse9B(data, ProtocolHeadIndex, DataLength, userState);
			 return true;  
		case (byte) 0x9C:
			accessTagsDataParsing.parse9C(data, ProtocolHeadIndex, DataLength, userState);
			 return true;  	 			 			 
		case (byte) 0xC0:
			androidMachineDataParsing.dispatch(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case 0x0A:
			// Command 0x0A is reported as unsupported with code -3.
			UnsupportedCommand(data, ProtocolHeadIndex, DataLength, userState);
			return true;
		case 0x40:
		case (byte) 0xE4:
		case (byte) 0xE5:
			// These commands are accepted with no output.
			return true;
		// 以下命令按设置参数的应答上报
		case (byte) 0x80:
		case (byte) 0x81:
		case (byte) 0x82:
		case (byte) 0x83:
		case (byte) 0x85:
		case (byte) 0x87:
		case (byte) 0x88:
		case (byte) 0x89:
		case (byte) 0x98:
		case (byte) 0x9D:
		case (byte) 0x9F:
		case (byte) 0xA1:
		case (byte) 0xA9:
		case (byte) 0xC3:
		case (byte) 0xC7:
		case (byte) 0xC8:
		case (byte) 0xCC:
		case (byte) 0xCE:
		case (byte) 0xCF:
		case (byte) 0xD3:
		case (byte) 0xD5:
		case (byte) 0xD7:
		case (byte) 0xD9:
		case (byte) 0xFE:
			// Falls out of the switch so SetParameters reports the status byte.
			break;
		default:
			// Unknown commands produce no output but still return true.
			return true;
		}
		SetParameters(data, ProtocolHeadIndex, DataLength, userState);
		return true;
	}
	

}
