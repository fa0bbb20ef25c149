/*
 * Reads every stored Location as detached copies, so the list stays usable after the Realm is
 * closed.
 */
package one.widebox.wbinventory.db;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

import one.widebox.wbinventory.entities.Location;

public class LocationHelper extends BaseDBHelper {

    public List<Location> listLocation() {
        Realm realm = Realm.getDefaultInstance();
        // An empty table gives an empty list, not null.
        RealmResults<Location> locations = realm.where(Location.class).findAll();
        List<Location> list = realm.copyFromRealm(locations);
        realm.close();
        return list;
    }

}
