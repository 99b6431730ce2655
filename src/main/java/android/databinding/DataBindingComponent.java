package android.databinding;

/**
 * The component interface the data binding compiler generates for the project. No binding
 * adapter here is an instance method, so it has no getters.
 */
public interface DataBindingComponent {
}
