/*
 * Location ids. ID_HOME stands for the home, which LocationManager maps to a city id.
 */
package yo.lib.model.location;

public final class Location {
    public static final String ID_HOME = "#home";
}
