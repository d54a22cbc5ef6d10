package com.pritenor.cnc;

/**
 * One row of the local tables: the stored user, a test name, or a location with its city.
 */
public class GetterSetter {

    private String id, name, contact, emailID, photo, testName, locationName, cityName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setEmailID(String emailID) {
        this.emailID = emailID;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }
}
