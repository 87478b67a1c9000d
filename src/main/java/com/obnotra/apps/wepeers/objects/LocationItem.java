/*
 * Describes a place by name, description, optional latitude and longitude, and a code, built
 * through one of four constructors that fill different subsets of these fields. Fields a
 * constructor does not set stay null.
 */
package com.obnotra.apps.wepeers.objects;

public class LocationItem {

    /**
     * Each constant's value equals the name of one of the fields nameLocation, desLocation and
     * codeLocation.
     */
    public static final String NAMELOCATION = "nameLocation";
    public static final String DESLOCATION = "desLocation";
    public static final String CODELOCATION = "codeLocation";

    private String nameLocation;
    private String desLocation;
    /**
     * Coordinates are boxed Double, so they stay null when the three-argument or no-argument
     * constructor is used; unboxing them then throws NullPointerException.
     */
    private Double latLocation;
    private Double longLocation;

    public LocationItem(String nameLocation, String desLocation, Double latLocation, Double longLocation) {
        this.nameLocation = nameLocation;
        this.desLocation = desLocation;
        this.latLocation = latLocation;
        this.longLocation = longLocation;
    }
    /**
     * Takes the description before the name, the reverse of the four-argument constructor: new
     * LocationItem("d", "n", lat, lng, "c") sets desLocation to "d" and nameLocation to "n".
     */
    public LocationItem(String desLocation,String nameLocation, Double latLocation, Double longLocation,String codeLocation) {
        this.desLocation = desLocation;
        this.nameLocation = nameLocation;
        this.latLocation = latLocation;
        this.longLocation = longLocation;
        this.codeLocation = codeLocation;
    }
    
    public LocationItem(String nameLocation, String desLocation, String codeLocation) {
        this.nameLocation = nameLocation;
        this.desLocation = desLocation;
        this.codeLocation = codeLocation;
    }

    public LocationItem() {
    }

    private String codeLocation;

    public String getCodeLocation() {
        return codeLocation;
    }

    public void setCodeLocation(String codeLocation) {
        this.codeLocation = codeLocation;
    }

    public String getNameLocation() {
        return nameLocation;
    }

    public void setNameLocation(String nameLocation) {
        this.nameLocation = nameLocation;
    }

    public String getDesLocation() {
        return desLocation;
    }

    public void setDesLocation(String desLocation) {
        this.desLocation = desLocation;
    }

    public Double getLatLocation() {
        return latLocation;
    }

    public void setLatLocation(Double latLocation) {
        this.latLocation = latLocation;
    }

    public Double getLongLocation() {
        return longLocation;
    }

    public void setLongLocation(Double longLocation) {
        this.longLocation = longLocation;
    }
}
