/*
 * Binds MainActivity's three views by id and routes clicks on the error view to
 * errorClickedSoReload; unbind clears the same three fields. findRequiredView fails when the id is
 * absent from source, and the description string names the field in that failure.
 */
package com.priterex.sotd;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class MainActivity$$ViewBinder<T extends com.priterex.sotd.MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.loading, "field 'loading'");
    target.loading = finder.castView(view, R.id.loading, "field 'loading'");
    view = finder.findRequiredView(source, R.id.error, "field 'error' and method 'errorClickedSoReload'");
    target.error = finder.castView(view, R.id.error, "field 'error'");
    // The debouncing listener ignores clicks that follow too quickly after an accepted one, so a
    // rapid double tap asks for only one reload.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.errorClickedSoReload(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.content, "field 'content'");
    target.content = finder.castView(view, R.id.content, "field 'content'");
  }

  @Override public void unbind(T target) {
    target.loading = null;
    target.error = null;
    target.content = null;
  }
}
