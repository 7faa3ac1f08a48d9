package codec;

/**
 * Fixed ring of 2000 slots; the static fields are shared by every instance.
 */
public class MessageQueue
{
    private static String[] buffer = new String[2000];
    public static int head = 0;
    public static int tail = 0;

    /**
     * There is no full check: after 2000 unread entries tail equals head and the queue reads as
     * empty.
     */
    public void enqueue(String m)
    {
        synchronized (buffer)
        {
            buffer[tail] = m;
            tail++;
            if (tail >= 2000)
            {
                tail = 0;
            }
        }
        return;
    }
    
    public String dequeue()
    {
        if (head != tail)
        {
            synchronized (buffer)
            {
                String m = buffer[head];
                head++;
                if (head >= 2000)
                {
                    head = 0;
                }
                return m;
            }
        }
        else
        {
            return "";
        }
    }
}
