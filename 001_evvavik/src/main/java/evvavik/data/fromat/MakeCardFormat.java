/*
 * A mutable holder of the card fields: each setter stores its argument as given, with no check,
 * trimming or parsing, and each getter returns the stored value. String fields stay null until
 * they are set, and sex stays 0, which its getter's comment reads as not chosen.
 */
package evvavik.data.fromat;

/**
 * What the card-maker dialogs collect for a new card; Kp7800MakerFormat turns it into card
 * bytes. Dates and codes are kept as the text typed in.
 */
public class MakeCardFormat {
	private String firstName;
	private String lastName;
	private int sex;
	/**
	 * yaer, month and day are three separate strings, so nothing here checks that they form a real
	 * date.
	 */
	private String yaer;
	private String month;
	private String day;
	/**
	 * Kept as text, so any parsing or range check on the height is left to whoever reads
	 * getHeight.
	 */
	private String height;
	private String group;
	private String sn;
	private String country;
	/**
	 * Set apart from the country text; the two are stored independently and nothing here keeps
	 * them in step.
	 */
	private int countryIndex;
	private String email;
	/**
	 * phonePrefix and phone are separate strings, and setting one does not change the other.
	 */
	private String phonePrefix;
	private String phone;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	/** 1 male, 2 female, 0 not chosen. */
	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getYaer() {
		return yaer;
	}

	public void setYaer(String yaer) {
		this.yaer = yaer;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	/** Centimetres. */
	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getGroup() {
		return group;
	}

	public void setGroup(String group) {
		this.group = group;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setCountryIndex(int countryIndex) {
		this.countryIndex = countryIndex;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setPhonePrefix(String phonePrefix) {
		this.phonePrefix = phonePrefix;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
