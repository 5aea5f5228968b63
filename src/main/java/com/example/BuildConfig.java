package com.example;

/**
 * Автоматически сгенерированный класс с информацией о версии
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String APPLICATION_ID = "com.aistudio.kapterka.milstock";
    public static final String BUILD_TYPE = "debug";
    public static final int VERSION_CODE = 2508;
    public static final String VERSION_NAME = "2.5 PRO";
}
