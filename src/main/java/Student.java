import java.util.LinkedHashMap;

/**
 * The LinkedHashMap keeps preferences in file order, so saving writes them back as they were read.
 */
public class Student {

	private String name;
	double unhappiness;
	// Weight of each other student, by name: > 0 wants them near, < 0 wants them far
	LinkedHashMap<String, Double> preferences = new LinkedHashMap<String, Double>();

	public Student(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public double getUnhappiness() {
		return unhappiness;
	}
}
