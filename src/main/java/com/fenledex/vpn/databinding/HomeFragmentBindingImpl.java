/*
 * Binds the home_fragment layout: the static block maps view ids to slots in an array of 37,
 * mapBindings fills that array from the view tree, and the private constructor passes each slot to
 * the parent field it belongs to. Slots 0 to 2 are found through their binding tags instead of
 * ids, and the constructor clears those tags once the slots are filled. The binding has no
 * expressions, so the dirty flag only records that a rebind is pending, and executeBindings clears
 * it without updating any view. setVariable routes the two known variable ids to setters that only
 * store the value.
 */
package com.fenledex.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.network.tools.fast.vpn.R;

public class HomeFragmentBindingImpl extends HomeFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry pairs a view id with its slot, from 3 to 36; slots 0 to 2 have no entry
        // because those views are located through their binding tags.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fj, 3);
        sViewsWithIds.put(com.fenledex.vpn.R.id.cl_top_bar, 4);
        sViewsWithIds.put(R.id.iv_main_menu, 5);
        sViewsWithIds.put(com.fenledex.vpn.R.id.iv_main_feedback, 6);
        sViewsWithIds.put(R.id.iv_main_local, 7);
        sViewsWithIds.put(R.id.iv_main_vip, 8);
        sViewsWithIds.put(com.fenledex.vpn.R.id.iv_main_dark, 9);
        sViewsWithIds.put(com.fenledex.vpn.R.id.cl_root, 10);
        sViewsWithIds.put(R.id.fl_sub, 11);
        sViewsWithIds.put(com.fenledex.vpn.R.id.iv_vip_bottom, 12);
        sViewsWithIds.put(com.fenledex.vpn.R.id.tv_sub, 13);
        sViewsWithIds.put(com.fenledex.vpn.R.id.tv_vip, 14);
        sViewsWithIds.put(com.fenledex.vpn.R.id.rl_main_connect, 15);
        sViewsWithIds.put(R.id.rb_ami, 16);
        sViewsWithIds.put(R.id.i5, 17);
        sViewsWithIds.put(R.id.i6, 18);
        sViewsWithIds.put(R.id.rg, 19);
        sViewsWithIds.put(R.id.rf, 20);
        sViewsWithIds.put(R.id.bk, 21);
        sViewsWithIds.put(R.id.cq, 22);
        sViewsWithIds.put(R.id.nd, 23);
        sViewsWithIds.put(R.id.ho, 24);
        sViewsWithIds.put(R.id.ra, 25);
        sViewsWithIds.put(R.id.rz, 26);
        sViewsWithIds.put(com.fenledex.vpn.R.id.ll_change_proxy, 27);
        sViewsWithIds.put(R.id.r5, 28);
        sViewsWithIds.put(R.id.sq, 29);
        sViewsWithIds.put(com.fenledex.vpn.R.id.rl_udp_2, 30);
        sViewsWithIds.put(R.id.sr, 31);
        sViewsWithIds.put(R.id.ss, 32);
        sViewsWithIds.put(R.id.sc, 33);
        sViewsWithIds.put(R.id.rt, 34);
        sViewsWithIds.put(R.id.j0, 35);
        sViewsWithIds.put(R.id.iz, 36);
    }

    public HomeFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 37 slots, indices 0 to 36, one for each view field in the parent.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 37, sIncludes, sViewsWithIds));
    }
    private HomeFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked; arguments follow the parent's field order,
        // not slot order, so animationView takes slot 21 and llAdviewGroup slot 35, and any change
        // to the id map needs the matching index changed here.
        super(bindingComponent, root, 0
            , (com.airbnb.lottie.LottieAnimationView) bindings[21]
            , (android.widget.Button) bindings[22]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[10]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[4]
            , (androidx.drawerlayout.widget.DrawerLayout) bindings[3]
            , (android.widget.FrameLayout) bindings[11]
            , (android.widget.ImageView) bindings[24]
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[8]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.LinearLayout) bindings[36]
            , (androidx.cardview.widget.CardView) bindings[35]
            , (com.fenledex.vpn.ui.adview.MyLLAddViewOnLayoutView) bindings[1]
            , (android.widget.LinearLayout) bindings[27]
            , (android.widget.LinearLayout) bindings[0]
            , (com.google.android.material.navigation.NavigationView) bindings[2]
            , (com.fenledex.vpn.ui.view.RippleBackground) bindings[16]
            , (android.widget.RelativeLayout) bindings[23]
            , (android.widget.FrameLayout) bindings[15]
            , (android.widget.RelativeLayout) bindings[30]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[14]
            );
        // Clears the binding tags on the three tag-located views, slots 1, 0 and 2, now that
        // mapBindings has read them.
        this.llAdviewNative.setTag(null);
        this.llLayout.setTag(null);
        this.navigationView.setTag(null);
        // Stores this binding on the root view, so a later bind on the same view returns this
        // object instead of building a new one.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value marks a pending rebind; 0x4L is the only bit this class ever
                // sets.
                mDirtyFlags = 0x4L;
        }
        // requestRebind schedules executeBindings for a later frame instead of running it now.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Returns true from invalidateAll until the next executeBindings sets the flags back
            // to 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Ids 2 and 1 are the variable ids for model and activity; any other id returns false,
        // meaning this layout has no such variable.
        if (2 == variableId) {
            setModel((com.fenledex.vpn.viewmodel.HomeModel) variable);
        }
        else if (1 == variableId) {
            setActivity((androidx.fragment.app.FragmentActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable com.fenledex.vpn.viewmodel.HomeModel Model) {
        // Only stores the value; no rebind is requested, so a new model is never pushed into any
        // view.
        this.mModel = Model;
    }
    public void setActivity(@Nullable androidx.fragment.app.FragmentActivity Activity) {
        this.mActivity = Activity;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With no observed fields, no field change can call for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flags, since no view takes a value from the model or activity.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
