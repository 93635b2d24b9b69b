/*
 * An empty-bodied listener type; implementing it requires no methods.
 */
package alveria_callback;

public interface OnMessageKvInfoListener {}
