import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;

/**
 * Canvas that graphs one series. draw keeps what it is given and paint draws it, so the graph
 * stays when the window is covered, resized or repainted.
 */
class OutputCanvas extends Canvas {

    private float[] x, y;                   //x gives the time labels, y the plotted values
    private int left, top, width, height;   //plot box in pixels
    private String name;

    /**
     * Plots y against its index across the whole box, scaled between its smallest and largest
     * value. Only the first and last entries of x are used, as the time range.
     */
    public void draw(float[] x, float[] y, int left, int top, int width, int height, String name) {
        this.x = x.clone();                 //the window refills its arrays on the next run
        this.y = y.clone();
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
        this.name = name;
        repaint();
    }

    public void paint(Graphics g) {
        if (y == null || y.length == 0) return;
        int width = Math.min(this.width, getWidth() - left - 10);     //the box is cut to fit the canvas
        float min = y[0], max = y[0];
        for (float v : y) { min = Math.min(min, v); max = Math.max(max, v); }
        float spread = (max > min) ? max - min : 1;

        g.setColor(Color.black);
        g.drawLine(left, top, left, top + height);
        g.drawLine(left, top + height, left + width, top + height);
        g.drawString(name, left, top - 10);
        g.drawString(Float.toString(max), 5, top + 5);
        g.drawString(Float.toString(min), 5, top + height);
        if (x != null && x.length > 0) {
            g.drawString(Float.toString(x[0]), left, top + height + 15);
            String end = Float.toString(x[x.length - 1]);
            g.drawString(end, left + width - g.getFontMetrics().stringWidth(end), top + height + 15);
        }

        g.setColor(Color.blue);
        int n = y.length;
        int px = left, py = top + height - Math.round((y[0] - min) / spread * height);
        for (int i = 1; i < n; i++) {
            int cx = left + Math.round((float) i / (n - 1) * width);
            int cy = top + height - Math.round((y[i] - min) / spread * height);
            g.drawLine(px, py, cx, cy);
            px = cx;
            py = cy;
        }
    }
}
