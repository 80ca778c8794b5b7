/*
 * Creates the binding object that ButterKnife uses to fill an OfferDetailFragment from a source
 * view through a finder.
 */
package com.torleren.androidDriver.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OfferDetailFragment_ViewBinder implements ViewBinder<OfferDetailFragment> {
  @Override public Unbinder bind(Finder finder, OfferDetailFragment target, Object source) {
    return new OfferDetailFragment_ViewBinding<>(target, finder, source);
  }
}
