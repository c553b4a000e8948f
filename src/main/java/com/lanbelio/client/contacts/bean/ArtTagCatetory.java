/*
 * Plain tag category that pairs a numeric type with its display name.
 */
package com.lanbelio.client.contacts.bean;

public class ArtTagCatetory {
    public int type;
    public String name;

    public ArtTagCatetory(int type, String name) {
        this.type = type;
        this.name = name;
    }
}
