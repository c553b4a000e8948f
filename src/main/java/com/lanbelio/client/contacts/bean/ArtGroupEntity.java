/*
 * Realm-stored group, searched and shown by its name.
 */
package com.lanbelio.client.contacts.bean;

import io.realm.RealmObject;

public class ArtGroupEntity extends RealmObject {
    public String name;
}
