package evvavik.misc;

import evvavik.pub.Email;

/**
 * The e-mail address check of the settings dialogs; the rule itself is Email.isEmailValid.
 */
public class EmailCheck {
    private final String mEmail;

    public EmailCheck(String email) {
        mEmail = email;
    }

    public boolean isValid() {
        return mEmail != null && Email.isEmailValid(mEmail);
    }
}
