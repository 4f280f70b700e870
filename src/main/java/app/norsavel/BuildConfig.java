package app.norsavel;

public final class BuildConfig {
}
