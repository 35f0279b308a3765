// Value comparison for the repository stand-in's queries and sorting: numbers by value, dates by time, items by
// id (or against an id), enumerated properties by their value, strings by text.
package atg.adapter.gsa.query;

import atg.adapter.gsa.EnumPropertyDescriptor;
import atg.beans.DynamicPropertyConverterImpl;
import atg.repository.RepositoryItem;
import atg.repository.RepositoryPropertyDescriptor;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class QueryValues {
  /** The elements of a collection, array or map (its values), a one-element list for a value, empty for null. */
  public static List<Object> elements(Object pValue) {
    if (pValue == null)
      return Collections.emptyList();
    if (pValue instanceof Collection)
      return new ArrayList<>((Collection) pValue);
    if (pValue instanceof Map)
      return new ArrayList<>(((Map) pValue).values());
    if (pValue.getClass().isArray()) {
      List<Object> list = new ArrayList<>();
      for (int i = 0; i < Array.getLength(pValue); i++)
        list.add(Array.get(pValue, i));
      return list;
    }
    return Collections.singletonList(pValue);
  }

  public static boolean isMulti(Object pValue) {
    return pValue instanceof Collection || pValue instanceof Map || (pValue != null && pValue.getClass().isArray());
  }

  /** A constant in the form that the property stores (an enumerated code or name becomes the stored value). */
  public static Object normalize(RepositoryPropertyDescriptor pDescriptor, Object pValue) {
    if (pDescriptor instanceof EnumPropertyDescriptor && pValue != null && !isMulti(pValue)) {
      Object stored = ((EnumPropertyDescriptor) pDescriptor).toPropertyValue(pValue);
      return stored != null ? stored : pValue;
    }
    return pValue;
  }

  public static boolean equal(Object pLeft, Object pRight) {
    if (pLeft == null || pRight == null)
      return pLeft == pRight;
    Integer result = compare(pLeft, pRight, true);
    return result != null ? result == 0 : pLeft.equals(pRight);
  }

  /** The order of two values, or null when they do not compare (different kinds that do not convert). */
  public static Integer compare(Object pLeft, Object pRight, boolean pCaseSensitive) {
    if (pLeft == null || pRight == null)
      return null;
    if (pLeft instanceof RepositoryItem && pRight instanceof RepositoryItem)
      return ((RepositoryItem) pLeft).getRepositoryId().compareTo(((RepositoryItem) pRight).getRepositoryId());
    if (pLeft instanceof RepositoryItem)
      pLeft = ((RepositoryItem) pLeft).getRepositoryId();
    if (pRight instanceof RepositoryItem)
      pRight = ((RepositoryItem) pRight).getRepositoryId();
    try {
      if (pLeft instanceof Number || pRight instanceof Number) {
        if (pLeft instanceof Date || pRight instanceof Date)
          return Long.compare(millis(pLeft), millis(pRight));
        return Double.compare(number(pLeft), number(pRight));
      }
      if (pLeft instanceof Date || pRight instanceof Date)
        return Long.compare(millis(pLeft), millis(pRight));
      if (pLeft instanceof Boolean || pRight instanceof Boolean)
        return Boolean.compare(bool(pLeft), bool(pRight));
    }
    catch (IllegalArgumentException e) {
      return null;
    }
    if (pLeft instanceof String || pRight instanceof String || pLeft instanceof Enum || pRight instanceof Enum) {
      String left = String.valueOf(pLeft);
      String right = String.valueOf(pRight);
      return pCaseSensitive ? left.compareTo(right) : left.compareToIgnoreCase(right);
    }
    if (pLeft instanceof Comparable && pLeft.getClass().isInstance(pRight))
      return ((Comparable) pLeft).compareTo(pRight);
    return null;
  }

  private static double number(Object pValue) {
    if (pValue instanceof Number)
      return ((Number) pValue).doubleValue();
    try {
      return Double.parseDouble(String.valueOf(pValue).trim());
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException(e);
    }
  }

  private static long millis(Object pValue) {
    if (pValue instanceof Date)
      return ((Date) pValue).getTime();
    if (pValue instanceof Number)
      return ((Number) pValue).longValue();
    return DynamicPropertyConverterImpl.parseDate(String.valueOf(pValue).trim()).getTime();
  }

  private static boolean bool(Object pValue) {
    if (pValue instanceof Boolean)
      return (Boolean) pValue;
    String text = String.valueOf(pValue).trim();
    if (text.equalsIgnoreCase("true") || text.equals("1"))
      return true;
    if (text.equalsIgnoreCase("false") || text.equals("0"))
      return false;
    throw new IllegalArgumentException("not a boolean: " + text);
  }

  /** The text a pattern matches against: an item's id, else the value's text. */
  public static String text(Object pValue) {
    if (pValue instanceof RepositoryItem)
      return ((RepositoryItem) pValue).getRepositoryId();
    return String.valueOf(pValue);
  }
}
