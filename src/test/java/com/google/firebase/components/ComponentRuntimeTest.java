/*
 * Tests for ComponentRuntime, the container that builds components from registrars and from
 * components passed in directly. Each component is built lazily, once, and that one instance
 * serves every interface it declares. initializeEager starts eager components depending on whether
 * the app is the default one. Events published before that call wait in a queue and are delivered
 * when it drains. Construction fails on a missing required dependency or a cycle, and a factory
 * may only get the types it declared.
 */
package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.firebase.events.Event;
import com.google.firebase.events.Publisher;
import com.google.firebase.events.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.Test;

public class ComponentRuntimeTest {
  /**
   * SystemClock implements both interfaces, so a single component can be registered under Clock
   * and Ticker at once.
   */
  interface Clock {}
  interface Ticker {}
  static class SystemClock implements Clock, Ticker {}
  static class Store {
    final Clock clock;
    Store(Clock clock) { this.clock = clock; }
  }
  static class Listener {}

  /**
   * Runs each task inline on the calling thread, so published events can be asserted as soon as
   * publish returns.
   */
  private static final Executor DIRECT = Runnable::run;

  @Test
  public void resolvesLazySingletonsStartsEagerOnesAndDeliversEventsAfterDrain() {
    // Each factory appends its name, so the list records both whether and in what order instances
    // were built.
    List<String> created = new ArrayList<>();
    List<String> testReceived = new ArrayList<>();
    List<String> listenerReceived = new ArrayList<>();
    // Store requires Clock. Listener requires Subscriber, is eager only in the default app, and
    // subscribes to String events while it is being built.
    ComponentRegistrar registrar = () -> Arrays.<Component<?>>asList(
        Component.builder(Store.class).add(Dependency.required(Clock.class))
            .factory(r -> { created.add("store"); return new Store(r.get(Clock.class)); }).build(),
        Component.builder(Listener.class).add(Dependency.required(Subscriber.class))
            .eagerInDefaultApp()
            .factory(r -> {
              created.add("listener");
              r.get(Subscriber.class).subscribe(String.class, e -> listenerReceived.add(e.getPayload()));
              return new Listener();
            }).build());
    // SystemClock is passed directly under three types; the assertion after this shows that
    // building the runtime runs no factory.
    ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.singletonList(registrar),
        Component.builder(SystemClock.class, Clock.class, Ticker.class)
            .factory(r -> { created.add("clock"); return new SystemClock(); }).build());
    assertTrue(created.isEmpty());

    // Events published before initializeEager wait in the queue.
    Publisher publisher = runtime.get(Publisher.class);
    // The runtime answers Publisher and Subscriber with the same event bus.
    assertSame(publisher, runtime.get(Subscriber.class));
    runtime.get(Subscriber.class).subscribe(String.class, e -> testReceived.add(e.getPayload()));
    publisher.publish(new Event<>(String.class, "early"));
    assertTrue(testReceived.isEmpty());

    // One instance per component, shared by all its interfaces and created on first use.
    Store store = runtime.get(Store.class);
    assertSame(store, runtime.getProvider(Store.class).get());
    // Store's Clock and the runtime's Ticker are the same SystemClock, because one component backs
    // both interfaces.
    assertSame(store.clock, runtime.get(Ticker.class));
    // The order is "store" then "clock": Store's factory records itself first and only then calls
    // r.get(Clock), which builds the clock.
    assertEquals(Arrays.asList("store", "clock"), created);

    // Eager start, then the queue drains: the eager listener, subscribed meanwhile, gets "early" too.
    runtime.initializeEager(true);
    assertEquals(Arrays.asList("store", "clock", "listener"), created);
    publisher.publish(new Event<>(String.class, "late"));
    // Nothing subscribes to Integer, so this event adds nothing to either list.
    publisher.publish(new Event<>(Integer.class, 1));
    assertEquals(Arrays.asList("early", "late"), testReceived);
    assertEquals(Arrays.asList("early", "late"), listenerReceived);
  }

  @Test
  public void refusesUnmetRequiredDependencyCyclesAndUndeclaredRequests() {
    // No component provides Clock, so the constructor throws and names the missing type.
    Component<Store> needsClock = Component.builder(Store.class)
        .add(Dependency.required(Clock.class)).factory(r -> new Store(null)).build();
    try {
      new ComponentRuntime(DIRECT, Collections.emptyList(), needsClock);
      fail();
    } catch (MissingDependencyException expected) {
      assertTrue(expected.getMessage().contains(Clock.class.getName()));
    }

    // Clock is now provided, but Store needs Clock and SystemClock needs Store, so construction
    // fails on the cycle instead.
    Component<SystemClock> clockNeedsStore = Component.builder(SystemClock.class, Clock.class)
        .add(Dependency.required(Store.class)).factory(r -> new SystemClock()).build();
    try {
      new ComponentRuntime(DIRECT, Collections.emptyList(), needsClock, clockNeedsStore);
      fail();
    } catch (IllegalArgumentException expected) {
      assertTrue(expected.getMessage().contains("cycle"));
    }

    // Component.of registers an existing instance, and Store declares nothing, so construction
    // succeeds. The failure only comes when Store's factory first runs.
    ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.emptyList(),
        Component.builder(Store.class).factory(r -> new Store(r.get(Clock.class))).build(),
        Component.of(new SystemClock(), SystemClock.class, Clock.class));
    try {
      runtime.get(Store.class);
      fail();
    } catch (IllegalArgumentException expected) {
      // Clock is provided, but Store did not declare it.
    }
  }

  @Test
  public void sortsDependenciesFirstLeavesOptionalAbsentAndStartsOnlyAlwaysEagerForOtherApps() {
    List<String> created = new ArrayList<>();
    // The optional Clock is never provided: the factory sees a null provider, and r.get returns
    // null, which is checked at the end through store.clock.
    Component<Store> store = Component.builder(Store.class)
        .add(Dependency.optional(Clock.class)).alwaysEager()
        .factory(r -> {
          created.add("store");
          assertNull(r.getProvider(Clock.class));
          return new Store(r.get(Clock.class));
        }).build();
    Component<Listener> listener = Component.builder(Listener.class)
        .add(Dependency.required(Store.class)).eagerInDefaultApp()
        .factory(r -> { created.add("listener"); return new Listener(); }).build();
    // The sort puts store before listener because listener requires store, even though the input
    // lists listener first.
    assertEquals(Arrays.asList(store, listener),
        ComponentSorter.sort(Arrays.<Component<?>>asList(listener, store)));

    ComponentRuntime runtime = new ComponentRuntime(DIRECT, Collections.emptyList(), listener, store);
    assertNull(runtime.getProvider(Clock.class));
    // With false (not the default app), only the alwaysEager store is built; the eagerInDefaultApp
    // listener stays unbuilt, so created holds just "store".
    runtime.initializeEager(false);
    assertEquals(Collections.singletonList("store"), created);
    assertNull(runtime.get(Store.class).clock);
  }
}
