package androidx.databinding;

/**
 * The mapper DataBindingUtil creates. Written by hand because the data-binding compiler is not used:
 * it hands the app's two binding layouts to the app's own mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.fenledex.vpn.DataBinderMapperImpl());
    }
}
