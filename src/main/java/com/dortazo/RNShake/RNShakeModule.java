/*
 * Bridge module that ties the shake detector's lifetime to the React context. Construction only
 * builds the implementation, initialize starts it and invalidate stops it. The empty listener
 * methods exist so JavaScript event subscriptions have something to call.
 */
package com.dortazo.RNShake;

import shake.ShakeModuleImpl;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = "RNShake")
public class RNShakeModule extends ReactContextBaseJavaModule {

  private final ShakeModuleImpl moduleImpl;

  public RNShakeModule(ReactApplicationContext reactContext) {
    super(reactContext);
    moduleImpl = new ShakeModuleImpl(reactContext);
  }

  @ReactMethod
  public void addListener(String eventName) {
  }

  @ReactMethod
  public void removeListeners(double count) {
  }

  @Override
  public String getName() {
    // Must match the name in the annotation so the registry and name lookups agree.
    return "RNShake";
  }

  @Override
  public void initialize() {
    super.initialize();
    moduleImpl.start();
  }

  @Override
  public void invalidate() {
    super.invalidate();
    moduleImpl.stop();
  }
}
