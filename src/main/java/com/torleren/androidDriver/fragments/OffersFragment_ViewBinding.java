/*
 * Assigns each view field of an OffersFragment from the layout by resource id, and clears those
 * fields on unbind. The constructor does every lookup at bind time. unbind nulls the same fields
 * and then its own target reference, so a second call fails at once.
 */
package com.torleren.androidDriver.fragments;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.torleren.androidDriver.R;

public class OffersFragment_ViewBinding<T extends OffersFragment> implements Unbinder {
  /**
   * The fragment whose fields are filled; null once unbind has run.
   */
  protected T target;

  public OffersFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the source or the view is not of the
    // given class, and the quoted field name goes into that error message. Every id here must
    // therefore exist in the inflated layout.
    target.list_teklifler = finder.findRequiredViewAsType(source, R.id.list_teklifler, "field 'list_teklifler'", ListView.class);
    target.imgOffersWaiting = finder.findRequiredViewAsType(source, R.id.imgOffersWaiting, "field 'imgOffersWaiting'", ImageView.class);
    target.txtMainOrigin = finder.findRequiredViewAsType(source, R.id.txtMainOrigin, "field 'txtMainOrigin'", TextView.class);
    target.txtMainTarget = finder.findRequiredViewAsType(source, R.id.txtMainTarget, "field 'txtMainTarget'", TextView.class);
    target.txtOfferCountDown = finder.findRequiredViewAsType(source, R.id.txtOfferCountDown, "field 'txtOfferCountDown'", TextView.class);
    target.txtETA = finder.findRequiredViewAsType(source, R.id.txtETA, "field 'txtETA'", TextView.class);
    target.txtDistance = finder.findRequiredViewAsType(source, R.id.txtDistance, "field 'txtDistance'", TextView.class);
    target.txtCost = finder.findRequiredViewAsType(source, R.id.txtCost, "field 'txtCost'", TextView.class);
    target.gif = finder.findRequiredViewAsType(source, R.id.gif, "field 'gif'", RelativeLayout.class);
    target.teklifler_bos_liste = finder.findRequiredViewAsType(source, R.id.teklifler_bos_liste, "field 'teklifler_bos_liste'", RelativeLayout.class);
    target.llSort = finder.findRequiredViewAsType(source, R.id.llSort, "field 'llSort'", LinearLayout.class);
    target.btn_teklif_sirala_fiyat = finder.findRequiredViewAsType(source, R.id.btn_teklif_sirala_fiyat, "field 'btn_teklif_sirala_fiyat'", Button.class);
    target.btn_teklif_sirala_mesafe = finder.findRequiredViewAsType(source, R.id.btn_teklif_sirala_mesafe, "field 'btn_teklif_sirala_mesafe'", Button.class);
    target.btn_teklif_sirala_oy = finder.findRequiredViewAsType(source, R.id.btn_teklif_sirala_oy, "field 'btn_teklif_sirala_oy'", Button.class);
    target.btn_teklif_sirala_favori = finder.findRequiredViewAsType(source, R.id.btn_teklif_sirala_favori, "field 'btn_teklif_sirala_favori'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of doing nothing, because the first one cleared target at its
    // end.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields drops the fragment's references to the views, so it no longer holds them
    // after unbinding.
    target.list_teklifler = null;
    target.imgOffersWaiting = null;
    target.txtMainOrigin = null;
    target.txtMainTarget = null;
    target.txtOfferCountDown = null;
    target.txtETA = null;
    target.txtDistance = null;
    target.txtCost = null;
    target.gif = null;
    target.teklifler_bos_liste = null;
    target.llSort = null;
    target.btn_teklif_sirala_fiyat = null;
    target.btn_teklif_sirala_mesafe = null;
    target.btn_teklif_sirala_oy = null;
    target.btn_teklif_sirala_favori = null;

    this.target = null;
  }
}
