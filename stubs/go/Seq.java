// Stand-in for gomobile's Java runtime: reference counts, kept in stubs/gojni.c.
package go;

import java.lang.ref.Cleaner;

public class Seq {
    private static final Cleaner cleaner = Cleaner.create();

    public interface Proxy {
        int incRefnum();
    }

    public static void incGoRef(int refnum, Object obj) { incRef(refnum); }

    /** Drops a reference to refnum's native object once obj is collected. */
    public static void trackGoRef(int refnum, Object obj) { cleaner.register(obj, () -> decRef(refnum)); }

    private static native void incRef(int refnum);

    private static native void decRef(int refnum);
}
