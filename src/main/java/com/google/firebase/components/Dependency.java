/*
 * Pairs an interface with a required flag and is built only through required() or optional(). It
 * defines no equals, so two dependencies on the same interface are distinct objects.
 */
package com.google.firebase.components;

/** An interface a component needs; a required one must be provided by some component. */
public final class Dependency {
  private final Class<?> anInterface;
  private final boolean required;

  private Dependency(Class<?> anInterface, boolean required) {
    this.anInterface = anInterface;
    this.required = required;
  }

  public static Dependency required(Class<?> anInterface) {
    return new Dependency(anInterface, true);
  }

  public static Dependency optional(Class<?> anInterface) {
    return new Dependency(anInterface, false);
  }

  public Class<?> getInterface() {
    return anInterface;
  }

  public boolean isRequired() {
    return required;
  }

  @Override
  public String toString() {
    // Prints, for example, "required java.lang.String"; Component's toString shows these inside
    // its deps list.
    return (required ? "required " : "optional ") + anInterface.getName();
  }
}
