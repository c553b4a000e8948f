/*
 * Stand-in for Realm's query results: a plain list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}
