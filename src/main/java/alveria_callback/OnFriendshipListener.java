/*
 * Carries no methods, so it only marks a listener's type.
 */
package alveria_callback;

public interface OnFriendshipListener {}
