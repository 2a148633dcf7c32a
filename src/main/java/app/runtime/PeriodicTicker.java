/*
 * Runs one background thread, created lazily with the first listener, that sleeps a second per
 * loop and then calls onTick only when enabled is set. startTicking starts the thread at most
 * once. setEnabled pauses or resumes ticks from other threads. An interrupt ends the thread.
 */
package app.runtime;

/**
 * Calls the listener once a second while enabled.
 */
public class PeriodicTicker extends Thread {

    private TickListener listener;

    /**
     * Guards against calling start twice, which Thread rejects with IllegalThreadStateException.
     */
    private boolean running = false;
    /**
     * volatile so a change made on another thread is seen by the loop on its next pass.
     */
    private volatile boolean enabled = false;

    private static PeriodicTicker instance;

    private PeriodicTicker(TickListener listener) {
        this.listener = listener;
    }

    public static PeriodicTicker getInstance(TickListener listener) {
        if (instance == null) {
            instance = new PeriodicTicker(listener);
        }
        return instance;
    }

    public void startTicking() {
        if (!running) {
            running = true;
            start();
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    @Override
    public void run() {
        while (running) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                return;
            } catch (Exception e) {
                return;
            }

            // The flag is checked after the sleep, so the first tick comes at least one second
            // after enabling.
            if (enabled) {
                listener.onTick();
            }
        }
    }


}
