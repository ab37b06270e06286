/*
 * Binds the choose_fragment layout: the static block maps view ids to slots in an array of 13,
 * mapBindings fills that array from the view tree, and the private constructor hands the slots to
 * the parent's fields. No view takes a value from an expression, so the dirty flag only records
 * that a rebind is pending, and executeBindings clears it without touching any view. setVariable
 * routes the two known variable ids to setModel and setActivity, which only store the value.
 */
package com.fenledex.vpn.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.fenledex.vpn.R;

public class ChooseFragmentBindingImpl extends ChooseFragmentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each entry pairs a view id with its slot in the bindings array; slot 0 has no entry
        // because it holds the root FrameLayout.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.constraintLayoutMain, 1);
        sViewsWithIds.put(R.id.cl_top_bar, 2);
        sViewsWithIds.put(com.network.tools.fast.vpn.R.id.hk, 3);
        sViewsWithIds.put(com.network.tools.fast.vpn.R.id.hm, 4);
        sViewsWithIds.put(com.network.tools.fast.vpn.R.id.hn, 5);
        sViewsWithIds.put(R.id.ll_line, 6);
        sViewsWithIds.put(com.network.tools.fast.vpn.R.id.fp, 7);
        sViewsWithIds.put(com.network.tools.fast.vpn.R.id.dx, 8);
        sViewsWithIds.put(R.id.pb_loading, 9);
        sViewsWithIds.put(R.id.tv_loading, 10);
        sViewsWithIds.put(R.id.iv_test_stop, 11);
        sViewsWithIds.put(com.network.tools.fast.vpn.R.id.ge, 12);
    }
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public ChooseFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 13 is the slot count: one more than the highest index in sViewsWithIds, which is 12.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }
    private ChooseFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are tracked; arguments follow the parent's field order,
        // not slot order, so clSpeedTest takes slot 8 and elPeers slot 7, and any change to the id
        // map needs the matching index changed here.
        super(bindingComponent, root, 0
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[2]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.ExpandableListView) bindings[7]
            , (android.widget.FrameLayout) bindings[12]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[5]
            , (android.widget.ImageView) bindings[11]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ProgressBar) bindings[9]
            , (android.widget.TextView) bindings[10]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Clearing the root's tag removes the layout marker that mapBindings read to find it.
        this.mboundView0.setTag(null);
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
            setModel((com.fenledex.vpn.viewmodel.ChooseModel) variable);
        }
        else if (1 == variableId) {
            setActivity((androidx.fragment.app.FragmentActivity) variable);
        }
        else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setModel(@Nullable com.fenledex.vpn.viewmodel.ChooseModel Model) {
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
