/*
 * Butter Knife binder for FragmentTrip: bind returns a new FragmentTrip_ViewBinding built from the
 * target, the finder and the source object.
 */
package com.torleren.androidDriver.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FragmentTrip_ViewBinder implements ViewBinder<FragmentTrip>
{

    @Override
    public Unbinder bind(Finder finder,FragmentTrip target,Object source)
    {
        return new FragmentTrip_ViewBinding<>(target,finder,source);
    }
}
