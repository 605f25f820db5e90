package com.velvolin.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvolin.iptv.R;
import com.velvolin.iptv.ui.LoadingStatusView;
import com.velvolin.iptv.ui.guide.ObservableHScroll;

/**
 * Holds one inflated activity_guide layout, with a typed reference to each required child view.
 * Every field is set once in the constructor and never changes.
 */
public final class ActivityGuideBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final TextView btnCategory;

  @NonNull
  public final TextView infoDesc;

  @NonNull
  public final TextView infoTime;

  @NonNull
  public final TextView infoTitle;

  @NonNull
  public final PlayerView preview;

  @NonNull
  public final LinearLayout rulerCells;

  @NonNull
  public final TextView rulerClock;

  @NonNull
  public final LinearLayout rulerRow;

  @NonNull
  public final ObservableHScroll rulerScroll;

  @NonNull
  public final RecyclerView rv;

  @NonNull
  public final LoadingStatusView status;

  /**
   * Private: instances come only from bind, which has already checked that every view exists and
   * is of the declared type.
   */
  private ActivityGuideBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull TextView btnCategory, @NonNull TextView infoDesc, @NonNull TextView infoTime,
      @NonNull TextView infoTitle, @NonNull PlayerView preview, @NonNull LinearLayout rulerCells,
      @NonNull TextView rulerClock, @NonNull LinearLayout rulerRow,
      @NonNull ObservableHScroll rulerScroll, @NonNull RecyclerView rv,
      @NonNull LoadingStatusView status) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnCategory = btnCategory;
    this.infoDesc = infoDesc;
    this.infoTime = infoTime;
    this.infoTitle = infoTitle;
    this.preview = preview;
    this.rulerCells = rulerCells;
    this.rulerClock = rulerClock;
    this.rulerRow = rulerRow;
    this.rulerScroll = rulerScroll;
    this.rv = rv;
    this.status = status;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root gets no layout params from a container until the
    // caller adds it somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGuideBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false here, even when attachToParent is true. The root is then added by hand
    // below, so this method returns the inflated root itself and not the parent.
    View root = inflater.inflate(R.layout.activity_guide, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGuideBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup records its id before searching. A break out of this block therefore leaves id
    // holding the first view that was not found, and the message below names it.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_category;
      TextView btnCategory = ViewBindings.findChildViewById(rootView, id);
      if (btnCategory == null) {
        break missingId;
      }

      id = R.id.info_desc;
      TextView infoDesc = ViewBindings.findChildViewById(rootView, id);
      if (infoDesc == null) {
        break missingId;
      }

      id = R.id.info_time;
      TextView infoTime = ViewBindings.findChildViewById(rootView, id);
      if (infoTime == null) {
        break missingId;
      }

      id = R.id.info_title;
      TextView infoTitle = ViewBindings.findChildViewById(rootView, id);
      if (infoTitle == null) {
        break missingId;
      }

      id = R.id.preview;
      PlayerView preview = ViewBindings.findChildViewById(rootView, id);
      if (preview == null) {
        break missingId;
      }

      id = R.id.ruler_cells;
      LinearLayout rulerCells = ViewBindings.findChildViewById(rootView, id);
      if (rulerCells == null) {
        break missingId;
      }

      id = R.id.ruler_clock;
      TextView rulerClock = ViewBindings.findChildViewById(rootView, id);
      if (rulerClock == null) {
        break missingId;
      }

      id = R.id.ruler_row;
      LinearLayout rulerRow = ViewBindings.findChildViewById(rootView, id);
      if (rulerRow == null) {
        break missingId;
      }

      id = R.id.ruler_scroll;
      ObservableHScroll rulerScroll = ViewBindings.findChildViewById(rootView, id);
      if (rulerScroll == null) {
        break missingId;
      }

      id = R.id.rv;
      RecyclerView rv = ViewBindings.findChildViewById(rootView, id);
      if (rv == null) {
        break missingId;
      }

      id = R.id.status;
      LoadingStatusView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's top element is not a ConstraintLayout.
      return new ActivityGuideBinding((ConstraintLayout) rootView, btnBack, btnCategory, infoDesc,
          infoTime, infoTitle, preview, rulerCells, rulerClock, rulerRow, rulerScroll, rv, status);
    }
    // Turns the numeric id into a "package:type/name" string. Searching stops at the first missing
    // view, so only that one is reported even if several are absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
