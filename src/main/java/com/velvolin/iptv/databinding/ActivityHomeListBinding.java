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
 * Binds the views of activity_home_list. It has the same required ids and types as the cluster
 * binding, so changing the list layout means keeping all of them present.
 */
public final class ActivityHomeListBinding
    implements ViewBinding {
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
   * Reached only from bind, once every lookup has succeeded, so every field is non-null.
   */
  private ActivityHomeListBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actions, @NonNull ImageView btnGuide, @NonNull ImageView btnSearch,
      @NonNull ImageView btnSettings, @NonNull ImageView btnSupport, @NonNull ImageView btnUpdate,
      @NonNull TextView clock, @NonNull TextView date, @NonNull TextView expiry,
      @NonNull TextView footer, @NonNull ImageView logo, @NonNull TextView marquee,
      @NonNull ConstraintLayout root, @NonNull LinearLayout tileCatchup,
      @NonNull LinearLayout tileLive, @NonNull LinearLayout tileMovies,
      @NonNull LinearLayout tileSeries, @NonNull GridLayout tiles) {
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

  /**
   * Returns the ConstraintLayout passed to bind, the same object as root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated unattached and then added only if attachToParent is true. In that case
   * parent must not be null, or addView throws.
   */
  @NonNull
  public static ActivityHomeListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * rootView must be a ConstraintLayout, or a ClassCastException is thrown. The first id missing
   * among its children stops the lookup.
   */
  @NonNull
  public static ActivityHomeListBinding bind(@NonNull View rootView) {
    // Breaks out of the block with id set to the first view that is missing.
    int id;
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

      // The root view is cast directly and is never looked up by id.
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

      return new ActivityHomeListBinding((ConstraintLayout) rootView, actions, btnGuide, btnSearch,
          btnSettings, btnSupport, btnUpdate, clock, date, expiry, footer, logo, marquee, root,
          tileCatchup, tileLive, tileMovies, tileSeries, tiles);
    }
    // id still holds the failing lookup. Its resource name goes into the NullPointerException
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
