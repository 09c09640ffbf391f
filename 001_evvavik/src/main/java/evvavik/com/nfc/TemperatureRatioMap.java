package evvavik.com.nfc;

/** One row of SPW41004B's table: the sensor ratio measured at a temperature in degrees C. */
public class TemperatureRatioMap {
    final float temperature;
    final float ratio;

    public TemperatureRatioMap(float temperature, float ratio) {
        this.temperature = temperature;
        this.ratio = ratio;
    }
}
