/*
 * Fills the six annotated view fields of an OdemeSekliDialog from a source through the Finder, and
 * clears them on unbind. The constructor does every lookup at once and keeps the target so unbind
 * can reach it later.
 */
package com.torleren.androidDriver.fragments;

import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.torleren.androidDriver.R;

public class OdemeSekliDialog_ViewBinding<T extends OdemeSekliDialog> implements Unbinder {
  protected T target;

  public OdemeSekliDialog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup is required: findRequiredViewAsType fails when source lacks the id, and the
    // quoted text names the field in that failure.
    target.btn_odeme_yontemi_ekle = finder.findRequiredViewAsType(source, R.id.btn_odeme_yontemi_ekle, "field 'btn_odeme_yontemi_ekle'", Button.class);
    target.btn_paypal_ile_ode = finder.findRequiredViewAsType(source, R.id.btn_paypal_ile_ode, "field 'btn_paypal_ile_ode'", ImageButton.class);
    target.btn_ideal_odeme = finder.findRequiredViewAsType(source, R.id.btn_ideal_odeme, "field 'btn_ideal_odeme'", ImageButton.class);
    target.gif = finder.findRequiredViewAsType(source, R.id.gif, "field 'gif'", RelativeLayout.class);
    target.webView = finder.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.btn_nakit_ode = finder.findRequiredViewAsType(source, R.id.btn_nakit_ode, "field 'btn_nakit_ode'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // unbind may run once per binding; the target is nulled at its end, so a second call throws
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btn_odeme_yontemi_ekle = null;
    target.btn_paypal_ile_ode = null;
    target.btn_ideal_odeme = null;
    target.gif = null;
    target.webView = null;
    target.btn_nakit_ode = null;

    this.target = null;
  }
}
