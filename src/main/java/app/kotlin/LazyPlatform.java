package app.kotlin;

/**
 * Platform half of {@link LazyKt}; the lazy factory it delegates to is {@link LazyFactory}.
 */
public class LazyPlatform {
}
