package androidx.databinding;

/**
 * The mapper that DataBindingUtil looks up by name, as the data binding compiler would generate
 * it: it hands layouts on to the app's own com.valrorio.installer.DataBinderMapperImpl.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.valrorio.installer.DataBinderMapperImpl());
    }
}
