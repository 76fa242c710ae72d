/*
 * Stand-in for the maker's weather library (not served by any registry): the current conditions.
 */
package com.brinedor.weather.ipc.data.api;

public class WeatherModel {

    private String city;
    private String weatherDesc;
    private int weatherIconID;
    /** Celsius. */
    private double currentTemp;

    public String getCity() {
        return city;
    }

    public String getWeatherDesc() {
        return weatherDesc;
    }

    public int getWeatherIconID() {
        return weatherIconID;
    }

    public double getCurrentTemp() {
        return currentTemp;
    }

    public double getCurrentTempFah() {
        return WeatherDailyModel.toFahrenheit(currentTemp);
    }
}
