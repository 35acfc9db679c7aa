// Plain stand-in for the Baidu location SDK (com.baidu.location): a location device, not rebuilt. A fix is read from this
// machine's settings (system properties bx.location.latitude, .longitude, .province, .city, .district,
// .street, .streetNumber), with the defaults below.
package com.baidu.location;

public class BDLocation {
    private final double latitude = Double.parseDouble(setting("latitude", "39.9087"));
    private final double longitude = Double.parseDouble(setting("longitude", "116.3975"));
    private final String province = setting("province", "北京市");
    private final String city = setting("city", "北京市");
    private final String district = setting("district", "东城区");
    private final String street = setting("street", "东长安街");
    private final String streetNumber = setting("streetNumber", "1号");

    private static String setting(String name, String fallback) {
        return System.getProperty("bx.location." + name, fallback);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return 30f;
    }

    public float getDirection() {
        return 0f;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNumber() {
        return streetNumber;
    }
}
