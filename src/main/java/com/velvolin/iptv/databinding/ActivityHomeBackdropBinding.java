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
import androidx.media3.ui.PlayerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvolin.iptv.R;

/**
 * Binds activity_home_backdrop. It has the same fields as ActivityHomeBinding plus backdropImage
 * and backdropVideo, so a change to the shared home views must be made in both classes.
 */
public final class ActivityHomeBackdropBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final LinearLayout actions;

  @NonNull
  public final ImageView backdropImage;

  @NonNull
  public final PlayerView backdropVideo;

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
   * rootView and root are passed the same object by bind. Both refer to the top ConstraintLayout.
   */
  private ActivityHomeBackdropBinding(@NonNull ConstraintLayout rootView,
      @NonNull LinearLayout actions, @NonNull ImageView backdropImage,
      @NonNull PlayerView backdropVideo, @NonNull ImageView btnGuide, @NonNull ImageView btnSearch,
      @NonNull ImageView btnSettings, @NonNull ImageView btnSupport, @NonNull ImageView btnUpdate,
      @NonNull TextView clock, @NonNull TextView date, @NonNull TextView expiry,
      @NonNull TextView footer, @NonNull ImageView logo, @NonNull TextView marquee,
      @NonNull ConstraintLayout root, @NonNull LinearLayout tileCatchup,
      @NonNull LinearLayout tileLive, @NonNull LinearLayout tileMovies,
      @NonNull LinearLayout tileSeries, @NonNull GridLayout tiles) {
    this.rootView = rootView;
    this.actions = actions;
    this.backdropImage = backdropImage;
    this.backdropVideo = backdropVideo;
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
  public static ActivityHomeBackdropBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityHomeBackdropBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attachToParent false even when it is true, then adds the view manually. This
    // keeps the return value the layout root.
    View root = inflater.inflate(R.layout.activity_home_backdrop, parent, false);
    // A null parent with attachToParent true throws a NullPointerException in addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityHomeBackdropBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is assigned before every lookup, so a break leaves it naming the view that was missing.
    // The checks run in a fixed order, and only the first failure is reported.
    missingId: {
      id = R.id.actions;
      LinearLayout actions = ViewBindings.findChildViewById(rootView, id);
      if (actions == null) {
        break missingId;
      }

      id = R.id.backdrop_image;
      ImageView backdropImage = ViewBindings.findChildViewById(rootView, id);
      if (backdropImage == null) {
        break missingId;
      }

      id = R.id.backdrop_video;
      PlayerView backdropVideo = ViewBindings.findChildViewById(rootView, id);
      if (backdropVideo == null) {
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

      // The root tag's own id is not searched for; the root view itself is reused. If the layout's
      // top element is not a ConstraintLayout, this cast throws ClassCastException before any
      // later view is checked.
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

      // Passes the same ConstraintLayout twice: once as the binding root returned by getRoot, and
      // once as the public root field.
      return new ActivityHomeBackdropBinding((ConstraintLayout) rootView, actions, backdropImage,
          backdropVideo, btnGuide, btnSearch, btnSettings, btnSupport, btnUpdate, clock, date,
          expiry, footer, logo, marquee, root, tileCatchup, tileLive, tileMovies, tileSeries,
          tiles);
    }
    // getResourceName gives a readable name such as "package:id/name", so the error shows which
    // layout id disappeared.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
