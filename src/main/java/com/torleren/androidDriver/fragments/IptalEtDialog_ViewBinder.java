/*
 * Creates an IptalEtDialog_ViewBinding for the given target and source and returns it as the
 * Unbinder that later clears those fields.
 */
package com.torleren.androidDriver.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IptalEtDialog_ViewBinder implements ViewBinder<IptalEtDialog> {
  @Override
  public Unbinder bind(Finder finder, IptalEtDialog target, Object source) {
    return new IptalEtDialog_ViewBinding<>(target, finder, source);
  }
}
