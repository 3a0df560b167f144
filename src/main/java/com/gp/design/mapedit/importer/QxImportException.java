/*
 * Checked exception that importers throw, carrying either an underlying cause or a message.
 */
package com.gp.design.mapedit.importer;

public class QxImportException extends Exception
{
    public QxImportException (Throwable cause)
    {
        super(cause);
    }

    public QxImportException (String msg)
    {
        super(msg);
    }
}
