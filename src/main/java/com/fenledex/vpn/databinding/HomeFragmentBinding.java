/*
 * Declares the typed binding for the home_fragment layout: a final field for each of its 37 views,
 * from the drawer and navigation view to the connect controls and the ad containers, plus bindable
 * HomeModel and FragmentActivity variables. The static inflate and bind methods create or wrap the
 * view tree through ViewDataBinding and return the concrete subclass, which implements setModel
 * and setActivity. The constructor stores each view once, so callers reach views through these
 * fields instead of looking them up by id. Several field types differ from what their prefixes
 * suggest, so the declared type, not the name, shows which methods a view offers.
 */
package com.fenledex.vpn.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import com.airbnb.lottie.LottieAnimationView;
import com.fenledex.vpn.R;
import com.fenledex.vpn.ui.adview.MyLLAddViewOnLayoutView;
import com.fenledex.vpn.ui.view.RippleBackground;
import com.fenledex.vpn.viewmodel.HomeModel;
import com.google.android.material.navigation.NavigationView;

public abstract class HomeFragmentBinding extends ViewDataBinding {
  @NonNull
  public final LottieAnimationView animationView;

  @NonNull
  public final Button btnMainConnect;

  @NonNull
  public final ConstraintLayout clRoot;

  @NonNull
  public final ConstraintLayout clTopBar;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final FrameLayout flSub;

  @NonNull
  public final ImageView ivCityIcon;

  /**
   * ivMainConnect is an ImageButton, unlike the other iv fields, which are ImageView.
   */
  @NonNull
  public final ImageButton ivMainConnect;

  @NonNull
  public final ImageView ivMainConnectIcon;

  @NonNull
  public final ImageView ivMainDark;

  @NonNull
  public final ImageView ivMainFeedback;

  @NonNull
  public final ImageView ivMainLocal;

  @NonNull
  public final ImageView ivMainMenu;

  @NonNull
  public final ImageView ivMainVip;

  @NonNull
  public final ImageView ivVipBottom;

  @NonNull
  public final LinearLayout llAdview;

  /**
   * Despite its ll prefix, this field is a CardView, so LinearLayout methods cannot be called on
   * it.
   */
  @NonNull
  public final CardView llAdviewGroup;

  /**
   * Typed as MyLLAddViewOnLayoutView, so the layout must declare that exact class at this view, or
   * the cast in the subclass fails.
   */
  @NonNull
  public final MyLLAddViewOnLayoutView llAdviewNative;

  @NonNull
  public final LinearLayout llChangeProxy;

  /**
   * This LinearLayout is the layout's root view; it occupies slot 0 in the subclass's bindings
   * array.
   */
  @NonNull
  public final LinearLayout llLayout;

  @NonNull
  public final NavigationView navigationView;

  @NonNull
  public final RippleBackground rbAmi;

  @NonNull
  public final RelativeLayout rlMainChoice;

  /**
   * A FrameLayout, not a RelativeLayout, although rlMainChoice and rlUdp2 are RelativeLayouts.
   */
  @NonNull
  public final FrameLayout rlMainConnect;

  @NonNull
  public final RelativeLayout rlUdp2;

  @NonNull
  public final TextView tvAuto;

  @NonNull
  public final TextView tvCity;

  @NonNull
  public final TextView tvConnectTime;

  @NonNull
  public final TextView tvConnectTips;

  @NonNull
  public final TextView tvIke;

  @NonNull
  public final TextView tvMessage;

  @NonNull
  public final TextView tvSub;

  @NonNull
  public final TextView tvTcp;

  @NonNull
  public final TextView tvUdp1;

  @NonNull
  public final TextView tvUdp2;

  @NonNull
  public final TextView tvUdp2Tip;

  @NonNull
  public final TextView tvVip;

  /**
   * Subclasses fill these in; the getters return whatever the setters last stored, or null before
   * any call.
   */
  @Bindable
  protected HomeModel mModel;

  @Bindable
  protected FragmentActivity mActivity;

  /**
   * The view arguments must arrive in the order declared here, since each is stored in its
   * matching final field; _localFieldCount is passed through to ViewDataBinding as the number of
   * observed fields.
   */
  protected HomeFragmentBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LottieAnimationView animationView, Button btnMainConnect, ConstraintLayout clRoot,
      ConstraintLayout clTopBar, DrawerLayout drawerLayout, FrameLayout flSub, ImageView ivCityIcon,
      ImageButton ivMainConnect, ImageView ivMainConnectIcon, ImageView ivMainDark,
      ImageView ivMainFeedback, ImageView ivMainLocal, ImageView ivMainMenu, ImageView ivMainVip,
      ImageView ivVipBottom, LinearLayout llAdview, CardView llAdviewGroup,
      MyLLAddViewOnLayoutView llAdviewNative, LinearLayout llChangeProxy, LinearLayout llLayout,
      NavigationView navigationView, RippleBackground rbAmi, RelativeLayout rlMainChoice,
      FrameLayout rlMainConnect, RelativeLayout rlUdp2, TextView tvAuto, TextView tvCity,
      TextView tvConnectTime, TextView tvConnectTips, TextView tvIke, TextView tvMessage,
      TextView tvSub, TextView tvTcp, TextView tvUdp1, TextView tvUdp2, TextView tvUdp2Tip,
      TextView tvVip) {
    super(_bindingComponent, _root, _localFieldCount);
    this.animationView = animationView;
    this.btnMainConnect = btnMainConnect;
    this.clRoot = clRoot;
    this.clTopBar = clTopBar;
    this.drawerLayout = drawerLayout;
    this.flSub = flSub;
    this.ivCityIcon = ivCityIcon;
    this.ivMainConnect = ivMainConnect;
    this.ivMainConnectIcon = ivMainConnectIcon;
    this.ivMainDark = ivMainDark;
    this.ivMainFeedback = ivMainFeedback;
    this.ivMainLocal = ivMainLocal;
    this.ivMainMenu = ivMainMenu;
    this.ivMainVip = ivMainVip;
    this.ivVipBottom = ivVipBottom;
    this.llAdview = llAdview;
    this.llAdviewGroup = llAdviewGroup;
    this.llAdviewNative = llAdviewNative;
    this.llChangeProxy = llChangeProxy;
    this.llLayout = llLayout;
    this.navigationView = navigationView;
    this.rbAmi = rbAmi;
    this.rlMainChoice = rlMainChoice;
    this.rlMainConnect = rlMainConnect;
    this.rlUdp2 = rlUdp2;
    this.tvAuto = tvAuto;
    this.tvCity = tvCity;
    this.tvConnectTime = tvConnectTime;
    this.tvConnectTips = tvConnectTips;
    this.tvIke = tvIke;
    this.tvMessage = tvMessage;
    this.tvSub = tvSub;
    this.tvTcp = tvTcp;
    this.tvUdp1 = tvUdp1;
    this.tvUdp2 = tvUdp2;
    this.tvUdp2Tip = tvUdp2Tip;
    this.tvVip = tvVip;
  }

  public abstract void setModel(@Nullable HomeModel model);

  @Nullable
  public HomeModel getModel() {
    return mModel;
  }

  public abstract void setActivity(@Nullable FragmentActivity activity);

  @Nullable
  public FragmentActivity getActivity() {
    return mActivity;
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default DataBindingComponent registered through DataBindingUtil, which is null when
    // none has been set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true, the inflated layout is added to root; with a null root, nothing is
    // attached.
    return ViewDataBinding.<HomeFragmentBinding>inflateInternal(inflater, R.layout.home_fragment, root, attachToRoot, component);
  }

  @NonNull
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static HomeFragmentBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Inflates with no parent and attachToRoot false, so the result is detached and the root's XML
    // layout params are not applied.
    return ViewDataBinding.<HomeFragmentBinding>inflateInternal(inflater, R.layout.home_fragment, null, false, component);
  }

  public static HomeFragmentBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static HomeFragmentBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast presumes view is the root of a home_fragment layout.
    return (HomeFragmentBinding)bind(component, view, R.layout.home_fragment);
  }
}
