package io.realm;

/**
 * Stand-in for Realm's interface (the real library needs its native engine). The in-memory store
 * starts empty on every run, so it never calls migrate.
 */
public interface RealmMigration {

    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
