package com.ads;

import java.util.Comparator;

/**
 * Sorts Integers in descending order, the same as ReverseIntegerOrder.
 */
final class ReverseIntegerOrderAlt implements Comparator {
   @Override
   public final int compare(Object o1, Object o2) {
      Integer int1 = (Integer)o1;
      Integer int2 = (Integer)o2;
      return int2.compareTo(int1);
   }
}
