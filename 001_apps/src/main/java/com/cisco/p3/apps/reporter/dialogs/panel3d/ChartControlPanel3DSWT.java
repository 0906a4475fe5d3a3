/*
 * An SWT version of the 3D chart property panel: eight labelled sliders stacked in a one-column
 * grid. Each slider sits in a PropSlider composite bound by JavaBeans reflection to one numeric
 * property of the view. The constructor introspects the view once into pds, and each PropSlider
 * looks up its descriptor there. It then listens on the view for its property and copies the
 * current value in. Dragging writes the scaled value back through the setter. internalUpdate keeps
 * a value read from the view from being written back.
 */
package com.cisco.p3.apps.reporter.dialogs.panel3d;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import ilog.views.chart.IlvChart3DView;

import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Slider;

public class ChartControlPanel3DSWT extends Composite {
	protected IlvChart3DView view3D;
	/**
	 * This is null when introspection fails. The sliders are then built without descriptors and
	 * only update their labels.
	 */
	protected PropertyDescriptor[] pds;;

	public ChartControlPanel3DSWT(Composite parent, int style,
			IlvChart3DView view3D) {
		super(parent, style);
		GridLayout gl = new GridLayout(1, true);
		setLayout(gl);
		this.view3D = view3D;
		try {
			pds = Introspector.getBeanInfo(this.view3D.getClass())
					.getPropertyDescriptors();
		} catch (Exception ex) {
			ReporterPlugin.logError("ChartControlPanel3D::ChartControlPanel3D - ", ex);
			pds = null;
		}
		addSLider(this, SWT.NULL, -90, 90, "rotation", "Rotation");
		addSLider(this, SWT.NULL, -90, 90, "elevation", "Elevation");
		addSLider(this, SWT.NULL, 0, 100, "depth", "Depth");
		addSLider(this, SWT.NULL, 0, 100, "depthGap", "Depth Gap");
		// A multiplier of 1/100 maps slider positions to zoom values, so selection 150 means a
		// zoom of 1.5.
		addSLider(this, SWT.NULL, 0, 200, "zoom", "Zoom", 1.0 / 100);
		addSLider(this, SWT.NULL, 0, 100, "ambientLight", "Ambient Light",
				1.0 / 100);
		addSLider(this, SWT.NULL, -90, 90, "lightLatitude", "Light Latitude");
		addSLider(this, SWT.NULL, -90, 90, "lightLongitude", "Light Longitude");
	}

	/**
	 * Uses a multiplier of 1.0, so the slider position equals the property value.
	 */
	void addSLider(Composite parent, int style, int min, int max,
			String propName, String label) {
		addSLider(parent, style, min, max, propName, label, 1.0);
	}

	/**
	 * The slider is created in its parent through the constructor. This method only adds the
	 * layout data that lets each row stretch with the panel.
	 */
	void addSLider(Composite parent, int style, int min, int max,
			String propName, String label, double multiplier) {
		PropSlider slider = new PropSlider(parent, style, min, max, propName,
				label, multiplier);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		slider.setLayoutData(gd);
	}

	/**
	 * Finds a descriptor by exact name with a linear search. It returns null when the name is
	 * null, when pds is missing or when no property matches.
	 */
	PropertyDescriptor findPropertyDescriptor(String name) {
		if (name == null || pds == null)
			return null;

		int len = pds.length;
		for (int i = 0; i < len; i++)
			if (name.equals(pds[i].getName()))
				return pds[i];
		return null;
	}

	class PropSlider extends Composite implements PropertyChangeListener,
			SelectionListener {
		private String labelText;
		private String propName;
		private boolean internalUpdate;
		private double multiplier;
		private PropertyDescriptor pd;
		private Label label;
		private Slider slider;

		PropSlider(Composite parent, int style, int min, int max,
				String propName, String label, double multiplier) {
			super(parent, style);
			// Two equal-width columns: the label is right-aligned on the left and the slider fills
			// the right.
			GridLayout gl = new GridLayout(2, true);
			this.setLayout(gl);
			this.label = new Label(this, SWT.NULL);
			GridData gd = new GridData();
			gd.horizontalAlignment = SWT.RIGHT;
			gd.grabExcessHorizontalSpace = false;
			this.label.setLayoutData(gd);
			this.slider = new Slider(this, SWT.HORIZONTAL);
			GridData gd1 = new GridData();
			gd1.horizontalAlignment = GridData.FILL;
			gd1.grabExcessHorizontalSpace = true;
			this.slider.setLayoutData(gd1);
			this.slider.setMinimum(min);
			this.slider.setMaximum(max);
			// The slider must exist and hold its selection before computeLabel runs, because the
			// label text is read back from it.
			this.slider.setSelection(min);

			this.labelText = label;
			this.multiplier = multiplier;

			this.label.setText(computeLabel());

			this.slider.addSelectionListener(this);

			// A null property name leaves the slider unbound, with no descriptor and no listener
			// on the view.
			if (propName != null) {
				this.pd = findPropertyDescriptor(propName);
				this.propName = propName;
				view3D.addPropertyChangeListener(propName, this);
				updateValue();
			}
		}

		private String computeLabel() {
			return labelText + ": " + this.slider.getSelection();
		}

		// PropertyChangeListener

		public void propertyChange(PropertyChangeEvent ev) {
			if (ev.getPropertyName().equals(propName))
				updateValue();
		}

		/**
		 * Unlike the Swing panel, the quotient is truncated and not rounded. A getter value of
		 * 0.257 with a multiplier of 0.01 gives 25.7, which becomes 25.
		 */
		private synchronized void updateValue() {
			if (pd == null)
				return;
			internalUpdate = true;
			try {
				// The getter is called with no arguments. Any failure here, including a missing
				// read method, is logged and leaves the slider as it was.
				Object val = pd.getReadMethod().invoke(view3D, null);
				this.slider.setSelection((int) (Double.parseDouble(val
						.toString()) / multiplier));
				// setSelection() fires no selection event, so the label is refreshed here.
				this.label.setText(computeLabel());
			} catch (Exception ex) {
				ReporterPlugin.logError("PropSlider::updateValue - ", ex);
			}
			internalUpdate = false;
		}

		// SelectionListener

		public void widgetSelected(SelectionEvent ev) {
			label.setText(computeLabel());
			// The label is refreshed before this guard, so it follows the slider even when nothing
			// is written.
			if (internalUpdate || pd == null)
				return;
			try {
				Method writeMethod = pd.getWriteMethod();
				Object[] methodArgs = (Object[]) null;
				Class argsClass = writeMethod.getParameterTypes()[0];
				// The setter argument is chosen by the setter's primitive parameter type. For
				// double and float the selection is multiplied, and for int the product is
				// truncated, so selection 150 times 0.01 gives 1. Any other parameter type writes
				// nothing.
				if (argsClass == Double.TYPE)
					methodArgs = new Object[] { new Double(
							this.slider.getSelection() * multiplier) };
				else if (argsClass == Float.TYPE)
					methodArgs = new Object[] { new Float(
							(float) this.slider.getSelection() * (float)(multiplier)) };
				else if (argsClass == Integer.TYPE)
					methodArgs = new Object[] { new Integer(
							(int) (this.slider.getSelection() * multiplier)) };
				if (methodArgs != null)
					pd.getWriteMethod().invoke(view3D, methodArgs);
			} catch (Exception ex) {
				ReporterPlugin.logError("PropSlider::widgetSelected - ", ex);
			}
		}

		/**
		 * Default selection is handled exactly like a normal drag.
		 */
		public void widgetDefaultSelected(SelectionEvent event) {
			widgetSelected(event);
		}
	}
};
