/*
 * Binds the SermonFragment layout views to its fields and wires its click handlers, then clears
 * those fields on unbind. bind looks up each id in source through the finder, casts the view to
 * the field's type and stores it on the target. For the two skip buttons and four action-only ids
 * it also attaches a DebouncingOnClickListener that forwards the click to the target method of the
 * same name. unbind nulls only the nine fields and leaves the click listeners on the views.
 */
package com.priterex.sotd.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.priterex.sotd.R;

public class SermonFragment$$ViewBinder<T extends com.priterex.sotd.fragment.SermonFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is missing from the layout;
    // castView then casts the view to the declared type of the target field.
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.sermon_title, "field 'sermonTitle'");
    target.sermonTitle = finder.castView(view, R.id.sermon_title, "field 'sermonTitle'");
    view = finder.findRequiredView(source, R.id.sermon_subtitle, "field 'sermonSubtitle'");
    target.sermonSubtitle = finder.castView(view, R.id.sermon_subtitle, "field 'sermonSubtitle'");
    view = finder.findRequiredView(source, R.id.sermon_scripture, "field 'sermonScripture'");
    target.sermonScripture = finder.castView(view, R.id.sermon_scripture, "field 'sermonScripture'");
    view = finder.findRequiredView(source, R.id.play_pause, "field 'playPauseLoadingButton'");
    target.playPauseLoadingButton = finder.castView(view, R.id.play_pause, "field 'playPauseLoadingButton'");
    // The skip buttons are both kept in a field and given a click handler, so the description
    // names the field and the method.
    view = finder.findRequiredView(source, R.id.skip_back, "field 'skipBack' and method 'skipBack'");
    target.skipBack = finder.castView(view, R.id.skip_back, "field 'skipBack'");
    // The debouncing listener ignores clicks that arrive before its posted re-enable runs, so a
    // quick burst of taps calls skipBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.skipBack(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.skip_forward, "field 'skipForward' and method 'skipForward'");
    target.skipForward = finder.castView(view, R.id.skip_forward, "field 'skipForward'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.skipForward(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.seek_bar, "field 'seekBar'");
    target.seekBar = finder.castView(view, R.id.seek_bar, "field 'seekBar'");
    view = finder.findRequiredView(source, R.id.time_remaining, "field 'timeRemain'");
    target.timeRemain = finder.castView(view, R.id.time_remaining, "field 'timeRemain'");
    // These four ids get only a click handler and no field keeps the view, so unbind has nothing
    // to clear for them.
    view = finder.findRequiredView(source, R.id.play_prev, "method 'playPrev'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playPrev(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.play_next, "method 'playNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.playNext(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.share, "method 'share'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.more_messages, "method 'moreMessages'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.moreMessages(clicked);
      }
    });
  }

  /**
   * Nulls every field that bind assigned; the listeners set in bind stay on the views.
   */
  @Override
  public void unbind(T target) {
    target.date = null;
    target.sermonTitle = null;
    target.sermonSubtitle = null;
    target.sermonScripture = null;
    target.playPauseLoadingButton = null;
    target.skipBack = null;
    target.skipForward = null;
    target.seekBar = null;
    target.timeRemain = null;
  }
}
