/*
 * Exposes a report view's chart to the Eclipse Properties view as editable look, 3D and legend
 * properties. The constructor takes the view's chart, binds the shared 3D settings descriptor to
 * it, and builds the allowed renderers from the chart's current rendering type and data set count.
 * getPropertyDescriptors picks a descriptor set by whether the chart is currently 3D, and it also
 * fills the renderer name array that the index conversions read, so it must run before the
 * rendering type is read or written. Reads go straight to the chart or view. Writes are queued
 * onto the Swing event thread, where the id is matched and the value is applied only if it has the
 * expected type.
 */
package com.cisco.p3.apps.reporter.views.report;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import ilog.views.chart.IlvChart;

import javax.swing.SwingUtilities;

import org.eclipse.ui.views.properties.ComboBoxPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * This class encapsulates the view property editing ability for chart in
 * report view, it uses the ILog Eclipse library.
 * 
 */
public class ChartPropertySource implements IPropertySource
{

	/**
	 * Category labels are assigned to the descriptors in the static block, and the Properties view
	 * groups rows by these strings.
	 */
	private static final String CATEGORY_LOOK = "Look";
	private static final String CATEGORY_3D = CATEGORY_LOOK + "/3D";
	private static final String CATEGORY_LEGEND = "Legend";

	/**
	 * Property ids. getPropertyValue and setPropertyValue match the incoming id against these with
	 * equals, so each string must be distinct.
	 */
	private static final String ID_3D = "p3.chart.look.3d";
	private static final String ID_3D_OBLIQUE = "p3.chart.look.3d.oblique";
	private static final String ID_3D_SETTINGS = "p3.chart.look.3d.settings";
	private static final String ID_LEGEND_VISIBLE = "p3.chart.look.legend-visible";
	private static final String ID_RENDERING_TYPE = "p3.chart.look.rendering-type";
	private static final String ID_LEGEND_AllowMultipleColumn = "p3.chart.look.legend.allow-multiple-column";
	private static final String ID_LEGEND_SetScrollBar = "p3.chart.look.legend.allow-scroll-bar";
	
	/**
	 * Protected, unlike the other ids, so subclasses and the package can refer to it.
	 */
	protected static final String ID_Y_ZOOM_ALLOWED = "p3.chart.view.allowyzoom";


	/**
	 * Descriptors are static, so every instance of this class shares the same objects.
	 */
	private static final CheckboxPropertyDescriptor DESC_3D = new CheckboxPropertyDescriptor(
			ID_3D, "3D");

	private static final CheckboxPropertyDescriptor DESC_LEGVIS = new CheckboxPropertyDescriptor(
			ID_LEGEND_VISIBLE, "Legend visibility");


	private static final CheckboxPropertyDescriptor DESC_3D_OBLIQUE = new CheckboxPropertyDescriptor(
			ID_3D_OBLIQUE, "Oblique");

	/**
	 * Shared across instances, so each constructor call rebinds it to that instance's chart.
	 */
	private static final Chart3DPropertyDescriptor DESC_3D_SETTINGS = new Chart3DPropertyDescriptor(
			ID_3D_SETTINGS, "Settings");

	private static final CheckboxPropertyDescriptor DESC_LEGEND_ALLOW_MC = new CheckboxPropertyDescriptor(
			ID_LEGEND_AllowMultipleColumn, "Allow multiple column");
	
	private static final CheckboxPropertyDescriptor DESC_LEGEND_ALLOW_Scroll = new CheckboxPropertyDescriptor(
			ID_LEGEND_SetScrollBar, "Add Scroll");
	
	private static final CheckboxPropertyDescriptor DESC_Y_ZOOM_ALLOWED = new CheckboxPropertyDescriptor(
			ID_Y_ZOOM_ALLOWED, "Allow zoom and pan on Y axis");

	/**
	 * Categories are set once at class load, since the descriptors are shared statics.
	 */
	static
	{
		DESC_LEGEND_ALLOW_MC.setCategory(CATEGORY_LEGEND);
		
		DESC_LEGEND_ALLOW_Scroll.setCategory(CATEGORY_LEGEND);

		DESC_3D.setCategory(CATEGORY_LOOK);

		DESC_LEGVIS.setCategory(CATEGORY_LEGEND);

		DESC_Y_ZOOM_ALLOWED.setCategory(CATEGORY_LOOK);

		DESC_3D_OBLIQUE.setCategory(CATEGORY_3D);

		DESC_3D_SETTINGS.setCategory(CATEGORY_3D);
	}

	private IlvChart chart = null;
	private ReportView view = null;
	/**
	 * Built once in the constructor and supplies the renderer names offered in the rendering
	 * combo.
	 */
	private ChartAllowedRenderers myAllowerdRenders = null;
	/**
	 * Renderer names in combo order, so a combo index maps to the name at that position; null
	 * until a descriptor list is first built.
	 */
	private String[] myRendersNames = null;
	

	/**
	 * Returns the list of property descriptors
	 * 
	 * This list depends on whether the chart is 3D, property descriptors
	 * for 3D settings are not available for 2D charts
	 */
	private IPropertyDescriptor[] getDescriptorsWithout3d()
	{
		// Refreshed on each call so that the combo entries and the later index conversions read
		// the same array.
		myRendersNames = myAllowerdRenders.getAllowed();
		ComboBoxPropertyDescriptor DESC_RT = new ComboBoxPropertyDescriptor(
				ID_RENDERING_TYPE, "Chart rendering", myRendersNames);
		DESC_RT.setCategory(CATEGORY_LOOK);
		return new IPropertyDescriptor[] { DESC_3D, DESC_LEGVIS, DESC_RT, DESC_LEGEND_ALLOW_MC ,DESC_LEGEND_ALLOW_Scroll,DESC_Y_ZOOM_ALLOWED};

	}

	/**
	 * Same rows as the 2D list, with the oblique and 3D settings descriptors added after the
	 * rendering combo.
	 */
	private IPropertyDescriptor[] getDescriptorsWith3D()
	{
		myRendersNames = myAllowerdRenders.getAllowed();
		ComboBoxPropertyDescriptor DESC_RT = new ComboBoxPropertyDescriptor(
				ID_RENDERING_TYPE, "Chart rendering", myRendersNames);
		DESC_RT.setCategory(CATEGORY_LOOK);

		return new IPropertyDescriptor[] { DESC_3D, DESC_LEGVIS, DESC_RT,
				DESC_3D_OBLIQUE, DESC_3D_SETTINGS, DESC_LEGEND_ALLOW_MC ,DESC_LEGEND_ALLOW_Scroll,DESC_Y_ZOOM_ALLOWED};
	}
	
	
	public ChartPropertySource(ReportView view)
	{
		this.view = view;
		// The view must already hold a chart, because the lines below read its rendering type and
		// data source.
		this.chart = view.getChart();
		DESC_3D_SETTINGS.setChart(chart);
		myAllowerdRenders = ChartAllowedRenderers.createAllowedRenderers(chart.getRenderingType(), chart.getDataSource().getDataSetCount());
	}

	/**
	 * No editable value, returns null
	 * */
	public Object getEditableValue()
	{
		return null;
	}

	/**
	 * Chosen anew on each request, so toggling 3D changes which rows are offered the next time the
	 * Properties view asks.
	 */
	public IPropertyDescriptor[] getPropertyDescriptors()
	{
		if (chart.is3D())
		{
			return getDescriptorsWith3D();
		}
		else
		{
			return getDescriptorsWithout3d();
		}

	}

	/**
	 * Booleans feed the checkbox editors, while the rendering type is returned as a combo index
	 * because ComboBoxPropertyDescriptor works with Integer indices rather than raw values.
	 */
	public Object getPropertyValue(Object id)
	{
		if (id.equals(ID_3D))
		{
			return chart.is3D();
		}
		else if (id.equals(ID_LEGEND_VISIBLE))
		{
			return view.isLegendVisible();
		}
		else if (id.equals(ID_LEGEND_SetScrollBar))
		{
			return view.isAddScroll();
		}
		else if (id.equals(ID_Y_ZOOM_ALLOWED))
		{
			return view.isYAxisZoomAndPanAllowed();
		}
		else if (id.equals(ID_LEGEND_AllowMultipleColumn))
		{
			return view.isAllowLegendMultiColumn();
		}
		else if (id.equals(ID_RENDERING_TYPE))
		{
			return new Integer(
					chartRenderingTypeToIndex(chart.getRenderingType()));
		}
		else if (id.equals(ID_3D_OBLIQUE))
		{
			// projection type 1 is oblique
			return new Boolean(chart.get3DView().getProjectionType() == 1);
		}
		else if (id.equals(ID_3D_SETTINGS))
		{
			return get3DViewSettingsAsString();
		}
		// Ids that match no branch yield null.
		return null;
	}

	private String get3DViewSettingsAsString()
	{
		return get3DViewSettingsAsStringForChart(chart);
	}

	/**
	 * Serializes the chart's 3D view as eight comma-separated values in a fixed order: rotation,
	 * elevation, depth, depth gap, zoom, ambient light, light latitude, light longitude. Being
	 * public and static, it can produce the same format for any chart.
	 */
	public static String get3DViewSettingsAsStringForChart(IlvChart chart)
	{
		return chart.get3DView().getRotation() + "," + chart.get3DView().getElevation() + ","
				+ chart.get3DView().getDepth() + "," + chart.get3DView().getDepthGap() + ","
				+ chart.get3DView().getZoom() + "," + chart.get3DView().getAmbientLight() + ","
				+ chart.get3DView().getLightLatitude() + "," + chart.get3DView().getLightLongitude();
	}

	/**
	 * Inverse of get3DViewSettingsAsStringForChart, reading fields by position, so at least eight
	 * parts are needed in that order, with depth and depth gap as integers. For example,
	 * "30,20,10,5,1,0.5,45,60" sets rotation 30 and light longitude 60. Malformed text throws from
	 * a parse call or from the array index.
	 */
	protected void set3DViewFromString(String settings)
	{
		String[] strings = settings.split(",");
		chart.get3DView().setRotation(Double.parseDouble(strings[0]));
		chart.get3DView().setElevation(Double.parseDouble(strings[1]));
		chart.get3DView().setDepth(Integer.parseInt(strings[2]));
		chart.get3DView().setDepthGap(Integer.parseInt(strings[3]));
		chart.get3DView().setZoom(Double.parseDouble(strings[4]));
		chart.get3DView().setAmbientLight(Float.parseFloat(strings[5]));
		chart.get3DView().setLightLatitude(Double.parseDouble(strings[6]));
		chart.get3DView().setLightLongitude(Double.parseDouble(strings[7]));
	}

	/**
	 * Linear search for the allowed renderer whose numeric type equals the given one. For example,
	 * with names [A, B] and the type of B, it returns 1. If nothing matches, it logs the type and
	 * returns -1. It reads myRendersNames, which a descriptor call must have filled.
	 */
	private int chartRenderingTypeToIndex(int renderingType)
	{
		for (int i = 0; i < myRendersNames.length ; i++)
		{
			if (ChartAllowedRenderers.getRenderTypeInt(myRendersNames[i]) == renderingType)
			{
				return i;
			}
		}
		ReporterPlugin.logError(
				"ChartPropertySource::chartRenderingTypeToIndex - unknown chart rendering type for this template" + renderingType, null);

		return -1;
	}

	/**
	 * @param index
	 * @return return -1 if the index is not in range of the allowed renderers.
	 */
	int indexToChartRenderingType(int index)
	{
		// For example, with two allowed names, index 1 maps to the second name's type and index 2
		// gives -1.
		if (index >= 0 && index < myRendersNames.length)
		{
			return ChartAllowedRenderers.getRenderTypeInt(myRendersNames[index]);
		}

		return -1;
	}

	/**
	 * Always true; together with the empty reset method, no property has a default to go back to.
	 */
	public boolean isPropertySet(Object id)
	{
		return true;
	}

	// Resetting a value is not supported.
	public void resetPropertyValue(Object id)
	{
	}

	/**
	 * Returns at once and applies the change later, so a getPropertyValue right after may still
	 * see the old value.
	 */
	public void setPropertyValue(final Object id, final Object value)
	{
		// apply the change on the Swing event thread
		SwingUtilities.invokeLater(new Runnable()
		{

			public void run()
			{
				if (id.equals(ID_3D))
				{
					// In every branch, a value of the wrong type is ignored without any message.
					if (value instanceof Boolean)
					{
						Boolean b3D = (Boolean) value;
						chart.set3D(b3D.booleanValue());
					}
				}
				else if (id.equals(ID_LEGEND_VISIBLE))
				{
					if (value instanceof Boolean)
					{
						view.setLegendVisible((Boolean) value);
					}
				}
				else if (id.equals(ID_3D_OBLIQUE))
				{
					if (value instanceof Boolean)
					{
						// 1 is oblique projection, 0 orthographic
						int pt = (value.equals(Boolean.TRUE) ? 1 : 0);
						chart.get3DView().setProjectionType(pt);
					}
				}
				else if (id.equals(ID_3D_SETTINGS))
				{
					if (value instanceof String)
					{
						set3DViewFromString((String) value);
					}
				}
				else if (id.equals(ID_RENDERING_TYPE))
				{
					if (value instanceof Number)
					{
						Number index = (Number) value;
						int renderingType = indexToChartRenderingType(index
								.intValue());
						// The chart type is set before the rendering type, and the view is
						// notified only after both are applied.
						int type = inferChartTypeFromRenderingType(renderingType);
						chart.setType(type);
						chart.setRenderingType(renderingType);
						view.renedererTypeUpdated();
					}
				}
				else if (id.equals(ID_LEGEND_AllowMultipleColumn))
				{
					if (value instanceof Boolean)
					{
						view.setAllowLegendMultiColumn(value.equals(Boolean.TRUE));
					}
				}
				else if (id.equals(ID_LEGEND_SetScrollBar))
				{
					if (value instanceof Boolean)
					{
						view.setAddScroll(value.equals(Boolean.TRUE));
					}
					
				}
				else if (id.equals(ID_Y_ZOOM_ALLOWED))
				{
					if (value instanceof Boolean)
					{
						view.setYAxisZoomAndPanAllowed(value.equals(Boolean.TRUE));
					}
				}

			}
		});

	}

	/**
	 * Protected, so subclasses can change which chart type setPropertyValue applies for a given
	 * rendering type.
	 */
	protected int inferChartTypeFromRenderingType(int type)
	{
		if (type == 10)
		{
			return 3;
		}
		return 1;
	}

}
