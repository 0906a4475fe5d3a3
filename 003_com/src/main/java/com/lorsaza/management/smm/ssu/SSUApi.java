package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.WrapperException;

/**
 * Import, export and removal of subscribers through CSV files on the server's file system. Each
 * run writes its per-line results to the results file and keeps its totals until the next run.
 * The format and encoding may be null, for the server's default.
 */
public interface SSUApi
{
	long getDBSize() throws WrapperException;
	/**
	 * Imports the subscribers of the file, or only checks the file when validateOnly is set.
	 */
	void importFromFile(String fileName, boolean validateOnly, String format, String resultsFileName, String encoding,
		boolean additiveMapping) throws WrapperException;
	void removeFromFile(String fileName, boolean validateOnly, String format, String resultsFileName, String encoding)
		throws WrapperException;
	/**
	 * Exports the subscribers, all of them or those of the domain, of the name prefix or of the
	 * mapping type, with their dynamic properties when dynamic is set.
	 */
	void exportToFile(String fileName, String format, String prefix, String domain, String resultsFileName, String encoding,
		boolean dynamic, String mappingType) throws WrapperException;
	int getLastImportExportTotalElements() throws WrapperException;
	int getLastImportExportTotalErrors() throws WrapperException;
	/**
	 * How much of the running import, export or removal is done, from 0 to 1.
	 */
	double getImportExportProgress() throws WrapperException;
}
