/*
 * Builds MiBaoViewModel instances from two providers, one for the report service and one for the
 * PDF generator. get() resolves both and passes them to newInstance, which calls the view model
 * constructor. create wires the providers into a new factory.
 */
package com.bravitec.app.ui.report;

import com.bravitec.app.service.report.MiBaoService;
import com.bravitec.app.service.report.PdfReportGenerator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MiBaoViewModel_Factory implements Factory<MiBaoViewModel> {
  private final Provider<MiBaoService> miBaoServiceProvider;

  private final Provider<PdfReportGenerator> pdfGeneratorProvider;

  public MiBaoViewModel_Factory(Provider<MiBaoService> miBaoServiceProvider,
      Provider<PdfReportGenerator> pdfGeneratorProvider) {
    this.miBaoServiceProvider = miBaoServiceProvider;
    this.pdfGeneratorProvider = pdfGeneratorProvider;
  }

  @Override
  public MiBaoViewModel get() {
    // Both providers are queried again on every call, report service first, so each call returns a
    // new view model.
    return newInstance(miBaoServiceProvider.get(), pdfGeneratorProvider.get());
  }

  public static MiBaoViewModel_Factory create(Provider<MiBaoService> miBaoServiceProvider,
      Provider<PdfReportGenerator> pdfGeneratorProvider) {
    return new MiBaoViewModel_Factory(miBaoServiceProvider, pdfGeneratorProvider);
  }

  public static MiBaoViewModel newInstance(MiBaoService miBaoService,
      PdfReportGenerator pdfGenerator) {
    return new MiBaoViewModel(miBaoService, pdfGenerator);
  }
}
