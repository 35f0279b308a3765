// Stand-in for the platform's iterator over an object array.
package atg.core.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator implements Iterator {
  private final Object[] mArray;
  private int mIndex;

  public ArrayIterator(Object[] pArray) {
    mArray = pArray == null ? new Object[0] : pArray;
  }

  public boolean hasNext() {
    return mIndex < mArray.length;
  }

  public Object next() {
    if (mIndex >= mArray.length)
      throw new NoSuchElementException();
    return mArray[mIndex++];
  }
}
