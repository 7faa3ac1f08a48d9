package uhf;

/**
 * 读写器回调：method 收到解析后的应答串（dev,命令,结果,...），ReaderNotice 收到连接通知
 * （类型,时间,ip,端口,dev，类型见 NoticeType）。
 */
public interface MultiLableCallBack {

    void method(String paramString);

    void ReaderNotice(String paramString);
}
