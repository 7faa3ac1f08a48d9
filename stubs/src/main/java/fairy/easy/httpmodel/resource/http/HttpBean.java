package fairy.easy.httpmodel.resource.http;

/**
 * Stand-in for the fairy.easy http probe's result bean (not served): the HTTP status of the
 * probe (error, 200 = success), the downloaded size in KB, the speed in kbps and the times in ms.
 */
public class HttpBean {
    private int error;
    private double size;
    private int speed;
    private int time;
    private int totalTime;

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public double getSize() {
        return size;
    }

    public void setSize(double size) {
        this.size = size;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public void setTotalTime(int totalTime) {
        this.totalTime = totalTime;
    }
}
