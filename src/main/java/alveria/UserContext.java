/*
 * Wraps a native Go-side user context, identified by an integer reference number, as a Java
 * object. The go.Seq runtime tracks each wrapper so the native object stays tied to its Java
 * proxy. Every listener getter and setter, and the lifecycle calls, are native methods that act on
 * that object.
 */
package alveria;

import alveria_callback.OnAdvancedMsgListener;
import alveria_callback.OnConnListener;
import alveria_callback.OnConversationListener;
import alveria_callback.OnCustomBusinessListener;
import alveria_callback.OnFriendshipListener;
import alveria_callback.OnGroupListener;
import alveria_callback.OnListenerForService;
import alveria_callback.OnMessageKvInfoListener;
import alveria_callback.OnSignalingListener;
import alveria_callback.OnUserListener;

public final class UserContext implements go.Seq.Proxy {
    static { alveria.Alveria.touch(); }
    
    /**
     * The number go.Seq uses to find the native object; it is fixed for the life of this wrapper.
     */
    private final int refnum;
    
    /**
     * Records one more reference to the native object with go.Seq, then hands back the same
     * number.
     */
    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * Wraps an existing native object and registers this proxy with go.Seq.
     */
    UserContext(int refnum) { this.refnum = refnum; go.Seq.trackGoRef(refnum, this); }
    
    /**
     * Creates a new native object through __New and tracks its returned number.
     */
    public UserContext() { this.refnum = __New(); go.Seq.trackGoRef(refnum, this); }
    
    private static native int __New();
    
    
    
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof UserContext)) {
            return false;
        }
        
        return true;
    }
    
    @Override
    public int hashCode() {
        // Hashing an empty array always gives 1, so every instance has the same hash code.
        return java.util.Arrays.hashCode(new Object[] {});
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("UserContext").append("{");
        return b.append("}").toString();
    }
    
    /**
     * Each setter and getter pair reads or writes state held on the native side.
     */
    public native void setAdvancedMsgListener(OnAdvancedMsgListener _listener);
    public native OnAdvancedMsgListener advancedMsgListener();
    
    public native void setConversationListener(OnConversationListener _listener);
    public native OnConversationListener conversationListener();
    
    public native void setUserListener(OnUserListener _listener);
    public native OnUserListener userListener();
    
    public native void setFriendshipListener(OnFriendshipListener _listener);
    public native OnFriendshipListener friendshipListener();
    
    public native void setGroupListener(OnGroupListener _listener);
    public native OnGroupListener groupListener();
    
    public native void setCustomBusinessListener(OnCustomBusinessListener _listener);
    public native OnCustomBusinessListener businessListener();
    
    public native void setSignalingListener(OnSignalingListener _listener);
    public native OnSignalingListener signalingListener();
    
    public native void setMessageKvInfoListener(OnMessageKvInfoListener _listener);
    public native OnMessageKvInfoListener msgKvListener();
    
    public native void setForServiceListener(OnListenerForService _listener);
    public native OnListenerForService forServiceListener();
    
    public native OnConnListener connListener();
    public native String getLoginUserID();
    public native void initResources();
    public native void unInitSDK();
    public native void exit();
}
