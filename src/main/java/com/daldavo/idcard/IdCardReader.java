/*
 * Drives an identity-card reader over a serial port. A single shared instance opens the port,
 * copies the photo library's data and license files into app storage, and then answers readInfo
 * calls. Each readInfo runs readCard, which sends three fixed frames in order (find, select, read)
 * with waits between them and checks a status byte in each reply. On a complete 1295-byte reply,
 * readCard splits the text block into infoFields and hands the photo block to IDCReaderSDK. The
 * outcome goes through the status field, which readInfo copies into an IdCardInfo with the parsed
 * fields.
 */
package com.daldavo.idcard;

import com.daldavo.serial.SerialConfig;
import com.daldavo.serial.SerialPortConnection;
import com.daldavo.serial2.SerialPortImpl;
import com.daldavo.locker.ui.AppGlobals;
import com.daldavo.util.AndroidUtil;
import com.daldavo.util.Mylog;
import com.ivsign.android.IDCReader.IDCReaderSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class IdCardReader extends SerialPortConnection {

    private static IdCardReader instance;
    private static boolean debugLog = false;
    /**
     * readCard writes the find, select and read frames in this order and judges each reply by its
     * byte at index 9.
     */
    private static final byte[] findCardCommand = {-86, -86, -86, -106, 105, 0, 3, 32, 1, 34};
    private static final byte[] selectCardCommand = {-86, -86, -86, -106, 105, 0, 3, 32, 2, 33};
    private static final byte[] readCardCommand = {-86, -86, -86, -106, 105, 0, 3, 48, 1, 50};
    /**
     * Static and reused for every reply, so the text and photo offsets read later refer to
     * whatever the last exchange left here.
     */
    private static final byte[] responseBuffer = new byte[1500];
    /**
     * Result of the last readCard: 1 is full success, 6 means the text was read but the photo was
     * not decoded, and negative values are failures, with -99 also used for any exception.
     */
    private int status = -99;
    private String[] infoFields;

    /**
     * Lazily builds the single reader at 115200 baud with parity 0; the path matters only on the
     * first call, and later calls return the existing reader whatever path they pass.
     */
    public static synchronized IdCardReader getInstance(String path) {
        if (instance == null) {
            SerialConfig config = new SerialPortImpl();
            config.setPath(path);
            config.setBaud(115200);
            config.setParity(0);
            instance = new IdCardReader(config);
        }
        return instance;
    }

    /**
     * The copied library files, the wltInit call and the zp.bmp photo location all use this
     * folder, so they must agree on it.
     */
    private String libDir() {
        return AppGlobals.appContext.getFilesDir() + "/wltlib";
    }

    /**
     * Runs on every construction and overwrites base.dat and license.lic; mkdir creates one folder
     * level under the app files directory.
     */
    private void initLibraries() {
        String tagertPath = libDir();
        File dir = new File(tagertPath);
        if (!dir.exists()) {
            dir.mkdir();
        }
        copyAsset("wltlilb_base.dat", dir + "/base.dat");
        copyAsset("wltlib_license.lic", dir + "/license.lic");
    }

    /**
     * Connects the port first; a failure while copying the library files is only logged, so the
     * reader is still created.
     */
    private IdCardReader(SerialConfig config) {
        super(config);
        this.infoFields = new String[10];
        connect();
        try {
            initLibraries();
        } catch (Throwable e) {
            Mylog.e(e);
        }
    }

    /**
     * Leaves its outcome only in status and infoFields; callers go through readInfo, which holds
     * the lock.
     */
    private void readCard() {
        this.status = -99;
        int datalen1, datalen2, datalen3;
        try {
            if (this.inputStream == null || this.outputStream == null) {
                this.status = -2;//串口流未初始化
                return;
            }
            this.outputStream.write(findCardCommand);
            // A fixed 200 ms wait gives the reader time to answer, and the reply is read once
            // without waiting for more.
            Thread.sleep(200L);
            datalen1 = this.inputStream.read(responseBuffer);
            if (debugLog) {
                Mylog.d(">>>>>datalen111--->" + datalen1);
            }
            // 159 & 255 cast to byte is -97, the value the find reply must carry at index 9 before
            // select is sent.
            if (responseBuffer[9] == (byte) (159 & 255)) {
                this.outputStream.write(selectCardCommand);
                Thread.sleep(200L);
                datalen2 = this.inputStream.read(responseBuffer);
                if (debugLog) {
                    Mylog.d(">>>>>datalen222--->" + datalen2);
                }
                // Select must answer with (byte) 144, that is -112, at index 9.
                if (responseBuffer[9] == (byte) (144 & 255)) {
                    this.outputStream.write(readCardCommand);
                    // The read reply is large, so it gets 1000 ms, plus another 500 ms if nothing
                    // is available yet.
                    Thread.sleep(1000L);
                    byte[] buffer = new byte[1500];
                    // keeps the select response length when no data arrives
                    datalen3 = datalen2;
                    if (this.inputStream.available() > 0) {
                        datalen3 = this.inputStream.read(buffer);
                        if (debugLog) {
                            Mylog.d(">>>>>datalen333--->" + datalen3);
                        }
                    } else {
                        Thread.sleep(1000L / 2L);
                        if (this.inputStream.available() > 0) {
                            datalen3 = this.inputStream.read(buffer);
                            if (debugLog) {
                                Mylog.d(">>>>>datalen333>>>--->>>" + datalen3);
                            }
                        }
                    }
                    int datalen33 = 0;
                    int indexbuffer2;
                    // A reply shorter than 1294 bytes is taken as the first of two chunks. It is
                    // copied to the front of responseBuffer, the port is polled again with the
                    // same 1000 ms plus 500 ms waits, and the second chunk is appended, so
                    // datalen33 is the sum, e.g. 1024 + 271 = 1295.
                    if (datalen3 < 1294) {
                        indexbuffer2 = 0;
                        for (int i = 0; i < datalen3; indexbuffer2++) {
                            responseBuffer[indexbuffer2] = buffer[i];
                            ++i;
                        }

                        Thread.sleep(1000L);
                        if (this.inputStream.available() > 0) {
                            datalen3 = this.inputStream.read(buffer);
                        } else {
                            Thread.sleep(1000L / 2L);
                            if (this.inputStream.available() > 0) {
                                datalen3 = this.inputStream.read(buffer);
                            }
                        }

                        for (int i = 0; i < datalen3; indexbuffer2++) {
                            responseBuffer[indexbuffer2] = buffer[i];
                            i++;
                        }
                        datalen33 = indexbuffer2;
                    } else {
                        indexbuffer2 = 0;
                        for (int i = 0; i < datalen3; indexbuffer2++) {
                            responseBuffer[indexbuffer2] = buffer[i];
                            i++;
                        }
                        datalen33 = indexbuffer2;
                    }

                    // Only exactly 1295 bytes with -112 again at index 9 count as a read; anything
                    // else is status -5.
                    if (datalen33 == 1295) {
                        if (responseBuffer[9] == (byte) (144 & 255)) {
                            // Bytes 14 to 269 are the 256-byte text block, which as UTF-16LE gives
                            // 128 characters.
                            byte[] data = new byte[256];

                            int i;
                            for (i = 0; i < 256; ++i) {
                                data[i] = responseBuffer[i + 14];
                            }

                            String temp = new String(data, "UTF-16LE");
                            temp = new String(temp.getBytes("UTF-8"));
                            // The fixed widths 15, 1, 2, 8, 35, 18, 15, 8, 8 and 18 add up to
                            // exactly 128 characters. readInfo maps slots 0 to 8 to name, gender,
                            // nation, birth date, address, ID number, issuing authority,
                            // valid-from and valid-to, and never reads slot 9.
                            int pos = 0;
                            this.infoFields[0] = temp.substring(pos, 15);
                            pos += 15;
                            this.infoFields[1] = temp.substring(pos, pos + 1);
                            ++pos;
                            this.infoFields[2] = temp.substring(pos, pos + 2);
                            pos += 2;
                            this.infoFields[3] = temp.substring(pos, pos + 8);
                            pos += 8;
                            this.infoFields[4] = temp.substring(pos, pos + 35);
                            pos += 35;
                            this.infoFields[5] = temp.substring(pos, pos + 18);
                            pos += 18;
                            this.infoFields[6] = temp.substring(pos, pos + 15);
                            pos += 15;
                            this.infoFields[7] = temp.substring(pos, pos + 8);
                            pos += 8;
                            this.infoFields[8] = temp.substring(pos, pos + 8);
                            pos += 8;
                            this.infoFields[9] = temp.substring(pos, pos + 18);
                            // Any gender code other than "1", blanks included, gives the second
                            // value.
                            if (this.infoFields[1].equals("1")) {
                                this.infoFields[1] = "男";
                            } else {
                                this.infoFields[1] = "女";
                            }

                            int ok2;
                            try {
                                // Text that is not a number leaves the nation empty, and so does a
                                // number NationCodes does not list.
                                ok2 = Integer.parseInt(this.infoFields[2].toString());
                                this.infoFields[2] = NationCodes.getNationName(ok2);
                            } catch (Exception e) {
                                this.infoFields[2] = "";
                            }

                            try {
                                // A nonzero wltInit result, any wltGetBMP result other than 1, or
                                // an exception gives status 6, which readInfo still treats as a
                                // successful text read.
                                ok2 = IDCReaderSDK.wltInit(libDir());
                                if (ok2 == 0) {
                                    byte[] bmpdata = new byte[1024];
                                    byte[] wltdata = new byte[]{ 5, 0, 1, 0, 91, 3, 51, 1, 90, -77, 30, 0};
                                    indexbuffer2 = 0;

                                    // The 1024-byte photo block starts at 270, right after the
                                    // text block, and ends before 1294, inside the 1295-byte
                                    // reply.
                                    for (int j = 0; j < 1024; indexbuffer2++) {
                                        bmpdata[indexbuffer2] = responseBuffer[j + 270];
                                        ++j;
                                    }

                                    ok2 = IDCReaderSDK.wltGetBMP(bmpdata, wltdata);
                                    if (ok2 == 1) {
                                        this.status = 1;//照片解码成功
                                    } else {
                                        this.status = 6;//照片解码失败
                                    }
                                } else {
                                    this.status = 6;//照片解码失败
                                }
                            } catch (Exception e) {
                                this.status = 6;//照片解码失败
                            }
                        } else {
                            this.status = -5;//检测到卡片，但是读取信息时失败
                        }
                    } else {
                        this.status = -5;//检测到卡片，但是读取信息时失败
                    }
                } else {
                    this.status = -4;//检测到卡片，但是卡片选择失败
                }
            } else {
                this.status = -3;//尝试寻卡时并没有检测到身份证
            }
        } catch (Exception e) {
            this.status = -99;//未知的错误
        }
    }


    /**
     * Synchronized so only one command sequence uses the port and the static buffer at a time;
     * errors are logged, and the record is returned as filled so far.
     */
    public synchronized IdCardInfo readInfo() {
        IdCardInfo info = new IdCardInfo();
        info.errorCode = -99;
        try {
            this.readCard();
            // Statuses 1 and 6 both copy the text fields; only 1 also points photoFile at zp.bmp
            // in the library folder.
            if (this.status >= 0) {
                info.errorCode = this.status;
                info.name = this.infoFields[0].trim();
                info.gender = this.infoFields[1].trim();
                info.nationality = this.infoFields[2].trim();
                // Not trimmed here, but parseDate trims its input itself.
                info.birthday = IdCardInfo.parseDate(this.infoFields[3]);
                info.address = this.infoFields[4].trim();
                info.idNumber = this.infoFields[5].trim();
                info.issuingAuthority = this.infoFields[6].trim();
                info.validFrom = IdCardInfo.parseDate(this.infoFields[7].trim());
                info.validTo = IdCardInfo.parseDate(this.infoFields[8].trim());
                if (this.status == 1) {
                    info.photoFile = new File(libDir(), "zp.bmp");
                } else {
                    info.photoFile = null;
                }
            } else {
                info.errorCode = this.status;
            }
        } catch (Throwable e) {
            Mylog.e(e);
        }
        return info;
    }

    /**
     * Copies in 1024-byte chunks and only logs failures; the output opens before the asset, so a
     * missing asset leaves an empty target file.
     */
    private void copyAsset(String asset, String target) {
        InputStream input = null;
        FileOutputStream output = null;
        try {
            output = new FileOutputStream(target);
            input = AppGlobals.appContext.getAssets().open(asset);
            byte[] buff = new byte[1024];
            for (int len; (len = input.read(buff)) != -1; ) {
                output.write(buff, 0, len);
            }
            output.flush();
        } catch (Exception e) {
            Mylog.e(e);
        } finally {
            AndroidUtil.closeQuietly(input);
            AndroidUtil.closeQuietly(output);
        }
    }
}
