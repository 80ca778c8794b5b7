/*
 * Fills each @BindView field of an OfferDetailFragment from the source view and clears them again
 * on unbind. The constructor looks up each of the seventeen ids as a required view of the stated
 * type. A layout lacking one, or holding a view of another type, fails at bind time. unbind nulls
 * the same fields and works only once per binding.
 */
package com.torleren.androidDriver.fragments;

import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.torleren.androidDriver.R;

public class OfferDetailFragment_ViewBinding<T extends OfferDetailFragment> implements Unbinder {
  /**
   * Kept so unbind knows which fragment to clear. It is null after unbind, which is how a second
   * call is detected.
   */
  protected T target;

  /**
   * The quoted field names are used only in the error message when a view is missing or has the
   * wrong type.
   */
  public OfferDetailFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.imgDriverPP = finder.findRequiredViewAsType(source, R.id.imgDriverPP, "field 'imgDriverPP'", ImageView.class);
    target.img_offer_detail_favori_sofor = finder.findRequiredViewAsType(source, R.id.img_offer_detail_favori_sofor, "field 'img_offer_detail_favori_sofor'", ImageView.class);
    target.txt_teklif_isim = finder.findRequiredViewAsType(source, R.id.txt_teklif_isim, "field 'txt_teklif_isim'", TextView.class);
    target.txt_teklif_marka = finder.findRequiredViewAsType(source, R.id.txt_teklif_marka, "field 'txt_teklif_marka'", TextView.class);
    target.txt_teklif_plaka = finder.findRequiredViewAsType(source, R.id.txt_teklif_plaka, "field 'txt_teklif_plaka'", TextView.class);
    target.txt_teklif_durum = finder.findRequiredViewAsType(source, R.id.txt_teklif_durum, "field 'txt_teklif_durum'", TextView.class);
    target.txt_teklif_sure_mesafe = finder.findRequiredViewAsType(source, R.id.txt_teklif_sure_mesafe, "field 'txt_teklif_sure_mesafe'", TextView.class);
    target.txt_teklif_fiyat = finder.findRequiredViewAsType(source, R.id.txt_teklif_fiyat, "field 'txt_teklif_fiyat'", TextView.class);
    target.ratingDriver = finder.findRequiredViewAsType(source, R.id.ratingDriver, "field 'ratingDriver'", SimpleRatingBar.class);
    target.list_comments = finder.findRequiredViewAsType(source, R.id.list_comments, "field 'list_comments'", ListView.class);
    target.grid_vehicle_photos = finder.findRequiredViewAsType(source, R.id.grid_vehicle_photos, "field 'grid_vehicle_photos'", GridView.class);
    target.gif = finder.findRequiredViewAsType(source, R.id.gif, "field 'gif'", RelativeLayout.class);
    target.image_content = finder.findRequiredViewAsType(source, R.id.image_content, "field 'image_content'", RelativeLayout.class);
    target.img_buyuk_foto = finder.findRequiredViewAsType(source, R.id.img_buyuk_foto, "field 'img_buyuk_foto'", ImageView.class);
    target.showDialog = finder.findRequiredViewAsType(source, R.id.showDialog, "field 'showDialog'", Button.class);
    target.emptyElement1 = finder.findRequiredViewAsType(source, R.id.emptyElement1, "field 'emptyElement1'", TextView.class);
    target.emptyElement2 = finder.findRequiredViewAsType(source, R.id.emptyElement2, "field 'emptyElement2'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clearing these fields drops the fragment's references to the old views once the layout is
    // gone.
    target.imgDriverPP = null;
    target.img_offer_detail_favori_sofor = null;
    target.txt_teklif_isim = null;
    target.txt_teklif_marka = null;
    target.txt_teklif_plaka = null;
    target.txt_teklif_durum = null;
    target.txt_teklif_sure_mesafe = null;
    target.txt_teklif_fiyat = null;
    target.ratingDriver = null;
    target.list_comments = null;
    target.grid_vehicle_photos = null;
    target.gif = null;
    target.image_content = null;
    target.img_buyuk_foto = null;
    target.showDialog = null;
    target.emptyElement1 = null;
    target.emptyElement2 = null;

    // Cleared last, so a later unbind hits the check above and throws IllegalStateException
    // instead of nulling the fields again.
    this.target = null;
  }
}
