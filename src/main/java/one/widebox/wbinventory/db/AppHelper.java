/*
 * Writes and reads the single ConfigParam row keyed by ConfigParam.DEFAULT_ID, stamping its last
 * update time with either now or a fixed default.
 */
package one.widebox.wbinventory.db;

import android.os.Handler;

import java.util.Date;

import one.widebox.wbinventory.entities.ConfigParam;

public class AppHelper extends BaseDBHelper {


    public void saveOrUpdate(Handler handler) {
        ConfigParam configParam = new ConfigParam();
        configParam.setId(ConfigParam.DEFAULT_ID);
        configParam.setLastUpdateTime(new Date());
        // The upsert overwrites the row under DEFAULT_ID, so repeated calls leave one row; a
        // non-null handler gets a success message.
        saveOrUpdate(configParam, handler);
    }

    public void init(Handler handler) {
        ConfigParam configParam = new ConfigParam();
        configParam.setId(ConfigParam.DEFAULT_ID);
        configParam.setLastUpdateTime(ConfigParam.DEFAULT_DATE);
        saveOrUpdate(configParam, handler);
    }

    public ConfigParam findConfigParam() {
        // Returns a detached copy, or a new blank ConfigParam when no row exists yet.
        return findById(ConfigParam.class, ConfigParam.DEFAULT_ID);
    }

}
