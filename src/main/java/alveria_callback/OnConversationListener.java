/*
 * A listener type with no methods for an implementor to supply.
 */
package alveria_callback;

public interface OnConversationListener {}
