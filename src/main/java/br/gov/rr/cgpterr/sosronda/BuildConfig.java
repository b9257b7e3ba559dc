package br.gov.rr.cgpterr.sosronda;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
