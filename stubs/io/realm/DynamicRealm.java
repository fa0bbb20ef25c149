package io.realm;

/**
 * Stand-in for Realm's class (the real library needs its native engine). The in-memory store never
 * has an older schema, so migrations are never run and this has no members.
 */
public class DynamicRealm {
}
