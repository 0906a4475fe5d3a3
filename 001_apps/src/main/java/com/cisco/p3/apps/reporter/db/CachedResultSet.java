package com.cisco.p3.apps.reporter.db;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.convert.IConverter;
import com.cisco.p3.apps.reporter.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A wrapper for data returned by query execution
 */
public class CachedResultSet {

	public static final char QUOTE_CHAR = '\"';
	public static final char CSV_DELIMITER = ',';
	/**
	 * Empty defaults let the getters return non-null arrays before any update has run.
	 */
	private Object[][] results = new Object[0][]; // row major
	private String[] columnNames = new String[0];
	private String[] columnLabels = new String[0];
	private int[] columnSizes = new int[0];
	private String[] columnClasses = new String[0];
	private int columnCount = 0;
	private int rowCount = 0;
	

	/**
	 * Default constructor
	 */
	public CachedResultSet() {
	}

	/**
	 * Fill this object with the contents of a result set and close the result set
	 * @param rs the originating ResultSet
	 * @param converters a map of optional converters to apply for some fields, keys are java.lang.Number-s 
	 * that mark the column index (column 0 is first column), values are of type com.cisco.p3.apps.reporter.db.convert.IConverter
	 * @throws SQLException
	 */
	public void updateFromResultSet(ResultSet rs, Map converters) throws SQLException {
		if (rs == null) {
			ReporterPlugin.logError("CachedResultSet::updateFromResultSet - result set is null", null);
		} else {
			ResultSetMetaData rsmd = rs.getMetaData();
			ArrayList rpList;
			Object[] row;
			int i;
			
			// JDBC columns are 1-based but stored here 0-based: result set column i+1 lands in
			// index i.
			columnCount = rsmd.getColumnCount();
			columnNames = new String[columnCount];
			columnLabels = new String[columnCount];
			columnSizes = new int[columnCount];
			columnClasses = new String[columnCount];
			for (i = 0; i < columnCount; i++) {
				columnNames[i] = rsmd.getColumnName(i+1);
				columnLabels[i] = rsmd.getColumnLabel(i+1);
				columnSizes[i] = rsmd.getColumnDisplaySize(i+1);
				columnClasses[i] = rsmd.getColumnClassName(i+1);
			}
			rpList = new ArrayList();
			while (rs.next()) {
				row = new Object[columnCount];
				for (i = 0; i < columnCount; i++) {
					row[i] = rs.getObject(i+1);
				}
				rpList.add(row);
			}
			// The whole result set is read into memory and closed here, so the caller must not use
			// rs afterwards.
			rs.close();
			rowCount = rpList.size();
			ReporterPlugin.logDebug("CachedResultSet::updateFromResultSet - number of rows returned is " 
													+ rowCount, null);
			results = (Object[][]) rpList.toArray(
					new Object[rowCount][columnCount]);
			// Converters run after all rows are cached and replace values in place. A key at or
			// beyond the column count is logged and skipped, e.g. key 3 with 3 columns. Keys must
			// be Number and values IConverter, or a ClassCastException is thrown.
			if (converters != null) {
				Set indices = converters.keySet();
				Iterator it = indices.iterator();
				Number index;
				int indexValue;
				IConverter converter;
				while (it.hasNext()) {
					index = (Number) it.next();
					converter = (IConverter) converters.get(index);
					indexValue = index.intValue();
					if (indexValue >= columnCount) {
						ReporterPlugin.logError("CachedResultSet::updateFromResultSet - "
												+ "can't apply converter on column " + indexValue + ", have only " + columnCount, 
																	null);
						continue;
					}
					for (i = 0; i < rowCount; i++) {
						results[i][indexValue] = converter.convert(results[i][indexValue]);
					}
				}
			} // if converters not null
		} // if rs not null
	}
	
	/**
	 * Write this results into a specified stream as a CSV formatted blob.
	 * 
	 * This writes column labels first, then the content of the query result. Column separator 
	 * is a comma, line separator is \n. Dates are formatted with Util.dateAsGMTString 
	 * method. Quote characters in a value are doubled, as RFC 4180 has it.
	 *
	 * @param out		the stream to write out to
	 * @param doQuotes	if true each value written will be enclosed in a pair of double quotes;
	 * 					if false only a value holding a comma, quote or line break is enclosed
	 * @throws IOException 
	 */
	public void toCSV(OutputStream out, boolean doQuotes) 
													throws IOException {
		int i, j;
		byte newlineBytes[] = "\n".getBytes();
		int cols = this.getColumnCount();
		int rows = this.getRowCount();
		String[] consLabels = this.getColumnLabels();
		Object[][] consResults = this.getResults();

		// Headers first
		for (i = 0; i < consLabels.length; i++) {
			if (i > 0) {
				// write(int) writes a single byte, so the delimiter and quote characters must stay
				// in the single-byte range.
				out.write(CachedResultSet.CSV_DELIMITER);
			}
			if (doQuotes) {
				out.write(CachedResultSet.QUOTE_CHAR);
			}
			out.write(csvValue(consLabels[i].toString(), doQuotes).getBytes());
			if (doQuotes) {
				out.write(CachedResultSet.QUOTE_CHAR);
			}
		}
		out.write(newlineBytes);	

		// Now the actual data
		for (i = 0; i < rows; i++) {
			for (j = 0; j < cols; j++) {
				if (j > 0) {
					out.write(CachedResultSet.CSV_DELIMITER);
				}
				if (doQuotes) {
					out.write(CachedResultSet.QUOTE_CHAR);
				}
				Object dataItem = consResults[i][j];
				// java.sql.Timestamp and java.sql.Date extend java.util.Date, so they are
				// formatted here too.
				if (dataItem instanceof java.util.Date) {
					out.write(csvValue(Util.dateAsGMTString((Date)dataItem), doQuotes).getBytes());
				}
				else if (dataItem != null) {
					out.write(csvValue(dataItem.toString(), doQuotes).getBytes());
				}
				if (doQuotes) {
					out.write(CachedResultSet.QUOTE_CHAR);
				}
			}
			out.write(newlineBytes);
		}
	}

	/**
	 * One value as toCSV writes it: quote characters doubled, and enclosed in quotes here when
	 * it holds a comma, quote or line break and doQuotes does not enclose it already.
	 */
	private static String csvValue(String value, boolean doQuotes) {
		if (value.indexOf(CSV_DELIMITER) < 0 && value.indexOf(QUOTE_CHAR) < 0
				&& value.indexOf('\n') < 0 && value.indexOf('\r') < 0) {
			return value;
		}
		String doubled = value.replace("\"", "\"\"");
		return doQuotes ? doubled : QUOTE_CHAR + doubled + QUOTE_CHAR;
	}

	/**
	 * Getters
	 */
	
	public String[] getColumnClasses() {
		return columnClasses;
	}
	public int getColumnCount() {
		return columnCount;
	}
	public int getRowCount() {
		return rowCount;
	}
	public String[] getColumnLabels() {
		return columnLabels;
	}
	public String[] getColumnNames() {
		return columnNames;
	}
	public int[] getColumnSizes() {
		return columnSizes;
	}
	/**
	 * The getters hand out the internal arrays themselves; a caller's changes show up in this
	 * object.
	 */
	public Object[][] getResults() {
		return results;
	}
}
