/*
 * Swing tool that turns a whole number of seconds into a formatted date. Each Convert press, or
 * Enter since the button is the frame's default, parses the text field. It adds that many seconds
 * to a ShaiCalendar built from 1990 and 0 in the time zone picked in the combo box, then appends
 * "seconds = date" to the text area.
 */
package com.drarator.aurora.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

public class AuroraDateUtility {
    public static void main(final String[] args) {
        JPanel panel = new JPanel(new BorderLayout());
        final JTextField textField = new JTextField();
        JButton button = new JButton("Convert");
        final JTextArea textArea = new JTextArea();
        // The zone list holds every ID the JVM knows, and starts on the default zone.
        final JComboBox tzBox = new JComboBox(TimeZone.getAvailableIDs());
        tzBox.setSelectedItem(TimeZone.getDefault().getID());

        Box col = Box.createVerticalBox();
        Box row = Box.createHorizontalBox();

        row.add(textField);
        row.add(button);
        col.add(row);
        row = Box.createHorizontalBox();
        row.add(tzBox);
        col.add(row);
        panel.add(col, BorderLayout.NORTH);
        panel.add(new JScrollPane(textArea));

        button.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(final ActionEvent e) {
                // Text that is not an int makes parseInt throw NumberFormatException inside the
                // listener, so nothing is appended.
                int time = Integer.parseInt(textField.getText().trim());
                // A fresh calendar on each press keeps conversions from accumulating.
                ShaiCalendar cal = new ShaiCalendar(1990, 0);
                cal.setTimeZone(TimeZone.getTimeZone((String) tzBox
                        .getSelectedItem()));
                cal.add(Calendar.SECOND, time);
                textArea.append(String.format("%d = %s\n", time,
                        cal.getFormattedDate()));
                // Scrolls to the newest line, then selects the input so the next number typed
                // replaces it.
                textArea.setCaretPosition(textArea.getDocument().getLength());
                textField.select(0, textField.getText().length());
                textField.grabFocus();
            }
        });

        JFrame frame = new JFrame("Aurora Date Utility");
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.add(panel);
        frame.getRootPane().setDefaultButton(button);
        frame.setSize(400, 300);
        frame.setVisible(true);
    }

}
