package com.velvolin.iptv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.velvolin.iptv.R;

/**
 * Holds typed references to the views of the activity_device layout. All 21 child views are
 * required, and construction fails if any of them is absent.
 */
public final class ActivityDeviceBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnBack;

  @NonNull
  public final AppCompatButton btnSubmit;

  /**
   * Typed as plain View, so the binding places no constraint on the concrete class used for the
   * divider in the layout.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout idBlock;

  @NonNull
  public final EditText inHost;

  @NonNull
  public final EditText inName;

  @NonNull
  public final EditText inPass;

  @NonNull
  public final EditText inUser;

  @NonNull
  public final TextView lblId;

  @NonNull
  public final TextView lblKey;

  @NonNull
  public final TextView lblManual;

  @NonNull
  public final LinearLayout loginBlock;

  @NonNull
  public final ImageView logo;

  @NonNull
  public final ImageView qr;

  /**
   * Typed as CardView, the same class the lookup in bind assigns it to.
   */
  @NonNull
  public final CardView qrCard;

  @NonNull
  public final Guideline split;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView valId;

  @NonNull
  public final TextView valKey;

  @NonNull
  public final LinearLayout waiting;

  private ActivityDeviceBinding(
      @NonNull ConstraintLayout rootView,
      @NonNull ImageView btnBack,
      @NonNull AppCompatButton btnSubmit,
      @NonNull View divider,
      @NonNull LinearLayout idBlock,
      @NonNull EditText inHost,
      @NonNull EditText inName,
      @NonNull EditText inPass,
      @NonNull EditText inUser,
      @NonNull TextView lblId,
      @NonNull TextView lblKey,
      @NonNull TextView lblManual,
      @NonNull LinearLayout loginBlock,
      @NonNull ImageView logo,
      @NonNull ImageView qr,
      @NonNull CardView qrCard,
      @NonNull Guideline split,
      @NonNull TextView subtitle,
      @NonNull TextView title,
      @NonNull TextView valId,
      @NonNull TextView valKey,
      @NonNull LinearLayout waiting) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnSubmit = btnSubmit;
    this.divider = divider;
    this.idBlock = idBlock;
    this.inHost = inHost;
    this.inName = inName;
    this.inPass = inPass;
    this.inUser = inUser;
    this.lblId = lblId;
    this.lblKey = lblKey;
    this.lblManual = lblManual;
    this.loginBlock = loginBlock;
    this.logo = logo;
    this.qr = qr;
    this.qrCard = qrCard;
    this.split = split;
    this.subtitle = subtitle;
    this.title = title;
    this.valId = valId;
    this.valKey = valKey;
    this.waiting = waiting;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityDeviceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attach so that inflate returns the layout root itself. The parent, if one
    // is given, still supplies layout parameters for that root.
    View root = inflater.inflate(R.layout.activity_device, parent, false);
    if (attachToParent) {
      // The caller must provide a non-null parent whenever attachToParent is true, or this line
      // throws NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityDeviceBinding bind(@NonNull View rootView) {
    // Updated before each lookup so that, on failure, the thrown message names the first required
    // ID that could not be found.
    int id;
    // Every required lookup breaks out of this block on null. The only normal exit is the return
    // statement at the end of the block.
    missingId: {
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_submit;
      AppCompatButton btnSubmit = ViewBindings.findChildViewById(rootView, id);
      if (btnSubmit == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.id_block;
      LinearLayout idBlock = ViewBindings.findChildViewById(rootView, id);
      if (idBlock == null) {
        break missingId;
      }

      id = R.id.in_host;
      EditText inHost = ViewBindings.findChildViewById(rootView, id);
      if (inHost == null) {
        break missingId;
      }

      id = R.id.in_name;
      EditText inName = ViewBindings.findChildViewById(rootView, id);
      if (inName == null) {
        break missingId;
      }

      id = R.id.in_pass;
      EditText inPass = ViewBindings.findChildViewById(rootView, id);
      if (inPass == null) {
        break missingId;
      }

      id = R.id.in_user;
      EditText inUser = ViewBindings.findChildViewById(rootView, id);
      if (inUser == null) {
        break missingId;
      }

      id = R.id.lbl_id;
      TextView lblId = ViewBindings.findChildViewById(rootView, id);
      if (lblId == null) {
        break missingId;
      }

      id = R.id.lbl_key;
      TextView lblKey = ViewBindings.findChildViewById(rootView, id);
      if (lblKey == null) {
        break missingId;
      }

      id = R.id.lbl_manual;
      TextView lblManual = ViewBindings.findChildViewById(rootView, id);
      if (lblManual == null) {
        break missingId;
      }

      id = R.id.login_block;
      LinearLayout loginBlock = ViewBindings.findChildViewById(rootView, id);
      if (loginBlock == null) {
        break missingId;
      }

      id = R.id.logo;
      ImageView logo = ViewBindings.findChildViewById(rootView, id);
      if (logo == null) {
        break missingId;
      }

      id = R.id.qr;
      ImageView qr = ViewBindings.findChildViewById(rootView, id);
      if (qr == null) {
        break missingId;
      }

      id = R.id.qr_card;
      CardView qrCard = ViewBindings.findChildViewById(rootView, id);
      if (qrCard == null) {
        break missingId;
      }

      id = R.id.split;
      Guideline split = ViewBindings.findChildViewById(rootView, id);
      if (split == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.val_id;
      TextView valId = ViewBindings.findChildViewById(rootView, id);
      if (valId == null) {
        break missingId;
      }

      id = R.id.val_key;
      TextView valKey = ViewBindings.findChildViewById(rootView, id);
      if (valKey == null) {
        break missingId;
      }

      id = R.id.waiting;
      LinearLayout waiting = ViewBindings.findChildViewById(rootView, id);
      if (waiting == null) {
        break missingId;
      }

      // The cast fails with ClassCastException unless the layout root is a ConstraintLayout. The
      // argument order must match the constructor parameters exactly.
      return new ActivityDeviceBinding((ConstraintLayout) rootView, btnBack, btnSubmit, divider,
          idBlock, inHost, inName, inPass, inUser, lblId, lblKey, lblManual, loginBlock, logo, qr,
          qrCard, split, subtitle, title, valId, valKey, waiting);
    }
    // Reached only when a required view was missing, with id holding the ID of that view.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException whose message includes the resource name of the missing
    // view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
