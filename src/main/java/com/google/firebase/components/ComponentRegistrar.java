package com.google.firebase.components;

import java.util.List;

/** Contributes components to a {@link ComponentRuntime}. */
public interface ComponentRegistrar {
  List<Component<?>> getComponents();
}
