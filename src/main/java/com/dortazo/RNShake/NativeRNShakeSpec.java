/*
 * Abstract base for the shake module's native interface. It fixes the module name that JavaScript
 * looks up and requires subclasses to supply the listener bookkeeping methods.
 */
package com.dortazo.RNShake;

import com.facebook.proguard.annotations.DoNotStrip;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

public abstract class NativeRNShakeSpec extends ReactContextBaseJavaModule implements TurboModule {
  public static final String NAME = "RNShake";

  public NativeRNShakeSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return NAME;
  }

  @ReactMethod
  @DoNotStrip
  public abstract void addListener(String eventName);

  /**
   * The count arrives as a double because JavaScript numbers cross the bridge as doubles.
   */
  @ReactMethod
  @DoNotStrip
  public abstract void removeListeners(double count);
}
