/*
 * Stand-in for the base class of Realm's models.
 */
package io.realm;

public abstract class RealmObject {
}
