/*
 * A component factory that ignores the container and returns the same object, the one given to of,
 * on every create call.
 */
package com.google.firebase.components;

final class ValueComponentFactory implements ComponentFactory {
  private final Object value;

  private ValueComponentFactory(Object value) {
    this.value = value;
  }

  public static ComponentFactory of(Object value) {
    return new ValueComponentFactory(value);
  }

  @Override
  public final Object create(ComponentContainer container) {
    return value;
  }
}
