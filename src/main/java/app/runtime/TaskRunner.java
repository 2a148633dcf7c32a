package app.runtime;

import android.os.AsyncTask;

import ctb.iab.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import objects.QueuedTask;

/**
 * Singleton that keeps a queue of tasks and starts them one at a time.
 */
public class TaskRunner extends Thread {


    private static TaskRunner instance;
    private boolean running = false;

    private TaskRunner() {
    }

    /**
     * A Thread can be started only once. After shutdown clears the instance, the next call builds
     * a fresh runner.
     */
    public static TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    private QueuedTask currentTask;

    /**
     * Starts the polling thread on the first call only. Later calls do nothing while running is
     * true.
     */
    public void ensureStarted() {
        if (!running) {
            running = true;
            start();
        }
    }

    /**
     * The loop stops at its next check of running. Only tasks that are RUNNING get cancelled here.
     */
    public synchronized void shutdown() {
        running = false;
        instance = null;

        for (QueuedTask task : tasks)
            if (task.getTask().getStatus() == AsyncTask.Status.RUNNING)
                task.getTask().cancel(true);
    }


    public synchronized boolean hasTasks() {
        return !tasks.isEmpty();
    }

    @Override
    public void run() {
        while (running) {

            if (!tasks.isEmpty()) {

                //get a pending task
                if (currentTask == null || currentTask.getTask().getStatus() == AsyncTask.Status.FINISHED) {
                    // Only one task runs at a time. A new one is picked only when none was started
                    // or the last one finished. The first PENDING task in insertion order wins.
                    currentTask = null;
                    // addTask may change the list from another thread meanwhile.
                    synchronized (this) {
                        for (QueuedTask task : tasks) {
                            if (task.getTask().getStatus() == AsyncTask.Status.PENDING) {
                                currentTask = task;
                                break;
                            }
                        }
                    }

                    //try to execute it
                    if (currentTask != null) {
                        currentTask.execute();
                    }
                }
                // Dropping FINISHED entries keeps hasTasks and the duplicate check in addTask
                // limited to unfinished work.
                removeFinishedTasks();

            }
            try {
                // Poll interval of one second, so a task starts at most about a second after
                // the previous one ends; an empty queue waits the same, without spinning.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private synchronized void removeFinishedTasks() {
        Utils.logInfo(getClass(), "clear dTas " + tasks.size());
        if (!tasks.isEmpty()) {
            // Removing through the iterator avoids a ConcurrentModificationException in this loop.
            for (Iterator<QueuedTask> iterator = tasks.iterator(); iterator.hasNext();) {
                QueuedTask task = iterator.next();

                if (task.getTask().getStatus() == AsyncTask.Status.FINISHED)
                    iterator.remove();
            }
        }
    }

    public synchronized void addTask(QueuedTask task) {
        // Tasks without requests are never queued.
        if (task.getRequests() ==  null || task.getRequests().length == 0) {
            Utils.logInfo(getClass(), "Return " + task.getRequests());
            return;
        }

        // skip tasks whose first request is already pending or running
        for (QueuedTask t : tasks)
            if (t.getTask().getStatus() == AsyncTask.Status.PENDING || t.getTask().getStatus() == AsyncTask.Status.RUNNING)
                if (t.getRequests() != null && t.getRequests().length > 0 && t.getRequests()[0].getAction() == task.getRequests()[0].getAction()) {
                    Utils.logInfo(getClass(), "Return " + t.getTask().getStatus());
                    return;
                }

        Utils.logInfo(getClass(), "ADD TASK and new Size: " + tasks.size());
        tasks.add(task);

    }

    private ArrayList<QueuedTask> tasks = new ArrayList<QueuedTask>();
}
