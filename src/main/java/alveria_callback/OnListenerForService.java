/*
 * Declares nothing to implement; any class may implement it.
 */
package alveria_callback;

public interface OnListenerForService {}
