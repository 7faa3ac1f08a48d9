package tp.xmaihh.serialport.stick;

import java.io.InputStream;

/**
 * Stand-in for the tp.xmaihh serialport library's AbsStickPackageHelper (not served): cuts what
 * arrives on the port's input stream into the chunks handed to SerialHelper.onDataReceived.
 */
public interface AbsStickPackageHelper {
    byte[] execute(InputStream is);
}
