/*
 * Has no methods; the tests pass empty anonymous instances to setUserListener.
 */
package alveria_callback;

public interface OnUserListener {}
