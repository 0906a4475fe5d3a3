package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.templates.param.Parameter;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Parameter label provider for the properties view.
 */
class ParamLabelProvider extends LabelProvider {
    /** root report instance */
    private ReportInstance report;

    /** parameter in question */
    private Parameter parameter;

    /**
     * Constructor
     * 
     * @param report
     *            report instance
     * @param parameter
     *            parameter
     */
    public ParamLabelProvider(ReportInstance report, Parameter parameter) {
        this.report = report;
        this.parameter = parameter;
    }

    @Override
    public Image getImage(Object element) {
        // The marker shows only while a mandatory parameter has no setting in the report. Optional
        // or already set parameters get the default image. A new image is created on each call;
        // createImage(true) yields a default image if the file can't be loaded.
        if (parameter.isMandatory() && !report.hasSetting(parameter.getName())) {
            // show mandatory marker
            return ReporterPlugin.getDefault().getImageDescriptor("mandatory-unset.gif").createImage(true);
        } else {
            // show default image
            return super.getImage(element);
        }

    }
}
