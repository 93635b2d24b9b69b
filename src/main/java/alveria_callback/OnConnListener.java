/*
 * Has no methods; it is the type UserContext.connListener returns.
 */
package alveria_callback;

public interface OnConnListener {}
