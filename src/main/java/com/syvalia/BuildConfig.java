package com.syvalia;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.syvalia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "hubble";
  public static final int VERSION_CODE = 6827;
  public static final String VERSION_NAME = "6.5.70";
  public static final String LOCALE_ENABLE = "ar,cs,da,de,el,es,es-rMX,fr,fr-rCA,he,it,iw,ja,ko,nb,nl,pl,pt,pt-rBR,ru,sv,tr,zh";
  public static final String MAPS_API_KEY = "YOUR_MAPS_API_KEY";
  public static final boolean ENABLE_MVR_SCHEDULING = true;
  public static final boolean ENABLE_SUBSCRIPTIONS = true;
}
