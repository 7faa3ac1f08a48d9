package e.b.a.a.c.v;

public interface g_2 {

    // Shared instance, built once when the interface is loaded.
    g_2 a_4 = f_2.b();

    /**
     * In f_2, each call returns a fresh builder with nothing set.
     */
    a.a_2 a();
}
