/*
 * Stand-in for the maker's weather library (not served by any registry): the forecast by day.
 */
package com.brinedor.weather.ipc.data.api;

import java.util.List;

public class WeatherDailyModel {

    private List<WeatherDailyInfo> weathers;

    public List<WeatherDailyInfo> getWeathers() {
        return weathers;
    }

    static double toFahrenheit(double celsius) {
        return celsius * 9 / 5 + 32;
    }

    public static class WeatherDailyInfo {

        /** The day, in Unix seconds. */
        private long dt;
        /** Celsius. */
        private double tempMax;
        private double tempMin;
        private int weatherIconID;

        public long getDt() {
            return dt;
        }

        public double getTempMax() {
            return tempMax;
        }

        public double getTempMin() {
            return tempMin;
        }

        public double getTempMaxFah() {
            return toFahrenheit(tempMax);
        }

        public double getTempMinFah() {
            return toFahrenheit(tempMin);
        }

        public int getWeatherIconID() {
            return weatherIconID;
        }
    }
}
