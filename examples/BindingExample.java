/*
 * Sets a user and a group listener on the first of two UserContext objects, prints the listeners
 * each context reports and the first's login user ID, then runs the first through initResources,
 * unInitSDK and exit.
 */
import alveria.UserContext;
import alveria_callback.OnGroupListener;
import alveria_callback.OnUserListener;

/** Two native user contexts side by side; the README gives the command. */
public class BindingExample {
    public static void main(String[] args) {
        UserContext first = new UserContext(), second = new UserContext();
        first.setUserListener(new OnUserListener() {});
        first.setGroupListener(new OnGroupListener() {});
        System.out.println("first: " + first.userListener() + ", " + first.groupListener());
        System.out.println("second: " + second.userListener());
        System.out.println("login user ID: \"" + first.getLoginUserID() + "\"");
        first.initResources();
        first.unInitSDK();
        System.out.println("first after unInitSDK: " + first.userListener());
        first.exit();
    }
}
