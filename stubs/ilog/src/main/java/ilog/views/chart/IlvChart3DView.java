/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

/**
 * The 3D settings of a chart, as bean properties that tell their listeners of each change.
 */
public class IlvChart3DView {

    private final PropertyChangeSupport changes = new PropertyChangeSupport(this);

    private double rotation = 30;

    private double elevation = 20;

    private int depth = 20;

    private int depthGap = 10;

    private double zoom = 1;

    private float ambientLight = 0.5f;

    private double lightLatitude = 45;

    private double lightLongitude = 45;

    private int projectionType = 0;

    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        changes.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        changes.removePropertyChangeListener(property, listener);
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        changes.firePropertyChange("rotation", this.rotation, this.rotation = rotation);
    }

    public double getElevation() {
        return elevation;
    }

    public void setElevation(double elevation) {
        changes.firePropertyChange("elevation", this.elevation, this.elevation = elevation);
    }

    public int getDepth() {
        return depth;
    }

    public void setDepth(int depth) {
        changes.firePropertyChange("depth", this.depth, this.depth = depth);
    }

    public int getDepthGap() {
        return depthGap;
    }

    public void setDepthGap(int depthGap) {
        changes.firePropertyChange("depthGap", this.depthGap, this.depthGap = depthGap);
    }

    public double getZoom() {
        return zoom;
    }

    public void setZoom(double zoom) {
        changes.firePropertyChange("zoom", this.zoom, this.zoom = zoom);
    }

    public float getAmbientLight() {
        return ambientLight;
    }

    public void setAmbientLight(float ambientLight) {
        changes.firePropertyChange("ambientLight", this.ambientLight, this.ambientLight = ambientLight);
    }

    public double getLightLatitude() {
        return lightLatitude;
    }

    public void setLightLatitude(double lightLatitude) {
        changes.firePropertyChange("lightLatitude", this.lightLatitude, this.lightLatitude = lightLatitude);
    }

    public double getLightLongitude() {
        return lightLongitude;
    }

    public void setLightLongitude(double lightLongitude) {
        changes.firePropertyChange("lightLongitude", this.lightLongitude, this.lightLongitude = lightLongitude);
    }

    /** 0 orthographic, 1 oblique. */
    public int getProjectionType() {
        return projectionType;
    }

    public void setProjectionType(int projectionType) {
        changes.firePropertyChange("projectionType", this.projectionType, this.projectionType = projectionType);
    }
}
