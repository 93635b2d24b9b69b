/*
 * Empty interface: implementing it requires no method bodies at all.
 */
package alveria_callback;

public interface OnCustomBusinessListener {}
