/*
 * Resolves the app's two data-binding layouts to their binding classes. getDataBinder checks the
 * layout id first and then the root view's tag before building HomeFragmentBindingImpl or
 * ChooseFragmentBindingImpl. getLayoutId runs the same match the other way, from tag to layout id.
 * The two tag constants are the only link between these methods, so a renamed layout needs its tag
 * changed here too.
 */
package com.fenledex.vpn;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.fenledex.vpn.databinding.ChooseFragmentBindingImpl;
import com.fenledex.vpn.databinding.HomeFragmentBindingImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the layouts home_fragment and choose_fragment to their binding classes. Each layout's root
 * carries the tag "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    private static final String HOME_TAG = "layout/home_fragment_0";
    private static final String CHOOSE_TAG = "layout/choose_fragment_0";

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // Any other layout id gives null instead of an error, meaning this mapper does not know
        // the layout.
        if (layoutId != R.layout.home_fragment && layoutId != R.layout.choose_fragment) {
            return null;
        }
        Object tag = view.getTag();
        // A known layout whose root has no tag cannot be matched, so it fails at once.
        if (tag == null) {
            throw new RuntimeException("view must have a tag");
        }
        // Id and tag must both agree: home_fragment whose root carries the choose tag falls
        // through to the exception below.
        if (layoutId == R.layout.home_fragment && HOME_TAG.equals(tag)) {
            return new HomeFragmentBindingImpl(component, view);
        }
        if (layoutId == R.layout.choose_fragment && CHOOSE_TAG.equals(tag)) {
            return new ChooseFragmentBindingImpl(component, view);
        }
        throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
    }

    /**
     * No layout here has several roots, so the array form always returns null.
     */
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (HOME_TAG.equals(tag)) {
            return R.layout.home_fragment;
        }
        if (CHOOSE_TAG.equals(tag)) {
            return R.layout.choose_fragment;
        }
        // Any other tag, null included, gives 0; calling equals on the constant keeps a null tag
        // from throwing.
        return 0;
    }

    @Override
    public String convertBrIdToString(int id) {
        // Ids 1 and 2 name the binding variables activity and model, and 0 is the "_all" slot; any
        // other id gives null.
        switch (id) {
            case 0:
                return "_all";
            case 1:
                return "activity";
            case 2:
                return "model";
            default:
                return null;
        }
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        // No other module's mapper is added, so the list is empty.
        return new ArrayList<>();
    }
}
