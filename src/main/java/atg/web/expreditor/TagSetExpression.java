package atg.web.expreditor;

import atg.ui.expreditor.TokenExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A token that holds a set of tags: its value is the tags as comma-separated
 * text (duplicates and blanks dropped).
 */
public class TagSetExpression extends TokenExpression {

  /**
   * Returns the tags, in the order given.
   */
  public String[] getTags() {
    Object value = getValue();
    if (value == null) {
      return new String[0];
    }
    Set<String> tags = new LinkedHashSet<String>();
    List<Object> parts = new ArrayList<Object>();
    if (value instanceof Object[]) {
      for (Object part : (Object[]) value) {
        parts.add(part);
      }
    }
    else if (value instanceof Collection) {
      parts.addAll((Collection) value);
    }
    else {
      for (String part : String.valueOf(value).split(",")) {
        parts.add(part);
      }
    }
    for (Object part : parts) {
      if (part != null && String.valueOf(part).trim().length() > 0) {
        tags.add(String.valueOf(part).trim());
      }
    }
    return tags.toArray(new String[tags.size()]);
  }

  /**
   * Sets the tags.
   */
  public void setTags(String[] pTags) {
    StringBuilder text = new StringBuilder();
    if (pTags != null) {
      for (String tag : pTags) {
        if (tag != null && tag.trim().length() > 0) {
          if (text.length() > 0) {
            text.append(',');
          }
          text.append(tag.trim());
        }
      }
    }
    setValue(text.length() == 0 ? null : text.toString());
  }
}
