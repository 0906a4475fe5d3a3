package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.templates.param.Parameter;

import org.eclipse.jface.resource.ImageRegistry;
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
        // or already set parameters get the default image. The marker is created once in the
        // plugin's image registry, which disposes it; a default image stands in if the file can't be loaded.
        if (parameter.isMandatory() && !report.hasSetting(parameter.getName())) {
            // show mandatory marker
            ImageRegistry registry = ReporterPlugin.getDefault().getImageRegistry();
            if (registry.getDescriptor("mandatory-unset.gif") == null) {
                registry.put("mandatory-unset.gif", ReporterPlugin.getDefault().getImageDescriptor("mandatory-unset.gif"));
            }
            return registry.get("mandatory-unset.gif");
        } else {
            // show default image
            return super.getImage(element);
        }

    }
}
