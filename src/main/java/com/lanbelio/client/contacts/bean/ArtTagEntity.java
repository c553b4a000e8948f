package com.lanbelio.client.contacts.bean;

import io.realm.RealmList;
import io.realm.RealmObject;

public class ArtTagEntity extends RealmObject {
    /**
     * The type of the tag category ({@link ArtTagCatetory#type}) this tag belongs to.
     */
    public int type;
    public RealmList<ArtUserEntity> users = new RealmList<>();
}
