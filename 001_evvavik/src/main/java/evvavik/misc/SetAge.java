package evvavik.misc;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Age in whole years, today, for a birthday given as yyyy-MM-dd. setAge() works it out; getAge()
 * is -1 until it has.
 */
public class SetAge {
    private final String mBirthday;
    private int mAge = -1;

    public SetAge(String birthday) {
        mBirthday = birthday;
    }

    /**
     * The year count goes up on the birthday itself: born 1980-03-05, the age is 40 from
     * 2020-03-05 on. A date that does not parse throws, and a birthday after today gives 0.
     */
    public void setAge() throws ParseException {
        if (mBirthday == null) {
            throw new ParseException("birthday is null", 0);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setLenient(false);
        Date date = sdf.parse(mBirthday);

        Calendar birth = Calendar.getInstance();
        birth.setTime(date);
        Calendar today = Calendar.getInstance();

        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        mAge = Math.max(age, 0);
    }

    public int getAge() {
        return mAge;
    }
}
