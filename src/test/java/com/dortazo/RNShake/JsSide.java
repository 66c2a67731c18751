/*
 * Every proxy JsSide makes (the CatalystInstance, each JS module it returns, and any
 * interface-typed result such as the queue configuration and its threads) shares this one handler,
 * so all emits from any JS module land in the same events list.
 */
package com.dortazo.RNShake;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the JavaScript side of a React Native instance: the CatalystInstance, its queue
 * threads and its JS modules are proxies, and every event emitted to JavaScript is recorded.
 */
class JsSide implements InvocationHandler {
  /**
   * First argument of every emit call, in call order, across all proxies.
   */
  final List<String> events = new ArrayList<>();

  /** A context set up as a host sets it up, so that native modules can reach JS modules. */
  ReactApplicationContext newContext() {
    // No native library here: the bridge's classes load without one
    SoLoader.setInTestMode();
    ReactApplicationContext context = new ReactApplicationContext(RuntimeEnvironment.getApplication());
    // Calls the context makes on this instance come back through invoke, which answers them with
    // further proxies or null.
    context.initializeWithInstance(proxy(CatalystInstance.class));
    return context;
  }

  /**
   * A proxy sends every method to invoke, including hashCode and equals; any method with a
   * primitive return type throws NullPointerException, because invoke returns null for it.
   */
  private <T> T proxy(Class<T> type) {
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, this));
  }

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) {
    // Matched by name only, so an emit on any proxied type is recorded; args[0] must be a String
    // or the cast throws.
    if (method.getName().equals("emit")) {
      events.add((String) args[0]);
      return null;
    }
    // A fresh proxy is made on each call, so two lookups of one module give different objects.
    if (method.getName().equals("getJSModule")) {
      return proxy((Class<?>) args[0]);
    }
    // getReactQueueConfiguration() and its queue threads
    return method.getReturnType().isInterface() ? proxy(method.getReturnType()) : null;
  }
}
