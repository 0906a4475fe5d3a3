/*
 * Supplies tree labels' icons for a color-assignment tree: each ColorAssignment gets a square
 * swatch of its new RGB color, and any other element gets the workbench's shared category image.
 * Swatches are drawn once per RGB value and kept in a cache until dispose, so equal colors share
 * one Image. Swatch size comes from the tree's item height on the first swatch drawn. A model
 * listener tells the viewer to relabel after any model property change.
 */
package com.cisco.p3.apps.reporter.prefs.colors.view;

import com.cisco.p3.apps.reporter.prefs.colors.model.ColorAssignment;
import com.cisco.p3.apps.reporter.prefs.colors.model.ColorAssignmentTreeModel;

import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * The color presentation label provider
 */
public class PresentationLabelProvider extends LabelProvider {
	private ColorAssignmentTreeModel colorAssignmentTreeModel;
	/**
	 * Both sizes stay -1 until ensureImageSize measures them on the first swatch request.
	 */
	private int imageSize = -1;
	private int usableImageSize = -1;
	private TreeViewer treeViewer;
	/**
	 * Maps RGB to Image; the images belong to this provider and are released only in dispose.
	 */
	private HashMap imageCache;

	/**
	 * Create the label provider
	 * @param treeViewer the tree viewer for the presentation
	 * @param colorAssignmentTreeModel the color assignement tree model
	 */
	public PresentationLabelProvider(TreeViewer treeViewer, ColorAssignmentTreeModel colorAssignmentTreeModel) {
		super();
		this.treeViewer = treeViewer;
		this.colorAssignmentTreeModel = colorAssignmentTreeModel;
		imageCache = new HashMap();
		hookListeners();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.BaseLabelProvider#dispose()
	 */
	public void dispose() {
		super.dispose();
		// Cached swatches hold native resources, so each one is disposed before the map is
		// emptied.
		for (Iterator iterator = imageCache.values().iterator(); iterator.hasNext();) {
			Image image = (Image) iterator.next();
			image.dispose();
		}
		imageCache.clear();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if (element instanceof ColorAssignment)
			return getColorImage((ColorAssignment) element);
		// The shared image belongs to the workbench, so it is neither cached nor disposed here.
		return getFolderImage();

	}

	private void ensureImageSize(Display display) {
		if (imageSize == -1) {
			imageSize = getViewer().getTree().getItemHeight();
			// Leaves a 4-pixel margin, with a floor of 1; for example, an item height of 18 gives
			// 14.
			usableImageSize = Math.max(1, imageSize - 4);
		}
	}

	private Image getColorImage(ColorAssignment colorAssignment) {
		RGB rgb = colorAssignment.getNewColor();
		Image colorImage = null;
		if (imageCache.containsKey(rgb))
			colorImage = (Image) imageCache.get(rgb);
		else {
			ensureImageSize(getViewer().getControl().getDisplay());
			colorImage = new Image(getViewer().getControl().getDisplay(), imageSize, imageSize);
			imageCache.put(rgb, colorImage);

			GC gc = new GC(colorImage);
			gc.setBackground(getViewer().getControl().getBackground());
			gc.setForeground(getViewer().getControl().getBackground());
			gc.drawRectangle(0, 0, imageSize - 1, imageSize - 1);

			Color color = new Color(getViewer().getControl().getDisplay(), rgb);
			gc.setForeground(getViewer().getControl().getForeground());
			gc.setBackground(color);
			// x is half the margin: with 18 and 14, x is 2, the border starts at (2,2) with width
			// 12, and the fill starts at (3,3) with width 11.
			int x = (imageSize - usableImageSize) / 2;
			gc.drawRectangle(x, x, usableImageSize - x, usableImageSize - x);
			gc.fillRectangle(x + 1, x + 1, usableImageSize - x - 1, usableImageSize - x - 1);
			gc.dispose();
			color.dispose();
		}
		return colorImage;
	}

	private Image getFolderImage() {
		return PlatformUI.getWorkbench().getSharedImages().getImage("IMG_OBJ_ACTIVITY_CATEGORY");
	}

	private TreeViewer getViewer() {
		return treeViewer;
	}

	private void hookListeners() {
		colorAssignmentTreeModel.addListener(new IPropertyChangeListener() {
			/* (non-Javadoc)
			 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
			 */
			public void propertyChange(PropertyChangeEvent event) {
				// An event without elements asks the viewer to refresh every label.
				fireLabelProviderChanged(new LabelProviderChangedEvent(PresentationLabelProvider.this));
			}
		});
	}
}
