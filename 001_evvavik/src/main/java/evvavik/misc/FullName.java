/*
 * Builds a display name from a first and last name, choosing their order by a three-letter country
 * code that falls back to the default locale's ISO3 country when null.
 */
package evvavik.misc;

import java.util.Locale;

public class FullName {
    private String mFullName;

    public FullName(String firstname, String lastname, String country_code) {
        if (firstname == null) firstname = "";
        if (lastname == null) lastname = "";
        if (country_code == null) country_code = Locale.getDefault().getISO3Country();


        // When both parts are empty the name is empty, so no lone space is produced.
        if (firstname.isEmpty() && lastname.isEmpty()) {
            mFullName = "";
        } else {
            switch (country_code) {
                case "TWN":
                    mFullName = lastname + " " + firstname;
                    // The space is dropped only at exactly 11 characters: a 5-character last name
                    // and a 5-character first name give 5+1+5=11 and are joined directly.
                    if (mFullName.length() == 11) {
                        mFullName = lastname + firstname;
                    }
                    break;
                default:
                    mFullName = firstname + " " + lastname;
                    break;
            }
        }
    }

    public String getmFullName() {
        return mFullName;
    }
}
