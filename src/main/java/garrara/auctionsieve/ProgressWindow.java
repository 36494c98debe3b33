/*
 * Shows a frame with a message and a Cancel button, with a progress bar added when a maximum is
 * given. The button only sets the public cancelled flag, leaving it to callers to check that flag
 * and to hide the window. Progress values arrive through update.
 */
package garrara.auctionsieve;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class ProgressWindow implements ProgressListener {
    /**
     * Set to true by Cancel and never reset by this class.
     */
    public boolean cancelled;

    private JFrame myWindow;
    private JProgressBar progressBar;

    public ProgressWindow(Component parentComponent, String windowTitle, String message) {
         // Passing -1 selects the layout with no progress bar.
         this(parentComponent, windowTitle, message, -1);

    }

    public ProgressWindow(Component parentComponent, String windowTitle, String message, int maximumValue) {
        myWindow = new JFrame(windowTitle);
        JLabel label = new JLabel(message);
        label.setHorizontalAlignment(JLabel.CENTER);
        label.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
        JButton cancelButton = new JButton("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                cancelled = true;
            }
        });

        JPanel buttonPanel = new JPanel();
        buttonPanel.add(cancelButton);

        Container contentPane = myWindow.getContentPane();
        // Without a maximum the content has two rows; otherwise a bar running from 0 to the
        // maximum, painted with its percentage text, sits between the label and the button in
        // three rows.
        if (maximumValue == -1) {
            contentPane.setLayout(new GridLayout(2, 1));
            contentPane.add(label);
            contentPane.add(buttonPanel);
        } else {
            progressBar = new JProgressBar(0, maximumValue);
            progressBar.setStringPainted(true);
            JPanel progressBarPanel = new JPanel();
            progressBarPanel.add(progressBar);

            contentPane.setLayout(new GridLayout(3, 1));
            contentPane.add(label);
            contentPane.add(progressBarPanel);
            contentPane.add(buttonPanel);
        }

        // Sized 300 by 140 and placed relative to parentComponent; the frame is not visible until
        // show is called.
        UIUtils.positionWindow(myWindow, parentComponent, 300, 140);
    }

    public void show() {
        myWindow.show();
    }

    public void hide() {
        myWindow.hide();
    }

    /**
     * Needs the constructor that takes a maximum, as only it creates progressBar.
     */
    public void update(int value) {
        progressBar.setValue(value);
    }
}
