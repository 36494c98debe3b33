/*
 * Builds a window showing the splash image above a loading message, sized to its content and
 * centred on the screen.
 */
package garrara.auctionsieve;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class SplashScreen extends JFrame {
	JLabel loadingLabel;
	boolean finishedLoading;

	public SplashScreen() {
		super("AuctionSieve");
		
		JPanel content = createContent();
		getContentPane().add(content);
		pack();
		// Runs after pack so that getWidth and getHeight are real; for example, a 400 pixel wide
		// window on a 1280 pixel screen gets x = 440.
		centreTheWindow();
		setIconImage(AuctionSieve.iconImage.getImage());
	}

	private JPanel createContent() {
		ImageIcon ii = new ImageIcon(AuctionSieve.imagesDir+"splashscreen.jpg");
		JLabel iconLabel = new JLabel(ii);
		loadingLabel = new JLabel("Loading AuctionSieve "+AuctionSieve.VERSION+"...");
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(iconLabel, BorderLayout.CENTER);
		mainPanel.add(loadingLabel, BorderLayout.SOUTH);
		return mainPanel;
	}

	private void centreTheWindow() {
		Dimension screenDimension = getToolkit().getScreenSize();
		setLocation((screenDimension.width - getWidth()) / 2, (screenDimension.height - getHeight()) / 2);
	}	
	
	/**
	 * Sets finishedLoading before hiding, so code reading the flag sees it true once the window
	 * goes away.
	 */
	public void hide() {
		finishedLoading = true;
		super.hide();
	}
}
