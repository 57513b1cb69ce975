/*
 * Holds the fields of one LeanCloud TrainingField object as plain values that can be serialized.
 * Other code reads its name, coordinates and joined address for lists and maps.
 */
package com.obritor.data;

import com.avos.avoscloud.AVObject;

import java.io.Serializable;

/**
 * A training field. Serializable because a Coach holds one and Coach travels in intents.
 */
public class TrainingField implements Serializable {
    /**
     * Defaults of empty text and 0 are replaced by the constructor with the object's own values.
     */
    private String objectId = "";
    public String name = "";
    private String province = "";
    private String city = "";
    private String district = "";
    public String address = "";
    public double latitude = 0;
    public double longitude = 0;

    public TrainingField(AVObject field) {
        // The constructor copies each value once; later changes to the AVObject are not seen here.
        objectId = field.getObjectId();
        name = field.getString("name");
        province = field.getString("province");
        city = field.getString("city");
        district = field.getString("district");
        address = field.getString("address");
        latitude = field.getDouble("latitude");
        longitude = field.getDouble("longitude");
    }

    public String getObjectId() {
        return objectId;
    }

    public String getDistrict() {
        return district;
    }

    /**
     * City, district and street address run together, e.g. 武汉市洪山区珞喻路1号.
     */
    public String getCompleteAddress() {
        // The parts are joined with no separator and the province is left out; toString adds the
        // province in front.
        return city + district + address;
    }

    @Override
    public String toString() {
        // The address part here is the province plus the complete address.
        return "TrainingField{" +
                "objectId='" + objectId + '\'' +
                ", name='" + name + '\'' +
                ", address='" + province + getCompleteAddress() + '\'' +
                ", latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
