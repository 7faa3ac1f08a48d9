/*
 * Fixed 2000-slot string ring buffer whose storage, head and tail are static. All instances
 * therefore share one queue.
 */
package codec;

public class MessageQueue
{
    private static String[] buffer = new String[2000];
    public static int head = 0;
    public static int tail = 0;

    /**
     * When the ring is full, the oldest unread entry gives way to the new one.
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
            // Head equal to tail means empty, so at most 1999 entries are held. A full ring drops
            // the oldest entry.
            if (tail == head)
            {
                head = (head + 1) % 2000;
            }
        }
        return;
    }
    
    public String dequeue()
    {
        synchronized (buffer)
        {
            if (head != tail)
            {
                String m = buffer[head];
                head++;
                if (head >= 2000)
                {
                    head = 0;
                }
                return m;
            }
            else
            {
                // An empty queue returns an empty string, not null.
                return "";
            }
        }
    }
}
