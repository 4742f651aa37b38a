/*
 * Stands for the chart helper of jFuzzyLogic (not on Maven Central): a small replacement that
 * draws the terms of each variable of a FIS in a Swing window, or as text when there is no
 * display, written for renbefen's -testjfuzzy mode.
 */
package net.sourceforge.jFuzzyLogic.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.util.Locale;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import net.sourceforge.jFuzzyLogic.FIS;
import net.sourceforge.jFuzzyLogic.Variable;

/**
 * Shows the membership functions of a fuzzy inference system with the current value of each
 * variable (a vertical red line).
 */
public class JFuzzyChart {
	private static final JFuzzyChart INSTANCE = new JFuzzyChart();
	private static final Color[] COLORS = {Color.BLUE, new Color(0, 140, 0), Color.MAGENTA, Color.ORANGE, Color.CYAN};

	public static JFuzzyChart get() {
		return INSTANCE;
	}

	public void chart(FIS fis) {
		if (GraphicsEnvironment.isHeadless()) {
			printText(fis);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame(fis.getName());
			frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			frame.setLayout(new GridLayout(0, 1));
			for (Variable v : fis.getVariables().values()) {
				frame.add(new VariablePanel(v));
			}
			frame.pack();
			frame.setVisible(true);
		});
	}

	private static void printText(FIS fis) {
		for (Variable v : fis.getVariables().values()) {
			System.out.println(v.getName() + " = " + v.getValue());
			for (String term : v.getTerms().keySet()) {
				System.out.println(String.format(Locale.ROOT, "  %-12s %.3f", term, v.membership(term, v.getValue())));
			}
		}
	}

	private static final class VariablePanel extends JPanel {
		private static final long serialVersionUID = 1L;
		private final transient Variable v;

		VariablePanel(Variable v) {
			this.v = v;
			setPreferredSize(new Dimension(420, 160));
			setBackground(Color.WHITE);
		}

		@Override
		protected void paintComponent(Graphics g0) {
			super.paintComponent(g0);
			Graphics2D g = (Graphics2D) g0;
			int left = 30, right = getWidth() - 10, top = 20, bottom = getHeight() - 20;
			double[] u = v.getUniverse();
			double span = u[1] > u[0] ? u[1] - u[0] : 1;
			g.setColor(Color.BLACK);
			g.drawString(v.getName(), left, 14);
			g.drawLine(left, bottom, right, bottom);
			g.drawLine(left, top, left, bottom);
			g.drawString(String.valueOf(u[0]), left, bottom + 15);
			g.drawString(String.valueOf(u[1]), right - 30, bottom + 15);
			int c = 0;
			for (Map.Entry<String, double[][]> t : v.getTerms().entrySet()) {
				g.setColor(COLORS[c++ % COLORS.length]);
				g.setStroke(new BasicStroke(2));
				int px = -1, py = -1;
				for (int s = 0; s <= 200; s++) {
					double x = u[0] + span * s / 200;
					int sx = left + (int) ((right - left) * (x - u[0]) / span);
					int sy = bottom - (int) ((bottom - top) * v.membership(t.getKey(), x));
					if (px >= 0) {
						g.drawLine(px, py, sx, sy);
					}
					px = sx;
					py = sy;
				}
				g.drawString(t.getKey(), right - 80, top + 14 * c);
			}
			g.setColor(Color.RED);
			int vx = left + (int) ((right - left) * (v.getValue() - u[0]) / span);
			g.drawLine(vx, top, vx, bottom);
		}
	}
}
