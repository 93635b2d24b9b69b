package alveria;

/**
 * Loading this class loads the native library behind UserContext.
 */
public abstract class Alveria {
    static { System.loadLibrary("gojni"); }

    private Alveria() {}

    public static void touch() {}
}
