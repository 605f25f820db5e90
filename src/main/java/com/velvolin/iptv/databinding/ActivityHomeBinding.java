package com.velvolin.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvolin.iptv.R;

/**
 * Typed view holder for activity_home. Every child in bind is required, so deleting or renaming
 * any of these ids in the layout makes bind throw at runtime.
 */
public final class ActivityHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final ImageView btnGuide;

  @NonNull
  public final ImageView btnSearch;

  @NonNull
  public final ImageView btnSettings;

  @NonNull
  public final ImageView btnSupport;

  @NonNull
  public final ImageView btnUpdate;

  @NonNull
  public final TextView clock;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView expiry;

  @NonNull
  public final TextView footer;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView marquee;

  @NonNull
  public final ConstraintLayout root;

  @NonNull
  public final LinearLayout tileCatchup;

  @NonNull
  public final LinearLayout tileLive;

  @NonNull
  public final LinearLayout tileMovies;

  @NonNull
  public final LinearLayout tileSeries;

  @NonNull
  public final GridLayout tiles;

  /**
   * Only bind calls this constructor, after every view has been found, so no field is ever null.
   */
  private ActivityHomeBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout actions,
      @NonNull ImageView btnGuide, @NonNull ImageView btnSearch, @NonNull ImageView btnSettings,
      @NonNull ImageView btnSupport, @NonNull ImageView btnUpdate, @NonNull TextView clock,
      @NonNull TextView date, @NonNull TextView expiry, @NonNull TextView footer,
      @NonNull ImageView logo, @NonNull TextView marquee, @NonNull ConstraintLayout root,
      @NonNull LinearLayout tileCatchup, @NonNull LinearLayout tileLive,
      @NonNull LinearLayout tileMovies, @NonNull LinearLayout tileSeries,
      @NonNull GridLayout tiles) {
    // rootView and root end up as the same object, because bind passes the cast root view for
    // both.
    this.rootView = rootView;
    this.actions = actions;
    this.btnGuide = btnGuide;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.btnSupport = btnSupport;
    this.btnUpdate = btnUpdate;
    this.clock = clock;
    this.date = date;
    this.expiry = expiry;
    this.footer = footer;
    this.logo = logo;
    this.marquee = marquee;
    this.root = root;
    this.tileCatchup = tileCatchup;
    this.tileLive = tileLive;
    this.tileMovies = tileMovies;
    this.tileSeries = tileSeries;
    this.tiles = tiles;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated unattached. It is added to parent below only when requested, and
    // the method returns the inflated view rather than the parent.
    View root = inflater.inflate(R.layout.activity_home, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each lookup stores its id first, so breaking out carries the missing view's id to the error
    // message. Only the first missing view is reported.
    missingId: {
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.btn_guide;
      ImageView btnGuide = ViewBindings.findChildViewById(rootView, id);
      if (btnGuide == null) {
        break missingId;
      }

      id = R.id.btn_search;
      ImageView btnSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnSearch == null) {
        break missingId;
      }

      id = R.id.btn_settings;
      ImageView btnSettings = ViewBindings.findChildViewById(rootView, id);
      if (btnSettings == null) {
        break missingId;
      }

      id = R.id.btn_support;
      ImageView btnSupport = ViewBindings.findChildViewById(rootView, id);
      if (btnSupport == null) {
        break missingId;
      }

      id = R.id.btn_update;
      ImageView btnUpdate = ViewBindings.findChildViewById(rootView, id);
      if (btnUpdate == null) {
        break missingId;
      }

      id = R.id.clock;
      TextView clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.expiry;
      TextView expiry = ViewBindings.findChildViewById(rootView, id);
      if (expiry == null) {
        break missingId;
      }

      id = R.id.footer;
      TextView footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.marquee;
      TextView marquee = ViewBindings.findChildViewById(rootView, id);
      if (marquee == null) {
        break missingId;
      }

      // The root's own id is not looked up; the root view itself fills this field. This cast
      // throws ClassCastException if the top element of the layout is of another type.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tile_catchup;
      LinearLayout tileCatchup = ViewBindings.findChildViewById(rootView, id);
      if (tileCatchup == null) {
        break missingId;
      }

      id = R.id.tile_live;
      LinearLayout tileLive = ViewBindings.findChildViewById(rootView, id);
      if (tileLive == null) {
        break missingId;
      }

      id = R.id.tile_movies;
      LinearLayout tileMovies = ViewBindings.findChildViewById(rootView, id);
      if (tileMovies == null) {
        break missingId;
      }

      id = R.id.tile_series;
      LinearLayout tileSeries = ViewBindings.findChildViewById(rootView, id);
      if (tileSeries == null) {
        break missingId;
      }

      id = R.id.tiles;
      GridLayout tiles = ViewBindings.findChildViewById(rootView, id);
      if (tiles == null) {
        break missingId;
      }

      return new ActivityHomeBinding((ConstraintLayout) rootView, actions, btnGuide, btnSearch,
          btnSettings, btnSupport, btnUpdate, clock, date, expiry, footer, logo, marquee, root,
          tileCatchup, tileLive, tileMovies, tileSeries, tiles);
    }
    // A missing view surfaces as a NullPointerException whose message names the id's resource
    // name, not its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
