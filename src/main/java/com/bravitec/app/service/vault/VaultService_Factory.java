/*
 * Supplies VaultService objects to Dagger by pairing a VaultItemDao with a PocketBaseApi, both
 * drawn from providers fixed at construction.
 */
package com.bravitec.app.service.vault;

import com.bravitec.app.data.local.dao.VaultItemDao;
import com.bravitec.app.data.remote.PocketBaseApi;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VaultService_Factory implements Factory<VaultService> {
  private final Provider<VaultItemDao> daoProvider;

  private final Provider<PocketBaseApi> pbApiProvider;

  public VaultService_Factory(Provider<VaultItemDao> daoProvider,
      Provider<PocketBaseApi> pbApiProvider) {
    this.daoProvider = daoProvider;
    this.pbApiProvider = pbApiProvider;
  }

  @Override
  public VaultService get() {
    // Both providers are queried on every call, the DAO first, so each call yields a separate
    // VaultService.
    return newInstance(daoProvider.get(), pbApiProvider.get());
  }

  public static VaultService_Factory create(Provider<VaultItemDao> daoProvider,
      Provider<PocketBaseApi> pbApiProvider) {
    return new VaultService_Factory(daoProvider, pbApiProvider);
  }

  /**
   * Builds directly from ready instances; a change to the VaultService constructor must be
   * mirrored here and in get().
   */
  public static VaultService newInstance(VaultItemDao dao, PocketBaseApi pbApi) {
    return new VaultService(dao, pbApi);
  }
}
