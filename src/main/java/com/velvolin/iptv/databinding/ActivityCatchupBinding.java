package com.velvolin.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvolin.iptv.R;
import com.velvolin.iptv.ui.BrandLoadingView;
import com.velvolin.iptv.ui.LoadingStatusView;

/**
 * Holds typed references to the views of the activity_catchup layout. Unlike the catalog binding,
 * every field is required, so none of them is ever null after construction.
 */
public final class ActivityCatchupBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final BrandLoadingView buffering;

  @NonNull
  public final Guideline gCat;

  @NonNull
  public final Guideline gPlayer;

  @NonNull
  public final PlayerView player;

  @NonNull
  public final RecyclerView rvCategories;

  @NonNull
  public final RecyclerView rvChannels;

  @NonNull
  public final RecyclerView rvEpg;

  @NonNull
  public final TextView screenTitle;

  @NonNull
  public final Guideline split;

  @NonNull
  public final LoadingStatusView status;

  private ActivityCatchupBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView btnBack,
      @NonNull BrandLoadingView buffering, @NonNull Guideline gCat, @NonNull Guideline gPlayer,
      @NonNull PlayerView player, @NonNull RecyclerView rvCategories,
      @NonNull RecyclerView rvChannels, @NonNull RecyclerView rvEpg, @NonNull TextView screenTitle,
      @NonNull Guideline split, @NonNull LoadingStatusView status) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.buffering = buffering;
    this.gCat = gCat;
    this.gPlayer = gPlayer;
    this.player = player;
    this.rvCategories = rvCategories;
    this.rvChannels = rvChannels;
    this.rvEpg = rvEpg;
    this.screenTitle = screenTitle;
    this.split = split;
    this.status = status;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCatchupBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCatchupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so the returned view is the layout root and not the parent. When
    // attachToParent is true, the root is added to the parent manually on the next lines.
    View root = inflater.inflate(R.layout.activity_catchup, parent, false);
    if (attachToParent) {
      // A null parent together with attachToParent set to true throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCatchupBinding bind(@NonNull View rootView) {
    // Each lookup stores its ID here before searching. After a break, this variable tells which
    // view was missing.
    int id;
    // Checks run in a fixed order and stop at the first missing view. If several views are absent,
    // only the first one in this order is reported.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.buffering;
      BrandLoadingView buffering = ViewBindings.findChildViewById(rootView, id);
      if (buffering == null) {
        break missingId;
      }

      id = R.id.g_cat;
      Guideline gCat = ViewBindings.findChildViewById(rootView, id);
      if (gCat == null) {
        break missingId;
      }

      id = R.id.g_player;
      Guideline gPlayer = ViewBindings.findChildViewById(rootView, id);
      if (gPlayer == null) {
        break missingId;
      }

      id = R.id.player;
      PlayerView player = ViewBindings.findChildViewById(rootView, id);
      if (player == null) {
        break missingId;
      }

      id = R.id.rv_categories;
      RecyclerView rvCategories = ViewBindings.findChildViewById(rootView, id);
      if (rvCategories == null) {
        break missingId;
      }

      id = R.id.rv_channels;
      RecyclerView rvChannels = ViewBindings.findChildViewById(rootView, id);
      if (rvChannels == null) {
        break missingId;
      }

      id = R.id.rv_epg;
      RecyclerView rvEpg = ViewBindings.findChildViewById(rootView, id);
      if (rvEpg == null) {
        break missingId;
      }

      id = R.id.screen_title;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      id = R.id.split;
      Guideline split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      id = R.id.status;
      LoadingStatusView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // Requires the layout root to be a ConstraintLayout; a different root type fails with
      // ClassCastException.
      return new ActivityCatchupBinding((ConstraintLayout) rootView, btnBack, buffering, gCat,
          gPlayer, player, rvCategories, rvChannels, rvEpg, screenTitle, split, status);
    }
    // Turns the numeric ID into its resource name so the exception message can be read, for
    // example "Missing required view with ID: " followed by that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
