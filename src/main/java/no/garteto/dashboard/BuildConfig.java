package no.garteto.dashboard;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
