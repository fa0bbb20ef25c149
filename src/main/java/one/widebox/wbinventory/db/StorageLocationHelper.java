/*
 * Empty class with no members and no Realm access.
 */
package one.widebox.wbinventory.db;

public class StorageLocationHelper {

}
