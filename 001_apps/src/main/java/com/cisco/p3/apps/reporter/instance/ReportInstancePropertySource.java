package com.cisco.p3.apps.reporter.instance;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.templates.ChoicesProvider;
import com.cisco.p3.apps.reporter.templates.param.Parameter;

import java.util.HashMap;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Assert;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySheetEntry;
import org.eclipse.ui.views.properties.IPropertySource2;
import org.eclipse.ui.views.properties.PropertyDescriptor;

/**
 * All the report settings, properties-like.
 * <p>
 * Report settings are kept in the report in a HashMap of string name to string
 * value pairs. Therefore there is no dynamic type being set (such as date type
 * etc) which means that editors have to be provided to get them for the type.
 * Therefore we provide here a property source that will enable the user to set
 * report settings.
 * <p>
 * Report settings can be either defaulted from template or set by the user (or
 * an external application).
 */
public class ReportInstancePropertySource implements IPropertySource2 {

    /** report instance */
    private ReportInstance report;

    /**
     * Constructor
     * 
     * @param report
     *            report instance to be edited
     */
    public ReportInstancePropertySource(ReportInstance report) {
        this.report = report;
    }

    public Object getEditableValue() {
        // There is no separate editable value object.
        return null;
    }

    public IPropertyDescriptor[] getPropertyDescriptors() {
        // get one descriptor per parameter
        HashMap<String, Parameter> pars = report.getTemplate().getAllParameters();
        // One slot per template parameter, filled in key-set order.
        IPropertyDescriptor descriptors[] = new IPropertyDescriptor[pars.size()];
        int i = 0;
        for (String pname : pars.keySet()) {
            Parameter par = pars.get(pname);

            // A final copy lets the anonymous provider use the parameter.
            final Parameter parameter = par;

            PropertyDescriptor descr = par.getPropertyDescriptor(new ChoicesProvider() {

                public String[] getChoices() {
                    String m[] = report.getChoicesForParameter(parameter);
                    // Null choices become an empty array, with a warning logged.
                    if (m == null) {
                        ReporterPlugin.logWarning("ReportInstancePropertySource::getPropertyDescriptors - "
                                + "null source map", null);
                        return new String[0];
                    } else {
                        return m;
                    }
                }

                public String getNoChoicesMessage() {
                    // we need to check where we can find the problem, report
                    // repository or template group parameters? we would need
                    // to get the status of the repository here but that should
                    // contain all info we need in exception reports.
                    IStatus s = report.getTemplate().getRepository().getStatus();
                    // A null repository status gets a fixed message instead of details.
                    if (s == null) {
                        ReporterPlugin.logWarning("ReportInstancePropertySource::getNoChoicesMessage - "
                                + "null status in repository", null);
                        return "Error - empty status - see details in the log";
                    }
                    IStatus children[] = null;
                    // A multi-status is flattened only one level. For example, children "a" and
                    // "b" give "Repository status:\n  a\n  b\n".
                    if (s.isMultiStatus())
                        children = s.getChildren();
                    else
                        children = new IStatus[] { s };

                    String m = "Repository status:\n";
                    for (IStatus child : children) {
                        m += "  " + child.getMessage() + "\n";
                    }

                    return m;
                }
            });

            // show mandatory flags
            descr.setLabelProvider(new ParamLabelProvider(report, par));

            // set 'advanced' flag on types not mandatory
            if (!par.isMandatory()) {
                // Optional parameters are flagged expert, so only mandatory ones show by default.
                descr.setFilterFlags(new String[] { IPropertySheetEntry.FILTER_ID_EXPERT });
            }
            descriptors[i++] = descr;
        }
        return descriptors;
    }

    public Object getPropertyValue(Object id) {
        if (id instanceof String) {
            String sid = (String) id;
            // Parameter ids carry the "_p_" prefix; "_p_host" names parameter "host". Other ids
            // are logged and yield null.
            if (sid.startsWith("_p_")) {
                String pname = sid.substring("_p_".length());
                if (!report.hasSetting(pname)) {
                    // An unset parameter shows "(not set)" instead of an empty cell.
                    return "(not set)";
                }
                return report.getSetting(pname);
            } else {
                ReporterPlugin.logError("ReportInstancePropertySource::getPropertyValue - strange property id " + sid,
                        null);
            }
        }
        return null;
    }

    public boolean isPropertySet(Object id) {
        if (id instanceof String) {
            String sid = (String) id;
            if (sid.startsWith("_p_")) {
                String pname = sid.substring("_p_".length());
                if (!report.hasSetting(pname)) {
                    return false;
                }
            }
        }
        // Ids that are not parameter ids always count as set.
        return true;
    }

    public void resetPropertyValue(Object id) {
        if (id instanceof String) {
            boolean saving = false;
            String sid = (String) id;
            if (sid.startsWith("_p_")) {
                String pname = sid.substring("_p_".length());
                // Reset restores the template default, or removes the setting when there is none.
                // Either way the report is saved.
                String dv = report.getParamForName(pname).getDefaultval();
                if (dv != null) {
                    report.setSetting(pname, dv);
                    saving = true;
                } else {
                    report.removeSetting(pname);
                    saving = true;
                }
            }
            if (saving)
                report.saveToDiskAsync();
        }
    }

    public void unsetPropertyValue(Object id) {
        if (id instanceof String) {
            boolean saving = false;
            String sid = (String) id;
            if (sid.startsWith("_p_")) {
                String pname = sid.substring("_p_".length());
                // Mandatory settings are never removed, and nothing is saved for them.
                if (!report.getParamForName(pname).isMandatory()) {
                    report.removeSetting(pname);
                    saving = true;
                }
            }
            if (saving)
                report.saveToDiskAsync();
        }
    }

    public void setPropertyValue(Object id, Object value) {
        // Both the id and the value must be strings.
        Assert.isTrue(id instanceof String, "property ID not a string");
        Assert.isTrue(value instanceof String, "property value not a string");
        String sid = (String) id;
        if (sid.startsWith("_p_")) {
            String pname = sid.substring("_p_".length());
            report.setSetting(pname, (String) value, true);
            report.saveToDiskAsync();
        } else {
            ReporterPlugin.logError("ReportInstancePropertySource::setPropertyValue - strange property id " + sid,
                    null);
        }
    }

    public boolean isPropertyResettable(Object id) {
        if (id instanceof String) {
            String sid = (String) id;
            if (sid.startsWith("_p_")) {
                String pname = sid.substring("_p_".length());
                // A mandatory parameter is resettable only when it has a default. Ids without the
                // prefix are never resettable.
                if (report.getParamForName(pname).isMandatory()) {
                    // if mandatory then we can only reset it if it defaults
                    if (report.getParamForName(pname).getDefaultval() == null) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public boolean isPropertyUnsettable(Object id) {
        if (id instanceof String) {
            String sid = (String) id;
            if (sid.startsWith("_p_")) {
                String pname = sid.substring("_p_".length());
                // Only optional parameters can be unset.
                if (!report.getParamForName(pname).isMandatory()) {
                    return true;
                }
            }
        }
        return false;
    }
}
