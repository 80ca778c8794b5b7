/*
 * Fills the view fields of a FragmentTrip, or of a subclass, from a view source and later clears
 * them. The constructor looks up each of twenty-two ids through the Finder and stores the typed
 * view on the target. unbind sets those same fields to null and drops the target. The object
 * therefore has two states: bound after construction and cleared after the first unbind, so unbind
 * may be called only once.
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

public class FragmentTrip_ViewBinding<T extends FragmentTrip> implements Unbinder {
  /**
   * The bound fragment. A null value marks that unbind has already run, which is what the check in
   * unbind tests.
   */
  protected T target;

  /**
   * Each findRequiredViewAsType call looks up the id in source and casts the view to the given
   * class. The quoted text names the field in the exception message when the id is absent or the
   * view has another type. Lookups run in order, so such a failure leaves the fields assigned
   * before it set and the later ones untouched.
   */
  public FragmentTrip_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.relative_sofor = finder.findRequiredViewAsType(source, R.id.relative_sofor, "field 'relative_sofor'", RelativeLayout.class);
    target.relative_acilan = finder.findRequiredViewAsType(source, R.id.relative_acilan, "field 'relative_acilan'", RelativeLayout.class);
    target.ok_dondur = finder.findRequiredViewAsType(source, R.id.ok_dondur, "field 'ok_dondur'", ImageView.class);
    target.img_trip_favori = finder.findRequiredViewAsType(source, R.id.img_trip_favori, "field 'img_trip_favori'", ImageView.class);
    target.txt_trip_baslangic = finder.findRequiredViewAsType(source, R.id.txt_trip_baslangic, "field 'txt_trip_baslangic'", TextView.class);
    target.txt_trip_bitis = finder.findRequiredViewAsType(source, R.id.txt_trip_bitis, "field 'txt_trip_bitis'", TextView.class);
    target.btn_cagri_iptal = finder.findRequiredViewAsType(source, R.id.btn_cagri_iptal, "field 'btn_cagri_iptal'", Button.class);
    target.btn_iletisime_gec = finder.findRequiredViewAsType(source, R.id.btn_iletisime_gec, "field 'btn_iletisime_gec'", Button.class);
    target.imgDriverPPTrip = finder.findRequiredViewAsType(source, R.id.imgDriverPPTrip, "field 'imgDriverPPTrip'", ImageView.class);
    target.txt_trip_isim = finder.findRequiredViewAsType(source, R.id.txt_trip_isim, "field 'txt_trip_isim'", TextView.class);
    target.txt_trip_marka = finder.findRequiredViewAsType(source, R.id.txt_trip_marka, "field 'txt_trip_marka'", TextView.class);
    target.txt_trip_plaka = finder.findRequiredViewAsType(source, R.id.txt_trip_plaka, "field 'txt_trip_plaka'", TextView.class);
    target.tripRatingDriver = finder.findRequiredViewAsType(source, R.id.tripRatingDriver, "field 'tripRatingDriver'", SimpleRatingBar.class);
    target.grid_vehicle_photos_trip = finder.findRequiredViewAsType(source, R.id.grid_vehicle_photos_trip, "field 'grid_vehicle_photos_trip'", GridView.class);
    target.list_comments_trip = finder.findRequiredViewAsType(source, R.id.list_comments_trip, "field 'list_comments_trip'", ListView.class);
    target.txt_trip_kalan_km = finder.findRequiredViewAsType(source, R.id.txt_trip_kalan_km, "field 'txt_trip_kalan_km'", TextView.class);
    target.txt_trip_kalan_sure = finder.findRequiredViewAsType(source, R.id.txt_trip_kalan_sure, "field 'txt_trip_kalan_sure'", TextView.class);
    target.txt_trip_kaldi = finder.findRequiredViewAsType(source, R.id.txt_trip_kaldi, "field 'txt_trip_kaldi'", TextView.class);
    target.txt_trip_fiyat = finder.findRequiredViewAsType(source, R.id.txt_trip_fiyat, "field 'txt_trip_fiyat'", TextView.class);
    target.txt_trip_oylama_sayisi = finder.findRequiredViewAsType(source, R.id.txt_trip_oylama_sayisi, "field 'txt_trip_oylama_sayisi'", TextView.class);
    target.gif = finder.findRequiredViewAsType(source, R.id.gif, "field 'gif'", RelativeLayout.class);
    target.rlMainEta = finder.findRequiredViewAsType(source, R.id.rlMainEta, "field 'rlMainEta'", RelativeLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Dropping each view reference lets the views be collected while the fragment itself stays
    // alive. Any later use of these fields then shows up as a null view rather than a stale one.
    target.relative_sofor = null;
    target.relative_acilan = null;
    target.ok_dondur = null;
    target.img_trip_favori = null;
    target.txt_trip_baslangic = null;
    target.txt_trip_bitis = null;
    target.btn_cagri_iptal = null;
    target.btn_iletisime_gec = null;
    target.imgDriverPPTrip = null;
    target.txt_trip_isim = null;
    target.txt_trip_marka = null;
    target.txt_trip_plaka = null;
    target.tripRatingDriver = null;
    target.grid_vehicle_photos_trip = null;
    target.list_comments_trip = null;
    target.txt_trip_kalan_km = null;
    target.txt_trip_kalan_sure = null;
    target.txt_trip_kaldi = null;
    target.txt_trip_fiyat = null;
    target.txt_trip_oylama_sayisi = null;
    target.gif = null;
    target.rlMainEta = null;

    // Cleared last, after every field, so the target is marked unbound only once all its views are
    // released.
    this.target = null;
  }
}
