/*
 * Assigns each of SMSActivationFragment's eight @BindView fields from the inflated view and clears
 * them again. The constructor looks every id up through the Finder. unbind nulls the same eight
 * fields and then its own target, so a second unbind throws IllegalStateException.
 */
package com.torleren.androidDriver.fragments;

import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.torleren.androidDriver.R;

// Generated code from Butter Knife. Do not modify!
public class SMSActivationFragment_ViewBinding<T extends SMSActivationFragment> implements Unbinder {
  /**
   * Holds the fragment until unbind; null means the bindings are cleared.
   */
  protected T target;

  public SMSActivationFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is absent or the view has another type, and the
    // quoted field name appears in that error.
    target.btnSplashActivationBack = finder.findRequiredViewAsType(source, R.id.btnSplashActivationBack, "field 'btnSplashActivationBack'", ImageButton.class);
    target.txtActivationCodePhoneNumber = finder.findRequiredViewAsType(source, R.id.txtActivationCodePhoneNumber, "field 'txtActivationCodePhoneNumber'", TextView.class);
    target.txtEditPhoneNumber = finder.findRequiredViewAsType(source, R.id.txtEditPhoneNumber, "field 'txtEditPhoneNumber'", TextView.class);
    target.txtActivationTimer = finder.findRequiredViewAsType(source, R.id.txtActivationTimer, "field 'txtActivationTimer'", TextView.class);
    target.txtActivationCode = finder.findRequiredViewAsType(source, R.id.txtActivationCode, "field 'txtActivationCode'", AppCompatEditText.class);
    target.btnActivationAction = finder.findRequiredViewAsType(source, R.id.btnActivationAction, "field 'btnActivationAction'", AppCompatButton.class);
    target.rlActivationTimer = finder.findRequiredViewAsType(source, R.id.rlActivationTimer, "field 'rlActivationTimer'", RelativeLayout.class);
    target.vfActivationAction = finder.findRequiredViewAsType(source, R.id.vfActivationAction, "field 'vfActivationAction'", ViewFlipper.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSplashActivationBack = null;
    target.txtActivationCodePhoneNumber = null;
    target.txtEditPhoneNumber = null;
    target.txtActivationTimer = null;
    target.txtActivationCode = null;
    target.btnActivationAction = null;
    target.rlActivationTimer = null;
    target.vfActivationAction = null;

    // Clearing target is what makes the check above throw on any later unbind.
    this.target = null;
  }
}
