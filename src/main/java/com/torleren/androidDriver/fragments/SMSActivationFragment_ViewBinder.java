/*
 * Butter Knife binder for SMSActivationFragment: bind builds the ViewBinding that fills the
 * fragment's view fields from source and returns it as the Unbinder.
 */
package com.torleren.androidDriver.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

// Generated code from Butter Knife. Do not modify!
public final class SMSActivationFragment_ViewBinder implements ViewBinder<SMSActivationFragment> {
  @Override public Unbinder bind(Finder finder, final SMSActivationFragment target, Object source) {
    return new SMSActivationFragment_ViewBinding<>(target, finder, source);
  }
}
