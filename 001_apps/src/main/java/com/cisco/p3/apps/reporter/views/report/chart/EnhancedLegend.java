package com.cisco.p3.apps.reporter.views.report.chart;

import com.cisco.p3.apps.reporter.ReporterPlugin;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvLegendItem;
import ilog.views.chart.util.IlvGraphicUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Enhanced Legend is a legend that can dynamically move vertical to horizontal.
 * 
 */
public class EnhancedLegend extends EnhancedAbstractRevertLegend implements EnhancedLegendItemChangeListener
{
	// Max number of repeated resize calls handled for the north corner positions.
	private static final int MIN_CALLED_NUMBER = 3;
	/**
	 * Fraction of one item added as margin when the legend is sized to its grid.
	 */
	private static final double HIEGHT_FACTOR = 0.5;
	private static final int FONT_SIZE = 12;
	private final static int VERTICAL = 101;
	private final static int HORIZONTAL = 102;
	private static final String UP_ICON = "legend-up.gif";
	private static final String DOWN_ICON = "legend-down.gif";
	private static final String LEFT_ICON = "legend-left.gif";
	private static final String RIGHT_ICON = "legend-right.gif";
	private static final long serialVersionUID = 3257850991243311156L;
	/**
	 * Milliseconds used to throttle resize and refresh handling.
	 */
	private static final int GRACE_TIME = 50;
	private boolean isChgPlace = true; // Can legend items change place?
	boolean isCheckEnable = false; // for when drawing the legend items this decide if we show the check box.
	private boolean isChgColor = true; // Can legend item change color?
	private boolean isCheckEnableSet = true;
	private String myLocationStr = "";
	private EnhancedLegend myRef = null;
	private JPanel myCeneterJPanel = null;
	private JPanel myItemsJPanel = null;
	private GridLayout myGridLayout = null; // Grid layout for the chart
	private InternalMouseListener myMouseListener = new InternalMouseListener();
	private InternalComponentListener myComponentListener = new InternalComponentListener();
	private InternalActionListener myActionListner = new InternalActionListener();
	private HashMap<String, EnhancedLegendItem> myItems = new HashMap<String, EnhancedLegendItem>(); // For easy access
	private HashMap<String, DataSetCfg> myDataSetCfg = null;
	private ArrayList<EnhancedLegendItem> myLegendItems = new ArrayList<EnhancedLegendItem>(); // list for easy added
	// and delete items.
	private int myLook = VERTICAL; // Type of the legend look Vertical or Horizontal
	private boolean _isChanged = true;
	private boolean isInteractive = true; // this tell us if the user can click on the legend to change it or to hide
	// view on the graph
	private boolean isAllowMultipleColumn = true;
	private JButton myUpButton = null;
	private JButton myDownButton = null;
	private JButton myLeftButton = null;
	private JButton myRightButton = null;
	private boolean isScroll = true; // this tell us if the legend need to show the scroll option
	long last = System.currentTimeMillis();
	boolean _isItemAdded = false;
	// index of the first item shown when scrolling
	int _lastView = 0;
	// indicator that we already added the scroll buttons
	boolean _isAdded = false;
	long lasth = System.currentTimeMillis();
	int nwc = 0;

	/**
	 * Constructor.
	 * 
	 * @param aCfg
	 *            lists of Data configuration.
	 * @param updateState
	 *            passed to the base legend.
	 */
	public EnhancedLegend(final HashMap<String, DataSetCfg> aCfg,
			final boolean updateState)
	{
		super(updateState);
		myDataSetCfg = aCfg;
		add(getMyCenterJPanel());
		getMyCenterJPanel().add(getMyItemJpanel(), BorderLayout.CENTER);
		myRef = this;
		setOpaque(false);
		addComponentListener(myComponentListener);
		addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(final MouseEvent aEvt)
			{
				// The direction is applied at once. The refresh is queued on the event thread and
				// waits GRACE_TIME ms there before firing.
				changeDirection(myRef.getPosition());
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						try
						{
							Thread.sleep(GRACE_TIME);
						}
						catch (final InterruptedException ignore)
						{
							;
						}
						callRefresh(true);
					}
				});
			}
		});
		addHierarchyBoundsListener(new HierarchyBoundsListener()
		{
			long lastc = 0;

			public void ancestorMoved(final HierarchyEvent aEvt)
			{

			}

			/** Does the right layout change after resize of the listen's host */
			public void ancestorResized(final HierarchyEvent aEvt)
			{
				// Ancestor resizes closer together than GRACE_TIME ms apart are dropped.
				if (System.currentTimeMillis() - lastc < GRACE_TIME)
				{
					return;
				}
				lastc = System.currentTimeMillis();
				changeDirection(myRef.getPosition());
				callRefresh(true);
			}
		});
		// With no items yet, the item size is 0, so this returns false and leaves the panel as it
		// is.
		changeDirection(getPosition());
	}// end constructor.

	/**
	 * How many legend items the legend reps,
	 * 
	 * @return int
	 */
	public int getNumOfItems()
	{
		return myLegendItems.size();
	}

	/**
	 * Build and return the Layout manager for the items
	 * 
	 * @return GridLayout
	 */
	private GridLayout getMyLayoutManager()
	{
		if (myGridLayout == null)
		{
			// Before any item exists, the grid is 2 by 1. After that it is one column per item for
			// top or bottom locations, and one row per item otherwise.
			if (getNumOfItems() == 0)
			{
				myGridLayout = new GridLayout(2, 1);
			}
			else if (myLocationStr.equals(""))
			{
				myGridLayout = new GridLayout(getNumOfItems(), 1);
			}
			else if (myLocationStr.toLowerCase().indexOf("bottom") == -1
					&& myLocationStr.toLowerCase().indexOf("top") == -1)
			{
				myGridLayout = new GridLayout(getNumOfItems(), 1);
			}
			else
			{
				myGridLayout = new GridLayout(1, getNumOfItems());
			}

		}
		return myGridLayout;
	}

	/**
	 * Adds item to screen Panel and list
	 * 
	 * @param aItem
	 *            item to add.
	 */
	private void addItemtoPanel(final EnhancedLegendItem aItem)
	{
		getMyItemJpanel().add(aItem);
		myLegendItems.add(aItem);
		_isChanged = true;

	}// end addItemtoPanel

	/**
	 * Returns the height of one of the items in the panel.
	 * 
	 * @return hiegh in pixels.
	 */
	private int getItemHieght()
	{
		final EnhancedLegendItem[] aItems = getAllItems();
		int aHeight = 0;
		{
			if (aItems.length > 0)
			{
				for (int i = 0; i < aItems.length; i++)
				{
					// In "Absolute" the tallest preferred height is used. Elsewhere the tallest
					// actual height is used, and the north corners first pin each item's preferred
					// size to its current size.
					if (getPosition().equals("Absolute"))
					{
						aHeight = aHeight < aItems[i].getPreferredSize().height ? aItems[i].getPreferredSize().height
								: aHeight;
					}
					else
					{
						if (getPosition().equals("North_West")
								|| getPosition().equals("North_East"))
						{
							aItems[i].setPreferredSize(new Dimension(aItems[i].getWidth(), aItems[i].getHeight()));
						}
						aHeight = aHeight < aItems[i].getSize().height ? aItems[i].getSize().height : aHeight;
					}
				}
				return aHeight;
			}
			else
			{
				return aHeight;
			}
		}
	}// end getItemHieght:

	/**
	 * Returns the width of one of the items in the panel.
	 * 
	 * @return width in pixels.
	 */
	private int getItemWidth()
	{
		final EnhancedLegendItem[] aItems = getAllItems();
		int aWidth = 0;

		if (aItems.length > 0)
		{
			for (int i = 0; i < aItems.length; i++)
			{
				aWidth = aWidth < aItems[i].getPreferredSize().width ? aItems[i].getPreferredSize().width : aWidth;
			}
			return aWidth;
		}
		else
		{
			return aWidth;
		}
	}// end getItemWidth:

	/**
	 * Arrange the items in the panel in a grid of the given size, column by column.
	 * 
	 * @param anxNumberOfRawItems
	 *            number of rows
	 * @param anxNumberCollume
	 *            number of columns
	 */
	private void buildItemJpanel(final int anxNumberOfRawItems, final int anxNumberCollume)
	{
		getMyCenterJPanel().setBorder(null);
		getMyLayoutManager().setRows(anxNumberOfRawItems);
		getMyLayoutManager().setColumns(anxNumberCollume);
		getMyItemJpanel().removeAll();
		final EnhancedLegendItem[] aItems = getAllItems();
		final int aItemLenth = aItems.length;
		for (int raw = 0; raw < anxNumberOfRawItems; raw++)
		{
			// add next row
			for (int collum = 0; collum < anxNumberCollume; collum++)
			{
				// Items fill the grid column by column. Item index = rows * column + row, so with
				// 3 rows, row 0 holds items 0 and 3.
				if (anxNumberOfRawItems * (collum) + raw < aItemLenth)
				{
					getMyItemJpanel().add(aItems[anxNumberOfRawItems * (collum) + raw]);
				}
				else
				{
					final JPanel aP = new JPanel();
					aP.setOpaque(false);
					aP.setBackground(getBackground());
					getMyItemJpanel().add(aP);
				}
			}
		}
	}// end buildItemJpanel

	/**
	 * Returns the scroll up button.
	 * 
	 * @return JButton
	 */
	private JButton getMyUpButton()
	{
		if (myUpButton == null)
		{
			myUpButton = new JButton(ReporterPlugin.getDefault().getImageIcon(UP_ICON));
			myUpButton.setOpaque(isOpaque());
			myUpButton.setBackground(getBackground());
			myUpButton.addMouseListener(myActionListner);
		}
		// The size is recomputed on every call: as wide as the widest item and 7 px tall. The side
		// buttons are 6 px wide and as tall as the tallest item.
		myUpButton.setPreferredSize(new Dimension(getItemWidth(), 7));
		return myUpButton;
	}// end getMyUpButton():

	/**
	 * Returns the scroll down button.
	 * 
	 * @return JButton
	 */
	private JButton getMyDownButton()
	{
		if (myDownButton == null)
		{
			myDownButton = new JButton(ReporterPlugin.getDefault().getImageIcon(DOWN_ICON));
			myDownButton.setOpaque(isOpaque());
			myDownButton.setBackground(getBackground());
			myDownButton.addMouseListener(myActionListner);
		}
		myDownButton.setPreferredSize(new Dimension(getItemWidth(), 7));
		return myDownButton;

	}// end getMyDownButton():

	/**
	 * Returns the scroll left button.
	 * 
	 * @return JButton
	 */
	private JButton getMyLeftButton()
	{
		if (myLeftButton == null)
		{
			myLeftButton = new JButton(ReporterPlugin.getDefault().getImageIcon(LEFT_ICON));
			myLeftButton.setOpaque(isOpaque());
			myLeftButton.setBackground(getBackground());
			myLeftButton.addMouseListener(myActionListner);
		}
		myLeftButton.setPreferredSize(new Dimension(6, getItemHieght()));
		return myLeftButton;

	}// end getMyLeftButton():

	/**
	 * Returns the scroll right button.
	 * 
	 * @return JButton
	 */
	private JButton getMyRightButton()
	{
		if (myRightButton == null)
		{
			myRightButton = new JButton(ReporterPlugin.getDefault().getImageIcon(RIGHT_ICON));
			myRightButton.setOpaque(isOpaque());
			myRightButton.setBackground(getBackground());
			myRightButton.addMouseListener(myActionListner);
		}
		myRightButton.setPreferredSize(new Dimension(6, getItemHieght()));
		return myRightButton;

	}// end getMyRightButton:

	private void removeScroll()
	{
		// Buttons are removed only when they were added, and the flag is reset so a later scroll
		// adds them again.
		if (_isAdded)
		{
			myCeneterJPanel.setBorder(null);
			getMyCenterJPanel().remove(getMyUpButton());
			getMyCenterJPanel().remove(getMyDownButton());
			getMyCenterJPanel().remove(getMyLeftButton());
			getMyCenterJPanel().remove(getMyRightButton());
			_isAdded = false;
		}

	}// end removeScroll:

	/**
	 * Arrange the items in a single row or column, adding scroll buttons or an ellipsis when not all items fit.
	 * 
	 * @param anxNumberOfRawItems
	 *            number of rows
	 * @param anxNumberCollume
	 *            number of columns
	 * @param anxMaxNumberOfItems
	 *            maximum number of items to show
	 */
	private void buildSingleLineItemJpanel(final int anxNumberOfRawItems, final int anxNumberCollume,
			final int anxMaxNumberOfItems)
	{

		getMyLayoutManager().setRows(anxNumberOfRawItems);
		getMyLayoutManager().setColumns(anxNumberCollume);
		getMyItemJpanel().removeAll();
		// Scrolling applies only when enabled, when the legend is not floating, and when a single
		// column or single row is too short for all the items.
		final boolean addScroll = isScroll
				&& (getNumOfItems() > anxNumberOfRawItems && anxNumberCollume == 1
						|| getNumOfItems() > anxNumberCollume && anxNumberOfRawItems == 1) && !isFloating();
		final EnhancedLegendItem[] aItems = getAllItems();
		int anxNumberOfItemsInCollom = 0;
		final boolean eEclips = getNumOfItems() > anxMaxNumberOfItems;
		anxNumberOfItemsInCollom = getNumOfItems() < anxMaxNumberOfItems ? getNumOfItems() : anxMaxNumberOfItems;

		// if we are in scroll mode we need to correct the number of items in each collume
		if (addScroll)
		{
			if (myLook == VERTICAL)
			{
				// The up and down buttons take the north and south slots, so the vertical grid
				// gets one row fewer and shows one item fewer.
				getMyLayoutManager().setRows(anxNumberOfRawItems - 1);
			}

			if (!_isAdded)
			{
				if (myLook == VERTICAL)
				{
					getMyCenterJPanel().add(getMyUpButton(), BorderLayout.NORTH);
					getMyCenterJPanel().add(getMyDownButton(), BorderLayout.SOUTH);
					_isAdded = true;
				}
				else
				{
					getMyCenterJPanel().add(getMyLeftButton(), BorderLayout.WEST);
					getMyCenterJPanel().add(getMyRightButton(), BorderLayout.EAST);
					_isAdded = true;
				}
			}

			if (myLook == VERTICAL)
			{
				anxNumberOfItemsInCollom = anxNumberOfItemsInCollom - 1;
			}

			// No need to back more then by one there has to be something to show
			// on the screen on the screen
			// we allow the user to click on the up and the screen won't be left empty
			if (_lastView + anxNumberOfItemsInCollom > getNumOfItems())
			{
				_lastView = _lastView - 1;
			}
			// At the first item, up and left are disabled. When the last item is in view, down and
			// right are disabled.
			if (_lastView == 0)
			{
				getMyUpButton().setEnabled(false);
				getMyDownButton().setEnabled(true);
				getMyLeftButton().setEnabled(false);
				getMyRightButton().setEnabled(true);
			}
			else if (_lastView + anxNumberOfItemsInCollom >= getNumOfItems())
			{
				getMyUpButton().setEnabled(true);
				getMyDownButton().setEnabled(false);
				getMyLeftButton().setEnabled(true);
				getMyRightButton().setEnabled(false);
			}
			else
			{
				getMyUpButton().setEnabled(true);
				getMyDownButton().setEnabled(true);
				getMyLeftButton().setEnabled(true);
				getMyRightButton().setEnabled(true);
			}
		}
		else
		{

			removeScroll();
			_lastView = 0;
		}
		int aItemCounter = 0;
		for (int raw = 0; raw < anxNumberOfRawItems; raw++)
		{
			// add next row
			for (int collum = 0; collum < anxNumberCollume && aItemCounter < anxNumberOfItemsInCollom; collum++)
			{

				// Without scrolling, the last visible slot shows an ellipsis label when there are
				// more items than anxMaxNumberOfItems. The label is padded with a space when check
				// boxes are drawn.
				if (anxNumberOfRawItems * (collum) + raw == anxNumberOfItemsInCollom - 1
						&& eEclips
						&& !addScroll
						&& getNumOfItems() > anxNumberOfRawItems)
				{
					final JLabel aJLabel = isCheckEnable ? new JLabel(" ...") : new JLabel("...");
					aJLabel.setOpaque(false);
					aJLabel.setBackground(getBackground());
					getMyItemJpanel().add(aJLabel);
				}
				else
				{
					// Visible items are offset by _lastView. Indexes past the end of the item
					// array add nothing.
					if (anxNumberOfRawItems * (collum) + raw < anxNumberOfItemsInCollom
							&& anxNumberOfRawItems * (collum) + raw + _lastView < aItems.length)
					{
						getMyItemJpanel().add(aItems[anxNumberOfRawItems * (collum) + raw + _lastView]);
						aItems[anxNumberOfRawItems * (collum) + raw + _lastView].setUnselected();

					}
					aItemCounter++;
				}
			}

		}
	}// end buildSingleLineItemJpanel

	/**
	 * Applies the vertical layout.
	 * 
	 * @return true if success, false otherwise.
	 */
	private synchronized boolean setVertical(final boolean isResize)
	{
		myLook = VERTICAL;

		final int aItemothsiz = getItemHieght();
		if (aItemothsiz == 0)
		{
			return false;
		}
		int anxNumberOfRawItems = (int) Math.floor(myRef.getHeight() / aItemothsiz);
		// Rows are the whole number of items that fit, less one when the leftover fraction is
		// under 0.45 with check boxes or 0.9 without. The division is integer, so the fraction is
		// always 0 and one row is always dropped. Height 100 with item height 20 gives 5, then 4
		// rows.
		if ((double) myRef.getHeight() / aItemothsiz - Math.floor((double) myRef.getHeight() / aItemothsiz) < (isCheckEnable ? 0.45
				: 0.9))
		{
			// the remaining part of the height is too small for another item, so use one row less.
			anxNumberOfRawItems--;

		}

		if (anxNumberOfRawItems == 0)
		{
			return false;
		}
		final int aNumOItems = getNumOfItems();
		// Columns are the item count divided by rows, rounded up. For example, 7 items in 3 rows
		// give 2 + 1 = 3 columns.
		int anxNumberCollume = aNumOItems / anxNumberOfRawItems + (aNumOItems % anxNumberOfRawItems > 0 ? 1 : 0);

		if (anxNumberOfRawItems == 0 || anxNumberCollume == 0)
		{
			return false;
		}
		// Rows never exceed the item count. When there are fewer rows than columns and multiple
		// columns are allowed, the two are swapped. For example, 7 items in 2 rows make 4 columns,
		// which become 4 rows by 2 columns.
		int anxNumberOfRealRawItems = anxNumberOfRawItems > aNumOItems ? aNumOItems
				: anxNumberOfRawItems;
		if (anxNumberOfRealRawItems < anxNumberCollume && isAllowMultipleColumn)
		{
			final int aTempRaw = anxNumberOfRealRawItems;
			anxNumberOfRealRawItems = anxNumberCollume;
			anxNumberCollume = aTempRaw;
		}

		if (!isAllowMultipleColumn)
		{
			if (isFloating())
			{
				buildSingleLineItemJpanel(aNumOItems, 1, aNumOItems);
			}
			else
			{
				buildSingleLineItemJpanel(anxNumberOfRealRawItems, 1,
						anxNumberOfRealRawItems);
			}
		}
		else
		{
			removeScroll();
			buildItemJpanel(anxNumberOfRealRawItems, anxNumberCollume);
		}
		return true;

	}// end setVertical

	/**
	 * Applies the Horizontal layout.
	 * 
	 * @return true if success, false otherwise.
	 */
	private synchronized boolean setHoriznal(final boolean isResize)
	{

		myLook = HORIZONTAL;

		final int aItemothsiz = getItemWidth();
		if (aItemothsiz == 0)
		{
			return false;
		}
		// Columns are the whole number of items that fit across. For example, width 300 with items
		// 70 wide gives 4.
		int anxNumberCollume = myRef.getWidth() / aItemothsiz;
		final int aNumOItems = getNumOfItems();
		if (anxNumberCollume == 0)
		{
			return false;
		}
		// Rows are the item count divided by columns, rounded up. For example, 9 items in 4
		// columns give 3 rows.
		int anxNumberOfRawItems = aNumOItems / anxNumberCollume + (aNumOItems % anxNumberCollume > 0 ? 1 : 0);

		if (anxNumberOfRawItems == 0 || anxNumberCollume == 0)
		{
			return false;
		}
		// Without multiple columns, the larger count becomes the column count, so the result is a
		// single wide row.
		if (anxNumberOfRawItems > anxNumberCollume && !isAllowMultipleColumn)
		{
			final int aTempRaw = anxNumberOfRawItems;
			anxNumberOfRawItems = anxNumberCollume;
			anxNumberCollume = aTempRaw;
		}
		// Columns are reduced until their total width is strictly less than the legend width, and
		// each removed column adds a row. Width 280 with items 70 wide gives 4 columns, then 3.
		if (anxNumberCollume * getItemWidth() >= getWidth())
		{
			while (anxNumberCollume * getItemWidth() >= getWidth())
			{
				anxNumberCollume--;
				anxNumberOfRawItems++;
			}
		}
		if (!isAllowMultipleColumn)
		{
			// Without multiple columns, the horizontal layout is always one row, shown with scroll
			// buttons or an ellipsis.
			buildSingleLineItemJpanel(1, anxNumberCollume, anxNumberCollume);
		}
		else
		{
			removeScroll();
			buildItemJpanel(anxNumberOfRawItems, anxNumberCollume);
		}
		return true;

	}// end setHoriznal

	public void setLayout(final boolean isResize)
	{

		switch (myLook)
		{
			case VERTICAL:
				setVertical(isResize);
				break;
			case HORIZONTAL:
				setHoriznal(isResize);

				break;
			default:
				ReporterPlugin.logError("Enhanced Legend:: Unexpected layout type :" + myLook, null);
				break;
		}
	}// end setLayout

	private boolean changeDirection(final String aLocationStr)
	{
		// A location containing "top" or "bottom", in any case (for example "South_Top"), gives
		// the horizontal layout. Every other location gives the vertical one.
		if (aLocationStr.toLowerCase().indexOf("bottom") == -1 && aLocationStr.toLowerCase().indexOf("top") == -1)
		{
			// set vertical
			return setVertical(true);
		}
		else
		{
			// set horizantal
			return setHoriznal(true);
		}

	}// end changeDirection:

	private JPanel getMyCenterJPanel()
	{
		if (myCeneterJPanel == null)
		{
			myCeneterJPanel = new JPanel();
			myCeneterJPanel.setLayout(new BorderLayout());
			myCeneterJPanel.setOpaque(false);
		}
		return myCeneterJPanel;
	}

	private JPanel getMyItemJpanel()
	{
		if (myItemsJPanel == null)
		{
			// Clearing the grid makes it rebuild from the current item count and location whenever
			// a new item panel is created.
			myGridLayout = null;
			myItemsJPanel = new JPanel();
			myItemsJPanel.setOpaque(false);
			myItemsJPanel.setLayout(getMyLayoutManager());

		}
		return myItemsJPanel;
	}

	/**
	 * Move two item up or down the list
	 * 
	 * @param aItem
	 *            item 1 to move
	 * @param upOrDown
	 *            up or down?
	 */
	public void changeItems(final EnhancedLegendItem aItem, final boolean upOrDown)
	{
		final EnhancedLegendItem[] aItems = getAllItems();
		int nx = 0;
		// If aItem is not in the list, nx stays 0. Push up then does nothing and push down swaps
		// with the second item.
		for (int i = 0; i < aItems.length; i++)
		{
			if (aItem.equals(aItems[i]))
			{
				nx = i;
				break;
			}
		}
		if (upOrDown)
		{
			if (nx == 0)
			{
				return;// nothing to do already on top
			}
			changeItems(aItem, aItems[nx - 1]);
		}
		else
		{
			if (nx == aItems.length - 1)
			{
				return;// nothing to do already at the bottom
			}
			changeItems(aItem, aItems[nx + 1]);
		}
	}

	/**
	 * Change to items position
	 * 
	 * @param aMovedItem
	 *            item that move
	 * @param un_movedItem
	 *            item that didn't move but he will switch place
	 */
	private void changeItems(final EnhancedLegendItem aMovedItem, final EnhancedLegendItem un_movedItem)
	{
		// Marks the order cache stale so that isUpper rebuilds it from the new order.
		_isChanged = true;
		final EnhancedLegendItem[] aItems = getAllItems();
		final ArrayList<EnhancedLegendItem> temp = new ArrayList<EnhancedLegendItem>();
		int aMorveItemOrder = 0;
		int aUn_morveItemOrder = 0;
		for (int i = 0; i < aItems.length; i++)
		{
			if (aMovedItem.equals(aItems[i]))
			{
				aMorveItemOrder = i;
			}
			if (un_movedItem.equals(aItems[i]))
			{
				aUn_morveItemOrder = i;
			}
		}
		// The item panel is replaced, not refilled, so it gets a fresh grid sized to the current
		// items.
		myCeneterJPanel.remove(myItemsJPanel);
		myItemsJPanel = null;

		myCeneterJPanel.add(getMyItemJpanel(), BorderLayout.CENTER);
		for (int i = 0; i < aItems.length; i++)
		{
			if ((aItems[i] instanceof EnhancedLegendItem))
			{
				final EnhancedLegendItem aForJItem = aItems[i];
				aForJItem.setUnselected();
				aForJItem.validate();
				if (!aMovedItem.equals(aItems[i]))
				{
					if (un_movedItem.equals(aItems[i]))
					{
						// The moved item lands just before the other item when it came from below,
						// and just after it otherwise. Moving index 3 onto index 1 of 0..4 gives
						// 0,3,1,2,4. Moving index 1 onto index 3 gives 0,2,3,1,4.
						if (aMorveItemOrder > aUn_morveItemOrder)
						{
							temp.add(aMovedItem);
							temp.add(aItems[i]);
						}
						else
						{
							temp.add(aItems[i]);
							temp.add(aMovedItem);
						}
					}
					else
					{
						temp.add(aItems[i]);
					}
				}

			}
		}
		myLegendItems = temp;
		setLayout(true);
		fireLegendEvent(EnhancedLegendEvent.createChangePlaceEvent(myRef, aMovedItem, getAllItemsNames()));
		callRefresh(true);

	} // end changeItems:

	/**
	 * Does all the work for an item changing color
	 * 
	 * @param aColor
	 *            null for default and real color if we want to pick up by code.
	 * @param aItem
	 *            item to change.
	 */
	public void changeColor(final Color aColor, final EnhancedLegendItem aItem)
	{
		fireLegendEvent(EnhancedLegendEvent.createColorChangeEvent(this, aItem, aColor));
		callRefresh(true);
	}// end changeColor:

	/**
	 * Open or close view
	 * 
	 * @param aItem
	 *            item to be flip.
	 */
	public void flipItemCheck(final EnhancedLegendItem aItem)
	{
		aItem.setChecked(!aItem.isChecked());
	}// end flipItemCheck:

	/**
	 * Returns whether the data is hidden.
	 * 
	 * @param aDataName
	 *            label to be check for hidden-ness.
	 * @retun true iff hidden, false otherwise.
	 */
	private boolean isHidden(final String aDataName)
	{
		DataSetCfg aDataSetConfig = null;
		if (myDataSetCfg != null)
		{
			// With no config map or no entry for the name, the data counts as hidden.
			aDataSetConfig = myDataSetCfg.get(aDataName);
		}
		if (aDataSetConfig != null)
		{
			if (aDataSetConfig.isShowing())
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		return true;
	}// end is Hidden:

	/**
	 * Set add Scroll when the list is too big to fit in the space
	 * 
	 * @param aIsAdd
	 *            true if we want to add scroll false otherwise.
	 */
	public void setAddScroll(final boolean aIsAdd)
	{
		isScroll = aIsAdd;
	}// end setAddScroll:

	/**
	 * Setting the interactive mode of the legend
	 * 
	 * @param aInteractive
	 *            yse/no?
	 */
	public void setEInteractive(final boolean aInteractive)
	{
		isInteractive = aInteractive;

	}

	/**
	 * Returning if the legend is interactive or not
	 * 
	 * @return true yes in false no.
	 */
	public boolean isEInteractive()
	{
		return isInteractive;
	}

	/** this called to add a legend item */
	@Override
	protected void realAddLegendItem(final IlvLegendItem anItem)
	{
		// The chart's own item component is detached and stripped of its mouse listeners, so only
		// the wrapper reacts to the mouse.
		remove(anItem);

		final java.awt.event.MouseListener[] aMouseListener = anItem.getMouseListeners();
		for (int i = 0; i < aMouseListener.length; i++)
		{
			anItem.removeMouseListener(aMouseListener[i]);
		}
		final EnhancedLegendItem anEnhancedItem = new EnhancedLegendItem(anItem, isCheckEnableSet && isInteractive);
		// An item starts checked only when its data set config exists and is showing. A missing
		// config or config map counts as hidden.
		anEnhancedItem.setChecked(!isHidden(anEnhancedItem.getLabel()));
		// A label seen before keeps its existing wrapper and only swaps in the new chart item, so
		// the list never holds two entries for one label.
		if (myItems.containsKey(anItem.getLabel()) == false)
		{
			myItems.put(anItem.getLabel(), anEnhancedItem);
			addItemtoPanel(anEnhancedItem);
			if (isInteractive)
			{
				anEnhancedItem.addMouseListener(myMouseListener);
			}
			// Check boxes are turned on only once there are two or more items.
			if (getAllItems().length > 1)
			{
				isCheckEnable = isCheckEnableSet;
			}
		}
		else
		{
			myItems.get(anItem.getLabel()).setItem(anItem);
		}
	}// end realAddLegendItem:

	@Override
	public void addLegendItem(final IlvLegendItem anItem)
	{
		super.addLegendItem(anItem);

	}// end addLegendItem

	/**
	 * Returns a popup menu.
	 * 
	 * @param aItem
	 *            item subject.
	 */
	protected JPopupMenu getPopupMenu(final EnhancedLegendItem aItem)
	{
		return new InternalPopUpMenu(aItem);
	}// end getPopupMenu:

	public void EnhancedLegendItemChanged(final EnhancedLegnedItemChanged anEvt)
	{
		EnhancedLegendEvent aNew = null;
		if (!anEvt.isChecked())
		{
			aNew = EnhancedLegendEvent.createHideEvent(this, anEvt.getSource());
		}
		else
		{
			aNew = EnhancedLegendEvent.createShowEvent(this, anEvt.getSource());
		}
		fireLegendEvent(aNew);
	}

	public void showAll(final EnhancedLegendItem aFocusItem)
	{
		final EnhancedLegendItem[] aItems = getAllItems();
		for (int i = 0; i < aItems.length; i++)
		{
			// Events are off while each item is toggled, so one show-all or hide-all event
			// replaces one event per item.
			aItems[i].setEvents(false); // disable the event when hide all so we do not slow the update.
			aItems[i].setChecked(true);
			aItems[i].setEvents(true);
		}
		fireLegendEvent(EnhancedLegendEvent.createShowAllEvent(this, aFocusItem));
	}

	public void hideAll(final EnhancedLegendItem aFocusItem)
	{
		final EnhancedLegendItem[] aItems = getAllItems();
		for (int i = 0; i < aItems.length; i++)
		{
			aItems[i].setEvents(false); // disable the event when hide all so we do not slow the update.
			aItems[i].setChecked(false);
			aItems[i].setEvents(true);
		}
		fireLegendEvent(EnhancedLegendEvent.createHideAllEvent(this, aFocusItem));

	}

	public EnhancedLegendItem[] getAllItems()
	{
		return myLegendItems.toArray(new EnhancedLegendItem[] {});
	}

	/**
	 * This determines if the second item comes after the first one in the legend order.
	 * 
	 * @param aF
	 *            First
	 * @param aS
	 *            second
	 * @return second-first > 0
	 */
	private boolean isUpper(final EnhancedLegendItem aF, final EnhancedLegendItem aS)
	{
		// Positions are cached per item and rebuilt only after an order change, an added item or the
		// first call.
		if (_isChanged)
		{
			_isChanged = false;
			_itemOrdeHash.clear();
			final EnhancedLegendItem[] aItems = getAllItems();
			for (int i = 0; i < aItems.length; i++)
			{
				_itemOrdeHash.put(aItems[i], i);
			}
		}
		// Returns true when aS sits after aF in the current order.
		if (_itemOrdeHash.get(aS) - _itemOrdeHash.get(aF) > 0)
		{
			return true;
		}

		return false;
	}

	// returns the labels of all the legend items in their current order.
	private String[] getAllItemsNames()
	{
		final EnhancedLegendItem[] aItems = myLegendItems.toArray(new EnhancedLegendItem[] {});
		final ArrayList<String> collector = new ArrayList<String>();
		for (int i = 0; i < aItems.length; i++)
		{
			collector.add(aItems[i].getLabel());
		}
		return collector.toArray(new String[] {});
	}

	public void setCheckEnableSet(final boolean aCheckEnableSet)
	{
		// The check box setting is taken only while the legend is empty, because each wrapper
		// reads it when created.
		if (getNumOfItems() == 0)
		{
			this.isCheckEnableSet = aCheckEnableSet;
		}

	}

	public void SetAllowMultipleColumn(final boolean allow)
	{
		isAllowMultipleColumn = allow;
	}

	HashMap<EnhancedLegendItem, Integer> _itemOrdeHash = new HashMap<EnhancedLegendItem, Integer>();

	private void callRefresh(final boolean force)
	{
		// Only calls without force are throttled to one per GRACE_TIME ms.
		if (!force)
		{
			if (System.currentTimeMillis() - _lastRefresh < GRACE_TIME)
			{
				return;
			}
		}
		_lastRefresh = System.currentTimeMillis();
		fireLegendEvent(EnhancedLegendEvent.createRefreshEvent(this));
	}

	long _lastRefresh = 0;

	public BufferedImage toImage(final Graphics2D aGraphics, final int anxWidth, final int anxHeight,
			Color aBGColor) {
		// The background falls back from the argument, to the computed color, to the look and
		// feel's panel color.
		if (aBGColor == null) {
			aBGColor = computeBackgroundColor();
		}
		if (aBGColor == null) {
			aBGColor = (Color) UIManager.get("Panel.background");
		}
		if (isPaintingBackground()) {
			aGraphics.setColor(aBGColor);
			aGraphics.fillRect(0, 0, anxWidth, anxHeight);
		}
		boolean drawstarted = false;
		if (isAntiAliasing()) {
			if (!IlvGraphicUtil.startAntiAliasing(aGraphics)) {
				// The matching stop is called only when the start returned false.
				drawstarted = true;
			}
		}
		boolean textDrawstarted = false;
		if (isAntiAliasingText()) {
			if (!IlvGraphicUtil.startTextAntiAliasing(aGraphics)) {
				textDrawstarted = true;
			}
		}
		Color aColor = null;
		IlvLegendItem aItem = null;
		final EnhancedLegendItem[] aItems = getAllItems();
		// With no items, nothing is drawn and a blank image of the requested size is returned.
		if (aItems.length == 0) {
			return new BufferedImage(anxWidth, anxHeight, BufferedImage.TYPE_INT_RGB);
		}
		// All items are drawn in cells the size of the first item, starting 5 px from the left.
		final Rectangle aItemsSize = aItems[0].getBounds();
		final int anoHeight = aItemsSize.height;
		final int anoWidth = aItemsSize.width;
		int nXOffSet = 5;
		int y = 0;
		for (int i = 0; i < aItems.length; i++) {
			aItem = aItems[i].getMyLegenedItem();
			aColor = null;
			final Rectangle aRec = aItems[i].getBounds();
			// When the next item would pass the bottom, drawing moves to a new column. Without
			// multiple columns, it stops there.
			if (y + anoHeight > anxHeight) {
				nXOffSet += anoWidth;
				y = 0;
				if (!isAllowMultipleColumn) {
					break;
				}
			}
			aRec.x = nXOffSet;
			aRec.y = y;
			aGraphics.translate(aRec.x, aRec.y);
			if (aItem.isOpaque()) {
				aColor = aItem.getBackground();
				if (aColor != null) {
					aGraphics.setColor(aColor);
					aGraphics.fillRect(0, 0, aRec.width, aRec.height);
				}
			}
			// The client property holds the item's drawing bounds only for the duration of its
			// paint.
			aItem.putClientProperty("__Ilv_ITEM_BOUNDS_MT", aRec);
			aItems[i].getMyLegenedItem().paint(aGraphics);
			if (aItem.getBorder() != null) {
				final Border b = aItem.getBorder();
				b.paintBorder(aItem, aGraphics, 0, 0, aRec.width, aRec.height);
			}
			aItem.putClientProperty("__Ilv_ITEM_BOUNDS_MT", null);
			aGraphics.translate(-aRec.x, -aRec.y);
			y += anoHeight;
		}
		if (getBorder() != null) {
			final Border b = getBorder();
			if (aGraphics.getClipBounds() == null) {
				aGraphics.setClip(0, 0, anxWidth, anxHeight);
			}
			b.paintBorder(this, aGraphics, 0, 0, anxWidth, anxHeight);
		}
		if (drawstarted) {
			IlvGraphicUtil.stopAntiAliasing(aGraphics);
		}
		if (textDrawstarted) {
			IlvGraphicUtil.stopTextAntiAliasing(aGraphics);
		}
		return new BufferedImage(anxWidth, anxHeight, BufferedImage.TYPE_INT_RGB);
	}

	public EnhancedLegendItem findItem(final Object aValue)
	{
		return myItems.get(aValue);
	}

	/**
	 * Scrolls the legend items while a scroll button is held down.
	 * 
	 */
	class InternalActionListener implements MouseListener
	{
		InternalThread myInThrd = null;

		public void mouseClicked(final MouseEvent aEvt)
		{

		}

		/**
		 * Only one scroll thread runs at a time. A new press stops the previous one, and release
		 * or exit stops the current one.
		 */
		public void mousePressed(final MouseEvent aEvt)
		{
			if (myInThrd != null)
			{
				myInThrd.stopThrd();
				myInThrd.interrupt();
			}

			myInThrd = new InternalThread(aEvt);
			myInThrd.start();
		}

		public void mouseReleased(final MouseEvent aEvt)
		{
			if (myInThrd != null)
			{
				myInThrd.stopThrd();
				myInThrd.interrupt();
				myInThrd = null;
			}
		}

		public void mouseEntered(final MouseEvent aEvt)
		{

		}

		public void mouseExited(final MouseEvent aEvt)
		{
			if (myInThrd != null)
			{
				myInThrd.stopThrd();
				myInThrd.interrupt();
				myInThrd = null;
			}
		}

		class InternalThread extends Thread
		{
			MouseEvent aEvt = null;
			volatile boolean stop = false;

			public InternalThread(final MouseEvent aEvt)
			{
				this.aEvt = aEvt;
			}

			public void stopThrd()
			{
				stop = true;
			}

			@Override
			public void run()
			{
				while (!stop)
				{
					try
					{
						try
						{
							// The step, layout and refresh run on the event thread while this
							// thread waits for them to finish.
							SwingUtilities.invokeAndWait(new Runnable()
							{

								public void run()
								{
									// Up and left step back but never below 0. Every other source steps
									// forward, and the next layout pulls an overshoot back by one.
									if (aEvt.getSource().equals(getMyUpButton()) || aEvt.getSource().equals(getMyLeftButton()))
									{
										if (_lastView > 0)
										{
											_lastView = _lastView - 1;
										}
									}
									else
									{
										_lastView = _lastView + 1;
									}
									setLayout(true);
									callRefresh(true);

								}

							});
						}
						catch (final InvocationTargetException e)
						{
							ReporterPlugin.logError("Enhanced Legend:: ", e);
						}

						// In "North_West" each step is laid out and refreshed twice, GRACE_TIME ms
						// apart.
						if (getPosition().equals("North_West"))
						{
							// layout and refresh a second time for the North_West position
							Thread.sleep(GRACE_TIME);
							try
							{
								SwingUtilities.invokeAndWait(new Runnable()
								{

									public void run()
									{
										setLayout(true);
										callRefresh(true);
									}
								});
							}
							catch (final InvocationTargetException e)
							{
								ReporterPlugin.logError("Enhanced Legend:: ", e);
							}

						}
						// keep scrolling while the button is held down.
						Thread.sleep(150);

					}
					catch (final InterruptedException anE)
					{
						;
					}
				}
			}

		}
	}

	/**
	 * Manage the component listening for handling direction change at real time
	 * 
	 */
	class InternalComponentListener implements ComponentListener
	{
		long lastc = 0;
		long lastr = 0;
		int r = 0;

		public void componentResized(final ComponentEvent aArg0)
		{
			// Resize events closer together than GRACE_TIME ms apart are ignored.
			if (System.currentTimeMillis() - lastr < GRACE_TIME)
			{
				return;
			}
			lastr = System.currentTimeMillis();
			final String aResize = (String) myRef.getClientProperty("_DragPosition_Key__");
			// For the north corners, a resize without a drag key counts up the inner nwc (not the
			// legend's field). After MIN_CALLED_NUMBER such calls in a row, further ones return
			// early. A drag key or any other position resets the count.
			if (myRef.getPosition().equals("North_West")
					|| myRef.getPosition().equals("North_East"))
			// limit the number of repeated resize calls for the north corner positions
			{
				if (aResize != null)
				{
					nwc = 0;
				}
				else
				{
					nwc++;
					if (nwc > MIN_CALLED_NUMBER)
					{
						return;
					}
				}

			}
			else
			{
				nwc = 0;
			}
			// A drag key both picks the direction and places the legend against the chart area for
			// that named position.
			if (aResize != null)
			{
				changeDirection(aResize);
				getMyItemJpanel().invalidate();
				myRef.invalidate();
				callRefresh(true);
				final IlvChart.Area myRecArea = getChart().getChartArea();
				if (aResize.equals("North_Bottom"))
				{
					// Height is the grid rows plus half an item. For example, 2 rows of 20 px give
					// 50.
					final int nyDimYold = (int) ((getMyLayoutManager().getRows() * getItemHieght()) + (getItemHieght() * HIEGHT_FACTOR));
					myRef.setBounds(0, myRecArea.getY(), getChart().getWidth(), nyDimYold);

				}
				else
				{
					if (aResize.equals("North_West"))
					{
						// Width is the grid columns plus half an item. For example, 3 columns of
						// 70 px give 245.
						final int nxi = (int) (getMyLayoutManager().getColumns() * getItemWidth() + getItemWidth()
								* HIEGHT_FACTOR);
						myRef.setBounds(0, 0, nxi, (myRecArea.getY() + myRecArea.getHeight()));
					}
					else
					{
						if (aResize.equals("West"))
						{
							final int nxi = (int) (getMyLayoutManager().getColumns() * getItemWidth() + getItemWidth()
									* HIEGHT_FACTOR);
							myRef.setBounds(0, myRecArea.getY(), nxi, myRecArea.getHeight());
						}
						else
						{
							if (aResize.equals("South_West"))
							{
								final int nxi = (int) (getMyLayoutManager().getColumns() * getItemWidth() + getItemWidth()
										* HIEGHT_FACTOR);
								myRef.setBounds(0, myRecArea.getY(), nxi, (getChart().getHeight() - myRecArea.getY()));
							}
							else if (aResize.equals("South_Top"))
							{
								final int nyDimYold = (int) ((getMyLayoutManager().getRows() * getItemHieght()) + (getItemHieght() * HIEGHT_FACTOR));

								myRef.setBounds(0, myRecArea.getY() + myRecArea.getHeight() - nyDimYold,
										getChart().getWidth(), nyDimYold);
							}
							else if (aResize.equals("South_East"))
							{
								final int nxi = (int) (getMyLayoutManager().getColumns() * getItemWidth() + getItemWidth()
										* HIEGHT_FACTOR);
								// East-side positions align the legend's right edge with the right
								// edge of the chart area.
								myRef.setBounds(myRecArea.getX() + myRecArea.getWidth() - nxi, myRecArea.getY(), nxi,
										getChart().getHeight() - myRecArea.getY());
							}
							else if (aResize.equals("East"))
							{
								final int nxi = (int) (getMyLayoutManager().getColumns() * getItemWidth() + getItemWidth()
										* HIEGHT_FACTOR);
								myRef.setBounds(myRecArea.getX() + myRecArea.getWidth() - nxi, myRecArea.getY(), nxi,
										myRecArea.getHeight());

							}
							else if (aResize.equals("North_East"))
							{
								final int nxi = (int) (getMyLayoutManager().getColumns() * getItemWidth() + getItemWidth()
										* HIEGHT_FACTOR);
								myRef.setBounds(myRecArea.getX() + myRecArea.getWidth() - nxi, 0, nxi,
										(myRecArea.getY() + myRecArea.getHeight()));

							}
						}
					}
				}
				myRef.validate();
				getMyItemJpanel().invalidate();
				myRef.invalidate();
				callRefresh(true);
			}
			else
			{
				if (changeDirection(myRef.getPosition()))
				{
					getMyItemJpanel().invalidate();
					myRef.invalidate();
					callRefresh(true);
				}
			}

		}// end componentResized

		int nwc = 0;

		public void componentMoved(final ComponentEvent aArg0)
		{
			// Moves within 3 * GRACE_TIME ms of a handled resize are ignored, and only the
			// "Absolute" position is re-laid out on a move.
			if (System.currentTimeMillis() - lastr < GRACE_TIME * 3)
			{
				return;
			}
			if (!myRef.getPosition().equals("Absolute"))
			{
				return;
			}
			if (myRef.getPosition().toLowerCase().equals("north_west"))
			{
				return;
			}
			if (setVertical(true))
			{
				getMyItemJpanel().invalidate();
				myRef.invalidate();
				callRefresh(true);
			}

		}

		public void componentShown(final ComponentEvent aArg0)
		{
			// There is nothing to do. do not change
		}

		public void componentHidden(final ComponentEvent aArg0)
		{
			// There is nothing to do. do not change

		}

	}

	/**
	 * Manage mouse listing for handling drag and drop effects
	 * 
	 */
	class InternalMouseListener implements MouseListener
	{
		private EnhancedLegendItem myDraggedItem = null;
		private EnhancedLegendItem myLastEntered = null;

		public void mouseClicked(final MouseEvent aEvent)
		{
			// A right click fires an event to the listeners and does not open the menu here.
			if (aEvent.getButton() == MouseEvent.BUTTON3)
			{
				if (aEvent.getSource() instanceof EnhancedLegendItem)
				{
					final EnhancedLegendEvent aLegendEvent = EnhancedLegendEvent.createRightButtonEvent(myRef,
							(EnhancedLegendItem) aEvent.getSource());
					fireLegendEvent(aLegendEvent);
				}
			}
		}

		public void mousePressed(final MouseEvent aEvt)
		{
			if (!isChgPlace)
			{
				return; // if we can't chage
			}
			if (aEvt.getButton() == MouseEvent.BUTTON3)
			{
				return;
			}
			final EnhancedLegendItem aItem = (EnhancedLegendItem) aEvt.getSource();
			myDraggedItem = aItem;
			aItem.setSelected();

		}

		public void mouseReleased(final MouseEvent aEvt)
		{
			if (!isChgPlace)
			{
				return; // if we can't chage
			}
			if (aEvt.getButton() == MouseEvent.BUTTON3)
			{
				return;
			}
			final EnhancedLegendItem aItem = (EnhancedLegendItem) aEvt.getSource();
			myDraggedItem.setUnselected();
			// A drop onto a different item than the one pressed moves the dragged item next to the
			// last item entered.
			if (aItem != myLastEntered)
			{
				changeItems(myDraggedItem, myLastEntered);
			}

			myDraggedItem = null;
		}

		public void mouseEntered(final MouseEvent aEvt)
		{
			final EnhancedLegendItem aItem = (EnhancedLegendItem) aEvt.getSource();
			myLastEntered = aItem;
			if (myDraggedItem != null)
			{
				if (aItem != myDraggedItem)
				{

					// A target after the dragged item shows a downward hover, and one before it
					// shows an upward hover.
					if (isUpper(myDraggedItem, aItem))
					{
						aItem.setHoverDown();
					}
					else
					{
						aItem.setHoverUp();
					}

				}
			}
			else
			{
				aItem.setHover();
			}

		}

		public void mouseExited(final MouseEvent aEvt)
		{
			final EnhancedLegendItem aItem = (EnhancedLegendItem) aEvt.getSource();
			if (myDraggedItem != null)
			{
				if (aItem != myDraggedItem)
				{
					aItem.setUnselected();
				}
			}
			else
			{
				aItem.setUnselected();
			}
		}

	}

	/**
	 * The pop up menu manager to interactive pop up menu.
	 */
	class InternalPopUpMenu extends JPopupMenu implements ActionListener
	{
		private static final long serialVersionUID = -5531713062594715358L;
		private static final String SHIDE = "Hide";
		private static final String SShow = "Show";
		private static final String SHIDE_All = "Hide All";
		private static final String SSHOW_ALL = "Show All";
		private static final String SPUSH_UP = "Push Up";
		private static final String SPUSH_Down = "Push Down";
		private static final String SSET_COLOR = "Set Color";
		private JMenuItem myShowHideItem = null;
		private JMenuItem myShowAllItem = null;
		private JMenuItem myHideAllItem = null;
		private JMenuItem myPushDownItem = null;
		private JMenuItem myPushUpItem = null;
		private JMenuItem myChgColor = null;
		private EnhancedLegendItem myFocusItem = null;

		/**
		 * Constructor build the new item
		 * 
		 * @param aFocusItem
		 *            The user focused item.
		 */
		public InternalPopUpMenu(final EnhancedLegendItem aFocusItem)
		{
			myFocusItem = aFocusItem;
			init(aFocusItem);
		}

		/** Initialization method */
		private void init(final EnhancedLegendItem aBaseItem)
		{
			final Font aFont = new Font(myRef.getFont().getName(), myRef.getFont().getStyle(), FONT_SIZE);
			setForeground(new Color(198, 197, 197));
			// The first entry reads Hide for a checked item and Show otherwise. Both entries flip
			// the check.
			myShowHideItem = aBaseItem.isChecked() ? new JMenuItem(SHIDE) : new JMenuItem(SShow);
			myShowHideItem.setFont(aFont);
			myShowHideItem.addActionListener(this);
			myShowAllItem = new JMenuItem(SSHOW_ALL);
			myShowAllItem.setFont(aFont);
			myShowAllItem.addActionListener(this);
			myHideAllItem = new JMenuItem(SHIDE_All);
			myHideAllItem.setFont(aFont);
			myHideAllItem.addActionListener(this);
			myPushDownItem = new JMenuItem(SPUSH_Down);
			myPushDownItem.setFont(aFont);
			myPushDownItem.addActionListener(this);
			myPushUpItem = new JMenuItem(SPUSH_UP);
			myPushUpItem.setFont(aFont);
			myPushUpItem.addActionListener(this);
			myChgColor = new JMenuItem(SSET_COLOR);
			myChgColor.setFont(aFont);
			myChgColor.addActionListener(this);

			// adding all the menu items into the pop up
			add(myShowHideItem);
			add(myShowAllItem);
			add(myHideAllItem);
			// Push entries appear only when items may change place, and the color entry only when
			// colors may change.
			if (isChgPlace)
			{
				addSeparator();
				add(myPushDownItem);
				add(myPushUpItem);
			}

			if (isChgColor)
			{
				addSeparator();
				add(myChgColor);
			}
			setOpaque(false);
		}

		public void actionPerformed(final ActionEvent aEvt)
		{
			final String sAction = aEvt.getActionCommand();
			if (sAction.equals(SPUSH_UP))
			{
				changeItems(myFocusItem, true);
			}
			else if (sAction.equals(SPUSH_Down))
			{
				changeItems(myFocusItem, false);
			}
			else if (sAction.equals(SSET_COLOR))
			{
				// A null color asks for the default color choice.
				changeColor(null, myFocusItem);
			}
			else if (sAction.equals(SHIDE))
			{
				flipItemCheck(myFocusItem);
			}
			else if (sAction.equals(SShow))
			{
				flipItemCheck(myFocusItem);
			}
			else if (sAction.equals(SSHOW_ALL))
			{
				showAll(myFocusItem);
			}
			else if (sAction.equals(SHIDE_All))
			{
				hideAll(myFocusItem);

			}
		}
	}

}// end EnhancedLegend
