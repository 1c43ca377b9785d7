/*
 * Lets the object graph both construct a MainActivity and fill its presenter field. attach
 * resolves the presenter binding by key through the Linker, getDependencies reports it, and get or
 * injectMembers read from it. attach must run before get or injectMembers, since presenter stays
 * null until then.
 */
package com.priterex.sotd;

import com.priterex.sotd.presenter.MainActivityPresenter;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/** Injection adapter for {@link MainActivity}. */
public final class MainActivity$$InjectAdapter
    extends Binding<MainActivity>
    implements Provider<MainActivity>, MembersInjector<MainActivity> {
  private Binding<MainActivityPresenter> presenter;

  public MainActivity$$InjectAdapter() {
    // The arguments are the provider key, the members key, false for not a singleton so each get
    // builds a new activity, and the class that requires the binding.
    super("com.priterex.sotd.MainActivity", "members/com.priterex.sotd.MainActivity", false, MainActivity.class);
  }

  /** {@inheritDoc} */
  @Override
  public void attach(Linker linker) {
    presenter = (Binding<MainActivityPresenter>) linker.requestBinding("com.priterex.sotd.presenter.MainActivityPresenter", MainActivity.class, getClass().getClassLoader());
  }

  /** {@inheritDoc} */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(presenter);
  }

  /** {@inheritDoc} */
  @Override
  public MainActivity get() {
    MainActivity result = new MainActivity();
    injectMembers(result);
    return result;
  }

  /** {@inheritDoc} */
  @Override
  public void injectMembers(MainActivity object) {
    object.presenter = presenter.get();
  }
}
