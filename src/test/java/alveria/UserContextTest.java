/*
 * Checks how UserContext holds listeners: each stays on its own context, unInitSDK clears them,
 * and they live while a proxy or an incRefnum reference remains, then are released; it also pins
 * the fixed results of equals, hashCode and toString.
 */
package alveria;

import static org.junit.Assert.*;

import alveria_callback.OnUserListener;
import java.lang.ref.WeakReference;
import org.junit.Test;

public class UserContextTest {
    /**
     * A separate method, so once it returns no local in the test keeps the listener reachable and
     * the caller holds it only weakly.
     */
    private static WeakReference<OnUserListener> setUserListener(UserContext context) {
        OnUserListener listener = new OnUserListener() {};
        context.setUserListener(listener);
        return new WeakReference<>(listener);
    }

    /**
     * Runs up to 20 rounds of System.gc plus a 50 ms sleep, so it gives up after about one second
     * and reports whether the referent is gone.
     */
    private static boolean collected(WeakReference<?> ref) throws InterruptedException {
        for (int i = 0; i < 20 && ref.get() != null; i++) {
            System.gc();
            Thread.sleep(50);
        }
        return ref.get() == null;
    }

    @Test
    public void contextIsFreedOnceItsProxiesAreCollected() throws Exception {
        UserContext context = new UserContext();
        WeakReference<OnUserListener> listener = setUserListener(context);
        // The refnum reaches the native context apart from this proxy, so a second proxy can be
        // built for it after this one is collected.
        int refnum = context.incRefnum();
        WeakReference<UserContext> proxy = new WeakReference<>(context);
        context = null;
        assertTrue(collected(proxy));
        assertFalse("incRefnum's reference keeps the context", collected(listener));
        UserContext again = new UserContext(refnum);
        // The new proxy reports the same listener, so the context outlived its first proxy with
        // its state intact.
        assertSame(listener.get(), again.userListener());
        again = null;
        assertTrue("a freed context lets its listeners go", collected(listener));
    }

    @Test
    public void aListenerIsKeptOnItsOwnContext() {
        UserContext context = new UserContext(), other = new UserContext();
        OnUserListener listener = new OnUserListener() {};
        context.setUserListener(listener);
        assertSame(listener, context.userListener());
        assertNull(other.userListener());
    }

    @Test
    public void nothingSetsConnListenerOrLoginUser() {
        UserContext context = new UserContext();
        assertNull(context.connListener());
        assertEquals("", context.getLoginUserID());
    }

    @Test
    public void unInitSDKDropsTheListeners() {
        UserContext context = new UserContext();
        context.initResources();
        context.setUserListener(new OnUserListener() {});
        context.unInitSDK();
        assertNull(context.userListener());
        context.exit();
    }

    @Test
    public void valueMethodsAsWritten() {
        UserContext context = new UserContext();
        // Two separate contexts compare equal and hash to 1, as these assertions pin down.
        assertEquals(context, new UserContext());
        assertNotEquals(context, "UserContext{}");
        assertEquals(1, context.hashCode());
        assertEquals("UserContext{}", context.toString());
    }
}
