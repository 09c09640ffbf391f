/*
 * Checks SetAge, which parses a yyyy-MM-dd birthday, computes the age with setAge and reports it
 * through getAge.
 */
package evvavik.misc;

import static org.junit.Assert.assertEquals;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class SetAgeTest {
    /**
     * Formats in Locale.US so the digits match the yyyy-MM-dd text SetAge parses.
     */
    private static int ageOf(Calendar birthday) throws ParseException {
        SetAge setAge = new SetAge(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(birthday.getTime()));
        setAge.setAge();
        return setAge.getAge();
    }

    /** The year counts from the birthday itself, not before. */
    @Test
    public void ageTurnsOnTheBirthday() throws ParseException {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -40);
        assertEquals(40, ageOf(birthday));
        // One day later the fortieth birthday is still tomorrow, so the age is 39.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(39, ageOf(birthday));
    }

    @Test(expected = ParseException.class)
    public void badDateThrows() throws ParseException {
        // Month 13 and day 40 make setAge throw ParseException instead of rolling the date over.
        new SetAge("1980-13-40").setAge();
    }
}
