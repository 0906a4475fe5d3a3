/*
 * Stand-in for the commercial chart library (ilog.views.*): see ilog.views.chart.data.IlvDataSet.
 */
package ilog.views.chart;

import ilog.views.chart.data.IlvAbstractDataSet;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.chart.data.IlvDataSource;
import ilog.views.chart.data.IlvDefaultDataSource;
import ilog.views.chart.event.ChartRendererEvent;
import ilog.views.chart.event.ChartRendererListener;
import ilog.views.chart.event.DataSourceEvent;
import ilog.views.chart.event.DataSourceListener;
import ilog.views.chart.graphic.IlvThresholdIndicator;
import ilog.views.chart.renderer.IlvSinglePieRenderer;
import ilog.views.util.styling.IlvCSSFunction;
import ilog.views.util.styling.IlvStylingException;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Arc2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * A chart: a header, the plot area, an optional legend and a footer, drawing the data sets of its data source as
 * bars, areas, lines, points, stairs or a pie (the rendering type).
 * <p>
 * Style sheets are rules "selector { property: value; ... }". The selectors chart, legend, xScale, yAxis and
 * view3D set bean properties of the chart, its legend, its x scale, its y axis and its 3D view (a dotted property
 * such as stepsDefinition.dateFormat sets a property of a property). The selectors series and point take a
 * color for each data set and for each point of the first data set; in their values "@name" stands for the data
 * set's name or the point's label. A value is a number, true or false, a quoted string, a colour (a name,
 * #rrggbb or "r,g,b"), a rendering type name (BAR, STACKED_AREA, PIE, ...), "new class.Name" for an object, or a
 * call of a registered function: name(arg, arg).
 */
public class IlvChart extends JComponent {

    private static final long serialVersionUID = 1L;

    private static final Pattern RULE = Pattern.compile("([^{}]+)\\{([^{}]*)\\}");

    private static final Pattern CALL = Pattern.compile("(\\w+)\\s*\\((.*)\\)");

    private static final String[] RENDERING_TYPES = { "BAR", "STACKED_BAR", "SUPERIMPOSED_BAR", "AREA", "STACKED_AREA",
            "POLYLINE", "SCATTER", "STAIR", null, null, "PIE", "STACKED_POLYLINE", null, null, "STACKED_STAIR",
            "SUMMED_STAIR", null, "STACKED100_BAR", "STACKED100_POLYLINE", "STACKED100_AREA", "STACKED100_STAIR" };

    private static final Color[] PALETTE = { new Color(0, 134, 198), new Color(205, 104, 137),
            new Color(100, 149, 94), new Color(233, 150, 103), new Color(235, 235, 0), new Color(128, 100, 162),
            new Color(255, 106, 106), new Color(176, 196, 77) };

    /** The plot area. */
    public class Area extends JComponent {

        private static final long serialVersionUID = 1L;

        Area() {
            addMouseMotionListener(new MouseMotionAdapter() {
                @Override
                public void mouseMoved(MouseEvent event) {
                    for (IlvChartInteractor interactor : interactors) {
                        interactor.mouseMoved(event);
                    }
                }
            });
        }

        @Override
        protected void paintComponent(Graphics g) {
            paintPlot((Graphics2D) g, getWidth(), getHeight());
        }

        public BufferedImage toImage(int width, int height, Color background) {
            return render(this, width, height, background);
        }
    }

    private IlvDataSource dataSource = new IlvDefaultDataSource();

    private final DataSourceListener dataSourceListener = new DataSourceListener() {
        public void dataSourceChanged(DataSourceEvent event) {
            dataSetsChanged();
        }
    };

    private final Runnable repainter = new Runnable() {
        public void run() {
            repaint();
        }
    };

    private int renderingType = 0;

    private int type = 1;

    private boolean threeD = false;

    private final IlvChart3DView view3D = new IlvChart3DView();

    private IlvChartRenderer renderer = new IlvChartRenderer(this);

    private final List<ChartRendererListener> rendererListeners = new ArrayList<ChartRendererListener>();

    private final List<IlvChartInteractor> interactors = new ArrayList<IlvChartInteractor>();

    private final List<IlvThresholdIndicator> decorations = new ArrayList<IlvThresholdIndicator>();

    private final Map<String, IlvCSSFunction> functions = new HashMap<String, IlvCSSFunction>();

    private String[] styleSheets = new String[0];

    private final Map<String, String> seriesRules = new LinkedHashMap<String, String>();

    private final Map<String, String> pointRules = new LinkedHashMap<String, String>();

    private IlvLegend legend = null;

    private final JLabel header = new JLabel("", SwingConstants.CENTER);

    private final JLabel footer = new JLabel("", SwingConstants.CENTER);

    private final Area area = new Area();

    private final IlvScale xScale = new IlvScale();

    private final IlvAxis yAxis = new IlvAxis();

    private String yScaleTitle = null;

    /** The data-to-display mapping of the last painting: x and y of the plot's corners, and the data window. */
    private double[] plot = null;

    public IlvChart() {
        setLayout(new BorderLayout());
        setBackground(Color.WHITE);
        add(area, BorderLayout.CENTER);
        view3D.addPropertyChangeListener("depth", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                repaint();
            }
        });
    }

    public IlvDataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(IlvDataSource newSource) {
        dataSource.removeDataSourceListener(dataSourceListener);
        dataSource = newSource;
        dataSource.addDataSourceListener(dataSourceListener);
        dataSetsChanged();
    }

    public Iterator getDataSetIterator() {
        return Arrays.asList(dataSource.getDataSets()).iterator();
    }

    public int getRenderingType() {
        return renderingType;
    }

    public void setRenderingType(int newType) {
        renderingType = newType;
        renderer = (newType == 10) ? new IlvSinglePieRenderer(this) : new IlvChartRenderer(this);
        restyle();
        for (ChartRendererListener listener : new ArrayList<ChartRendererListener>(rendererListeners)) {
            listener.rendererChanged(new ChartRendererEvent(this, renderer));
        }
        dataSetsChanged();
    }

    /** 1 cartesian, 3 pie. */
    public void setType(int newType) {
        type = newType;
        repaint();
    }

    public boolean is3D() {
        return threeD;
    }

    public void set3D(boolean on) {
        threeD = on;
        repaint();
    }

    public IlvChart3DView get3DView() {
        return view3D;
    }

    public List getRenderers() {
        return Arrays.asList(renderer);
    }

    /**
     * Only index 0 works in this stub, since the list holds one renderer and any other index
     * throws IndexOutOfBoundsException; in the library the index picks any of the chart's
     * renderers.
     */
    public IlvChartRenderer getRenderer(int idx) {
        return (IlvChartRenderer) getRenderers().get(idx);
    }

    /**
     * Always 1 in this stub, whereas the library's chart counts every renderer added to it, so a
     * loop over the renderers here reaches only the one chosen by the rendering type.
     */
    public int getRendererCount() {
        return 1;
    }

    public void addChartRendererListener(ChartRendererListener listener) {
        rendererListeners.add(listener);
    }

    public void addInteractor(IlvChartInteractor interactor) {
        interactor.setChart(this);
        interactors.add(interactor);
    }

    public IlvChartInteractor[] getInteractors() {
        return interactors.toArray(new IlvChartInteractor[interactors.size()]);
    }

    public void addDecoration(IlvThresholdIndicator decoration) {
        decorations.add(decoration);
        decoration.setChart(this);
        repaint();
    }

    public void removeDecoration(IlvThresholdIndicator decoration) {
        if (decorations.remove(decoration)) {
            decoration.setChart(null);
            repaint();
        }
    }

    public Area getChartArea() {
        return area;
    }

    public IlvLegend getLegend() {
        return legend;
    }

    public String getLegendPosition() {
        return legend == null ? null : legend.getPosition();
    }

    /** Places a legend at a position ("East", "North_West", ...) and fills it with one item per data set. */
    public void addLegend(IlvLegend newLegend, String position) {
        if (legend != null) {
            remove(legend);
        }
        legend = newLegend;
        String pos = (position == null) ? "East" : position;
        add(legend, pos.startsWith("North") ? BorderLayout.NORTH : pos.startsWith("South") ? BorderLayout.SOUTH
                : pos.startsWith("West") ? BorderLayout.WEST : BorderLayout.EAST);
        legend.dock(this, pos);
        fillLegend();
        revalidate();
    }

    /** Shows a legend at the east side, or removes it. */
    public void setLegendVisible(boolean visible) {
        if (visible && legend == null) {
            addLegend(new IlvLegend(), "East");
        } else if (!visible && legend != null) {
            remove(legend);
            legend = null;
            revalidate();
        }
    }

    @Override
    public void remove(Component c) {
        super.remove(c);
        if (c == legend) {
            legend = null;
        }
    }

    public JComponent getHeader() {
        return header;
    }

    public JComponent getFooter() {
        return footer;
    }

    public String getHeaderText() {
        return header.getText();
    }

    public void setHeaderText(String text) {
        header.setText(text);
        if (header.getParent() == null) {
            add(header, BorderLayout.NORTH);
        }
    }

    public IlvScale getXScale() {
        return xScale;
    }

    /**
     * The index is ignored in this stub and the same single axis is returned, unlike the library,
     * where a chart can hold several y axes and the index picks one of them.
     */
    public IlvAxis getYAxis(int idx) {
        return yAxis;
    }

    public String getYScaleTitle() {
        return yScaleTitle;
    }

    public void setYScaleTitle(String title) {
        yScaleTitle = title;
    }

    /** The text of an x value: its steps definition's, else the label of the first data set's point at it. */
    public String formatXValue(double x) {
        if (xScale.getStepsDefinition() != null) {
            return xScale.getStepsDefinition().computeLabel(x);
        }
        if (dataSource.getDataSetCount() > 0) {
            IlvDataSet set = dataSource.getDataSet(0);
            for (int i = 0; i < set.getDataCount(); i++) {
                if (set.getXData(i) == x && set.getDataLabel(i) != null) {
                    return set.getDataLabel(i);
                }
            }
        }
        return new IlvStepsDefinition().computeLabel(x);
    }

    /** Turns data coordinates into display coordinates of the plot area, as last painted. */
    public void toDisplay(IlvDoublePoints points) {
        if (plot == null) {
            return;
        }
        for (int i = 0; i < points.xs.length; i++) {
            points.xs[i] = displayX(points.xs[i]);
            points.ys[i] = displayY(points.ys[i]);
        }
    }

    public void registerFunction(IlvCSSFunction function) {
        functions.put(function.getName(), function);
    }

    /**
     * The mask is ignored in this stub, unlike the library, where it sets the debug mask used
     * while style sheets are applied.
     */
    public void setStyleSheetDebugMask(int mask) {
    }

    public String getStyleSheet() {
        return String.join("\n", styleSheets);
    }

    public void setStyleSheet(String sheet) throws IlvStylingException {
        setStyleSheets(new String[] { sheet });
    }

    public void setStyleSheets(String[] sheets) throws IlvStylingException {
        styleSheets = sheets.clone();
        seriesRules.clear();
        pointRules.clear();
        StringBuilder errors = new StringBuilder();
        for (String sheet : styleSheets) {
            Matcher m = RULE.matcher(sheet == null ? "" : sheet.replaceAll("(?s)/\\*.*?\\*/", ""));
            while (m.find()) {
                String selector = m.group(1).trim();
                for (String declaration : m.group(2).split(";")) {
                    int colon = declaration.indexOf(':');
                    if (colon < 0) {
                        continue;
                    }
                    String name = declaration.substring(0, colon).trim();
                    String value = declaration.substring(colon + 1).trim();
                    try {
                        applyDeclaration(selector, name, value);
                    } catch (Exception e) {
                        errors.append(selector + " { " + name + ": " + value + " }: " + e + "\n");
                    }
                }
            }
        }
        restyle();
        repaint();
        if (errors.length() > 0) {
            throw new IlvStylingException(errors.toString());
        }
    }

    public BufferedImage toImage(int width, int height, Color background) {
        return render(this, width, height, background);
    }

    public void toJPEG(OutputStream out, int width, int height) throws IOException {
        BufferedImage image = toImage(width, height, Color.WHITE);
        BufferedImage rgb = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        rgb.getGraphics().drawImage(image, 0, 0, null);
        if (!ImageIO.write(rgb, "jpeg", out)) {
            throw new IOException("no JPEG writer");
        }
    }

    public void dispose() {
        dataSource.removeDataSourceListener(dataSourceListener);
        interactors.clear();
        decorations.clear();
        rendererListeners.clear();
    }

    /** The point of a data set nearest to a place of the plot area, or null when nothing is drawn. */
    public IlvDisplayPoint pick(int x, int y, boolean nearestX) {
        if (plot == null) {
            return null;
        }
        IlvDisplayPoint best = null;
        double bestDistance = Double.MAX_VALUE;
        IlvDataSet[] sets = dataSource.getDataSets();
        for (IlvDataSet set : sets) {
            for (int i = 0; i < set.getDataCount(); i++) {
                double dx = displayX(set.getXData(i)) - x;
                double dy = nearestX ? 0 : displayY(set.getYData(i)) - y;
                double d = dx * dx + dy * dy;
                if (d < bestDistance) {
                    bestDistance = d;
                    best = new IlvDisplayPoint(renderer, set, i);
                }
            }
        }
        return best;
    }

    void stylesChanged() {
        if (legend != null) {
            legend.repaint();
        }
        repaint();
    }

    private void dataSetsChanged() {
        for (IlvDataSet set : dataSource.getDataSets()) {
            if (set instanceof IlvAbstractDataSet) {
                ((IlvAbstractDataSet) set).addChangeListener(repainter);
            }
        }
        restyle();
        fillLegend();
        revalidate();
        repaint();
    }

    private void fillLegend() {
        if (legend == null) {
            return;
        }
        for (Component c : legend.getComponents()) {
            if (c instanceof IlvLegendItem) {
                legend.remove(c);
            }
        }
        IlvDataSet[] sets = dataSource.getDataSets();
        for (int i = 0; i < sets.length; i++) {
            legend.addLegendItem(new IlvLegendItem(renderer, sets[i].getName(), legend.getSymbolSize(),
                    legend.getSymbolTextSpacing()));
        }
    }

    /** Gives each data set, and each point of the first one, the colour of the style sheets or of the palette. */
    private void restyle() {
        boolean filled = !(renderingType == 5 || renderingType == 11 || renderingType == 18 || renderingType == 6);
        IlvDataSet[] sets = dataSource.getDataSets();
        IlvStyle[] styles = new IlvStyle[sets.length];
        for (int i = 0; i < sets.length; i++) {
            styles[i] = style(seriesRules.get("color"), sets[i].getName(), PALETTE[i % PALETTE.length], filled);
        }
        IlvStyle[] points = new IlvStyle[0];
        if (sets.length > 0 && (renderingType == 10 || !pointRules.isEmpty())) {
            points = new IlvStyle[sets[0].getDataCount()];
            for (int i = 0; i < points.length; i++) {
                points[i] = style(pointRules.get("color"), sets[0].getDataLabel(i), PALETTE[i % PALETTE.length], true);
            }
        }
        renderer.initStyles(styles, points);
    }

    private IlvStyle style(String colorRule, String name, Color fallback, boolean filled) {
        Color color = fallback;
        if (colorRule != null) {
            try {
                color = (Color) convert(colorRule.replace("@name", String.valueOf(name)), Color.class);
            } catch (Exception e) {
                color = fallback;
            }
        }
        IlvStyle style = new IlvStyle(color.darker(), color);
        style.setFillOn(filled);
        return style;
    }

    private void applyDeclaration(String selector, String name, String value) throws Exception {
        if (selector.equals("series")) {
            seriesRules.put(name, value);
        } else if (selector.equals("point")) {
            pointRules.put(name, value);
        } else if (selector.equals("chart")) {
            setProperty(this, name, value);
        } else if (selector.equals("legend") && legend != null) {
            setProperty(legend, name, value);
        } else if (selector.equals("xScale")) {
            setProperty(xScale, name, value);
        } else if (selector.equals("yAxis")) {
            setProperty(yAxis, name, value);
        } else if (selector.equals("view3D")) {
            setProperty(view3D, name, value);
        } else if (!selector.equals("legend")) {
            throw new IlvStylingException("unknown selector " + selector);
        }
    }

    private void setProperty(Object target, String name, String value) throws Exception {
        int dot = name.indexOf('.');
        if (dot > 0) {
            Method getter = target.getClass().getMethod("get" + capitalize(name.substring(0, dot)));
            setProperty(getter.invoke(target), name.substring(dot + 1), value);
            return;
        }
        for (Method setter : target.getClass().getMethods()) {
            if (setter.getName().equals("set" + capitalize(name)) && setter.getParameterTypes().length == 1) {
                setter.invoke(target, convert(value, setter.getParameterTypes()[0]));
                return;
            }
        }
        throw new IlvStylingException("no property " + name + " in " + target.getClass().getName());
    }

    private Object convert(String value, Class<?> to) throws Exception {
        Matcher call = CALL.matcher(value);
        if (call.matches() && functions.containsKey(call.group(1))) {
            IlvCSSFunction function = functions.get(call.group(1));
            List<String> args = new ArrayList<String>();
            for (String arg : call.group(2).split("[" + Pattern.quote(function.getDelimiters()) + "]")) {
                args.add(unquote(arg.trim()));
            }
            Object result = function.call(args.toArray(), to, null, this, null, null);
            return (result instanceof String) ? convert((String) result, to) : result;
        }
        String text = unquote(value);
        if (to == String.class) {
            return text;
        }
        if (to == boolean.class || to == Boolean.class) {
            return Boolean.valueOf(text);
        }
        if (to == int.class || to == Integer.class) {
            int idx = Arrays.asList(RENDERING_TYPES).indexOf(text);
            return idx >= 0 ? Integer.valueOf(idx) : Integer.valueOf(text);
        }
        if (to == double.class || to == Double.class) {
            return Double.valueOf(text);
        }
        if (to == float.class || to == Float.class) {
            return Float.valueOf(text);
        }
        if (to == Color.class) {
            if (text.startsWith("#")) {
                return Color.decode(text);
            }
            if (text.indexOf(',') > 0) {
                String[] rgb = text.split(",");
                return new Color(Integer.parseInt(rgb[0].trim()), Integer.parseInt(rgb[1].trim()),
                        Integer.parseInt(rgb[2].trim()));
            }
            return Color.class.getField(text.toLowerCase()).get(null);
        }
        if (text.startsWith("new ")) {
            return Class.forName(text.substring(4).trim()).getDeclaredConstructor().newInstance();
        }
        throw new IlvStylingException("can't set a " + to.getName() + " from " + value);
    }

    private static String unquote(String s) {
        return (s.length() >= 2 && (s.startsWith("\"") || s.startsWith("'"))) ? s.substring(1, s.length() - 1) : s;
    }

    private static String capitalize(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static BufferedImage render(JComponent c, int width, int height, Color background) {
        java.awt.Dimension old = c.getSize();
        c.setSize(width, height);
        layoutTree(c);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(background == null ? c.getBackground() : background);
        g.fillRect(0, 0, width, height);
        c.printAll(g);
        g.dispose();
        if (old.width > 0 && old.height > 0) {
            c.setSize(old);
            layoutTree(c);
        }
        return image;
    }

    private static void layoutTree(Container c) {
        c.doLayout();
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                layoutTree((Container) child);
            }
        }
    }

    private double displayX(double x) {
        return plot[0] + (x - plot[4]) / (plot[5] - plot[4]) * (plot[2] - plot[0]);
    }

    private double displayY(double y) {
        double t = (y - plot[6]) / (plot[7] - plot[6]);
        return plot[3] - t * (plot[3] - plot[1]);
    }

    private void paintPlot(Graphics2D g, int width, int height) {
        g.setColor(getBackground());
        g.fillRect(0, 0, width, height);
        IlvDataSet[] sets = dataSource.getDataSets();
        if (sets.length == 0 || width < 20 || height < 20) {
            plot = null;
            return;
        }
        if (renderingType == 10 || type == 3) {
            paintPie(g, sets[0], width, height);
            return;
        }
        boolean stacked = Arrays.asList(1, 4, 11, 14, 15, 17, 18, 19, 20).contains(renderingType);
        boolean percent = renderingType >= 17;
        int n = 0;
        for (IlvDataSet set : sets) {
            n = Math.max(n, set.getDataCount());
        }
        // the y values to draw, piled up for stacked types
        double[][] tops = new double[sets.length][n];
        double[][] bases = new double[sets.length][n];
        for (int i = 0; i < n; i++) {
            double sum = 0;
            double total = 0;
            for (IlvDataSet set : sets) {
                total += i < set.getDataCount() ? set.getYData(i) : 0;
            }
            for (int s = 0; s < sets.length; s++) {
                double y = i < sets[s].getDataCount() ? sets[s].getYData(i) : 0;
                if (percent) {
                    y = (total == 0) ? 0 : 100 * y / total;
                }
                bases[s][i] = stacked ? sum : 0;
                tops[s][i] = stacked ? sum + y : y;
                sum += y;
            }
        }
        double xMin = Double.MAX_VALUE, xMax = -Double.MAX_VALUE, yMin = 0, yMax = -Double.MAX_VALUE;
        for (int s = 0; s < sets.length; s++) {
            for (int i = 0; i < sets[s].getDataCount(); i++) {
                xMin = Math.min(xMin, sets[s].getXData(i));
                xMax = Math.max(xMax, sets[s].getXData(i));
                yMin = Math.min(yMin, tops[s][i]);
                yMax = Math.max(yMax, tops[s][i]);
            }
        }
        if (xMin > xMax) {
            xMin = 0;
            xMax = 1;
        }
        if (yMax <= yMin) {
            yMax = yMin + 1;
        }
        double slot = (n > 1) ? (xMax - xMin) / (n - 1) : 1;
        boolean bars = renderingType == 0 || renderingType == 1 || renderingType == 2 || renderingType == 17;
        if (bars) {
            xMin -= slot / 2;
            xMax += slot / 2;
        } else if (xMax == xMin) {
            xMin -= 0.5;
            xMax += 0.5;
        }
        plot = new double[] { 60, 10, width - 15, height - 25, xMin, xMax, yMin, yMax * 1.05 };
        paintAxes(g, sets[0]);
        for (IlvThresholdIndicator decoration : decorations) {
            decoration.beforeDraw(g);
        }
        double barWidth = Math.abs(displayX(xMin + slot) - displayX(xMin)) * 0.8;
        for (int s = 0; s < sets.length; s++) {
            IlvStyle style = renderer.getStyle(s);
            Polygon area = new Polygon();
            int prevX = 0, prevY = 0;
            for (int i = 0; i < sets[s].getDataCount(); i++) {
                int x = (int) displayX(sets[s].getXData(i));
                int y = (int) displayY(tops[s][i]);
                int base = (int) displayY(bases[s][i]);
                g.setColor(style.getColor());
                if (bars) {
                    int w = (renderingType == 0) ? (int) (barWidth / sets.length) : (int) barWidth;
                    int left = (renderingType == 0) ? (int) (x - barWidth / 2 + s * w) : (int) (x - barWidth / 2);
                    paintBar(g, style, left, Math.min(y, base), Math.max(w, 1), Math.abs(base - y));
                } else if (renderingType == 6) {
                    g.fillOval(x - 3, y - 3, 6, 6);
                } else if (i > 0) {
                    boolean stair = renderingType == 7 || renderingType == 14 || renderingType == 15
                            || renderingType == 20;
                    if (stair) {
                        g.drawLine(prevX, prevY, x, prevY);
                        g.drawLine(x, prevY, x, y);
                    } else {
                        g.drawLine(prevX, prevY, x, y);
                    }
                }
                area.addPoint(x, y);
                prevX = x;
                prevY = y;
            }
            if (renderingType == 3 || renderingType == 4 || renderingType == 19) {
                for (int i = sets[s].getDataCount() - 1; i >= 0; i--) {
                    area.addPoint((int) displayX(sets[s].getXData(i)), (int) displayY(bases[s][i]));
                }
                g.setColor(style.getFillColor());
                g.fillPolygon(area);
                g.setColor(style.getStrokeColor());
                g.drawPolygon(area);
            }
        }
        for (IlvThresholdIndicator decoration : decorations) {
            decoration.afterDraw(g);
        }
    }

    private void paintBar(Graphics2D g, IlvStyle style, int x, int y, int w, int h) {
        if (threeD) {
            int d = Math.max(2, view3D.getDepth() / 4);
            g.setColor(style.getFillColor().darker());
            g.fillPolygon(new int[] { x, x + d, x + w + d, x + w }, new int[] { y, y - d, y - d, y }, 4);
            g.fillPolygon(new int[] { x + w, x + w + d, x + w + d, x + w }, new int[] { y, y - d, y + h - d, y + h }, 4);
        }
        g.setColor(style.getFillColor());
        g.fillRect(x, y, w, h);
        g.setColor(style.getStrokeColor());
        g.drawRect(x, y, w, h);
    }

    private void paintAxes(Graphics2D g, IlvDataSet first) {
        g.setColor(Color.DARK_GRAY);
        int left = (int) plot[0], top = (int) plot[1], right = (int) plot[2], bottom = (int) plot[3];
        int xAxisY = (xScale.getCrossing() == IlvAxis.MAX_VALUE) ? top : bottom;
        g.drawLine(left, top, left, bottom);
        g.drawLine(left, xAxisY, right, xAxisY);
        for (int t = 0; t <= 5; t++) {
            double v = plot[6] + t * (plot[7] - plot[6]) / 5;
            int y = (int) displayY(v);
            g.drawLine(left - 3, y, left, y);
            String text = new IlvStepsDefinition().computeLabel(v);
            g.drawString(text, left - 6 - g.getFontMetrics().stringWidth(text), y + 4);
        }
        int count = first.getDataCount();
        int every = Math.max(1, count * 90 / Math.max(right - left, 1));
        for (int i = 0; i < count; i += every) {
            int x = (int) displayX(first.getXData(i));
            String text = formatXValue(first.getXData(i));
            g.drawLine(x, xAxisY, x, xAxisY + 3);
            g.drawString(text, x - g.getFontMetrics().stringWidth(text) / 2, bottom + 16);
        }
        if (yScaleTitle != null) {
            g.drawString(yScaleTitle, 4, top + 10);
        }
    }

    private void paintPie(Graphics2D g, IlvDataSet set, int width, int height) {
        double total = 0;
        for (int i = 0; i < set.getDataCount(); i++) {
            total += Math.abs(set.getYData(i));
        }
        int size = Math.min(width, height) - 30;
        double start = 90;
        plot = null;
        for (int i = 0; i < set.getDataCount() && total > 0; i++) {
            double extent = 360 * Math.abs(set.getYData(i)) / total;
            int shift = (renderer instanceof IlvSinglePieRenderer && ((IlvSinglePieRenderer) renderer).isExploded(i))
                    ? 10 : 0;
            double mid = Math.toRadians(start + extent / 2);
            Arc2D slice = new Arc2D.Double((width - size) / 2 + shift * Math.cos(mid),
                    (height - size) / 2 - shift * Math.sin(mid), size, size, start, extent, Arc2D.PIE);
            IlvStyle style = renderer.hasPointStyles() ? renderer.getStyle(set, i) : renderer.getStyle(0);
            g.setColor(style.getFillColor());
            g.fill(slice);
            g.setColor(style.getStrokeColor());
            g.draw(slice);
            start += extent;
        }
    }
}
