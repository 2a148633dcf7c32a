package app.runtime;

/**
 * Callback with one no-argument method, called by PeriodicTicker on each enabled tick.
 */
public interface TickListener {

    public void onTick();


}
