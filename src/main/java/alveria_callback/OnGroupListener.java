/*
 * Has no methods; instances go to UserContext through setGroupListener.
 */
package alveria_callback;

public interface OnGroupListener {}
