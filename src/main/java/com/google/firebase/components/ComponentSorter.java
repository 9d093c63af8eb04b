/*
 * Produces a creation order by making repeated passes over the components not yet placed. First a
 * map is built from each interface to all components providing it. Each pass then appends every
 * component whose dependencies' providers are all placed. A pass that places nothing ends the sort
 * with an exception.
 */
package com.google.firebase.components;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Orders components so that each comes after the components providing its dependencies. */
final class ComponentSorter {
  private ComponentSorter() {}

  /**
   * Components whose dependencies are already placed keep their relative input order. Dependencies
   * no component provides are ignored here; a cycle throws IllegalArgumentException.
   */
  static List<Component<?>> sort(List<Component<?>> components) {
    Map<Class<?>, List<Component<?>>> providers = new HashMap<>();
    for (Component<?> component : components) {
      for (Class<?> anInterface : component.getProvidedInterfaces()) {
        if (!providers.containsKey(anInterface)) {
          providers.put(anInterface, new ArrayList<Component<?>>());
        }
        providers.get(anInterface).add(component);
      }
    }

    List<Component<?>> sorted = new ArrayList<>();
    Set<Component<?>> placed = new HashSet<>();
    List<Component<?>> remaining = new ArrayList<>(components);
    while (!remaining.isEmpty()) {
      boolean progress = false;
      // A component placed earlier in the same pass counts at once. For example, with input [A,
      // B], where A needs X and B provides X, pass one places only B and pass two places A, giving
      // [B, A].
      for (Iterator<Component<?>> it = remaining.iterator(); it.hasNext(); ) {
        Component<?> component = it.next();
        if (dependenciesPlaced(component, providers, placed)) {
          sorted.add(component);
          placed.add(component);
          it.remove();
          progress = true;
        }
      }
      if (!progress) {
        throw new IllegalArgumentException(
            "Dependency cycle detected; components that could not be ordered: " + remaining);
      }
    }
    return sorted;
  }

  private static boolean dependenciesPlaced(Component<?> component,
      Map<Class<?>, List<Component<?>>> providers, Set<Component<?>> placed) {
    for (Dependency dependency : component.getDependencies()) {
      List<Component<?>> dependencyProviders = providers.get(dependency.getInterface());
      // An interface with several providers waits for all of them. A component that depends on an
      // interface it provides itself is never placed and ends in the cycle exception.
      if (dependencyProviders != null && !placed.containsAll(dependencyProviders)) {
        return false;
      }
    }
    return true;
  }
}
