/*
 * Butter Knife entry point for OffersFragment: bind creates an OffersFragment_ViewBinding, which
 * fills the fields and is returned as the Unbinder.
 */
package com.torleren.androidDriver.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OffersFragment_ViewBinder implements ViewBinder<OffersFragment> {
  @Override public Unbinder bind(Finder finder, OffersFragment target, Object source) {
    return new OffersFragment_ViewBinding<>(target, finder, source);
  }
}
