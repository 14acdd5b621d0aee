package net.elnofen.communityclient.city;

/**
 * Holder of the city JSON parser.
 */
public class CityPicker {

    public static class JSONParser {
        public JSONParser() {
        }
    }
}
