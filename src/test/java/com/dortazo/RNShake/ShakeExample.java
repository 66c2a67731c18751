/*
 * Drives the RNShake module as a host would under Robolectric and prints each burst's events
 * rather than asserting them. The shadow accelerometer is registered before the module is built
 * and initialized. Bursts of readings go straight to the shadow manager's listeners, and move
 * reports only the events that a burst added to the shared JsSide list.
 */
package com.dortazo.RNShake;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.bridge.NativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * Does a React Native host's part for the RNShake module: builds the context, takes the module
 * from RNShakePackage, initializes it, moves the phone, and prints what reaches JavaScript.
 * Run: mvn -q test -Dtest=ShakeExample
 */
@RunWith(RobolectricTestRunner.class)
public class ShakeExample {
  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
  private final JsSide js = new JsSide();
  private ShadowSensorManager sensors;
  /**
   * Nanosecond timestamps that keep rising across move calls: the first burst is at 50 to 200 ms
   * and the second at 250 to 400 ms.
   */
  private long now;

  @Test
  public void shake() {
    sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    sensors.addSensor(accelerometer);
    NativeModule module = new RNShakePackage().createNativeModules(js.newContext()).get(0);
    module.initialize();
    System.out.println("module " + module.getName() + " initialized");

    // x swings only between 1 and 2 with gravity on z, a change of 1 m/s² per reading.
    move("gentle movement", 4, 1f, 2f);
    // x swings between +25 and -25, a change of 50 m/s² between consecutive readings.
    move("a shake", 4, 25f, -25f);
    module.invalidate();
    System.out.println("module invalidated");
    // The same shake after invalidate shows whether anything still reaches JavaScript.
    move("a shake", 4, 25f, -25f);
  }

  /** Sends readings 50 ms apart, swinging along x between the two values, with gravity along z. */
  private void move(String what, int readings, float x1, float x2) {
    // Marks where this burst starts, because the events list holds everything emitted since the
    // module was created.
    int before = js.events.size();
    for (int i = 0; i < readings; i++) {
      // 50_000_000 ns is 50 ms.
      now += 50_000_000L;
      // Even i takes x1 and odd i takes x2, so with four readings x runs x1, x2, x1, x2.
      float[] values = {i % 2 == 0 ? x1 : x2, 0f, SensorManager.GRAVITY_EARTH};
      sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(accelerometer).setValues(values).setTimestamp(now).build());
    }
    // subList is a view, so it is printed at once, before later emits grow the list.
    System.out.println(what + ": events to JavaScript " + js.events.subList(before, js.events.size()));
  }
}
