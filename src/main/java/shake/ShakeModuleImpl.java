/*
 * Bridges accelerometer readings to a JavaScript shake event. The platform calls onSensorChanged
 * between start and stop, and the detector keeps only the time of the last strong reading and a
 * run counter.
 */
package shake;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * Listens to the accelerometer between start() and stop(). A shake is a run of strong readings
 * (acceleration beyond gravity above THRESHOLD), each within GAP_NS of the last; when a run reaches
 * SHAKE_COUNT readings it emits EVENT to JavaScript, once per run.
 */
public class ShakeModuleImpl implements SensorEventListener {
  public static final String EVENT = "shake";
  private static final double THRESHOLD = 13; // m/s^2 beyond gravity
  private static final int SHAKE_COUNT = 3;
  private static final long GAP_NS = 500_000_000L;

  private final ReactApplicationContext reactContext;
  private final SensorManager sensorManager;
  private long lastStrongAt;
  private int strongCount;

  public ShakeModuleImpl(ReactApplicationContext reactContext) {
    this.reactContext = reactContext;
    sensorManager = (SensorManager) reactContext.getSystemService(Context.SENSOR_SERVICE);
  }

  public void start() {
    sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
        SensorManager.SENSOR_DELAY_GAME);
  }

  public void stop() {
    sensorManager.unregisterListener(this);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    float x = event.values[0], y = event.values[1], z = event.values[2];
    // Magnitude minus gravity: a reading counts as strong only from about 22.8 m/s squared, that
    // is 13 plus 9.80665.
    if (Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH < THRESHOLD) {
      return;
    }
    // Timestamps are in nanoseconds; since lastStrongAt starts at 0, the first strong reading
    // normally starts a fresh run.
    if (event.timestamp - lastStrongAt > GAP_NS) {
      strongCount = 0;
    }
    lastStrongAt = event.timestamp;
    // The test is for equality, not at-least, so it fires once per run: strong readings at 0, 200
    // and 400 ms emit on the third, a fourth at 600 ms does not, and a pause over 500 ms resets
    // the count.
    if (++strongCount == SHAKE_COUNT) {
      reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(EVENT, null);
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
  }
}
