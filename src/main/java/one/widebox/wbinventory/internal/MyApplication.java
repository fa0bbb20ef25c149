package one.widebox.wbinventory.internal;

import android.app.Application;
import android.content.Context;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import one.widebox.wbinventory.db.MyMigration;

public class MyApplication extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        Realm.init(this);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new MyMigration())
                .build();
        Realm.setDefaultConfiguration(config);
    }

    /**
     * The application context; null until onCreate has run.
     */
    public static Context getContext() {
        return context;
    }
}
