/*
 * Stand-in for Realm's list field of a model: a plain list.
 */
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {
}
