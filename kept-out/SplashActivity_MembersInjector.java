/*
 * Fills the injectable fields of a SplashActivity. injectMembers pulls one value from each of five
 * providers and writes them in a fixed order: the Android injector through the dagger-android
 * support injector, the App through the base-activity injector, then the ads helper, database
 * helper and ads-click helper directly into the activity's fields. The static inject methods let
 * each assignment be done on its own, with a value supplied by the caller instead of a provider.
 */
package com.dorderia.watchfaces.android.feature.splash;

import com.dorderia.watchfaces.android.App;
import com.dorderia.watchfaces.android.base.BaseActivity_MembersInjector;
import com.dorderia.watchfaces.android.fb.DbHelper;
import com.dorderia.watchfaces.android.helper.AdsClickHelper;
import com.dorderia.watchfaces.android.helper.AdsHelper;

import dagger.MembersInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.support.DaggerAppCompatActivity_MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
  private final Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider;

  private final Provider<App> appProvider;

  private final Provider<AdsHelper> adsHelperProvider;

  private final Provider<DbHelper> dbHelperProvider;

  private final Provider<AdsClickHelper> adsClickHelperProvider;

  public SplashActivity_MembersInjector(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<App> appProvider, Provider<AdsHelper> adsHelperProvider, Provider<DbHelper> dbHelperProvider, Provider<AdsClickHelper> adsClickHelperProvider) {
    this.androidInjectorProvider = androidInjectorProvider;
    this.appProvider = appProvider;
    this.adsHelperProvider = adsHelperProvider;
    this.dbHelperProvider = dbHelperProvider;
    this.adsClickHelperProvider = adsClickHelperProvider;
  }

  /**
   * Returns a new injector on each call; it holds only the providers, so one injector can be
   * reused across many activity instances.
   */
  public static MembersInjector<SplashActivity> create(Provider<DispatchingAndroidInjector<Object>> androidInjectorProvider, Provider<App> appProvider, Provider<AdsHelper> adsHelperProvider, Provider<DbHelper> dbHelperProvider, Provider<AdsClickHelper> adsClickHelperProvider) {
    return new SplashActivity_MembersInjector(androidInjectorProvider, appProvider, adsHelperProvider, dbHelperProvider, adsClickHelperProvider);
  }

  @Override
  public void injectMembers(SplashActivity instance) {
    // Superclass fields are set before the activity's own fields, and each get() runs at injection
    // time, so every field receives whatever its provider returns at that moment.
    DaggerAppCompatActivity_MembersInjector.injectAndroidInjector(instance, androidInjectorProvider.get());
    BaseActivity_MembersInjector.injectApp(instance, appProvider.get());
    injectAdsHelper(instance, adsHelperProvider.get());
    injectDbHelper(instance, dbHelperProvider.get());
    injectAdsClickHelper(instance, adsClickHelperProvider.get());
  }

  /**
   * Assigns the field directly, so the activity's field must be visible to this package and cannot
   * be private.
   */
  public static void injectAdsHelper(SplashActivity instance, AdsHelper adsHelper) {
    instance.adsHelper = adsHelper;
  }

  public static void injectDbHelper(SplashActivity instance, DbHelper dbHelper) {
    instance.dbHelper = dbHelper;
  }

  public static void injectAdsClickHelper(SplashActivity instance, AdsClickHelper adsClickHelper) {
    instance.adsClickHelper = adsClickHelper;
  }
}
