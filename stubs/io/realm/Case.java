package io.realm;

/**
 * Stand-in for Realm's enum (the real library needs its native engine): case handling of string
 * queries.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}
