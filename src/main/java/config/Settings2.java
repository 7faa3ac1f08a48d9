/*
 * Process-wide static mode and count values, starting at 1 and 0.
 */
package config;

public class Settings2
{
    public static int mode = 1;
    public static int count = 0;

    public Settings2()
    {
        super();
    }
}
