/*
 * Supplies AudioService instances to Dagger's object graph. attach looks up the SOTDManager
 * binding through the Linker, and getDependencies reports it as a members-injection dependency.
 * get builds the service with its no-argument constructor and then fills the manager field through
 * injectMembers. attach must run before get or injectMembers, because both read the manager
 * binding it sets.
 */
package com.priterex.sotd.service;

import com.priterex.sotd.manager.SOTDManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<AudioService>} of AudioService's constructor,
 * but with a provider interface that Dagger understands.
 */
public final class AudioService$$InjectAdapter
    extends Binding<AudioService>
    implements Provider<AudioService>, MembersInjector<AudioService> {
  private Binding<SOTDManager> manager;

  public AudioService$$InjectAdapter() {
    // The two keys name the provision key and the members key, and false marks the binding as not
    // a singleton.
    super("com.priterex.sotd.service.AudioService", "members/com.priterex.sotd.service.AudioService", false, AudioService.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    manager = (Binding<SOTDManager>) linker.requestBinding("com.priterex.sotd.manager.SOTDManager", AudioService.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(manager);
  }

  @Override
  public AudioService get() {
    AudioService result = new AudioService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(AudioService object) {
    object.manager = manager.get();
  }
}
