// Stand-in for the platform's default property value converter: strings, numbers, booleans, dates and collections.
package atg.beans;

import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Converts a value to a target class by trying cases in order. Null, Object, or a value already of
 * the class passes through, and primitives are first swapped for their wrapper. Strings join array
 * elements with commas, and collections and arrays are built element by element from a collection,
 * an array, a comma-separated string or a single value. Blank strings become null for numbers,
 * dates and booleans. Numbers narrow from other Numbers or parse trimmed text, and booleans accept
 * true, false, 1 and 0. Dates come from a Date, epoch millis, or parseDate's fixed patterns, which
 * are tried strictly before plain millis. Maps copy a Map or split key=value parts, and failures
 * throw IllegalArgumentException.
 */
public class DynamicPropertyConverterImpl implements DynamicPropertyConverter {
  public static final DynamicPropertyConverter CONVERTER = new DynamicPropertyConverterImpl();

  private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss.SSS", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm",
      "yyyy-MM-dd", "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy HH:mm", "MM/dd/yyyy" };

  public Object convertValue(Class pClass, Object pValue) throws IllegalArgumentException {
    if (pValue == null || pClass == null || pClass == Object.class)
      return pValue;
    if (pClass.isPrimitive())
      pClass = wrapper(pClass);
    if (pClass.isInstance(pValue))
      return pValue;
    if (pClass == String.class) {
      if (pValue instanceof Object[])
        return String.join(",", Arrays.stream((Object[]) pValue).map(String::valueOf).toArray(String[]::new));
      return String.valueOf(pValue);
    }
    if (Collection.class.isAssignableFrom(pClass) || pClass.isArray())
      return toCollection(pClass, null, pValue);
    if (pValue instanceof String && ((String) pValue).trim().length() == 0
        && (Number.class.isAssignableFrom(pClass) || Date.class.isAssignableFrom(pClass) || pClass == Boolean.class))
      return null;
    try {
      if (pClass == Integer.class)
        return pValue instanceof Number ? Integer.valueOf(((Number) pValue).intValue()) : Integer.valueOf(text(pValue));
      if (pClass == Long.class)
        return pValue instanceof Number ? Long.valueOf(((Number) pValue).longValue())
            : pValue instanceof Date ? Long.valueOf(((Date) pValue).getTime()) : Long.valueOf(text(pValue));
      if (pClass == Double.class)
        return pValue instanceof Number ? Double.valueOf(((Number) pValue).doubleValue()) : Double.valueOf(text(pValue));
      if (pClass == Float.class)
        return pValue instanceof Number ? Float.valueOf(((Number) pValue).floatValue()) : Float.valueOf(text(pValue));
      if (pClass == Short.class)
        return pValue instanceof Number ? Short.valueOf(((Number) pValue).shortValue()) : Short.valueOf(text(pValue));
      if (pClass == Byte.class)
        return pValue instanceof Number ? Byte.valueOf(((Number) pValue).byteValue()) : Byte.valueOf(text(pValue));
      if (pClass == java.math.BigDecimal.class)
        return new java.math.BigDecimal(text(pValue));
      if (pClass == java.math.BigInteger.class)
        return new java.math.BigInteger(text(pValue));
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("cannot convert \"" + pValue + "\" to " + pClass.getName(), e);
    }
    if (pClass == Boolean.class) {
      String text = text(pValue);
      if (text.equalsIgnoreCase("true") || text.equals("1"))
        return Boolean.TRUE;
      if (text.equalsIgnoreCase("false") || text.equals("0"))
        return Boolean.FALSE;
      throw new IllegalArgumentException("cannot convert \"" + pValue + "\" to a boolean");
    }
    if (pClass == Character.class) {
      String text = String.valueOf(pValue);
      if (text.length() != 1)
        throw new IllegalArgumentException("cannot convert \"" + pValue + "\" to a character");
      return text.charAt(0);
    }
    if (Date.class.isAssignableFrom(pClass)) {
      long time;
      if (pValue instanceof Date)
        time = ((Date) pValue).getTime();
      else if (pValue instanceof Number)
        time = ((Number) pValue).longValue();
      else
        time = parseDate(text(pValue)).getTime();
      if (pClass == java.sql.Timestamp.class)
        return new java.sql.Timestamp(time);
      if (pClass == java.sql.Date.class)
        return new java.sql.Date(time);
      return new Date(time);
    }
    if (Map.class.isAssignableFrom(pClass)) {
      Map<Object, Object> map = new LinkedHashMap<>();
      if (pValue instanceof Map) {
        map.putAll((Map) pValue);
        return map;
      }
      for (Object part : (Collection) toCollection(List.class, null, pValue)) {
        String text = String.valueOf(part);
        int equals = text.indexOf('=');
        if (equals < 0)
          throw new IllegalArgumentException("cannot convert \"" + pValue + "\" to a map");
        map.put(text.substring(0, equals).trim(), text.substring(equals + 1).trim());
      }
      return map;
    }
    if (pClass.isEnum())
      return Enum.valueOf(pClass, text(pValue));
    throw new IllegalArgumentException("cannot convert a " + pValue.getClass().getName() + " to " + pClass.getName());
  }

  public Object convertValue(DynamicPropertyDescriptor pDescriptor, Object pValue) throws IllegalArgumentException {
    if (pDescriptor == null)
      return pValue;
    Class type = pDescriptor.getPropertyType();
    if (type != null && (Collection.class.isAssignableFrom(type) || type.isArray()))
      return toCollection(type, pDescriptor.getComponentPropertyType(), pValue);
    return convertValue(type, pValue);
  }

  private Object toCollection(Class pClass, Class pComponentType, Object pValue) {
    List<Object> elements = new ArrayList<>();
    if (pValue == null)
      return null;
    if (pValue instanceof Collection)
      elements.addAll((Collection) pValue);
    else if (pValue.getClass().isArray()) {
      for (int i = 0; i < Array.getLength(pValue); i++)
        elements.add(Array.get(pValue, i));
    }
    else if (pValue instanceof String) {
      for (String part : ((String) pValue).split(","))
        if (part.trim().length() > 0)
          elements.add(part.trim());
    }
    else
      elements.add(pValue);
    Class componentType = pComponentType != null ? pComponentType
        : pClass.isArray() ? pClass.getComponentType() : null;
    List<Object> converted = new ArrayList<>();
    for (Object element : elements)
      converted.add(componentType == null ? element : convertValue(componentType, element));
    if (pClass.isArray()) {
      Object array = Array.newInstance(pClass.getComponentType(), converted.size());
      for (int i = 0; i < converted.size(); i++)
        Array.set(array, i, converted.get(i));
      return array;
    }
    if (Set.class.isAssignableFrom(pClass))
      return new LinkedHashSet<>(converted);
    return converted;
  }

  private static String text(Object pValue) {
    return String.valueOf(pValue).trim();
  }

  private static Class wrapper(Class pPrimitive) {
    return Array.get(Array.newInstance(pPrimitive, 1), 0).getClass();
  }

  /** Parses a date in one of the plain patterns (ISO date, date and time, or US month/day/year), or millis. */
  public static Date parseDate(String pText) throws IllegalArgumentException {
    for (String pattern : DATE_PATTERNS) {
      SimpleDateFormat format = new SimpleDateFormat(pattern);
      format.setLenient(false);
      java.text.ParsePosition position = new java.text.ParsePosition(0);
      Date date = format.parse(pText, position);
      if (date != null && position.getIndex() == pText.length())
        return date;
    }
    try {
      return new Date(Long.parseLong(pText));
    }
    catch (NumberFormatException e) {
      throw new IllegalArgumentException("cannot convert \"" + pText + "\" to a date");
    }
  }
}
