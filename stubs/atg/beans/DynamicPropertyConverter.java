// Stand-in for the platform's property value converter.
package atg.beans;

public interface DynamicPropertyConverter {
  /** Converts a value to the given class; throws IllegalArgumentException when it cannot. */
  Object convertValue(Class pClass, Object pValue) throws IllegalArgumentException;

  /** Converts a value to the type of the property (collections from arrays and collections, element by element). */
  Object convertValue(DynamicPropertyDescriptor pDescriptor, Object pValue) throws IllegalArgumentException;
}
