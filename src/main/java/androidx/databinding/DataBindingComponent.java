package androidx.databinding;

/**
 * The component interface that the data binding compiler would generate; the app binds no static
 * adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
