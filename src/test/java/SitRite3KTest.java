/*
 * Drives the SitRite3K window on the Swing event thread and checks it by reading its private
 * fields through reflection, so a renamed field breaks these tests. Each test starts a new window
 * and copies example.txt into a temporary folder, so saves never touch the shared file. Helpers
 * click buttons, approve file dialogs, and read the cell labels and the total field. They also
 * reload saved files to compare them with the window's chart.
 */
import static org.junit.Assert.*;

import java.awt.EventQueue;
import java.awt.Point;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

// Drives a real window: needs a display (xvfb-run -a)
public class SitRite3KTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SitRite3K window;
	private File file;

	@Before
	public void start() throws Exception {
		file = new File(folder.getRoot(), "example.txt");
		Files.copy(new File("example.txt").toPath(), file.toPath());
		// The window is built on the event thread, as Swing expects.
		EventQueue.invokeAndWait(() -> window = new SitRite3K());
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) throws Exception {
		Field field = SitRite3K.class.getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(window);
	}

	private void click(String name) throws Exception {
		AbstractButton button = field(name);
		EventQueue.invokeAndWait(button::doClick);
	}

	// Clicks a menu item and approves its file dialog with the chosen file
	private void choose(String name, File chosen) throws Exception {
		JFileChooser chooser = field("fileChooser");
		AbstractButton item = field(name);
		// Uses invokeLater, not invokeAndWait, because the dialog blocks the click until it
		// closes; the loop polls until the dialog shows.
		EventQueue.invokeLater(item::doClick);
		while (!chooser.isShowing()) {
			Thread.sleep(20);
		}
		EventQueue.invokeAndWait(() -> {
			chooser.setSelectedFile(chosen);
			chooser.approveSelection();
		});
		// Running an empty task through the queue lets the menu handler finish its work after the
		// dialog closes, before the test reads the window.
		EventQueue.invokeAndWait(() -> {});
	}

	private String cell(int row, int col) throws Exception {
		// personMap holds one label per seat, keyed by Point(row, column).
		return this.<HashMap<Point, JLabel>>field("personMap").get(new Point(row, col)).getText();
	}

	private String total() throws Exception {
		return this.<JTextField>field("t_Unhappiness").getText();
	}

	private SeatingChart chart() throws Exception {
		return field("chart");
	}

	private List<String> names(SeatingChart chart) {
		List<String> names = new ArrayList<String>();
		for (int row = 0; row < chart.getRows(); row++) {
			for (int col = 0; col < chart.getColumns(); col++) {
				Student student = chart.getStudent(row, col);
				names.add(student == null ? "-" : student.getName());
			}
		}
		return names;
	}

	// The file holds the window's chart: same students, same seats, same total
	private void assertSaved(File saved) throws Exception {
		SeatingChart reopened = new SeatingChart(saved);
		assertEquals(names(chart()), names(reopened));
		assertEquals(chart().getTotalUnhappiness(), reopened.getTotalUnhappiness(), 1e-9);
	}

	@Test
	public void start_showsOneEmptySeat() throws Exception {
		assertEquals("SitRite3K", this.<JFrame>field("frame").getTitle());
		assertEquals("-", cell(0, 0));
		// Before any file is opened, the window shows a single empty seat and a zero total, and
		// saving is off.
		assertEquals("0.00", total());
		assertFalse(this.<AbstractButton>field("mntmSave").isEnabled());
	}

	@Test
	public void open_showsEachSeatAndTheTotal() throws Exception {
		choose("mntmOpenFile", file);
		assertEquals("SitRite3K - example.txt", this.<JFrame>field("frame").getTitle());
		assertEquals("<html>Alice<br>2.50</html>", cell(0, 0));
		assertEquals("-", cell(1, 1));
		assertEquals("<html>Heidi<br>2.83</html>", cell(2, 2));
		// 14.43 is the total expected in SeatingChartTest's unhappiness test, rounded to two
		// places.
		assertEquals("14.43", total());
		for (String item : new String[] { "mntmSave", "mntmSaveAs", "mntmExportAs" }) {
			assertTrue(this.<AbstractButton>field(item).isEnabled());
		}
	}

	@Test
	public void step_makesTheBestSwap() throws Exception {
		choose("mntmOpenFile", file);
		click("btnStep");
		assertEquals("<html>Heidi<br>1.00</html>", cell(1, 0));
		assertEquals("11.78", total());
	}

	@Test
	public void solve_stopsWhereNoSwapLowersTheTotal() throws Exception {
		choose("mntmOpenFile", file);
		click("btnSolve");
		double solved = chart().getTotalUnhappiness();
		assertEquals(String.format("%.2f", solved), total());
		assertTrue(solved < 11.78);
		chart().stepGreedy();
		// A solved chart is a local minimum, so one more step must leave the total exactly the
		// same.
		assertEquals(solved, chart().getTotalUnhappiness(), 0);
	}

	@Test
	public void shuffle_reseatsEachStudentOnce() throws Exception {
		choose("mntmOpenFile", file);
		List<String> before = names(chart());
		click("btnShuffle");
		List<String> after = names(chart());
		// The seating must change, yet the sorted names, empty seats included, must match, so each
		// student is reseated exactly once.
		assertNotEquals(before, after);
		before.sort(null);
		after.sort(null);
		assertEquals(before, after);
		assertEquals(String.format("%.2f", chart().getTotalUnhappiness()), total());
	}

	@Test
	public void save_rewritesTheOpenedFile() throws Exception {
		choose("mntmOpenFile", file);
		// A file that fails to open is left alone
		File bad = folder.newFile("bad.txt");
		Files.write(bad.toPath(), "x".getBytes());
		// Opening a file that fails keeps the first file as the Save target. Save then rewrites
		// the copy of example.txt and leaves bad.txt as it was.
		choose("mntmOpenFile", bad);
		click("btnShuffle");
		click("mntmSave");
		assertSaved(file);
		assertEquals("x", new String(Files.readAllBytes(bad.toPath())));
	}

	@Test
	public void saveAs_writesTheChosenFile() throws Exception {
		choose("mntmOpenFile", file);
		File other = new File(folder.getRoot(), "other.txt");
		choose("mntmSaveAs", other);
		assertEquals("SitRite3K - other.txt", this.<JFrame>field("frame").getTitle());
		assertSaved(other);
	}

	@Test
	public void exportAs_writesCsv() throws Exception {
		choose("mntmOpenFile", file);
		File csv = new File(folder.getRoot(), "chart.csv");
		choose("mntmExportAs", csv);
		// Empty seats show up as empty cells between commas.
		assertEquals(Arrays.asList("Alice,Bob,Carol", "Dan,,Erin", "Frank,Grace,Heidi"), Files.readAllLines(csv.toPath()));
	}
}
