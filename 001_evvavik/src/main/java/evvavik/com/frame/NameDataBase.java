package evvavik.com.frame;

/**
 * One row of a contact list: a name and its data (an e-mail address, phone number, or "").
 */
public class NameDataBase {

	private final String name;
	private final String data;

	public NameDataBase(String name, String data) {
		this.name = name;
		this.data = data;
	}

	public String getName() {
		return name;
	}

	public String getData() {
		return data;
	}
}
