/*
 * Runs a Swing window that shows a SeatingChart as a grid of labels, one per seat, with each
 * seated student's name and unhappiness plus the chart's total unhappiness. The File menu loads a
 * chart from a file, which replaces the chart and rebuilds the grid; save, save-as and export
 * write it back out. The Step, Solve and Shuffle buttons change the chart and then refresh every
 * label. Whenever the chart is replaced, initializeChartPanel must run before updateChartDisplay,
 * because labels are looked up by seat in personMap.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.HashMap;
import java.util.Random;
import java.util.zip.DataFormatException;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

public class SitRite3K {

	private JFrame frame;

	private SeatingChart chart;
	private JButton btnStep;
	private JButton btnSolve;
	private JTextField t_Unhappiness;
	private JButton btnShuffle;
	/**
	 * Maps each seat, keyed as Point(row, col), to the label that displays it; entries are written
	 * by initializeChartPanel and read by updateChartDisplay.
	 */
	private HashMap<Point,PersonPane> personMap;
	private JFileChooser fileChooser;
	private JPanel pnlChart;
	/**
	 * Set only by openFile and saveAs, and save writes to it.
	 */
	private File currentFile;
	private JMenuItem mntmOpenFile;
	private JMenuItem mntmSave;
	private JMenuItem mntmSaveAs;
	private JMenuItem mntmExportAs;


	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		// Builds and shows the window on the event dispatch thread, as Swing components require.
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				try {
					SitRite3K window = new SitRite3K();
					window.frame.setVisible(true);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Create the application.
	 */
	public SitRite3K() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Starts with a 1x1 chart, so the window opens with a single empty cell before any file is
		// loaded.
		chart = new SeatingChart(1,1);
		personMap = new HashMap<Point,PersonPane>();
		frame = new JFrame("SitRite3K");
		frame.setBounds(100, 100, 450, 300);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.getContentPane().setLayout(new BoxLayout(frame.getContentPane(), BoxLayout.Y_AXIS));

		JMenuBar menuBar = new JMenuBar();
		frame.setJMenuBar(menuBar);

		JMenu mnFileMenu = new JMenu("File");
		menuBar.add(mnFileMenu);

		mntmOpenFile = new JMenuItem("Open File...");
		mntmSave = new JMenuItem("Save");
		mntmSaveAs = new JMenuItem("Save As...");
		mntmExportAs = new JMenuItem("Export As...");
		
		mntmOpenFile.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				openFile();
			}
		});
		
		mntmSave.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				save();
			}
		});
		// Save, Save As and Export stay disabled until openFile succeeds, so save never runs while
		// currentFile is still null.
		mntmSave.setEnabled(false);
		
		mntmSaveAs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				saveAs();
			}
		});
		mntmSaveAs.setEnabled(false);
		
		mntmExportAs.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				exportAs();
			}
		});
		mntmExportAs.setEnabled(false);

		mnFileMenu.add(mntmOpenFile);
		mnFileMenu.add(mntmSave);
		mnFileMenu.add(mntmSaveAs);
		mnFileMenu.add(mntmExportAs);

		fileChooser = new JFileChooser(new File("."));

		pnlChart = new JPanel();
		pnlChart.setBorder(new EmptyBorder(10, 10, 10, 10));
		frame.getContentPane().add(pnlChart);

		JPanel pnlButtons = new JPanel();
		pnlButtons.setLayout(new GridLayout(1, 4, 0, 0));
		frame.getContentPane().add(pnlButtons);

		btnStep = new JButton("Step");
		pnlButtons.add(btnStep);
		btnStep.addActionListener(new ButtonHandler());
		
		btnSolve = new JButton("Solve");
		pnlButtons.add(btnSolve);
		btnSolve.addActionListener(new ButtonHandler());
		
		btnShuffle = new JButton("Shuffle");
		pnlButtons.add(btnShuffle);
		btnShuffle.addActionListener(new ButtonHandler());
		
		pnlButtons.setBorder(new EmptyBorder(10, 10, 10, 10));

		JPanel pnlUnhappiness = new JPanel();
		pnlUnhappiness.setBorder(new EmptyBorder(10, 10, 10, 10));

		frame.getContentPane().add(pnlUnhappiness);

		JLabel label = new JLabel("   Total Unhappiness:   ", SwingConstants.RIGHT);
		pnlUnhappiness.add(label);

		t_Unhappiness = new JTextField("");
		t_Unhappiness.setHorizontalAlignment(SwingConstants.CENTER);
		pnlUnhappiness.add(t_Unhappiness);
		// Fills the grid before pack so that the 65x65 preferred size of each cell counts toward
		// the frame size; pack replaces the 450x300 size set above.
		initializeChartPanel(pnlChart);

		frame.pack();
	}

	/**
	 * Rewrites every cell from the current chart without rebuilding the grid; a seat without a
	 * PersonPane in personMap would cause a NullPointerException.
	 */
	private void updateChartDisplay() {
		// Two-line label: the name, then the unhappiness rounded to two decimals, so 3.456 shows
		// as 3.46.
		final String text = "<html>%s<br>%.2f</html>";
		for (int row = 0; row < chart.getRows(); row++) {
			for (int col = 0; col < chart.getColumns(); col++) {
				Student curPerson = chart.getStudent(row, col);
				PersonPane curPane = personMap.get(new Point(row, col));
				
				if (curPerson != null) {
					curPane.setText(String.format(text, curPerson.getName(), curPerson.getUnhappiness()));
				} else {
					curPane.setText("-");
				}
			}
		}

		t_Unhappiness.setText(String.format("%.2f", chart.getTotalUnhappiness()));
		
	}

	/**
	 * Each button gets its own handler instance, and the source comparison selects the action;
	 * every action ends by refreshing the display.
	 */
	private class ButtonHandler implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource().equals(btnStep)) {
				chart.stepGreedy();
				updateChartDisplay();
			}
			if (e.getSource().equals(btnSolve)) {
				chart.solveGreedy();
				updateChartDisplay();
			}
			// Shuffles the entire chart
			if (e.getSource().equals(btnShuffle)) {
				shuffleSeatingChart();
				updateChartDisplay();
			}
		}
	}

	private void openFile() {
		int returnVal = fileChooser.showOpenDialog(frame);
		
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = fileChooser.getSelectedFile();
			try {
				// If the constructor throws, neither chart nor currentFile is reassigned, so the
				// old chart stays on screen.
				this.chart = new SeatingChart(file);
				this.currentFile = file;
				initializeChartPanel(pnlChart);
				frame.pack();
				mntmSave.setEnabled(true);
				mntmSaveAs.setEnabled(true);
				mntmExportAs.setEnabled(true);
				frame.setTitle("SitRite3K - " + currentFile.getName());
			} catch (DataFormatException e) {
				JOptionPane.showMessageDialog(frame, "Incorrect file format: " + file.getName());
				e.printStackTrace();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Error opening the file: " + file.getName());
				e.printStackTrace();
			}
		}
	}

	private void save() {
		//Already saved, save in place, no question
		try {
			chart.save(currentFile);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(frame, "Error saving the file: " + currentFile.getName());
			e.printStackTrace();
		}
	}

	private void saveAs() {
		int returnVal = fileChooser.showSaveDialog(frame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// currentFile is reassigned before writing, so if the write fails the next Save
			// targets the newly chosen file even though the title is unchanged.
			this.currentFile = fileChooser.getSelectedFile();
			try {
				chart.save(currentFile);
				frame.setTitle("SitRite3K - " + currentFile.getName());	//Change title to the new file
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Error saving the file: " + currentFile.getName());
				e.printStackTrace();
			}
		}
	}

	private void exportAs() {
		int returnVal = fileChooser.showSaveDialog(frame);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File exportFile = fileChooser.getSelectedFile();
			try {
				chart.export(exportFile);
				initializeChartPanel(pnlChart);
				frame.pack();
			} catch (Exception e) {
				JOptionPane.showMessageDialog(frame, "Error exporting the file: " + exportFile.getName());
				e.printStackTrace();
			}
		}
	}


	/**
	 * Discards the old cell labels and lays out one new PersonPane per seat, with gridx as the
	 * column and gridy as the row.
	 */
	public void initializeChartPanel(JPanel panel) {
		panel.removeAll();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		for (int row = 0; row < chart.getRows(); row++) {
			for (int col = 0; col < chart.getColumns(); col++) {
				gbc.gridx = col;
				gbc.gridy = row;

				// The key uses the same (row, col) order as the lookup in updateChartDisplay;
				// swapping the order in only one place would break the lookup for non-square
				// charts.
				final Point point = new Point(row,col);
				PersonPane cellPane = new PersonPane();
				personMap.put(point, cellPane);

				// Border for whole added cell panel
				Border border = null;
				if (row < chart.getRows() - 1) {
					if (col < chart.getColumns() - 1) {
						border = new MatteBorder(1, 1, 0, 0, Color.GRAY);
					} else {
						border = new MatteBorder(1, 1, 0, 1, Color.GRAY);
					}
				} else {
					if (col < chart.getColumns() - 1) {
						border = new MatteBorder(1, 1, 1, 0, Color.GRAY);
					} else {
						border = new MatteBorder(1, 1, 1, 1, Color.GRAY);
					}
				}
				cellPane.setBorder(border);

				panel.add(cellPane, gbc);
			}
		}
		// revalidate lays the panel out again after its children were replaced.
		panel.revalidate();
		updateChartDisplay();
	}

	public class PersonPane extends JLabel {
		private static final long serialVersionUID = 1L;

		public PersonPane() {
			// Opaque with centered 10pt text, so a name and score fit inside the fixed 65x65 cell.
			super("", SwingConstants.CENTER);
			setFont(getFont().deriveFont(10f));
			setOpaque(true);
		}

		@Override
		public Dimension getPreferredSize() {
			return new Dimension(65,65);
		}
	}

	/**
	 * Makes rows*cols swaps, each moving a seat to a random position in the chart, which can be
	 * its own position.
	 */
	public void shuffleSeatingChart() {
		Random gen = new Random();
		for (int row = 0; row < chart.getRows(); row++) {
			for (int col = 0; col < chart.getColumns(); col++) {
				int row_to = gen.nextInt(chart.getRows());
				int col_to = gen.nextInt(chart.getColumns());
				chart.swap(row, col, row_to, col_to);
			}
		}
	}
}
