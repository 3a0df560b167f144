/*
 * Base for format importers: each one lists the file filters it handles and turns a matching file
 * into a map root.
 */
package com.gp.design.mapedit.importer;

import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.client.swing.MxFileFilter;

import java.io.File;

public abstract class QxAbstractImporter
{
    public abstract MxFileFilter[] getFilters ();

    public abstract FxMapRoot Import (File file) throws QxImportException;
}
