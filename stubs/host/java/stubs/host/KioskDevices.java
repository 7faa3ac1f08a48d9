// Stand-in for the kiosk device's own hardware under Robolectric (shadows that KioskHost and the
// flow tests install): the camera, whose repeating request sends frames to its ImageReader targets;
// the device's JPEG encoder behind YuvImage; the CH340 USB serial adapter of the shelf light strip,
// whose cable carries bytes to and from a stub.reader.ReaderDevice; and the speech engine, which
// reports itself ready once it is up.
package stubs.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.speech.tts.TextToSpeech;
import android.view.Surface;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowTextToSpeech;

import stub.reader.ReaderDevice;

public final class KioskDevices {
    private KioskDevices() {
    }

    /** Installs the kiosk's front camera, id "0". */
    public static void installCamera(Context app) {
        CameraCharacteristics camera = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(camera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", camera);
    }

    /** A capture session: a repeating request sends five frames a second to its targets until the session closes. */
    @Implements(className = "android.hardware.camera2.impl.CameraCaptureSessionImpl", isInAndroidSdk = false)
    public static class Camera extends ShadowCameraCaptureSessionImpl {
        private Timer frames;

        @Implementation
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler)
                throws CameraAccessException {
            if (frames != null) frames.cancel();
            frames = new Timer("camera-frames", true);
            frames.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (Surface target : request.getTargets()) {
                        if (target instanceof Frames.Target) ((Frames.Target) target).frame();
                    }
                }
            }, 200, 200);
            return super.setRepeatingRequest(request, callback, handler);
        }

        @Implementation
        @Override
        protected void close() {
            if (frames != null) frames.cancel();
            super.close();
        }
    }

    /** An ImageReader as the camera fills it: each frame is a YUV_420_888 image of the reader's size. */
    @Implements(ImageReader.class)
    public static class Frames extends ShadowImageReader {
        @RealObject
        private ImageReader reader;
        private Target target;

        @Implementation
        @Override
        protected Surface nativeGetSurface() {
            if (target == null) target = new Target();
            return target;
        }

        @Implementation
        protected Image acquireLatestImage() {
            return new Frame(reader.getWidth(), reader.getHeight());
        }

        /** The reader's surface: a frame the camera sends tells the reader's listener. */
        class Target extends Surface {
            void frame() {
                ImageReader.OnImageAvailableListener listener = org.robolectric.util.ReflectionHelpers.getField(reader, "mListener");
                java.util.concurrent.Executor executor = org.robolectric.util.ReflectionHelpers.getField(reader, "mListenerExecutor");
                if (listener != null && executor != null) executor.execute(() -> listener.onImageAvailable(reader));
            }
        }
    }

    /** A camera frame: a grey ramp from left to right. */
    static final class Frame extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        Frame(int width, int height) {
            this.width = width;
            this.height = height;
            byte[] y = new byte[width * height];
            for (int i = 0; i < y.length; i++) y[i] = (byte) (i % width * 255 / width);
            byte[] chroma = new byte[width * height / 4];
            Arrays.fill(chroma, (byte) 128);
            planes = new Plane[] {plane(y, width), plane(chroma, width / 2), plane(chroma.clone(), width / 2)};
        }

        private static Plane plane(byte[] data, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return ByteBuffer.wrap(data);
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return System.nanoTime();
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
        }
    }

    /** The device's JPEG encoder for YuvImage (NV21): converts to RGB and compresses. */
    @Implements(YuvImage.class)
    public static class Jpeg {
        @Implementation
        protected static boolean nativeCompressToJpeg(byte[] yuv, int format, int width, int height, int[] offsets,
                int[] strides, int quality, OutputStream stream, byte[] tempStorage) {
            int[] argb = new int[width * height];
            for (int row = 0; row < height; row++) {
                for (int col = 0; col < width; col++) {
                    int y = yuv[offsets[0] + row * strides[0] + col] & 0xff;
                    int c = offsets[1] + row / 2 * strides[1] + col / 2 * 2;
                    int v = (yuv[c] & 0xff) - 128, u = (yuv[c + 1] & 0xff) - 128;
                    argb[row * width + col] = 0xff000000 | clamp(y + 1.402 * v) << 16
                            | clamp(y - 0.344 * u - 0.714 * v) << 8 | clamp(y + 1.772 * u);
                }
            }
            return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, stream);
        }

        private static int clamp(double value) {
            return (int) Math.max(0, Math.min(255, value));
        }
    }

    /** The speech engine: reports SUCCESS to the app's listener on the main thread once it is up (its service bound, a moment after it is made). */
    @Implements(TextToSpeech.class)
    public static class Speech extends ShadowTextToSpeech {
        @Implementation
        @Override
        protected int initTts() {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                if (getOnInitListener() != null) getOnInitListener().onInit(TextToSpeech.SUCCESS);
            }, 100);
            return TextToSpeech.SUCCESS;
        }

        /** What the engine says aloud is printed as `speech "<text>"`. */
        @Implementation
        @Override
        protected int speak(CharSequence text, int queueMode, android.os.Bundle params, String utteranceId) {
            System.out.println("speech \"" + text + "\"");
            return super.speak(text, queueMode, params, utteranceId);
        }
    }

    /** Plugs the CH340 USB serial adapter (vendor 0x1A86, one bulk IN/OUT interface) with this light-strip controller behind it. */
    public static void plugLightStrip(Context app, ReaderDevice controller) {
        BlockingQueue<Integer> toDevice = new LinkedBlockingQueue<>(), toApp = new LinkedBlockingQueue<>();
        UsbCable.toDevice = toDevice;
        UsbCable.toApp = toApp;
        controller.attach(new InputStream() {
            @Override
            public int read() throws java.io.IOException {
                try {
                    return toDevice.take();
                } catch (InterruptedException e) {
                    throw new java.io.InterruptedIOException();
                }
            }

            @Override
            public int read(byte[] b, int off, int len) throws java.io.IOException {
                b[off] = (byte) read();
                int n = 1;
                for (Integer v; n < len && (v = toDevice.poll()) != null; n++) {
                    b[off + n] = (byte) (int) v;
                }
                return n;
            }
        }, new OutputStream() {
            @Override
            public void write(int b) {
                toApp.add(b & 0xff);
            }
        });
        UsbInterface iface = new UsbInterface(0, 0, "serial", 0xFF, 1, 2);
        iface.setEndpoints(new Parcelable[] {
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0),
                new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 32, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0x80, 50);
        config.setInterfaces(new Parcelable[] {iface});
        UsbDevice ch340 = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x1A86, 0x7523, 0xFF, 0, 0, "WCH", "USB Serial",
                "2.64", new UsbConfiguration[] {config}, "1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(ch340, true);
    }

    /** The USB cable of the adapter last plugged: bulk OUT goes to the controller, bulk IN reads what it answers. */
    @Implements(UsbDeviceConnection.class)
    public static class UsbCable {
        static volatile BlockingQueue<Integer> toDevice = new LinkedBlockingQueue<>();
        static volatile BlockingQueue<Integer> toApp = new LinkedBlockingQueue<>();

        @Implementation
        protected boolean claimInterface(UsbInterface intf, boolean force) {
            return true;
        }

        @Implementation
        protected boolean releaseInterface(UsbInterface intf) {
            return true;
        }

        @Implementation
        protected int controlTransfer(int type, int request, int value, int index, byte[] buffer, int length, int timeout) {
            return 0;
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) throws InterruptedException {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                for (int i = 0; i < length; i++) {
                    toDevice.add(buffer[i] & 0xff);
                }
                return length;
            }
            BlockingQueue<Integer> in = toApp;
            Integer v = in.poll(timeout, TimeUnit.MILLISECONDS);
            int n = 0;
            for (; v != null && n < length; v = n < length ? in.poll() : null) {
                buffer[n++] = (byte) (int) v;
            }
            return n;
        }
    }
}
