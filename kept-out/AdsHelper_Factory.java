/*
 * Builds AdsHelper instances for dependency injection: get pulls one App and one AdsClickHelper
 * from the stored providers on each call and passes them to the AdsHelper constructor through
 * newInstance.
 */
package com.dorderia.watchfaces.android.helper;

import com.dorderia.watchfaces.android.App;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AdsHelper_Factory implements Factory<AdsHelper> {
  private final Provider<App> appProvider;

  private final Provider<AdsClickHelper> adsClickHelperProvider;

  public AdsHelper_Factory(Provider<App> appProvider, Provider<AdsClickHelper> adsClickHelperProvider) {
    this.appProvider = appProvider;
    this.adsClickHelperProvider = adsClickHelperProvider;
  }

  @Override
  public AdsHelper get() {
    // Each call asks both providers again, so whether AdsHelper receives shared or fresh
    // dependencies depends on how those providers are scoped.
    return newInstance(appProvider.get(), adsClickHelperProvider.get());
  }

  public static AdsHelper_Factory create(Provider<App> appProvider, Provider<AdsClickHelper> adsClickHelperProvider) {
    return new AdsHelper_Factory(appProvider, adsClickHelperProvider);
  }

  public static AdsHelper newInstance(App app, AdsClickHelper adsClickHelper) {
    return new AdsHelper(app, adsClickHelper);
  }
}
