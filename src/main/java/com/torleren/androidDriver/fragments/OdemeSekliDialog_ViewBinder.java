/*
 * Gives ButterKnife a factory for OdemeSekliDialog: bind wraps the target, finder and source in an
 * OdemeSekliDialog_ViewBinding that does the lookups.
 */
package com.torleren.androidDriver.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OdemeSekliDialog_ViewBinder implements ViewBinder<OdemeSekliDialog> {
    @Override
    public Unbinder bind(Finder finder, OdemeSekliDialog target, Object source) {
        return new OdemeSekliDialog_ViewBinding<>(target, finder, source);
    }
}
