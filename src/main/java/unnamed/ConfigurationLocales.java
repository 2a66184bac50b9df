/*
 * Reads a Configuration's locale list through getLocales, which needs API level 24.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.LocaleList;

public final class ConfigurationLocales {

    public static LocaleList getLocales(Configuration configuration)  {
        return configuration.getLocales();
    }
}
