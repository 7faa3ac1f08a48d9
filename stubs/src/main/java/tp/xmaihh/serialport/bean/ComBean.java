package tp.xmaihh.serialport.bean;

/**
 * Stand-in for the tp.xmaihh serialport library's ComBean (not served): one chunk of bytes
 * received on a port.
 */
public class ComBean {
    public byte[] bRec;

    public ComBean(byte[] buffer, int size) {
        bRec = new byte[size];
        System.arraycopy(buffer, 0, bRec, 0, size);
    }
}
