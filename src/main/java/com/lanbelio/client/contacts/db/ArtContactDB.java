/*
 * Single shared access point to the contact database: it opens the default Realm lazily, queries
 * tags by their category type and releases the Realm on close.
 */
package com.lanbelio.client.contacts.db;

import com.lanbelio.client.contacts.bean.ArtGroupEntity;
import com.lanbelio.client.contacts.bean.ArtTagEntity;
import com.lanbelio.client.contacts.bean.ArtUserEntity;

import io.realm.Realm;

import java.util.List;

public class ArtContactDB {
    private static ArtContactDB instance;
    private Realm realm;

    public static synchronized ArtContactDB getInstance() {
        if (instance == null)
            instance = new ArtContactDB();
        return instance;
    }

    /**
     * The open Realm; after {@link #close()} the next call opens it again.
     */
    public Realm getRealm() {
        if (realm == null)
            realm = Realm.getDefaultInstance();
        return realm;
    }

    /**
     * The field is named as a string, so renaming ArtTagEntity.type breaks this query.
     */
    public List<ArtTagEntity> fetchTagsByType(int type) {
        return getRealm().where(ArtTagEntity.class).equalTo("type", type).findAll();
    }

    public void close() {
        if (realm != null) {
            realm.close();
            realm = null;
        }
    }

    /**
     * Pairs found users with found groups, the two lists that SearchUserGroupAdapter.setAll takes.
     */
    public static class ContactSearchResult {
        public List<ArtUserEntity> users;
        public List<ArtGroupEntity> groups;
    }
}
