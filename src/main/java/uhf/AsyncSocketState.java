/*
 * Per-connection state record that carries either a MINA IoSession or a SocketTransceiver, plus
 * text fields naming the link and the device. It also holds timestamps and a 10 KB receive buffer
 * with a write index and error counters, so partial packets can be gathered across reads.
 */
package uhf;

import java.io.Serializable;

import reader.net.SocketTransceiver;

import org.apache.mina.core.session.IoSession;

//远程对象类型，外部通讯连接句柄用
@SuppressWarnings("serial")
public class AsyncSocketState implements Serializable {

    public IoSession _session;
    public String types;// 连接类型 NET UART
    public String ip_addr;
    public String port;
    /**
     * Serial-port name, which DeviceInformationTable.Register compares for non-NET entries; NET
     * entries are matched on ip_addr and port instead.
     */
    public String com;
    public String dev;
    public String state;
    public String ConnectTime;
    public String DisConnectTime;

    /**
     * Starts at -1, and no constructor here changes it.
     */
    public int dev_mode = -1;

    // 最后一次接收到的数据包用Hex字符串表示
    public String LastRecvCmdData;
    // 最后一次接收到的数据包接收时间
    public String LastRecvCmdDataTime;

    // 接收网络数据用的缓存
    public byte[] RecvNetData = new byte[10 * 1024];
    // 数据接收缓存写入指针
    public int WriteIndex = 0;
    // 连续TCP接收失败计数器
    public int NetErrorCount = 0;
    // 放弃的未完成指令的数据长度
    public int NetErrorGiveUpDataLen = 0;
    // 指示是否是心跳信息
    public Boolean IsIdleMsg = false;
    // 保存最后一次接收客户端消息的时间 默认为空
    public String LsatRecvMsgTime = "";

    /**
     * 接收到的未完成数据包
     **/
    public byte[] unProcessedBuffer;
    public int recvLength;
    /**
     * 网络收发器对象
     **/
    public SocketTransceiver socketTransceiver;

    public AsyncSocketState() {

    }

    /**
     * Each constructor fills one handle and leaves the other null, so callers must check which one
     * is set.
     */
    public AsyncSocketState(IoSession session) {
        this._session = session;
    }

    public AsyncSocketState(SocketTransceiver st) {
        this.socketTransceiver = st;
    }
}
