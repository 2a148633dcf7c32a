/*
 * Keeps an ordered list of task keys with no duplicates and applies operations to the task inside
 * each key. dispatch attaches one observer as listener to every task. enableAll turns every task
 * on. toJson serializes the keys under "mainJson". Duplicates are judged by TaskKey's equals
 * method.
 */
package app.runtime;

import app.model.Observer;
import download.model.TaskKey;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton that keeps subscribers and forwards calls to them.
 */
public class SubscriberRegistry {

    private static SubscriberRegistry instance;
    private ArrayList<TaskKey> subscribers = new ArrayList<TaskKey>();

    private SubscriberRegistry() {
    }

    public static SubscriberRegistry getInstance() {
        if (instance == null) {
            instance = new SubscriberRegistry();
        }
        return instance;
    }

    /**
     * Each subscribed task gets the same observer, replacing whatever listener it had.
     */
    public void dispatch(Observer observer) {
        for (TaskKey observerTask : subscribers)
            observerTask.task.setListener(observer);
    }

    public boolean contains(TaskKey observerTask) {
        return subscribers.contains(observerTask);
    }

    public void clear() {
        subscribers.clear();
    }

    public void subscribe(TaskKey observerTask) {
        // A key already present by equals is not added again.
        if (!contains(observerTask))
            subscribers.add(observerTask);
    }

    public void enableAll() {
        for (TaskKey task : subscribers) {
            task.task.setEnabled(true);
        }
    }


    public void unsubscribe(TaskKey observerTask) {
        if (contains(observerTask))
            subscribers.remove(observerTask);
    }

    /**
     * With no subscribers the result is {"mainJson":[]}.
     */
    public String toJson() {
        JSONObject root = new JSONObject();
        JSONArray mainJson = new JSONArray();
        try {
            for (TaskKey key : subscribers)
                mainJson.put(key.toJson());


            root.put("mainJson", mainJson);
        } catch (JSONException e) {

            e.printStackTrace();
        }


        return root.toString();
    }

}
