/*
 * Holds a grid of students, reads and writes it as text, and rearranges it to lower a total
 * unhappiness score. The file constructor fills the seats row by row and checks the names, then
 * checks the preferences. Every change of seats goes through swap, which recomputes each student's
 * score and the total from scratch via updateUnhappiness. stepGreedy tries each swap through swap
 * and undoes it, keeping the best, and solveGreedy repeats steps until one fails to lower the
 * total. save writes the same text format the constructor reads, and export writes CSV.
 */
import java.awt.Point;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.zip.DataFormatException;

public class SeatingChart {

	private int rows;
	private int columns;
	private Student[][] seats;
	/**
	 * Sum of every seated student's unhappiness, recomputed after reading a file and after each
	 * swap.
	 */
	private double totalUnhappiness;

	public SeatingChart(int rows, int columns) {
		this.rows = rows;
		this.columns = columns;
		// All seats start empty (null), and the total stays 0 until a swap recomputes it.
		seats = new Student[rows][columns];
	}

	/**
	 * Reads a chart: "rows columns", then one line a seat, row by row:
	 * "-" for an empty seat, or "Name: Other 2, Another -1".
	 */
	public SeatingChart(File file) throws IOException, DataFormatException {
		List<String> lines = Files.readAllLines(file.toPath());
		HashSet<String> names = new HashSet<String>();
		try {
			// Any runtime failure while parsing is caught below and rethrown as
			// DataFormatException, for example a missing second number, a non-number, or an empty
			// file with no first line.
			String[] size = lines.get(0).trim().split("\\s+");
			rows = Integer.parseInt(size[0]);
			columns = Integer.parseInt(size[1]);
			// The count check runs after parsing, so "3" fails earlier on size[1] while "1 1 1"
			// fails here.
			if (size.length != 2 || rows < 1 || columns < 1) {
				throw new DataFormatException("Bad size: " + lines.get(0));
			}
			seats = new Student[rows][columns];
			// Index of the next seat in row-major order: in a 2x3 chart, seat 4 is row 4/3 = 1,
			// column 4%3 = 1. Blank lines use no seat, and a file with fewer lines than
			// rows*columns leaves the last seats empty.
			int seat = 0;
			for (String line : lines.subList(1, lines.size())) {
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				if (seat == rows * columns) {
					throw new DataFormatException("More than " + seat + " seats");
				}
				if (!line.equals("-")) {
					String[] parts = line.split(":", 2);
					Student student = new Student(parts[0].trim());
					if (!names.add(student.getName())) {
						throw new DataFormatException("Two students named " + student.getName());
					}
					if (parts.length > 1) {
						for (String pref : parts[1].split(",")) {
							pref = pref.trim();
							// The weight follows the last space, so names may hold spaces: "Mary
							// Ann -1" gives the name "Mary Ann" and the weight -1. With no space,
							// substring(0, -1) throws and the file is refused. A repeated name
							// keeps only its last weight.
							int space = pref.lastIndexOf(' ');
							student.preferences.put(pref.substring(0, space).trim(), Double.parseDouble(pref.substring(space + 1)));
						}
					}
					seats[seat / columns][seat % columns] = student;
				}
				seat++;
			}
		} catch (RuntimeException e) {
			throw new DataFormatException(e.toString());
		}
		// This runs only after all seats are read, because a preference may name a student who
		// appears later in the file. updateUnhappiness looks up each named student's seat and
		// needs every one to be seated.
		for (Student[] row : seats) {
			for (Student student : row) {
				if (student != null && !names.containsAll(student.preferences.keySet())) {
					throw new DataFormatException("Unknown student in the preferences of " + student.getName());
				}
			}
		}
		updateUnhappiness();
	}

	public int getRows() {
		return rows;
	}

	public int getColumns() {
		return columns;
	}

	public Student getStudent(int row, int col) {
		return seats[row][col];
	}

	public double getTotalUnhappiness() {
		return totalUnhappiness;
	}

	public void swap(int row1, int col1, int row2, int col2) {
		Student temp = seats[row1][col1];
		seats[row1][col1] = seats[row2][col2];
		seats[row2][col2] = temp;
		updateUnhappiness();
	}

	// Makes the one swap that lowers the total unhappiness the most, if any does
	public void stepGreedy() {
		int seatCount = rows * columns;
		double best = totalUnhappiness;
		int bestA = 0;
		int bestB = 0;
		for (int a = 0; a < seatCount; a++) {
			for (int b = a + 1; b < seatCount; b++) {
				// Swapping two empty seats changes nothing, so such pairs are skipped.
				if (seats[a / columns][a % columns] == null && seats[b / columns][b % columns] == null) {
					continue;
				}
				// Each trial swap recomputes the total, and the second swap undoes it, so the
				// seats are unchanged after the loop.
				swap(a / columns, a % columns, b / columns, b % columns);
				// Strict less-than keeps the first pair found among equal totals, and a swap that
				// only matches the current total is never taken.
				if (totalUnhappiness < best) {
					best = totalUnhappiness;
					bestA = a;
					bestB = b;
				}
				swap(a / columns, a % columns, b / columns, b % columns);
			}
		}
		if (best < totalUnhappiness) {
			swap(bestA / columns, bestA % columns, bestB / columns, bestB % columns);
		}
	}

	/**
	 * Ends when a step leaves the total unchanged; each step strictly lowers it and there are
	 * finitely many seatings, so the loop stops.
	 */
	public void solveGreedy() {
		double before;
		do {
			before = totalUnhappiness;
			stepGreedy();
		} while (totalUnhappiness < before);
	}

	public void save(File file) throws IOException {
		PrintWriter out = new PrintWriter(file);
		out.println(rows + " " + columns);
		for (Student[] row : seats) {
			for (Student student : row) {
				if (student == null) {
					out.println("-");
					continue;
				}
				String line = student.getName();
				String separator = ": ";
				// Weights are written as Double text, such as "-1.0", which the constructor parses
				// back; a student without preferences gets a bare name line.
				for (Map.Entry<String, Double> pref : student.preferences.entrySet()) {
					line += separator + pref.getKey() + " " + pref.getValue();
					separator = ", ";
				}
				out.println(line);
			}
		}
		out.close();
	}

	// Writes the seating as CSV, one line a row, an empty cell for an empty seat
	public void export(File file) throws IOException {
		PrintWriter out = new PrintWriter(file);
		for (Student[] row : seats) {
			String line = "";
			for (int col = 0; col < columns; col++) {
				line += (col > 0 ? "," : "") + (row[col] == null ? "" : row[col].getName());
			}
			out.println(line);
		}
		out.close();
	}

	private void updateUnhappiness() {
		// Maps each seated name to its seat, with Point.x the row and Point.y the column.
		HashMap<String, Point> seatOf = new HashMap<String, Point>();
		for (int row = 0; row < rows; row++) {
			for (int col = 0; col < columns; col++) {
				if (seats[row][col] != null) {
					seatOf.put(seats[row][col].getName(), new Point(row, col));
				}
			}
		}
		totalUnhappiness = 0;
		for (Point seat : seatOf.values()) {
			Student student = seats[seat.x][seat.y];
			student.unhappiness = 0;
			for (Map.Entry<String, Double> pref : student.preferences.entrySet()) {
				Point other = seatOf.get(pref.getKey());
				// Straight-line distance in seats: neighbours are 1 apart, diagonal neighbours
				// sqrt(2).
				double distance = Math.hypot(seat.x - other.x, seat.y - other.y);
				double weight = pref.getValue();
				// A positive weight grows with distance and a negative one shrinks: weight 2 at
				// distance 1 adds 2, and weight -1 at distance 2 adds 1/2.
				student.unhappiness += weight > 0 ? weight * distance : -weight / distance;
			}
			totalUnhappiness += student.unhappiness;
		}
	}
}
