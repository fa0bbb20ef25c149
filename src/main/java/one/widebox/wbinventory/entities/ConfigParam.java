/*
 * Keeps the app settings in one Realm row whose key is DEFAULT_ID. lastUpdateTime starts from
 * DEFAULT_DATE, which is the epoch, and is replaced by later times.
 */
package one.widebox.wbinventory.entities;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Single app settings row, stored under DEFAULT_ID.
 */
public class ConfigParam extends RealmObject {

    /**
     * Every read and write of the settings row uses this key; because id is the primary key, a
     * second id would create a second settings row.
     */
    public static final Long DEFAULT_ID = 1L;
    // "never updated": asks the server for everything
    public static final Date DEFAULT_DATE = new Date(0);

    @PrimaryKey
    private Long id;
    /**
     * May be null on a row where it has not been set.
     */
    private Date lastUpdateTime;

    public ConfigParam() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
        this.lastUpdateTime = lastUpdateTime;
    }
}
