/*
 * A CoordinatorLayout behavior that reads its styled attributes when built and gives its layout
 * params an anchor gravity when they have none; its inset, dependency and layout callbacks throw
 * ClassCastException rather than return.
 */
package com.google.android.material.floatingactionbutton;

import B.Behavior;
import B.NStationFragment;
import Q3.FloatingActionButtonStyleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

public class FloatingActionButton$BaseBehavior<T>
    extends Behavior
{

  public FloatingActionButton$BaseBehavior() {}

  /**
   * This two-argument signature is the one CoordinatorLayout calls when it inflates a behavior
   * declared in layout XML.
   */
  public FloatingActionButton$BaseBehavior(Context paramContext, AttributeSet paramAttributeSet)
  {
    TypedArray localTypedArray = paramContext.obtainStyledAttributes(paramAttributeSet, FloatingActionButtonStyleable.BehaviorLayout);
    localTypedArray.getBoolean(0, true);
    // Recycling hands the TypedArray back to the framework, so it must not be read after this
    // call.
    localTypedArray.recycle();
  }

  @Override
  public final boolean getInsetDodgeRect(View paramView)
  {
    throw new ClassCastException();
  }

  @Override
  public final void onAttachedToLayoutParams(NStationFragment paramNStationFragment)
  {
    // Default the anchor gravity to bottom (80)
    if (paramNStationFragment.anchorGravity == 0) {
      // Only a zero gravity is replaced, so a nonzero gravity set earlier is kept when the params
      // are attached again.
      paramNStationFragment.anchorGravity = 80;
    }
  }

  @Override
  public final boolean onDependentViewChanged(CoordinatorLayout paramCoordinatorLayout, View paramView1, View paramView2)
  {
    throw new ClassCastException();
  }

  @Override
  public final boolean onLayoutChild(CoordinatorLayout paramCoordinatorLayout, View paramView, int paramInt)
  {
    throw new ClassCastException();
  }
}
