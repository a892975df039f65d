/*
 * Orders Integer values from largest to smallest by comparing the second argument against the
 * first.
 */
package com.ads;

import java.util.Comparator;

final class ReverseIntegerOrder implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      Integer int1 = (Integer)o1;
      Integer int2 = (Integer)o2;
      return int2.compareTo(int1);
   }
}
