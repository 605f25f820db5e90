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
 * Binds the views of activity_home_hero. It has the same fields as the cluster variant plus
 * clockDivider, footerDivider, megaphone and megaphoneLine. Each of these is required, so a hero
 * layout without them fails in bind.
 */
public final class ActivityHomeHeroBinding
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
  public final View clockDivider;

  @NonNull
  public final TextView date;

  @NonNull
  public final TextView expiry;

  @NonNull
  public final TextView footer;

  @NonNull
  public final View footerDivider;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final TextView marquee;

  @NonNull
  public final ImageView megaphone;

  @NonNull
  public final View megaphoneLine;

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
   * Private, so bind is the only way in; by then all twenty-two views have been found and none is
   * null.
   */
  private ActivityHomeHeroBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actions, @NonNull ImageView btnGuide, @NonNull ImageView btnSearch,
      @NonNull ImageView btnSettings, @NonNull ImageView btnSupport, @NonNull ImageView btnUpdate,
      @NonNull TextView clock, @NonNull View clockDivider, @NonNull TextView date,
      @NonNull TextView expiry, @NonNull TextView footer, @NonNull View footerDivider,
      @NonNull ImageView logo, @NonNull TextView marquee, @NonNull ImageView megaphone,
      @NonNull View megaphoneLine, @NonNull ConstraintLayout root,
      @NonNull LinearLayout tileCatchup, @NonNull LinearLayout tileLive,
      @NonNull LinearLayout tileMovies, @NonNull LinearLayout tileSeries,
      @NonNull GridLayout tiles) {
    this.rootView = rootView;
    this.actions = actions;
    this.btnGuide = btnGuide;
    this.btnSearch = btnSearch;
    this.btnSettings = btnSettings;
    this.btnSupport = btnSupport;
    this.btnUpdate = btnUpdate;
    this.clock = clock;
    this.clockDivider = clockDivider;
    this.date = date;
    this.expiry = expiry;
    this.footer = footer;
    this.footerDivider = footerDivider;
    this.logo = logo;
    this.marquee = marquee;
    this.megaphone = megaphone;
    this.megaphoneLine = megaphoneLine;
    this.root = root;
    this.tileCatchup = tileCatchup;
    this.tileLive = tileLive;
    this.tileMovies = tileMovies;
    this.tileSeries = tileSeries;
    this.tiles = tiles;
  }

  /**
   * Returns the ConstraintLayout that was passed to bind, the same object as the field root.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityHomeHeroBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The layout is inflated without attaching so that bind sees its root, and it is attached
   * afterwards when asked. Passing attachToParent true with a null parent throws a
   * NullPointerException at addView.
   */
  @NonNull
  public static ActivityHomeHeroBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_home_hero, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Precondition: rootView must be a ConstraintLayout, or the casts throw. The lookups run in
   * order, and the first id with no matching child is reported.
   */
  @NonNull
  public static ActivityHomeHeroBinding bind(@NonNull View rootView) {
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

      // The two dividers and megaphoneLine are bound as plain View, so any view type with these
      // ids passes.
      id = R.id.clock_divider;
      View clockDivider = ViewBindings.findChildViewById(rootView, id);
      if (clockDivider == null) {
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

      id = R.id.footer_divider;
      View footerDivider = ViewBindings.findChildViewById(rootView, id);
      if (footerDivider == null) {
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

      id = R.id.megaphone;
      ImageView megaphone = ViewBindings.findChildViewById(rootView, id);
      if (megaphone == null) {
        break missingId;
      }

      id = R.id.megaphone_line;
      View megaphoneLine = ViewBindings.findChildViewById(rootView, id);
      if (megaphoneLine == null) {
        break missingId;
      }

      // This is a cast of rootView, not a search, so it has no id and no failure branch.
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

      return new ActivityHomeHeroBinding((ConstraintLayout) rootView, actions, btnGuide, btnSearch,
          btnSettings, btnSupport, btnUpdate, clock, clockDivider, date, expiry, footer,
          footerDivider, logo, marquee, megaphone, megaphoneLine, root, tileCatchup, tileLive,
          tileMovies, tileSeries, tiles);
    }
    // id is left at the first id that failed. The exception names that resource and says nothing
    // of the ones after it.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
