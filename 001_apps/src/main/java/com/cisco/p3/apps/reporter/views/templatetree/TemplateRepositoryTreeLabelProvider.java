/*
 * Supplies the text, icon and HTML tooltip for each node of the template tree, serving both the
 * ILabelProvider calls and the CellLabelProvider update path from the same getText and getImage
 * methods. Icons come from ImageDescriptors and are created on first use, then kept in a map owned
 * by this provider until dispose releases them. Tooltips are built from each element's name and
 * description and wrapped in a styled HTML page.
 */
package com.cisco.p3.apps.reporter.views.templatetree;

import com.cisco.p3.apps.reporter.ReporterPlugin;
import com.cisco.p3.apps.reporter.instance.ReportInstance;
import com.cisco.p3.apps.reporter.templates.Template;
import com.cisco.p3.apps.reporter.templates.TemplateGroup;
import com.cisco.p3.apps.reporter.templates.repository.ITemplateRepository;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * Display labels (text and icons) for Template Repositry elements in the Template Tree view.
 */
public class TemplateRepositoryTreeLabelProvider extends CellLabelProvider implements ILabelProvider {

    /**
     * Owns every Image handed out by getImage; each must be disposed exactly once, which dispose
     * does.
     */
    private final Map<ImageDescriptor, Image> images = new HashMap<ImageDescriptor, Image>();

    private Image getCachedImage(ImageDescriptor desc, boolean returnMissingImageOnError) {
        Image image = images.get(desc);
        if (image == null) {
            // A null result, possible when returnMissingImageOnError is false, is not cached, so
            // the next call tries to create it again.
            image = desc.createImage(returnMissingImageOnError);
            if (image != null)
                images.put(desc, image);
        }
        return image;
    }

    @Override
    public void dispose() {
        for (Image image : images.values())
            image.dispose();
        // Clearing the map after disposing keeps a second dispose call from disposing the same
        // images twice.
        images.clear();
        super.dispose();
    }

    /**
     * Item icons
     */
    public Image getImage(Object element) {

        // Images are created once per descriptor and disposed with this provider; createImage(true)
        // falls back to the default image if the data cannot be read.
        if (element instanceof TemplateGroup) {
            return getCachedImage(ReporterPlugin.getDefault().getImageDescriptor("templategroup.gif"), true);
        }
        else if (element instanceof Template) {
            return getCachedImage(ReporterPlugin.getDefault().getImageDescriptor("template.gif"), true);
        }
        else if (element instanceof ReportInstance) {
            return getCachedImage(ReporterPlugin.getDefault().getImageDescriptor("report.gif"), true);
        }
        else if (element instanceof ITemplateRepository) {
            // Repositories may have their own icon from the manager; otherwise the shared
            // repository icon is used.
            ImageDescriptor desc = ReporterPlugin.getDefault().getRepositoriesManager().getRepositoryImageDescriptor((ITemplateRepository) element);
            if(desc == null)
                desc = ReporterPlugin.getDefault().getImageDescriptor("repository.gif");
            // Passing false means a descriptor whose data cannot be read yields a null image
            // instead of the default one.
            return getCachedImage(desc, false);

        }
        return null;
    }

    public String getText(Object element) {
        if (element instanceof ITemplateRepository) {
            return ((ITemplateRepository) element).getName();
        }
        else if (element instanceof TemplateGroup) {
            return ((TemplateGroup) element).getName();
        }
        else if (element instanceof Template) {
            return ((Template) element).getName();
        }
        else if (element instanceof ReportInstance) {
            return ((ReportInstance) element).getName();
        }
        // Covers the String message nodes the content provider returns, such as an empty or failed
        // load.
        return element.toString();
    }

    /**
     * Indicates whether changes to the given property on the given element would affect
     * the label
     * 
     * @param element
     *                The element
     * @param property
     *                The property
     * @return Whether altering the property would affect the label
     */
    public boolean isLabelProperty(Object element, String property) {

        // Returning true for every property makes the viewer relabel an element whenever any of
        // its properties changes.
        return true;
    } // isLabelProperty


    @Override
    public void update(ViewerCell cell) {
       Object element = cell.getElement();
       cell.setText(getText(element));
       cell.setImage(getImage(element));
       
    }
    
    // tooltips
    
    public String getToolTipText(Object element) {
     // The element's label becomes the page title; the body depends on the element's type.
     return getToolTipHtml(getText(element), getHtmlBodyText(element));
    }
    
    /**
     * transform the text (already converted) into html for our tooltip.
     * style the font the way we like
     */
    public static String getToolTipHtml(String header, String body) {
        
        // Example: header "Sales" and body "<b>Q1</b>" give
        // "<html><head><title>Sales</title></head><body style='...'><b>Q1</b></body></html>".
        String head = "<head>" + "<title>" + header + "</title></head>";

        String bodyStyle = "<body style='" + 
        "overflow:hidden; " +
        "font-family:Tahoma,sans-serif; " +
        "font-size:70%; " +
        "background-color: #FFFFE1;" +   // yellow (tooltip) background
         "'>";

        String fullBody = bodyStyle + body + "</body>";
        return "<html>" + head + fullBody + "</html>";
    }
    
    private String getHtmlBodyText(Object element) {
        if (element instanceof ITemplateRepository) {
             ITemplateRepository repo = (ITemplateRepository)element;
             return buildHtmlBodyText(repo.getName(), repo.getDescription());
         }
         else if (element instanceof TemplateGroup) {
             TemplateGroup group = (TemplateGroup)element;
             return buildHtmlBodyText(group.getName(), group.getDescription());
         }
         else if (element instanceof Template) {
             Template template = (Template)element;
             
             return buildHtmlBodyText(template.getName(), template.getDescription());
         }
         else if (element instanceof ReportInstance) {
             ReportInstance instance = (ReportInstance)element;
             // Report instances use their titleText setting and their template's description, not
             // their own name.
             return htmlBodyForReportInstance(instance);
         }
         // Unknown elements get their raw toString text without the bold title and paragraph
         // layout.
         return element.toString();
     }

    public static String htmlBodyForReportInstance(ReportInstance instance) {
        return buildHtmlBodyText(instance.getSetting("titleText"),
            instance.getTemplate().getDescription());
    }
    
    private static String buildHtmlBodyText(String title, String description) {
        // Nulls become empty strings, so ("Q1", null) gives "<b>Q1</b><p>".
        return "<b>" + nonNull(title) + "</b>"  +
               "<p>" + nonNull(description);
    }
    private static String nonNull(String s) {
        return s != null ? s : "";
    }
}
