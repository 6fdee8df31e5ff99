/*
 * Checks SeatingChart's scores against hand-computed values, one greedy case in a 1x3 row, and the
 * refusal of malformed files; each chart the helper builds is written to a fresh temporary file
 * first.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.DataFormatException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SeatingChartTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private SeatingChart open(String text) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), text.getBytes());
		return new SeatingChart(file);
	}

	@Test
	public void unhappinessOfTheExample() throws Exception {
		SeatingChart chart = new SeatingChart(new File("example.txt"));
		// Expected values are sums of positive weights times distances and negative weights'
		// magnitudes over distances; sqrt(2), sqrt(5) and sqrt(8) are diagonal distances.
		assertEquals(2 + 1 / 2.0, chart.getStudent(0, 0).getUnhappiness(), 1e-9);
		assertEquals(1 + 2 / Math.sqrt(2), chart.getStudent(0, 1).getUnhappiness(), 1e-9);
		assertEquals(0, chart.getStudent(1, 0).getUnhappiness(), 1e-9);
		assertNull(chart.getStudent(1, 1));
		assertEquals(1 / Math.sqrt(5) + Math.sqrt(5), chart.getStudent(1, 2).getUnhappiness(), 1e-9);
		assertEquals(2.5 + 1 + Math.sqrt(2) + 1 + 6 / Math.sqrt(5) + 2 + 1 + Math.sqrt(8), chart.getTotalUnhappiness(), 1e-9);
	}

	@Test
	public void stepMovesIntoEmptySeatsAndSkipsTies() throws Exception {
		// A dislikes B with weight -1 at distance 1. Moving B to the empty end gives distance 2
		// and 0.5. On the next step, swapping A and B only ties at 0.5, so nothing moves.
		SeatingChart chart = open("1 3\nA: B -1\nB\n");
		chart.stepGreedy();
		assertEquals("B", chart.getStudent(0, 2).getName());
		assertEquals(0.5, chart.getTotalUnhappiness(), 1e-9);
		chart.stepGreedy();
		assertEquals("A", chart.getStudent(0, 0).getName());
		assertNull(chart.getStudent(0, 1));
	}

	@Test
	public void malformedFilesAreRefused() throws Exception {
		String[] malformed = { "", "3\n", "0 3\n", "2 x\n", "1 1 1\n", "1 1\nA\nB\n", "1 2\nA: B x\nB\n", "1 2\nA: C 1\nB\n", "1 2\nA\nA\n" };
		for (String text : malformed) {
			assertThrows(text, DataFormatException.class, () -> open(text));
		}
		assertThrows(IOException.class, () -> new SeatingChart(new File(folder.getRoot(), "missing.txt")));
	}
}
