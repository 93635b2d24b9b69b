/*
 * Declares no methods, so even an empty anonymous class implements it.
 */
package alveria_callback;

public interface OnAdvancedMsgListener {}
