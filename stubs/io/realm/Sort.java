package io.realm;

/**
 * Stand-in for Realm's enum (the real library needs its native engine): sort direction.
 */
public enum Sort {
    ASCENDING,
    DESCENDING
}
