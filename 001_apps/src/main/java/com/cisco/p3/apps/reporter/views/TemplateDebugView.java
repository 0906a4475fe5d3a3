/*
 * Shows a template in a view with three bottom tabs: the source file in a browser, the template's
 * own text form, and its preambles and look CSS both raw and after Velocity parsing.
 * createPartControl must run before showTemplate, which rebuilds every tab's control on each call.
 * If parsing throws, the raw text and the exception message are shown in red instead.
 */
package com.cisco.p3.apps.reporter.views;

import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.velocity.VelocityOutcome;
import com.cisco.p3.apps.reporter.velocity.VelocityParser;

import java.io.File;
import java.io.StringWriter;
import java.net.MalformedURLException;

import org.apache.velocity.VelocityContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public class TemplateDebugView extends ViewPart {
	
	TabItem tiSource;
	TabItem tiDigested;
	TabItem tiParsed;
	TabFolder tf;
	public static final String ID_VIEW = "com.cisco.p3.apps.reporter.views.TemplateDebugView";
	private Template template;


	@Override
	public void createPartControl(Composite parent) {

		// The tabs start with no controls; showTemplate fills them in.
		tf = new TabFolder(parent, SWT.BOTTOM);
		
		this.tiSource = new TabItem(tf, SWT.DEFAULT);
		this.tiDigested = new TabItem(tf, SWT.DEFAULT);
		this.tiParsed = new TabItem(tf, SWT.DEFAULT);
		
		tiSource.setText("Source");
		tiDigested.setText("Digested");
		tiParsed.setText("Parsed");
		
	}

	@Override
	public void setFocus() {
	}
	
	public void showTemplate(Template t) {

		this.template = t;
		
		Color cWhite = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE);
		Color cRed = PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_RED);

		setPartName("Debug - "+t.getName());
		
		// Disposes the previous template's widgets before new ones are made, so repeated calls do
		// not pile up children in the folder.
		if (tiSource.getControl() != null) tiSource.getControl().dispose();
		if (tiDigested.getControl() != null) tiDigested.getControl().dispose();
		if (tiParsed.getControl() != null) tiParsed.getControl().dispose();
		Browser browserSrc = new Browser(tf, 0);
		try {
			// The source path is built from the global library location, then the group folder,
			// then the template file.
			File f = new File(t.getGroup().getRepository().getVMGlobalLibraryLocation(), t.getGroup().getFolder());
			browserSrc.setUrl((new File(f, t.getFile()).toURL().toString()));
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}

		tiSource.setControl(browserSrc);
		
		Text txtDig = new Text(tf, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		txtDig.setBackground(cWhite);
		txtDig.setText(t.toString());

		tiDigested.setControl(txtDig);
		
		Text txtPars = new Text(tf, SWT.MULTI | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		txtPars.setBackground(cWhite);
		
		
		String preamble = t.getFullPreamble();
		// Joins the repository, group and template look CSS, in that order, one per line.
		String looks = t.getGroup().getRepository().getLook().getChartLook().getCss()+"\n"+ t.getGroup().getLook().getChartLook().getCss()+"\n"+t.getLook().getChartLook().getCss();

		
		try {
			VelocityContext vc = VelocityParser.createStandardContext(t);
			
			StringWriter sw = new StringWriter();
			String baseUrl = t.getGroup().getRepository().getVMGlobalLibraryLocation().getAbsolutePath();
			
			// The template is parsed with empty extra text, and its resulting context is reused
			// for the looks so values set while parsing the template are visible there.
			VelocityOutcome vOuc = VelocityParser.parse(vc, "", t, baseUrl);
			
			VelocityOutcome vl = VelocityParser.parse(vOuc.getContext(), looks, null, baseUrl);
			
			// Numbering comes after parsing so the parser only ever sees the raw text.
			preamble = numberLines(preamble);
			looks = numberLines(looks);
			
			sw.write("\n---full preambles:\n\n"+preamble+"\n\n\n---parsed full preambles:\n\n"+vOuc.getOutput());
			sw.write("\n---full looks:\n\n"+looks+"\n\n\n---parsed looks:\n\n"+vl.getOutput());
			sw.write("\n---end");
			txtPars.setText(sw.toString());
			
		} catch (Exception e) {
			// Preamble and looks show line numbers only if the failure came after the numbering
			// steps.
			txtPars.setText("\n---preambles:\n\n"+preamble+"\n\n---looks:\n\n"+looks+"\n---error:\n"+e.getMessage()+"\n---end");
			txtPars.setForeground(cRed);
		}
		
		tiParsed.setControl(txtPars);
	}

	/**
	 * Prefixes each line with its 1-based number, e.g. "a\nb" gives "1   a\n2   b\n"; trailing
	 * empty lines are dropped by split.
	 */
	private String numberLines(String s) {

		String out = "";
		String [] lines = s.split("\\n");
		
		for(int i=0; i<lines.length; i++) {
			out += (i+1)+"   "+lines[i]+"\n";
		}
		return out;
	}

}
