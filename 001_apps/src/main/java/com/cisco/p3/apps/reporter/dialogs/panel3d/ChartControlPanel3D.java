/*
 * A Swing panel of eight titled sliders, each bound by JavaBeans reflection to one numeric
 * property of a 3D chart view. The constructor introspects the view's class once into pds. Each
 * Slider then looks up its descriptor there, listens on the view for changes to its property and
 * copies the current value in. Moving a slider writes the scaled value through the property's
 * setter, and changes made elsewhere reach the slider through propertyChange. The internalUpdate
 * flag keeps a value just read from the view from being written straight back.
 */
package com.cisco.p3.apps.reporter.dialogs.panel3d;

import ilog.views.chart.IlvChart3DView;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ChartControlPanel3D extends JPanel
{
	private static final long serialVersionUID = 3257849874450757432L;

	private static final Font FONT = new Font("Tahoma", Font.PLAIN , 10);

	protected IlvChart3DView view3D;
	/**
	 * This is null when introspection fails. Every slider then has a null pd and only moves and
	 * relabels itself.
	 */
	protected PropertyDescriptor[] pds;
 
  public ChartControlPanel3D(IlvChart3DView view3D)
  {
    this.view3D = view3D;
    try{
     pds = Introspector.getBeanInfo(this.view3D.getClass()).getPropertyDescriptors();
    }
    catch(Exception ex){
      ex.printStackTrace();
      pds = null;
    }

    // Zero rows and one column stack the sliders vertically with a 6-pixel gap.
    setLayout(new GridLayout(0,1,0,6));

    Slider slider;

    slider = new Slider(-90, 90, "rotation", "Rotation");
    add(slider);

    slider = new Slider(-90, 90, "elevation", "Elevation");
    add(slider);

    slider =new Slider(0, 100, "depth", "Depth");
    add(slider);

    slider =new Slider(0, 100, "depthGap", "Depth Gap");
    add(slider);
    
    // A multiplier of 1/100 maps slider positions 0..200 to zoom 0.0..2.0, so position 150 means a
    // zoom of 1.5.
    slider = new Slider(0, 200, "zoom", "Zoom", 1.0 / 100);
    add(slider);
    
	  slider =new Slider(0, 100, "ambientLight", "Ambient Light", 1.0 / 100);
    add(slider);

    slider =new Slider(-90, 90, "lightLatitude", "Light Latitude");
    add(slider);

    slider =new Slider(-90, 90, "lightLongitude", "Light Longitude");
    add(slider);
  }

  /**
   * Finds a descriptor by exact name with a linear search. It returns null when the name is null,
   * when pds is missing or when no property has that name.
   */
  private PropertyDescriptor findPropertyDescriptor(String name)
  {
    if(name == null || pds == null)
      return null;

    int len = pds.length;
    for(int i = 0; i < len; i++)
      if(name.equals(pds[i].getName()))
        return pds[i];

    return null;
  }

  //-------------------------------------------------------------------------
  //
  // Slider
  //
  //-------------------------------------------------------------------------

  class Slider extends JSlider implements ChangeListener, PropertyChangeListener
  {
	private static final long serialVersionUID = 3546356253841568053L;
	private String label;
    private String propName;
    private boolean internalUpdate;
    private double multiplier;
    private PropertyDescriptor pd;

    Slider(int min, int max, String propName, String label) 
    {
    	this(min,max,propName,label,1.0);
    }
    Slider(int min, int max, String propName, String label, double multiplier) 
    {
      // Starts at min, so the label shows min until updateValue reads the real property.
      super(min, max, min);

      updateUI();

      this.label = label;
      this.multiplier = multiplier;

      TitledBorder titledBorder =
    	  BorderFactory.createTitledBorder(BorderFactory.createMatteBorder(1, 0, 0, 0, Color.black), computeLabel());
      titledBorder.setTitleColor(Color.black);
      titledBorder.setTitleFont(FONT);
      setBorder(titledBorder);
      addChangeListener(this);

      // A null property name gives a slider that is not bound to the view at all.
      if(propName != null){
        this.pd = findPropertyDescriptor(propName);
        this.propName = propName;
        ChartControlPanel3D.this.view3D.addPropertyChangeListener(propName, this);
        this.updateValue();
      }
    }

    private String computeLabel()
    {
      return  " " + label + ": " + getValue() + " ";
    }

    /**
     * Removing the listener before adding it means a slider shown again after removeNotify is
     * registered exactly once. It is also brought back in step with the view.
     */
    public void addNotify()
    {
      super.addNotify();
      if(propName != null){
        ChartControlPanel3D.this.view3D.removePropertyChangeListener(propName, this);
        ChartControlPanel3D.this.view3D.addPropertyChangeListener(propName, this);
        this.updateValue();
      }
    }

    /**
     * Unregisters when the slider leaves its container, so the view stops notifying it.
     */
    public void removeNotify()
    {
      if(propName != null)
        ChartControlPanel3D.this.view3D.removePropertyChangeListener(propName, this);
      super.removeNotify();
    }

    // PropertyChangeListener

    public void propertyChange(PropertyChangeEvent ev)
    {
      if(ev.getPropertyName().equals(propName))
        updateValue();
    }

    /**
     * With internalUpdate set around setValue, the resulting stateChanged only refreshes the title
     * and does not call the setter.
     */
    private synchronized void updateValue()
    {
      if(pd == null)
        return;
      internalUpdate = true;
      try{
        Object val = pd.getReadMethod().invoke(view3D, null);
        // Going through toString() accepts any numeric type. The value is rounded, so 0.257 with a
        // multiplier of 0.01 gives 26. The slider model clamps out-of-range values.
        setValue((int)Math.round(Double.parseDouble(val.toString()) / multiplier));
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
      internalUpdate = false;
    }

    // ChangeListener

    public void stateChanged(ChangeEvent ev)
    {
      ((TitledBorder)getBorder()).setTitle(computeLabel());
      repaint();
      if(internalUpdate || pd == null)
        return;
      try{
        Method writeMethod = pd.getWriteMethod();
        Object[] methodArgs = (Object[])null;
        // The argument is built from the setter's primitive parameter type. For double and float
        // the position is multiplied: ambientLight at position 40 gives 0.4. An int setter
        // truncates, so position 150 with a multiplier of 0.01 gives 1. Any other parameter type
        // leaves methodArgs null and nothing is written.
        Class argsClass = writeMethod.getParameterTypes()[0];
        if(argsClass == Double.TYPE)
          methodArgs = new Object[] { new Double(getValue() * multiplier) };
        else if(argsClass == Float.TYPE)
			methodArgs = new Object[] { new Float((float) getValue() * (float) multiplier) };
        else if(argsClass == Integer.TYPE)
          methodArgs = new Object[] { new Integer((int)(getValue() * multiplier)) };
        if(methodArgs != null)
          pd.getWriteMethod().invoke(view3D, methodArgs);
      }
      catch(Exception ex){
        ex.printStackTrace();
      }
    }
  }
}
