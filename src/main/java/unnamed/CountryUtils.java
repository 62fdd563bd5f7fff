package unnamed;

import java.util.Locale;

public class CountryUtils {

    /**
     * Country code of the default locale, e.g. "US".
     */
    public static String getDefaultCountry() {
        // Empty when the default locale carries no country.
        return Locale.getDefault().getCountry();
    }
}
