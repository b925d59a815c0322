package models;

/**
 * The place to look for other alerts at: an alert at the same address or the same coordinates is
 * a duplicate unless its id is the one given here.
 */
public class DuplicateAlertQuery {
    int id;
    String address;
    double latitude;
    double longitude;

    public DuplicateAlertQuery(int id, String address, double latitude, double longitude) {
        this.id = id;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
