package netprobe.http.client.util;

/**
 * Stand-in for the netprobe http client's TimeUtil (not served): wall-clock milliseconds.
 */
public class TimeUtil {

    public static long now() {
        return System.nanoTime() / 1000000L;
    }

    public static int elapsedSince(long start) {
        return (int) (now() - start);
    }
}
