package com.cisco.p3.apps.reporter.util;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.db.CachedResultSet;
import com.cisco.p3.apps.reporter.instance.ReportExecutionJob;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.views.report.ChartAllowedRenderers;
import com.cisco.p3.apps.reporter.views.report.ReportView;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.html.simpleparser.HTMLWorker;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvChartRenderer;
import ilog.views.chart.IlvStyle;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Renders one report instance as a PDF: a title, an optional chart image, then either a
 * per-dataset summary table or the full result-set table.
 */
public class ReportPDFier {
	
	private IlvChart 	chart = null;
	private ReportInstance inst = null;
	private Template tmpl = null;
	private CachedResultSet crs = null;
	/**
	 * Legend colors keyed by dataset name or by data-point label. The map is built only when a
	 * chart is given.
	 */
	private HashMap<String, Color> dataColors = null;

	static final float USUAL_ROW_GRAY_FILL = .95f;
	static final float TITLE_ROW_GRAY_FILL = .75f;
	/**
	 * Negative so newRichCell skips the gray fill, because it only applies values above zero.
	 */
	static final float NO_GRAY_FILL = -1f;						//white
	/**
	 * Relative widths for the swatch, name, min, avg, max and last columns. For example, the
	 * swatch gets 2 of 82 units.
	 */
	static final int[] SUMMARY_TABLE_WIDTHS = {2, 40, 10, 10, 10, 10};
	static final float RELATIVE_TABLE_WIDTH = 100;			//fill the page
	static final Font DATA_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.NORMAL);
	static final Font TITLE_FONT = FontFactory.getFont(FontFactory.HELVETICA, 10, Font.BOLD);
	static final Font DS_FONT = FontFactory.getFont(FontFactory.COURIER, 10, Font.NORMAL);	
	final Color CHART_BG_COLOR = new Color(255, 255, 240);		//ivory

	public ReportPDFier(ReportInstance rinst, CachedResultSet nrs, IlvChart c) {
		inst = rinst;
		tmpl = rinst.getTemplate();
		crs = nrs;
		chart = c;
		// Without a chart no map is built, and getDataColor answers white for every name.
		if (chart != null)
			dataColors = getAllDataColorsByName();
	}
	
	// Constructor
	public ReportPDFier(ReportExecutionJob rej) {
		this(rej.getReport(), rej.getReport().getCrs(), rej.getChart());		
	}

	// Constructor
	public ReportPDFier(ReportView rview) {
		this(rview.getInstance(), rview.getInstance().getCrs(), rview.getChart());
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Color> getAllDataColorsByName() {
		IlvDataSource ds = chart.getDataSource();
		List renderers = chart.getRenderers();
		
		// With no renderer the map stays null, which makes every swatch white.
		if (renderers.isEmpty())
			return null;	//show them all white
		
		IlvChartRenderer rdr = (IlvChartRenderer) renderers.get(0);	//get the first one
		int count = ds.getDataSetCount();
		HashMap<String, Color> colors = new HashMap<String, Color> ();
		IlvStyle style = null;
		if (tmpl.getLook().getColorpool().compareTo("series") == 0) {
			for (int i = 0; i < count; i++) {	//color each dataset
				String name = ds.getDataSet(i).getName();
				style = rdr.getStyle(i);
				if (style.isFillOn())
					colors.put(name, rdr.getStyle(i).getFillColor());
				else
					colors.put(name, rdr.getStyle(i).getStrokeColor());
			}
		}
		else {	//color by data point of the first dataset
			IlvDataSet cds = ds.getDataSet(0);
			for (int i = 0; i < cds.getDataCount(); i++) {	//color each data
				String name = cds.getDataLabel(i);
				style = rdr.getStyle(cds, i);
				if (style.isFillOn())
					colors.put(name, style.getFillColor());
				else
					colors.put(name, style.getStrokeColor());
			}
		}
		return colors;
	}
	
	/**
	 * White only when no map exists. When a map exists, the entry is returned as is, so a name
	 * missing from it gives null.
	 */
	private Color getDataColor(String name) {
		Color col = Color.WHITE;
		
		if (dataColors == null)
			return col;
		
		return dataColors.get(name);
	}
	
	private double minOfDS(double[] ds) {
		int len = ds.length;
		double min = Double.POSITIVE_INFINITY;
		for (int i = 0; i < len; i++)
			min = Math.min(min, ds[i]);
		return min;
	}
	
	/**
	 * Plain mean; for example {2, 4, 9} gives 5.
	 */
	private double avgOfDS(double[] ds) {
		int len = ds.length;
		double sum = 0;
		for (int i = 0; i < len; i++)
			sum += ds[i];
		return sum/len;
	}
	
	private double maxOfDS(double[] ds) {
		int len = ds.length;
		double max = Double.NEGATIVE_INFINITY;
		for (int i = 0; i < len; i++)
			max = Math.max(max, ds[i]);
		return max;
	}
	
	//build (but do not add) a cell with just a color
	private PdfPCell newColorCell(Color color) {
		PdfPCell cell = new PdfPCell(new Phrase(""));
		cell.disableBorderSide(PdfPCell.LEFT);
		cell.setBackgroundColor(color);
		return cell;
	}

	//add a cell with just a color
	private void addColorCell(PdfPTable table, Color color) {
		table.addCell(newColorCell(color));
	}
	
	//build (but do not add) a cell without left/right borders, with an optional background (color or gray) and rich font
	private PdfPCell newRichCell(String value, Font font, Color color, float grayFill, int hAlign) {
		Phrase phrase = new Phrase(value, font);
		PdfPCell cell = new PdfPCell(phrase);
		cell.disableBorderSide(PdfPCell.LEFT);
		cell.disableBorderSide(PdfPCell.RIGHT);
		if (color != null)
			cell.setBackgroundColor(color);
		// Applied after the background color, so a positive gray replaces it.
		if (grayFill > 0)
			cell.setGrayFill(grayFill);
		cell.setHorizontalAlignment(hAlign);
		return cell;
	}
	
	//add a cell without left/right borders, with an optional background (color or gray) and rich font
	private void addRichCell(PdfPTable table, String value, Font font, Color color, float grayFill, int hAlign) {
		table.addCell(newRichCell(value, font, color, grayFill, hAlign));
	}

	/**
	 * Drains the given iterator and returns its items last-first; A, B, C comes back as C, B, A.
	 */
	private Iterator<Object> reversedIterator(Iterator<Object> it) {
		LinkedList<Object> tmp = new LinkedList<Object> ();
		while (it.hasNext())	//do in order like a stack
			tmp.addFirst(it.next());
		return (Iterator<Object>) tmp.listIterator();
	}
	
	/**
	 * One row per non-empty chart dataset with its min, average, max and last Y value rounded to whole
	 * numbers. A totals row follows when there is at least one dataset.
	 */
	private PdfPTable getSummaryTable() {
		IlvDataSet ds;
		double[] YsData = null;
		Iterator<Object> it = reversedIterator(chart.getDataSetIterator());	//go from last series-or-point to first

		//Table has the form:
		// color swatch | target name/type  | min val | avg val | max val | last val (a row with totals comes last) 

		double currMin, dsMin = Double.POSITIVE_INFINITY;
		double currMax, dsMax = Double.NEGATIVE_INFINITY;
		double currAvg, dsAvg = 0;
		double currLast;
		String name;
		int rowNum = 0;
		float grayFill = NO_GRAY_FILL;
		PdfPTable dataTable = null;
		
		//setup the table
		dataTable = new PdfPTable(6); 	//Number of columns
		// The header row repeats on every page the table spans.
		dataTable.setHeaderRows(1); 	//Number of rows in header
		try {
			// A failure is only logged, and the table keeps its default equal column widths.
			dataTable.setWidths(SUMMARY_TABLE_WIDTHS);
		} catch (DocumentException e) {
			ReporterPlugin.logError("ReportPDFier::getSummaryTable - failed to set table widths", e);
		}
		
		//table header
		addRichCell(dataTable, "", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_LEFT);		
		addRichCell(dataTable, "Dataset", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_LEFT);
		addRichCell(dataTable, "Minimum", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);
		addRichCell(dataTable, "Average", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);
		addRichCell(dataTable, "Maximum", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);
		addRichCell(dataTable, "Last", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);
				
		//scan all dataSets to find all the Min/Avg/Max values
		while (it.hasNext()) { 			//capture the high/avg/min of each dataset (one per row)
			ds = (IlvDataSet)it.next();
			//arrange row
			name = ds.getName();
			YsData = ds.getData().getYValuesClone();						//data values for current dataset
			int yCount = YsData.length;
			if (yCount == 0)
				continue;
			currMin = minOfDS(YsData);										//find the min/avg/max for current dataset
			currMax = maxOfDS(YsData);
			currAvg = avgOfDS(YsData);
			currLast = YsData[yCount-1];
			ReporterPlugin.logDebug("ReportPDFier::getSummaryTable - DS name:" + name + " Ys cnt:" + yCount + " min:" + currMin +  
					" max:" + currMax + " avg:" + currAvg + " last:" + currLast, null);

			dsMin = Math.min(dsMin, currMin);								//incorporate current row
			dsMax = Math.max(dsMax, currMax);
			// This holds the sum of the per-dataset averages, divided by the row count after the
			// loop. Each dataset counts equally whatever its size, so averages 2 (1 point) and 8
			// (100 points) give 5.
			dsAvg += currAvg;
			
			// Rows alternate: even rows white, odd rows light gray.
			grayFill = (rowNum % 2 == 0) ? NO_GRAY_FILL : USUAL_ROW_GRAY_FILL;		//each row in its turn
			//add a row by cells
			addColorCell(dataTable, getDataColor(name));		//color swatch
			addRichCell(dataTable, name, DS_FONT, null, grayFill, Element.ALIGN_LEFT);	
			addRichCell(dataTable, String.valueOf(Math.round(currMin)), DATA_FONT, null, grayFill, Element.ALIGN_RIGHT);
			addRichCell(dataTable, String.valueOf(Math.round(currAvg)), DATA_FONT, null, grayFill, Element.ALIGN_RIGHT);
			addRichCell(dataTable, String.valueOf(Math.round(currMax)), DATA_FONT, null, grayFill, Element.ALIGN_RIGHT);
			addRichCell(dataTable, String.valueOf(Math.round(currLast)), DATA_FONT, null, grayFill, Element.ALIGN_RIGHT);
			rowNum++;
		}
		
		// Guards the division below and leaves the totals row out when no dataset was listed.
		if (rowNum > 0) {
			//finish the last average column value
			dsAvg /= rowNum;		//number of rows
	
			//the last (totals) row
			addRichCell(dataTable, "", DATA_FONT, null,	TITLE_ROW_GRAY_FILL, Element.ALIGN_LEFT);		//total dataset
			addRichCell(dataTable, "Total:", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_LEFT);		//row title
			addRichCell(dataTable, String.valueOf(Math.round(dsMin)), TITLE_FONT, null,TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);//min value
			addRichCell(dataTable, String.valueOf(Math.round(dsAvg)), TITLE_FONT, null,TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);//avg value
			addRichCell(dataTable, String.valueOf(Math.round(dsMax)), TITLE_FONT, null,TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);//max value
			addRichCell(dataTable, "", TITLE_FONT, null, TITLE_ROW_GRAY_FILL, Element.ALIGN_RIGHT);		//last
		}
		
		return dataTable;
	}

	/**
	 * Builds a table of the whole result set by writing it to a temporary CSV file and tokenizing
	 * it back. When there is a chart, a leading color swatch column is added.
	 */
	private PdfPTable getFullTable() {
		//the result set is written to a temporary CSV file, then re-read with a tokenizer
		final String REPORT_PDF_TEMP_FILE = ChartUtil.uniqueFilename("tmpForPDF ", inst.getName());
		PdfPTable tbl = null;
		
		FileOutputStream fos = null;
		BufferedReader reader = null;
		StreamTokenizer parser;
		int token;	//token type
		// StreamTokenizer reports end of line as TT_EOL, which is '\n' (10).
		final int EOL = 10;	//end of line
		ArrayList<PdfPCell> oneLine = new ArrayList<PdfPCell> ();
		LinkedList<ArrayList<PdfPCell>> rows = new LinkedList<ArrayList<PdfPCell>> ();
		float grayFill = NO_GRAY_FILL;	//row background
		Color rowDataColor = null;
		int nameColumn = -1;
		long column = 0;
		File tmp = null;
		
		try {
			//save to an extra CSV file, then re-read it
			tmp = File.createTempFile(REPORT_PDF_TEMP_FILE, null, null);
			fos = new FileOutputStream(tmp);
			crs.toCSV(fos, true);
			fos.close();
			reader = new BufferedReader(new FileReader(tmp));

			//see what are the column widths, for wysiwyg
			int[] cols= crs.getColumnSizes();
			// Widths above 50 are capped in the next loop, so one long column takes at most 50
			// relative units.
			int colCount = cols.length;
			//limit each column's width
			for (int i = 0; i < colCount; i++)
				if (cols[i] > 50)
					cols[i] = 50;
			
			int[] colSize = null;
			if (chart != null) {	//add the color swatch column
				colSize = new int[colCount+1];
				for (int i = 0; i < colCount; i++)
					colSize[i+1] = cols[i];
				// The swatch column gets 2 units; column sizes {10, 50} become {2, 10, 50}.
				colSize[0] = 2;
				colCount++;
			}
			else {
				colSize = cols;
			}
			tbl = new PdfPTable(colCount); //Number of columns
			tbl.setHeaderRows(1); 	//Number of rows in header
			// setWidths needs exactly one entry per column, which is why colSize and colCount grow
			// together.
			tbl.setWidths(colSize);
			
			//arrange the table by using a tokenizer. The first line will be the header (title),
			//the rest will be the raw data, one row per line
			parser = new StreamTokenizer(reader);
			parser.eolIsSignificant(true);
			// Only quoted fields become cells. Every other token type is skipped by the loop
			// below.
			parser.quoteChar('"');
			token = parser.nextToken();
			if (tmpl.getLook().getDataSpec().getNames().enabled())
				nameColumn = tmpl.getLook().getDataSpec().getNames().getIndex() + 1;
			
			while (token != StreamTokenizer.TT_EOF) {
				//table row
				if (parser.lineno() == 1) {
					grayFill = TITLE_ROW_GRAY_FILL;	//header
				}
				else {	//each data line
					// Line 1 is the header, so line 2 is white, line 3 gray, and so on.
					grayFill = (parser.lineno() % 2 == 0) ? NO_GRAY_FILL : USUAL_ROW_GRAY_FILL; 
				}
				
				if (token == EOL) {
					// Empty lines get no swatch. Other lines get the color remembered from their
					// name field.
					if (oneLine.size() > 0 && chart != null)
						oneLine.add(0, newColorCell(rowDataColor));
					rows.addLast(oneLine);
					oneLine = new ArrayList<PdfPCell>();
					column = 0;
				}
				else if (token == '"') {
					column++;
					// Decimals are rounded, so "12.6" shows as 13. Signed or exponent forms match
					// neither pattern and stay left-aligned text.
					if (parser.sval.matches("\\d+\\.\\d+")) 		//number with fraction
						oneLine.add(newRichCell(String.valueOf(Math.round(Double.valueOf(Double.parseDouble(parser.sval)))), 
								DATA_FONT, null, grayFill, Element.ALIGN_RIGHT));
					else if (parser.sval.matches("\\d+")) 	//integer
						oneLine.add(newRichCell(parser.sval, DATA_FONT, null, grayFill, Element.ALIGN_RIGHT));
					else {
						// Only data lines set the row color; the header's name field is a column
						// title.
						if (column == nameColumn && parser.lineno() > 1)	//remember
							rowDataColor = getDataColor(parser.sval);
						oneLine.add(newRichCell(parser.sval, DATA_FONT, null, grayFill, Element.ALIGN_LEFT));
					}
				}
				token = parser.nextToken();
			}	//while not all lines were added...

			ArrayList<PdfPCell> line = null;
			Iterator<ArrayList<PdfPCell>> it;
			// For stacked types, H, A, B becomes A, B, H and then reverses to H, B, A. The header
			// stays first and the data rows run in reverse order.
			if (chart != null && ChartAllowedRenderers.isStackedType(chart.getRenderingType())) {	//header moved last, then all rows reversed
				line = rows.removeFirst();
				rows.addLast(line);
				it = (Iterator) reversedIterator((Iterator) rows.iterator());
			}
			else
				it = rows.iterator();

			for (; it.hasNext(); ) {
				line = it.next();
				//add the row to the iText table
				for (Iterator<PdfPCell> cit = line.iterator(); cit.hasNext(); ) {
					PdfPCell cell = cit.next();
					// PdfPTable fills cells left to right and wraps by column count. Each line
					// must therefore give exactly colCount cells, or later rows shift.
					tbl.addCell(cell);
				}
			}
		}
		catch (Exception e1) {
			// Errors are only logged; the caller gets whatever table was built, or null.
			ReporterPlugin.logError("ReportPDFier::getFullTable - failed to build full table", e1);
		}
		finally {
			try {
				if (reader != null)
					reader.close();
				if (fos != null)
					fos.close();
			} catch (IOException e) {
				ReporterPlugin.logWarning("ReportPDFier::getFullTable - failed to close a temp file stream", null);
			}
			// Removes the temporary file on both success and failure.
			if (tmp != null && !tmp.delete())
				ReporterPlugin.logWarning("ReportPDFier::getFullTable - failed to remove a temp file", null);
		}
		return tbl;
	}

	private boolean isSeries() {
		return ChartUtil.isSeries(chart);
	}

	/**
	 * Series charts get the summary table and everything else gets the full table. Either one is
	 * stretched to the full body width.
	 */
	private PdfPTable getTable() {
		PdfPTable tbl = null;
		
		if (isSeries())
			tbl = getSummaryTable();
		else
			tbl = getFullTable();
		
		if (tbl != null)
			tbl.setWidthPercentage(RELATIVE_TABLE_WIDTH);
		
		return tbl;
	}
	
	private Image getChart(int width, int height) {
		Image img = null;
		
		//render 1000 pixels wide with the requested aspect ratio, then scale to fit
		BufferedImage bi = chart.getChartArea().toImage(1000, 1000*height/width, CHART_BG_COLOR);
		try {
			img = Image.getInstance(bi, null);
			img.scaleToFit(width, height);
		}
		catch (Exception e) {
			ReporterPlugin.logError("ReportPDFier::getChart - adding the chart", e);
		}
		return img;
	}
	
	private Collection<Element> getTitle() {
		Collection<Element> title = null;
		if (chart != null) {
			// The chart header is HTML. If parsing fails, the title stays null and no title is
			// written.
			String description = chart.getHeaderText().replace("file:/", "");
			try {
				title = HTMLWorker.parseToList(new StringReader(description), null);
			} catch (Exception e) {
				ReporterPlugin.logError("ReportPDFier::getTitle", e);
			}
		}
		else {
			title = new ArrayList<Element> ();
			title.add(new Phrase(inst.getName()));
		}
		return title;
	}
	
	/**
	 * Errors are logged, not thrown. The document is closed in every case, and closing it also
	 * closes os by iText default.
	 */
	public void toPDF(OutputStream os) {
		Document document = new Document();
	
		try {
			PdfWriter writer = PdfWriter.getInstance(document, os);
			Calendar now = Calendar.getInstance();
			DateFormat fmt = DateFormat.getDateTimeInstance();
			// Formatted once, so every page header shows the same time.
			final String nowStr = fmt.format(now.getTime());
			
			//header and footer: report name and date as well as generator and page number
			writer.setPageEvent(new PdfPageEventHelper() {
			    public void onEndPage(PdfWriter writer, Document document) {
					try {
						Rectangle page = document.getPageSize();
				        PdfPTable head = new PdfPTable(2);
				        PdfPCell hcell = new PdfPCell();
				        //first add header (name/date) with only a top border
				        hcell.disableBorderSide(PdfPCell.LEFT);
				        hcell.disableBorderSide(PdfPCell.RIGHT);
				        hcell.disableBorderSide(PdfPCell.BOTTOM);
				        hcell.setPhrase(new Phrase(inst.getName(), FontFactory.getFont(FontFactory.HELVETICA, 8, Font.ITALIC, Color.BLACK)));
				        hcell.setHorizontalAlignment(Element.ALIGN_LEFT);
				        head.addCell(hcell);
				        hcell.setPhrase(new Phrase(nowStr, FontFactory.getFont(FontFactory.HELVETICA, 8, Font.ITALIC, Color.BLACK)));
				        hcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				        head.addCell(hcell);
				        head.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
				        // The y value is the table's top edge. Adding the table height puts its
				        // bottom exactly on the top margin line.
				        head.writeSelectedRows(0, -1, document.leftMargin(), page.getHeight() - document.topMargin() + head.getTotalHeight(), 
				        		writer.getDirectContent());
				        //then add footer (tool info/page#) with only a bottom border
				        PdfPTable foot = new PdfPTable(2);
				        // The same cell object is reconfigured, so the footer cells end up with
				        // only a bottom border.
				        hcell.disableBorderSide(PdfPCell.TOP);
				        hcell.enableBorderSide(PdfPCell.BOTTOM);
				        hcell.setPhrase(new Phrase("Generated by Acme Analytics Suite", FontFactory.getFont(FontFactory.HELVETICA, 8, Font.ITALIC, Color.BLACK)));
				        hcell.setHorizontalAlignment(Element.ALIGN_LEFT);
				        foot.addCell(hcell);
				        hcell.setPhrase(new Phrase(String.valueOf(writer.getPageNumber()), FontFactory.getFont(FontFactory.HELVETICA, 8, Font.ITALIC, Color.BLACK)));
				        hcell.setHorizontalAlignment(Element.ALIGN_RIGHT);
				        foot.addCell(hcell);
				        foot.setTotalWidth(page.getWidth() - document.leftMargin() - document.rightMargin());
				        // The top edge sits at the bottom margin, so the footer lies inside the
				        // bottom margin area.
				        foot.writeSelectedRows(0, -1, document.leftMargin(), document.bottomMargin(), writer.getDirectContent());
					} catch(Exception e) {
						// onEndPage cannot throw checked exceptions, so they are wrapped in
						// iText's runtime ExceptionConverter.
						throw new ExceptionConverter(e);
					}
			    }
			});
			document.open();
			
			Collection<Element> title = getTitle();
			if (title != null) {
				document.add(new Phrase("\n"));
				for (Iterator<Element> it = title.iterator(); it.hasNext(); )
					document.add(it.next());			//first the title
			}

			//then the chart and the table, added sequentially
			if (chart != null) {
				ReporterPlugin.logInfo("ReportPDFier::toPDF - adding the chart", null);
				// Full body width and one third of body height. On iText's default A4 with 36pt
				// margins that is 523 x 256.
				document.add(getChart(Math.round(document.getPageSize().getWidth() - (document.leftMargin() + document.rightMargin())),
						Math.round(document.getPageSize().getHeight() - (document.topMargin() + document.bottomMargin()))/3));	//second the chart
			}
	
			document.add(new Phrase("\n"));
	
			if (inst.getCrs() != null) {
				ReporterPlugin.logInfo("ReportPDFier::toPDF - adding the table", null);
				document.add(getTable());		//third the table if present
			}
		} catch (Exception e) {
			ReporterPlugin.logError("ReportPDFier::toPDF - generating a PDF for " + inst.getName(), e);
		}
		finally {
			document.close();
		}
	}
	
}
