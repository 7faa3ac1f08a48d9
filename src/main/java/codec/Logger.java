package codec;

/**
 * log has no side effects, yet callers still build its argument.
 */
public class Logger
{
    // logging is disabled, messages are discarded
    public static void log(String str)
    {
    }
}
