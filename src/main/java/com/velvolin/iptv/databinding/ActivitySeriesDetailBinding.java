package com.velvolin.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvolin.iptv.R;

/**
 * Holds typed references to the views of the activity_series_detail layout. Every field is
 * non-null: bind throws on the first id it cannot find.
 */
public final class ActivitySeriesDetailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView backdrop;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final AppCompatButton btnTrailer;

  @NonNull
  public final ImageView cover;

  @NonNull
  public final TextView info;

  @NonNull
  public final RecyclerView rvEpisodes;

  @NonNull
  public final TextView screenTitle;

  @NonNull
  public final Spinner seasonSpinner;

  @NonNull
  public final TextView status;

  @NonNull
  public final WebView trailer;

  private ActivitySeriesDetailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView backdrop, @NonNull ImageView btnBack, @NonNull AppCompatButton btnTrailer,
      @NonNull ImageView cover, @NonNull TextView info, @NonNull RecyclerView rvEpisodes,
      @NonNull TextView screenTitle, @NonNull Spinner seasonSpinner, @NonNull TextView status,
      @NonNull WebView trailer) {
    this.rootView = rootView;
    this.backdrop = backdrop;
    this.btnBack = btnBack;
    this.btnTrailer = btnTrailer;
    this.cover = cover;
    this.info = info;
    this.rvEpisodes = rvEpisodes;
    this.screenTitle = screenTitle;
    this.seasonSpinner = seasonSpinner;
    this.status = status;
    this.trailer = trailer;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySeriesDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_series_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySeriesDetailBinding bind(@NonNull View rootView) {
    // id names the view being looked up, so the message below reports the first one missing.
    int id;
    missingId: {
      id = R.id.backdrop;
      ImageView backdrop = ViewBindings.findChildViewById(rootView, id);
      if (backdrop == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_trailer;
      AppCompatButton btnTrailer = ViewBindings.findChildViewById(rootView, id);
      if (btnTrailer == null) {
        break missingId;
      }

      id = R.id.cover;
      ImageView cover = ViewBindings.findChildViewById(rootView, id);
      if (cover == null) {
        break missingId;
      }

      id = R.id.info;
      TextView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.rv_episodes;
      RecyclerView rvEpisodes = ViewBindings.findChildViewById(rootView, id);
      if (rvEpisodes == null) {
        break missingId;
      }

      id = R.id.screen_title;
      TextView screenTitle = ViewBindings.findChildViewById(rootView, id);
      if (screenTitle == null) {
        break missingId;
      }

      id = R.id.season_spinner;
      Spinner seasonSpinner = ViewBindings.findChildViewById(rootView, id);
      if (seasonSpinner == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.trailer;
      WebView trailer = ViewBindings.findChildViewById(rootView, id);
      if (trailer == null) {
        break missingId;
      }

      return new ActivitySeriesDetailBinding((ConstraintLayout) rootView, backdrop, btnBack,
          btnTrailer, cover, info, rvEpisodes, screenTitle, seasonSpinner, status, trailer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
