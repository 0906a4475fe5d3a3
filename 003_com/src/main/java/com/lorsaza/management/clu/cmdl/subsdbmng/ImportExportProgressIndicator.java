/*
 * Reports progress by building a new SSU API object from the stored session on every call and
 * asking it for the import and export progress. The session therefore has to stay open for as long
 * as progress is polled.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

/**
 * The progress of the server's running import, export or removal of subscribers.
 */
public class ImportExportProgressIndicator implements ProgressIndicator
{
    private SessionObject mySession;

    public ImportExportProgressIndicator(SessionObject argSession)
    {
        mySession = argSession;
    }

    public double getProgress() throws Exception
    {
        return SSUApiFactory.createSSUApi(mySession).getImportExportProgress();
    }
}
