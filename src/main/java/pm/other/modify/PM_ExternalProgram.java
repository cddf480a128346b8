package pm.other.modify;

/**
 * One configured external image program: its name, the path of its executable and an optional
 * special file extension. The name is shown in the program combo box.
 */
public class PM_ExternalProgram {

	private String name;
	private String path;
	private String specialFileExtension;

	public PM_ExternalProgram(String name, String path, String specialFileExtension) {
		set(name, path, specialFileExtension);
	}

	public void set(String name, String path, String specialFileExtension) {
		this.name = name;
		this.path = path;
		this.specialFileExtension = specialFileExtension;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}

	public String getSpecialFileExtension() {
		return specialFileExtension;
	}

	@Override
	public String toString() {
		return name;
	}
}
