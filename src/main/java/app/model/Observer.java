package app.model;

/**
 * Common type of the listeners a running task reports to; TaskHandle.setListener swaps one in.
 */
public interface Observer {
}
