/*
 * Provides PDF import to the map editor by offering the PDF file filter and loading a chosen
 * file's absolute path through the scan.pdf Builder, reporting read failures as QxImportException.
 */
package com.gp.design.mapedit.importer.pdf;

import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.mapedit.importer.QxAbstractImporter;
import com.gp.design.mapedit.importer.QxImportException;

import java.io.File;
import java.io.IOException;

public class QxPDFImporter extends QxAbstractImporter {
  private final MxFileFilter[] filters=new MxFileFilter[]{MxFileFilter.PDF};


  public MxFileFilter[] getFilters() {
    return filters;
  }
  
  public FxMapRoot Import(File file) throws QxImportException {
    try {
      return com.gp.design.mapedit.scan.pdf.Builder.load(file.getAbsolutePath());
    } catch (IOException e) {
      throw new QxImportException(e);
    }
  }

}
