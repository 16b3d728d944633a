package com.appnext.widget;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.apphome.weatherwidget";
  public static final String BUILD_TYPE = "release";
  public static final String CONFIG_PATH = "https://cdn.widgetmaker.example/tools/weather_widget/config.json";
  public static final boolean LOG = false;
  // Fields from product flavor: widget
  public static final String FLAVOR_carrier = "widget";
  // Fields from product flavor: black
  public static final String FLAVOR_theme = "black";
  // Fields from the variant
  public static final String FLAVOR = "widgetBlack";
  // Field from defaultConfig
  public static final int VERSION_CODE = 8;
  public static final String VERSION_NAME = "1.0.0";
}
