/*
 * Declares the typed binding for the choose_fragment layout: a final field for each of its twelve
 * named views, plus two bindable variables, a ChooseModel and a FragmentActivity. The static
 * inflate methods build the view tree from R.layout.choose_fragment, and the bind methods wrap a
 * view that is already inflated; both go through ViewDataBinding and return the concrete subclass,
 * which implements setModel and setActivity. The constructor only stores the views it is handed,
 * so callers reach the views through these fields instead of looking them up by id.
 */
package com.fenledex.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.FragmentActivity;

import com.fenledex.vpn.R;
import com.fenledex.vpn.viewmodel.ChooseModel;

public abstract class ChooseFragmentBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout clSpeedTest;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final LinearLayout constraintLayoutMain;

  @NonNull
  public final ExpandableListView elPeers;

  @NonNull
  public final FrameLayout flLoading;

  @NonNull
  public final ImageView ivBack;

  @NonNull
  public final ImageView ivChooseSort;

  @NonNull
  public final ImageView ivChooseSpeed;

  @NonNull
  public final ImageView ivTestStop;

  @NonNull
  public final LinearLayout llLine;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvLoading;

  /**
   * Subclasses fill these in; getModel and getActivity return whatever the setters last stored, or
   * null before any call.
   */
  @Bindable
  protected ChooseModel mModel;

  @Bindable
  protected FragmentActivity mActivity;

  /**
   * _localFieldCount tells ViewDataBinding how many observable fields the binding tracks; the view
   * arguments must arrive in the order declared here, and each is stored unchanged in its final
   * field.
   */
  protected ChooseFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout clSpeedTest, ConstraintLayout clTopBar, LinearLayout constraintLayoutMain,
      ExpandableListView elPeers, FrameLayout flLoading, ImageView ivBack, ImageView ivChooseSort,
      ImageView ivChooseSpeed, ImageView ivTestStop, LinearLayout llLine, ProgressBar pbLoading,
      TextView tvLoading) {
    super(_bindingComponent, _root, _localFieldCount);
    this.clSpeedTest = clSpeedTest;
    this.clTopBar = clTopBar;
    this.constraintLayoutMain = constraintLayoutMain;
    this.elPeers = elPeers;
    this.flLoading = flLoading;
    this.ivBack = ivBack;
    this.ivChooseSort = ivChooseSort;
    this.ivChooseSpeed = ivChooseSpeed;
    this.ivTestStop = ivTestStop;
    this.llLine = llLine;
    this.pbLoading = pbLoading;
    this.tvLoading = tvLoading;
  }

  public abstract void setModel(@Nullable ChooseModel model);

  @Nullable
  public ChooseModel getModel() {
    return mModel;
  }

  public abstract void setActivity(@Nullable FragmentActivity activity);

  @Nullable
  public FragmentActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static ChooseFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent registered through DataBindingUtil, which is null when
    // none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChooseFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root; with a null root, nothing is
    // attached.
    return ViewDataBinding.<ChooseFragmentBinding>inflateInternal(inflater, R.layout.choose_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static ChooseFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ChooseFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the result is detached and the root's XML
    // layout params are not applied.
    return ViewDataBinding.<ChooseFragmentBinding>inflateInternal(inflater, R.layout.choose_fragment, null, false, component);
  }

  public static ChooseFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ChooseFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast presumes view is the root of a choose_fragment layout.
    return (ChooseFragmentBinding)bind(component, view, R.layout.choose_fragment);
  }
}
