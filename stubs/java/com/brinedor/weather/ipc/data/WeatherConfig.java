/*
 * Stand-in for the maker's weather library (not served by any registry): the user's weather
 * settings, stored by the app as JSON.
 */
package com.brinedor.weather.ipc.data;

public class WeatherConfig {

    /** 0 Celsius, otherwise Fahrenheit. */
    private int temperatureUnit;
    /** 0 default, 1 English, 2 Russian. */
    private int language;
    /** The chosen city; null for the current location. */
    private String location;

    public WeatherConfig(int temperatureUnit, int language, String location) {
        this.temperatureUnit = temperatureUnit;
        this.language = language;
        this.location = location;
    }

    public int getTemperatureUnit() {
        return temperatureUnit;
    }

    public int getLanguage() {
        return language;
    }
}
