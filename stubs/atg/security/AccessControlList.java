// Stand-in for the platform's access control list: keeps the text it was parsed from (entries separated by ';').
package atg.security;

import java.util.ArrayList;
import java.util.List;

public class AccessControlList {
  private final String mText;
  private final List<String> mEntries = new ArrayList<>();

  public AccessControlList(String pText) {
    mText = pText == null ? "" : pText;
    for (String entry : mText.split(";"))
      if (entry.trim().length() > 0)
        mEntries.add(entry.trim());
  }

  /** An access control list from its text form; a null text gives an empty list. */
  public static AccessControlList parse(String pText, SecurityConfiguration pSecurityConfiguration)
      throws SecurityException {
    return new AccessControlList(pText);
  }

  public List<String> getEntries() { return mEntries; }

  public String toString() { return mText; }
}
