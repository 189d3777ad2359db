package com.mibelor.multiaid;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * The order of the add list: by initial letter (sortLetters), A to Z with "#" last, then by name.
 */
public class AddGameHelper implements Comparator<AppInfo2> {
    private final Collator collator = Collator.getInstance(Locale.CHINA);

    @Override
    public int compare(AppInfo2 a, AppInfo2 b) {
        boolean aOther = "#".equals(a.sortLetters);
        boolean bOther = "#".equals(b.sortLetters);
        if (aOther != bOther) {
            return aOther ? 1 : -1;
        }
        int byLetter = a.sortLetters.compareTo(b.sortLetters);
        return byLetter != 0 ? byLetter : collator.compare(String.valueOf(a.name), String.valueOf(b.name));
    }
}
