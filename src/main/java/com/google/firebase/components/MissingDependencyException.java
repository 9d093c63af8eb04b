package com.google.firebase.components;

/** Thrown when a component requires an interface that no component provides. */
public class MissingDependencyException extends RuntimeException {
  public MissingDependencyException(String message) {
    super(message);
  }
}
