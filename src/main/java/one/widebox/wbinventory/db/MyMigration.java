/*
 * Realm migration hook whose migrate body is empty, so no schema steps run when the version
 * changes.
 */
package one.widebox.wbinventory.db;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;

public class MyMigration implements RealmMigration {

    public MyMigration(){
    }

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
    }
}
