/*
 * Checks under Robolectric that the RNShake module, reached through RNShakePackage as a host
 * reaches it, sends ShakeModuleImpl.EVENT to the JsSide recorder exactly once for a strong burst,
 * never for near-rest readings, and never after invalidate.
 */
package com.dortazo.RNShake;

import static org.junit.Assert.assertEquals;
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

import java.util.Arrays;
import java.util.Collections;

import shake.ShakeModuleImpl;

@RunWith(RobolectricTestRunner.class)
public class ShakeModuleTest {
  /**
   * Magnitude sqrt(1 + 4 + 90.25) ≈ 9.76, close to gravity, so the phone is near rest.
   */
  private static final float[] GENTLE = {1f, 2f, 9.5f};
  /**
   * Magnitude sqrt(625 + 96.04) ≈ 26.9, about 2.7 g.
   */
  private static final float[] STRONG = {25f, 0f, 9.8f};

  private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
  private ShadowSensorManager sensors;
  private long now;

  @Test
  public void shakeEmitsOnceButNotGentleMovementNorAfterInvalidate() {
    sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
    sensors.addSensor(accelerometer);
    JsSide js = new JsSide();
    NativeModule module = new RNShakePackage().createNativeModules(js.newContext()).get(0);
    module.initialize();

    // Four readings spanning 200 ms.
    feed(GENTLE, GENTLE, GENTLE, GENTLE);
    assertEquals(Collections.emptyList(), js.events);
    // Four strong readings must give one event in total, not one per reading; the trailing GENTLE
    // reading must add none.
    feed(STRONG, STRONG, STRONG, STRONG, GENTLE);
    // events is cumulative, so this also confirms that the gentle phase added nothing.
    assertEquals(Arrays.asList(ShakeModuleImpl.EVENT), js.events);

    module.invalidate();
    // After invalidate, a strong burst must leave the list unchanged.
    feed(STRONG, STRONG, STRONG, STRONG);
    assertEquals(Arrays.asList(ShakeModuleImpl.EVENT), js.events);
  }

  /** Readings 50 ms apart. */
  private void feed(float[]... readings) {
    for (float[] values : readings) {
      // now keeps rising across feed calls, so after nine readings the last burst starts at 500
      // ms.
      now += 50_000_000L;
      sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
          .setSensor(accelerometer).setValues(values).setTimestamp(now).build());
    }
  }
}
