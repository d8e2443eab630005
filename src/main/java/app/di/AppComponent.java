package app.di;

/**
 * Application-wide component, built once by App through AppComponentBuilder.builder().
 */
public interface AppComponent {
}
