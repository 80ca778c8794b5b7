/*
 * Looks up four views of an IptalEtDialog by id through the Finder and stores them in its fields.
 * unbind sets those fields back to null and drops the target, and a second unbind throws
 * IllegalStateException.
 */
package com.torleren.androidDriver.fragments;

import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.torleren.androidDriver.R;

public class IptalEtDialog_ViewBinding<T extends IptalEtDialog> implements Unbinder {
  protected T target;

  /**
   * Each lookup throws if the id is absent or the view has another type, naming the field in the
   * message.
   */
  public IptalEtDialog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.gif = finder.findRequiredViewAsType(source, R.id.gif, "field 'gif'", RelativeLayout.class);
    target.txt_iptal_cancel = finder.findRequiredViewAsType(source, R.id.txt_iptal_cancel, "field 'txt_iptal_cancel'", TextView.class);
    target.txt_iptal_baslik = finder.findRequiredViewAsType(source, R.id.txt_iptal_baslik, "field 'txt_iptal_baslik'", TextView.class);
    target.list_iptal_secenekleri = finder.findRequiredViewAsType(source, R.id.list_iptal_secenekleri, "field 'list_iptal_secenekleri'", ListView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.gif = null;
    target.txt_iptal_cancel = null;
    target.txt_iptal_baslik = null;
    target.list_iptal_secenekleri = null;

    this.target = null;
  }
}
