/*
 * Replaces the Reader's private otg_cdc field with a UsbSerialOtgCdc through reflection, carrying
 * over the old instance's devinfo and Context. The callback comes from setPreferredCallBack, then
 * the Reader's _mc or mc field, then an empty implementation. It is written back into the Reader
 * before the replacement is built. Both install overloads lock on the class, and a later install
 * that finds the replacement already present returns true.
 */
package com.daldavo.util.usbserial;

import com.daldavo.util.Mylog;

import java.lang.reflect.Field;

import otg.OTG_Cdc;

import uhf.DeviceInformationTable;
import uhf.MultiLableCallBack;
import uhf.Reader;

/**
 * 通过反射把 {@code Reader.otg_cdc} 替换为 {@link UsbSerialOtgCdc}。
 *
 * <p>这里：
 * <ol>
 *   <li>若 {@code Reader.otg_cdc} 已经是我们的 {@link UsbSerialOtgCdc}，
 *       幂等返回 {@code true}。</li>
 *   <li>否则断开原有的 {@link OTG_Cdc} 实例（如有），沿用其 devinfo 与 Context，
 *       再把 {@code otg_cdc} 换成我们的实例。</li>
 * </ol>
 */
public final class UsbSerialOtgBridge {
    /**
     * Read by install(Reader) on each call; null defers to the callback already stored in the
     * Reader.
     */
    private static volatile MultiLableCallBack sPreferredCallBack;

    private UsbSerialOtgBridge() {
    }

    /**
     * 使用 {@link #setPreferredCallBack} 设置的回调（为 null 时取 Reader 现有回调）
     * 安装 {@link UsbSerialOtgCdc} 到 Reader.otg_cdc。
     */
    public static synchronized boolean install(Reader reader) {
        return install(reader, sPreferredCallBack);
    }

    private static MultiLableCallBack readCallBack(Reader reader) {
        // Tries _mc, then mc, returning the first field that holds a MultiLableCallBack; a missing
        // field or a value of another type moves on to the next name.
        for (String name : new String[] {"_mc", "mc"}) {
            try {
                Field f = Reader.class.getDeclaredField(name);
                f.setAccessible(true);
                Object o = f.get(reader);
                if (o instanceof MultiLableCallBack) {
                    return (MultiLableCallBack) o;
                }
            } catch (Throwable ignored) {
                // 继续尝试另一字段
            }
        }
        return null;
    }

    /**
     * 设置 {@link #install(Reader)} 使用的默认 {@link MultiLableCallBack}。
     */
    public static void setPreferredCallBack(MultiLableCallBack mc) {
        sPreferredCallBack = mc;
    }

    private static void writeCallBack(Reader reader, MultiLableCallBack mc) {
        // Sets the first of the two field names that exists; if neither exists the callback is not
        // stored and no error is raised.
        for (String name : new String[] {"_mc", "mc"}) {
            try {
                Field f = Reader.class.getDeclaredField(name);
                f.setAccessible(true);
                f.set(reader, mc);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * @param mc 为 null 时从 Reader 现有 _mc / mc 读取；仍为空则使用空实现兜底。
     * @return 是否成功注入 {@link UsbSerialOtgCdc} 到 Reader.otg_cdc
     */
    public static boolean install(Reader reader, MultiLableCallBack mc) {
        synchronized (UsbSerialOtgBridge.class) {
            if (reader == null) return false;
            try {
                Field otgField = Reader.class.getDeclaredField("otg_cdc");
                otgField.setAccessible(true);
                Object cur = otgField.get(reader);
                // An existing replacement is kept as is, and mc is not applied to it.
                if (cur instanceof UsbSerialOtgCdc) {
                    return true;
                }
                MultiLableCallBack cb = mc != null ? mc : readCallBack(reader);
                if (cb == null) {
                    cb = new MultiLableCallBack() {
                        @Override
                        public void ReaderNotice(String s) {
                        }

                        @Override
                        public void method(String s) {
                        }
                    };
                    Mylog.e("[usb-serial] Reader._mc 为空，使用兜底空回调");
                }
                DeviceInformationTable devinfo = null;
                // Disconnect errors are ignored so the install goes on.
                if (cur instanceof OTG_Cdc) {
                    devinfo = ((OTG_Cdc) cur).devinfo;
                    try {
                        ((OTG_Cdc) cur).disconnect();
                    } catch (Throwable ignored) {
                    }
                }
                // Falls back to the Reader's own devinfo field when there was no OTG_Cdc or it
                // held none; a value of another type throws and ends in false.
                if (devinfo == null) {
                    Field devField = Reader.class.getDeclaredField("devinfo");
                    devField.setAccessible(true);
                    devinfo = (DeviceInformationTable) devField.get(reader);
                }
                if (devinfo == null) {
                    Mylog.e("[usb-serial] install fail: devinfo missing");
                    return false;
                }
                // Runs only after devinfo is found, so a missing devinfo returns before the
                // Reader's callback is changed, though the old instance has already been
                // disconnected.
                writeCallBack(reader, cb);
                UsbSerialOtgCdc replacement = new UsbSerialOtgCdc(cb, reader, devinfo);
                // 复用原 OTG_Cdc 实例的 Context
                if (cur instanceof OTG_Cdc && ((OTG_Cdc) cur).context != null) {
                    replacement.setContext(((OTG_Cdc) cur).context);
                }
                // Swapped last, so an exception at any earlier step leaves otg_cdc pointing at the
                // old instance.
                otgField.set(reader, replacement);
                Mylog.e("[usb-serial] installed UsbSerialOtgCdc into Reader.otg_cdc");
                return true;
            } catch (Throwable t) {
                Mylog.e("[usb-serial] install exception: " + t.getMessage());
                return false;
            }
        }
    }
}
