package one.widebox.wbinventory.components;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the app's screens in the order they were opened, so back and toolbar handlers can close
 * the current one.
 */
public class AppManager {

    private static final AppManager instance = new AppManager();

    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static AppManager getAppManager() {
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        removeStale();
        if (!activityStack.contains(activity)) {
            activityStack.add(activity);
        }
    }

    /**
     * Finishes the newest added activity that is still alive.
     */
    public synchronized void finishActivity() {
        removeStale();
        if (!activityStack.isEmpty()) {
            Activity activity = activityStack.remove(activityStack.size() - 1);
            activity.finish();
        }
    }

    // Drops screens that were closed some other way, so they are neither finished twice nor leaked.
    private void removeStale() {
        Iterator<Activity> iterator = activityStack.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (activity.isFinishing() || activity.isDestroyed()) {
                iterator.remove();
            }
        }
    }
}
