/*
 * Imports ESRI shapefiles, and project files that list shapefiles as layers, into a map root.
 * Import picks the SHP or the CSHP path by filter. ImportSHP parses the 100-byte file header and
 * looks up a reader for the header's shape type in a table that the constructor fills. That reader
 * walks the records and turns each polygon record into map areas. ImportCSHP reads a sectioned
 * key=value file and calls ImportSHP for each FILENAME entry under a LAYER section. CreateMapRoot
 * then shifts, scales and flips all elements into editor coordinates.
 */
package com.gp.design.mapedit.importer.esri;

import com.gp.api.model.mapmodel.FxMapArea;
import com.gp.api.model.mapmodel.FxMapElement;
import com.gp.api.model.mapmodel.FxMapItem;
import com.gp.api.model.mapmodel.FxMapRoot;
import com.gp.client.swing.MxFileFilter;
import com.gp.design.mapedit.importer.QxAbstractImporter;
import com.gp.design.mapedit.importer.QxImportException;

import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

public class QxESRIImporter extends QxAbstractImporter
{
    /**
     * Matches the extension case-insensitively and reports "shp" as the key under which QxImporter
     * registers this importer.
     */
    private static MxFileFilter SHP = new MxFileFilter ()
    {
        protected String getDefaultDescription ()
        {
            return "SHP (ESRI Shapefile)";
        }

        public boolean accept (String extension)
        {
            return extension.equalsIgnoreCase("SHP");
        }

        public String getExtension ()
        {
            return "shp";
        }
    };

    /**
     * Handles project files. It is registered under "cshp" and matches case-insensitively.
     */
    private static MxFileFilter CSHP = new MxFileFilter ()
    {
        protected String getDefaultDescription ()
        {
            return "CSHP (CSI shapefile project file)";
        }

        public boolean accept (String extension)
        {
            return extension.equalsIgnoreCase("CSHP");
        }

        public String getExtension ()
        {
            return "cshp";
        }
    };

    /**
     * The same shared array is returned on every getFilters call, so QxImporter sees stable
     * extensions for registration and removal.
     */
    private static final MxFileFilter[] FILTERS = new MxFileFilter[] { SHP, CSHP };

    /**
     * Splits the record stream into records and passes each record's contents, as a buffer, to the
     * subclass parser for its shape type.
     */
    private abstract class ShapeImporter
    {
        /**
         * length counts the bytes left after the file header. The loop stops once it reaches zero
         * or below, and the elements of all records are collected in file order.
         */
        public Collection Import (MyDataInputStream in, int length, double dOffsetX, double dOffsetY)
            throws QxImportException
        {
            LinkedList result = new LinkedList ();

            while(length > 0)
            {
                try
                {
                    int nRecordNumber = in.readInt();
                    // The record header is big-endian and gives the content length in 16-bit
                    // words. For example, 64 words means 128 bytes, and length then drops by 136.
                    int nContentLengthBytes = in.readInt() * 2;

                    // Rejects negative lengths, and any content that would run past the bytes left
                    // after this 8-byte record header. This bounds the buffer allocation by the
                    // declared file length.
                    if (nContentLengthBytes < 0 || nContentLengthBytes > length - 8)
                        throw new QxImportException ("Error reading record " + nRecordNumber + ": invalid content length " + nContentLengthBytes);

                    byte[] auxBuffer = new byte[nContentLengthBytes];

                    // A single read call that returns fewer bytes than asked fails the record and
                    // the whole import.
                    if (in.read(auxBuffer, 0, nContentLengthBytes) != nContentLengthBytes)
                        throw new QxImportException ("Error reading record " + nRecordNumber + ": not enough data");

                    result.addAll(Import(new QxRecordContents(auxBuffer)));

                    // 8 bytes of record header plus the record contents
                    length -= (nContentLengthBytes + 8);
                }
                catch (IOException e)
                {
                    throw new QxImportException(e);
                }
            }
            return result;
        }

        protected abstract Collection Import (QxRecordContents auxStream
                ) throws QxImportException;
    }

    /**
     * Parses one polygon record. Its layout is a shape type at byte 0, a bounding box at 4 to 35,
     * the part count at 36, the point count at 40, then one int start index per part, then 16-byte
     * points stored as little-endian x and y doubles.
     */
    private class PolygonImporter extends ShapeImporter
    {
        public static final int SHAPE_TYPE = 5;

        protected Collection Import (QxRecordContents auxStream) throws QxImportException
        {
            LinkedList result = new LinkedList ();

            // At least 4 bytes are needed to read the shape type, and at least 44 to read the
            // fixed fields after it.
            if (auxStream.getLength() < 4)
                throw new QxImportException ("Record too short: " + auxStream.getLength() + " bytes");

            int nShapeType = auxStream.getIntLittle(0);

            if (nShapeType != SHAPE_TYPE)
                throw new QxImportException ("Invalid shape type " + nShapeType + ". Expected: " + SHAPE_TYPE);

            if (auxStream.getLength() < 44)
                throw new QxImportException ("Record too short: " + auxStream.getLength() + " bytes");

            double dMinX = auxStream.getDoubleLittle(4);
            double dMinY = auxStream.getDoubleLittle(12);
            double dMaxX = auxStream.getDoubleLittle(20);
            double dMaxY = auxStream.getDoubleLittle(28);

            int nParts = auxStream.getIntLittle(36);
            int nPoints = auxStream.getIntLittle(40);

            // The size is computed in long so that large counts cannot overflow int and slip past
            // the check. After this check, every part index and point offset read below lies
            // inside the buffer.
            if (nParts < 0 || nPoints < 0 || 44L + 4L * nParts + 16L * nPoints > auxStream.getLength())
                throw new QxImportException ("Invalid polygon record: " + nParts + " parts, " + nPoints + " points");

            int[] auxPartIndex = new int [nParts];

            for (int i = 0; i < nParts; ++i)
            {
                // Each part index must lie in 0..nPoints. An index equal to nPoints gives an empty
                // part.
                auxPartIndex[i] = auxStream.getIntLittle(44 + i * 4);

                if (auxPartIndex[i] < 0 || auxPartIndex[i] > nPoints)
                    throw new QxImportException ("Invalid part index " + auxPartIndex[i]);
            }

            FxMapItem auxItem = null;

            // A polygon with several parts becomes one item named "Item" that holds an area per
            // part. A single part is returned as a bare area, and zero parts return an empty
            // collection.
            if (nParts > 1)
            {
                auxItem = new FxMapItem ();
                auxItem.setName("Item");
                result.add(auxItem);
            }

            // Points start right after the part-index array. Point i lies at 44 + 4*nParts + 16*i.
            int nPartPosition = 44 + 4 * nParts;

            int nNextPartStartIndex = 0;

            for (int nPart = 0; nPart < nParts; ++nPart)
            {
                FxMapArea auxArea = new FxMapArea ();

                int nFirstIndex = nNextPartStartIndex;
                // A part runs from where the previous part ended up to the next part's start
                // index, or to nPoints for the last part. The first part always starts at 0. For
                // example, nParts 2, nPoints 10 and indices [0, 4] give points 0 to 3 and 4 to 9.
                int nLastIndex = nPart < nParts - 1 ? auxPartIndex[nPart + 1] : nPoints;

                for (int i = nFirstIndex; i < nLastIndex; ++i)
                {
                    int nPointPos = nPartPosition + i * 16;

                    // Coordinates are narrowed from double to float for the map model.
                    auxArea.addPoint((float) auxStream.getDoubleLittle(nPointPos), (float) auxStream.getDoubleLittle(nPointPos + 8));
                }

                // If the next start index is lower than this part's start, the next part starts
                // from here and not further back, so points are never reused. A part whose range
                // is then empty yields an area with no points.
                nNextPartStartIndex = Math.max(nFirstIndex, nLastIndex);

                if (auxItem != null)
                    auxItem.add(auxArea);
                else
                    result.add(auxArea);
            }

            return result;
        }
    }

    /**
     * Maps a shape type code, as an Integer, to the reader for it. ImportSHP fails with
     * "Unsupported shape type" for any code missing here.
     */
    private Hashtable myShapeToShapeImporter = new Hashtable ();

    public QxESRIImporter ()
    {
        // Only polygons (type 5) are registered, so every other shapefile type is rejected.
        myShapeToShapeImporter.put(new Integer (PolygonImporter.SHAPE_TYPE), new PolygonImporter ());
    }

    /**
     * A filter built from an extension and a description. getExtension and the description return
     * an empty string when given null, but accept calls equalsIgnoreCase on the stored extension.
     */
    private static class MyFilter extends MxFileFilter
    {
        private final String myExtension;

        private final String myDescription;

        public MyFilter (String szExtension, String szDescription)
        {
            myExtension = szExtension;
            myDescription = szDescription;
        }

        protected String getDefaultDescription ()
        {
            return myDescription == null ? "" : myDescription;
        }

        public boolean accept (String extension)
        {
            return myExtension.equalsIgnoreCase(extension);
        }

        public String getExtension ()
        {
            return myExtension == null ? "" : myExtension;
        }
    }

    public MxFileFilter[] getFilters ()
    {
        return FILTERS;
    }

    /**
     * Tries the SHP filter before the CSHP filter and returns null when the file matches neither.
     */
    public FxMapRoot Import (File auxFile)
        throws QxImportException
    {
        if (SHP.accept(auxFile))
        {
            return CreateMapRoot(ImportSHP(auxFile), auxFile);
        }
        else if (CSHP.accept(auxFile))
        {
            return CreateMapRoot(ImportCSHP(auxFile), auxFile);
        }

        return null;
    }

    /**
     * Resolves a layer filename first against the WORKDIR value, then against the directory of the
     * project file. It returns null when neither file exists.
     */
    private File GetFile (String szWorkDir, File myFile, String szFilename)
    {
        // With no WORKDIR, the parent is null, so the filename alone is tried, relative to the
        // process working directory.
        File auxWorkDir = szWorkDir == null ? null : new File (szWorkDir);

        File auxTarget = new File (auxWorkDir, szFilename);

        if (auxTarget.exists())
            return auxTarget;

        File auxParentFile = new File (myFile.getParent());

        auxTarget = new File (auxParentFile, szFilename);

        if (auxTarget.exists())
            return auxTarget;

        return null;
}

    /**
     * Reads the project file line by line in an INI-like format. Lines starting with ";" are
     * comments, [MAP] holds WORKDIR, and each [LAYERn] section may give FILENAME entries. Every
     * shapefile that loads becomes one item named after its section.
     */
    private Collection ImportCSHP (File auxFile)
            throws QxImportException
    {
        try
        {
            LinkedList result = new LinkedList ();
            
            BufferedReader reader = new BufferedReader (new FileReader (auxFile));

            String szLine;
            String szWorkingDir = null;
            String szTitle = null;

            final int Sections_None = 0;
            final int Sections_Comma = 1;
            final int Sections_Layer = 2;

            int nSection = Sections_None;

            while ((szLine = reader.readLine()) != null)
            {
                szLine = szLine.trim();

                if (szLine.startsWith(";"))
                    continue;

                // Only [MAP] and sections whose whole name is LAYER followed by digits, such as
                // [LAYER3], are recognised, in upper case. Any other header switches off key
                // handling until the next known header.
                if (szLine.startsWith("[") && szLine.endsWith("]"))
                {
                    String szSection = szLine.substring(1, szLine.length() - 1);

                    if (szSection.equalsIgnoreCase("MAP"))
                    {
                        nSection = Sections_Comma;
                        continue;
                    }
                    else if (szSection.matches("LAYER(\\d+)"))
                    {
                        // The section name, for example "LAYER3", becomes the name of the item
                        // built for each FILENAME in it.
                        szTitle = szSection;
                        nSection = Sections_Layer;
                        continue;
                    }
                    else
                        nSection = Sections_None;
                }

                // Splits on "=" with any whitespace around it. A header line that falls through
                // here has no "=" and so is skipped by the length check. A value that itself
                // contains "=" also splits into more than two pieces and is ignored.
                String[] auxLineItems = szLine.split("\\s*=\\s*");

                if (auxLineItems.length != 2)
                    continue;

                switch (nSection)
                {
                    case Sections_Comma:
                        // WORKDIR applies only to FILENAME lines that come after it in the file,
                        // because the value is read as lines are reached.
                        if (auxLineItems[0].equalsIgnoreCase("WORKDIR"))
                            szWorkingDir = auxLineItems[1];
                        break;

                    case Sections_Layer:
                        if (auxLineItems[0].equalsIgnoreCase("FILENAME"))
                        {
                            // A layer that fails to load, either because the file is not found or
                            // because the shapefile is invalid, is skipped while the other layers
                            // still import.
                            File auxTarget = GetFile(szWorkingDir, auxFile, auxLineItems[1]);

                            try
                            {
                                // A null target (file not found) fails the import, and the
                                // layer is dropped by the catch below.
                                if (auxTarget == null)
                                    throw new QxImportException ("File not found: " + auxLineItems[1]);

                                Collection auxElements = ImportSHP(auxTarget);

                                FxMapItem auxItem = new FxMapItem ();
                                
                                auxItem.setName(szTitle);

                                for (Iterator it = auxElements.iterator(); it.hasNext(); )
                                    auxItem.add((FxMapElement) it.next());
                                
                                result.add(auxItem);
                            }
                            catch (QxImportException e)
                            {
                            }
                        }
                        break;
                }
            }

            return result;
        }
        catch (FileNotFoundException e)
        {
            throw new QxImportException (e);
        }
        catch (IOException e)
        {
            throw new QxImportException (e);
        }
    }

    /**
     * Shifts the content so its bounding box starts at (1,1), then scales by 100, with y flipped
     * since shapefile y grows north; e.g. x from -3 becomes 1 after shift, 100 after scale.
     */
    private FxMapRoot CreateMapRoot (Collection elements, File auxFile)
    {
        FxMapRoot result = new FxMapRoot ();

        for (Iterator it = elements.iterator(); it.hasNext(); )
            result.add((FxMapElement) it.next());

        // A null bounding box returns the first root as it is, without shifting, scaling or
        // setting a name.
        Rectangle auxBounds = result.getBoundingBox();

        if (auxBounds == null)
            return result;

        // Bounds with y = 2 and height = 3 give a y shift of -6. The top edge at 5 moves to -1 and
        // scales to 100, and the bottom edge at 2 moves to -4 and scales to 400, so the north edge
        // ends at the top of the view.
        final int nShiftX = 1 - auxBounds.x;
        final int nShiftY = -1 - auxBounds.y - auxBounds.height;

        final float nScaleX = 100;
        final float nScaleY = -100;

        FxMapRoot updatedResult = new FxMapRoot ();

        // Only the transformed root is given the file name.
        updatedResult.setName(auxFile.getName());

        for (Iterator it = elements.iterator(); it.hasNext(); )
        {
            FxMapElement auxElement = (FxMapElement) it.next();

            // The translation must come before the scale, because the shift values are in source
            // units and the 100 factor applies after them.
            auxElement.translate(nShiftX, nShiftY);
            auxElement.scale(nScaleX, nScaleY);

            updatedResult.add(auxElement);
        }

        return updatedResult;
    }

    private Collection ImportSHP (File auxFile)
        throws QxImportException
    {
        FileInputStream auxInputStream = null;

        try
        {
            auxInputStream = new FileInputStream (auxFile);

            MyDataInputStream in = new MyDataInputStream (auxInputStream);

            // The header's first big-endian int must be 9994. Any other value rejects the file
            // before anything else is read.
            int nFileCode = in.readInt();

            if (nFileCode != 9994)
                throw new QxImportException ("Invalid ESRI file code " + nFileCode);

            // Skips five ints that are not used, so that the file length is read at byte 24.
            in.skipBytes(20);

            int nFileLength = in.readInt();
            int nVersion = in.readInt();
            // Unlike the big-endian fields before it, the shape type at byte 32 is read
            // little-endian, and it selects the record reader.
            Integer auxShapeType = new Integer (in.readIntLittle());

            ShapeImporter auxShapeImporter = (ShapeImporter) myShapeToShapeImporter.get(auxShapeType);

            if (auxShapeImporter == null)
                throw new QxImportException ("Unsupported shape type " + auxShapeType);

            // Eight little-endian doubles (the x, y, z and m ranges) fill the header up to byte
            // 100, so the stream is left at the first record.
            double dMinX = in.readDoubleLittle();
            double dMinY = in.readDoubleLittle();
            double dMaxX = in.readDoubleLittle();
            double dMaxY = in.readDoubleLittle();
            double dMinZ = in.readDoubleLittle();
            double dMaxZ = in.readDoubleLittle();
            double dMinM = in.readDoubleLittle();
            double dMaxM = in.readDoubleLittle();

            // A minimum that is NaN or not negative becomes 0, so the offsets passed on are always
            // 0 or negative.
            if (Double.isNaN(dMinX) || dMinX >= 0)
                dMinX = 0;

            if (Double.isNaN(dMinY) || dMinY >= 0)
                dMinY = 0;

            // file length is given in 16-bit words and includes the 100-byte header
            return auxShapeImporter.Import(in, 2 * nFileLength - 100, dMinX, dMinY);
        }
        catch (FileNotFoundException e)
        {
            throw new QxImportException (e);
        }
        catch (IOException e)
        {
            throw new QxImportException(e);
        }
        finally
        {
            // The stream is closed on every exit path. A failure while closing is printed and does
            // not hide the import's result or its exception.
            try
            {
                if (auxInputStream != null)
                    auxInputStream.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
}
