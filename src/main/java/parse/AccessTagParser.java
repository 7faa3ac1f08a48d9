package parse;

import codec.ByteUtils;
import uhf.AsyncSocketState;
import uhf.Reader;
import uhf.RecvData;

/**
 * 标签访问指令（读 0x19、写 0x1A、锁 0x1B、灭活 0x1C）的应答解析，应答码为指令码加 0x80。
 * 数据区第一个字节为状态，1 为成功；读标签的应答在状态之后带读出的数据。
 * 结果经 RecvData 回调：dev,命令,1[,数据]，状态不为 1 时为 -1，帧不完整时为 -2。
 */
public class AccessTagParser {

    public RecvData recvData;

    public AccessTagParser(Reader reader, RecvData recvData) {
        this.recvData = recvData;
    }

    // 读标签应答：状态 + 读出的数据
    public void parse99(byte[] obbytes, int offset, int icounts, AsyncSocketState state) {
        String dev = recvData.GetDev(obbytes, offset, icounts, state);
        String reply;
        try {
            if (obbytes[3 + offset] == 0x01) {
                byte[] data = new byte[(obbytes[2 + offset] & 0xff) - 1];
                System.arraycopy(obbytes, 4 + offset, data, 0, data.length);
                reply = dev + "," + ByteUtils.byteToHex(obbytes[1 + offset]) + "," + "1" + "," + ByteUtils.toHexString(data);
            } else {
                reply = dev + "," + ByteUtils.byteToHex(obbytes[1 + offset]) + "," + "-1";
            }
        } catch (Exception ex) {
            reply = dev + "," + ByteUtils.byteToHex(obbytes[1 + offset]) + "," + "-2";
        }
        recvData.SendMsgToCallBackMethod(reply);
    }

    // 写标签应答
    public void parse9A(byte[] obbytes, int offset, int icounts, AsyncSocketState state) {
        parseStatus(obbytes, offset, icounts, state);
    }

    // 锁标签应答
    public void parse9B(byte[] obbytes, int offset, int icounts, AsyncSocketState state) {
        parseStatus(obbytes, offset, icounts, state);
    }

    // 灭活标签应答
    public void parse9C(byte[] obbytes, int offset, int icounts, AsyncSocketState state) {
        parseStatus(obbytes, offset, icounts, state);
    }

    private void parseStatus(byte[] obbytes, int offset, int icounts, AsyncSocketState state) {
        String dev = recvData.GetDev(obbytes, offset, icounts, state);
        String reply;
        try {
            if (obbytes[3 + offset] == 0x01) {
                reply = dev + "," + ByteUtils.byteToHex(obbytes[1 + offset]) + "," + "1";
            } else {
                reply = dev + "," + ByteUtils.byteToHex(obbytes[1 + offset]) + "," + "-1";
            }
        } catch (Exception ex) {
            reply = dev + "," + ByteUtils.byteToHex(obbytes[1 + offset]) + "," + "-2";
        }
        recvData.SendMsgToCallBackMethod(reply);
    }
}
