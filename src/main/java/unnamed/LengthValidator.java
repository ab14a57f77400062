/*
 * Accepts a string only if it is non-blank after trimming and at most 256 characters long, logging
 * a warning when the length check fails.
 */
package unnamed;

public class LengthValidator implements StringValidator {
    private static final String TAG = LengthValidator.class.getName();
    private static int MAX_LENGTH = 256;

    @Override
    public boolean validate(String value) {
        boolean valid = false;
        if (value != null && !"".equals(value.trim())) {
            // Length is measured on the untrimmed value.
            if (value != null && value.length() > MAX_LENGTH) {
                LogHelper.warn(TAG, String.format("The length of %s exceeds allowed max length %d", value, Integer.valueOf(MAX_LENGTH)));
            } else {
                valid = true;
            }
        }
        return valid;
    }

}
