/*
 * Keeps a registry of format importers and sends each file to the importer that owns its
 * extension. Registration keeps two structures in step: an ordered list of importers and a table
 * from each filter extension to its importer. Adding is all-or-nothing, so an extension never has
 * two owners. Import looks up the file's extension in the table and delegates to that importer.
 */
package com.gp.design.mapedit.importer;

import com.gp.MxResourceRepository;
import com.gp.MxStringPool;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.client.swing.MxFileFilter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

public class QxImporter
{
    private Hashtable myExtToImporter = new Hashtable ();

    private ArrayList myImporters = new ArrayList ();

    /**
     * Rejects an importer that is already registered, or one with any filter extension that some
     * registered importer already owns. This lets addImporter write its entries without leaving a
     * half-registered importer behind.
     */
    private boolean CheckImporter (QxAbstractImporter auxImporter)
    {
        if (myImporters.contains(auxImporter))
            return false;

        MxFileFilter[] auxFilters = auxImporter.getFilters();

        int nCount = auxFilters.length;

        for (int i = 0; i < nCount; ++i)
        {
            if (myExtToImporter.containsKey(auxFilters[i].getExtension()))
                return false;
        }
        
        return true;
    }

    /**
     * Returns false and changes nothing when the check fails. Otherwise it maps every filter
     * extension to the importer and appends the importer to the list. An importer with no filters
     * is listed but can never be chosen by Import.
     */
    public boolean addImporter (QxAbstractImporter auxImporter)
    {
        if (!CheckImporter(auxImporter))
            return false;

        MxFileFilter[] auxFilters = auxImporter.getFilters();

        int nCount = auxFilters.length;

        for (int i = 0; i < nCount; ++i)
        {
            myExtToImporter.put(auxFilters[i].getExtension(), auxImporter);
        }

        myImporters.add(auxImporter);

        return true;
    }

    /**
     * Removes the table entry for each extension the importer's filters report. This relies on
     * getFilters returning the same extensions as it did at registration.
     */
    public void RemoveImporter (QxAbstractImporter auxImporter)
    {
        myImporters.remove(auxImporter);

        MxFileFilter[] auxFilters = auxImporter.getFilters();

        int nCount = auxFilters.length;

        for (int i = 0; i < nCount; ++i)
        {
            myExtToImporter.remove(auxFilters[i].getExtension());
        }
    }
    
    /**
     * Joins the filters of all importers in registration order. For example, importers with
     * filters {a, b} and {c} give [a, b, c].
     */
    public MxFileFilter[] getFilters ()
    {
        ArrayList auxArray = new ArrayList ();

        for (Iterator it = myImporters.iterator(); it.hasNext(); )
        {
            MxFileFilter[] auxFilters = ((QxAbstractImporter) it.next()).getFilters();
            
            int nCount = auxFilters.length;

            for (int i = 0; i < nCount; ++i)
                 auxArray.add(auxFilters[i]);
        }

        return (MxFileFilter[]) auxArray.toArray(new MxFileFilter[auxArray.size()]);
    }

    /**
     * Gives the canonical path for messages, or the literal placeholder when resolving the path
     * throws IOException.
     */
    public static String getFilePath (File auxFile)
    {
        try
        {
            return auxFile.getCanonicalPath();
        }
        catch (IOException e)
        {
            return "<bad path>";
        }
    }

    /**
     * Checks that the file exists first, so a missing file fails with a file-not-found message and
     * not a no-importer message. The extension lookup matches the string from
     * MxFileFilter.getExtension exactly against the registered keys.
     */
    public FxMapRoot Import (File auxFile) throws QxImportException
    {
        if (!auxFile.exists())
            throw new QxImportException (MxStringPool.getString("maps.editor.FileNotFound", getFilePath(auxFile)));

        String szExtension = MxFileFilter.getExtension(auxFile);

        QxAbstractImporter auxImporter = (QxAbstractImporter) myExtToImporter.get(szExtension);

        if (auxImporter == null)
            throw new QxImportException (MxResourceRepository.getLocalString("%NoImporterFoundFor", "No importer found for ") + getFilePath(auxFile));

        return auxImporter.Import(auxFile);
    }
}
