/*
 * Defines no callbacks; implementations need no method bodies.
 */
package alveria_callback;

public interface OnSignalingListener {}
