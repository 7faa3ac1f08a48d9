/*
 * String codes for connection notices: connected, disconnected, device list request and serial
 * error reset.
 */
package uhf;

public class NoticeType {

    public static final String Connected ="0" ;    //已连接
    public static final String DisConnect ="1";  //已断开
    public static final String GetReaderDev ="2";   //获取读写器用户列表
    public static final String SerialErrorReset ="3";   //发生串口异常，同时关闭连接，促使读写器进行重连

}
