/*
 * Realm-stored user, searched and listed by its username.
 */
package com.lanbelio.client.contacts.bean;

import io.realm.RealmObject;

public class ArtUserEntity extends RealmObject {
    public String username;
}
