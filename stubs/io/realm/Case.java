/*
 * Stand-in for Realm's string comparison setting.
 */
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}
