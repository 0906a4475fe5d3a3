/*
 * Static helpers that copy, join, search, convert and pair-sort arrays of primitives and strings.
 * Most methods build a new array and leave their arguments unchanged. The exceptions are the merge
 * and concat overloads, which hand back an argument itself when the other is null, and
 * sortBasedArr1, which reorders both of its arrays in place. The append overloads are built on
 * mergeArrays, and the long join is built on the string join.
 */
package com.lorsaza.management.common;

import java.util.Iterator;
import java.util.List;

/**
 * Static helpers for arrays of basic types. A null array is treated as an empty one: appending to
 * it or merging with it gives the other elements, and finding in it gives -1.
 */
public class ArrayUtilities {

    public static long[] cloneArray(long[] arr) {
        // Null stays null; otherwise the copy is shallow, which for primitives means fully
        // independent.
        return arr == null ? null : arr.clone();
    }

    public static int[] cloneArray(int[] arr) {
        return arr == null ? null : arr.clone();
    }

    /**
     * Returns the elements of arr1 followed by those of arr2.
     */
    public static long[] mergeArrays(long[] arr1, long[] arr2) {
        // When one side is null the other array is returned itself, not a copy. Callers that
        // change the result may then change an argument too. Both null gives null.
        if (arr1 == null) return arr2;
        if (arr2 == null) return arr1;
        // Example: {1,2} and {3} give a new array {1,2,3}, with arr1's elements first.
        long[] result = new long[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    public static int[] mergeArrays(int[] arr1, int[] arr2) {
        if (arr1 == null) return arr2;
        if (arr2 == null) return arr1;
        int[] result = new int[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    public static short[] mergeArrays(short[] arr1, short[] arr2) {
        if (arr1 == null) return arr2;
        if (arr2 == null) return arr1;
        short[] result = new short[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    public static String[] mergeArrays(String[] arr1, String[] arr2) {
        if (arr1 == null) return arr2;
        if (arr2 == null) return arr1;
        String[] result = new String[arr1.length + arr2.length];
        System.arraycopy(arr1, 0, result, 0, arr1.length);
        System.arraycopy(arr2, 0, result, arr1.length, arr2.length);
        return result;
    }

    /**
     * Same result as mergeArrays, including returning an argument itself when the other is null.
     */
    public static long[] concatArrays(long[] arr1, long[] arr2) {
        return mergeArrays(arr1, arr2);
    }

    public static int[] concatArrays(int[] arr1, int[] arr2) {
        return mergeArrays(arr1, arr2);
    }

    public static short[] concatArrays(short[] arr1, short[] arr2) {
        return mergeArrays(arr1, arr2);
    }

    /**
     * Always yields a new array, because the one-element array is never null: a null arr gives
     * {value}, and {1,2} with 3 gives {1,2,3}.
     */
    public static long[] appendToArray(long value, long[] arr) {
        return mergeArrays(arr, new long[] {value});
    }

    public static int[] appendToArray(int value, int[] arr) {
        return mergeArrays(arr, new int[] {value});
    }

    public static short[] appendToArray(short value, short[] arr) {
        return mergeArrays(arr, new short[] {value});
    }

    public static String[] appendToArray(String value, String[] arr) {
        return mergeArrays(arr, new String[] {value});
    }

    /**
     * Written out by hand because mergeArrays has no boolean overload. A null arr gives a
     * one-element array.
     */
    public static boolean[] appendToArray(boolean value, boolean[] arr) {
        boolean[] result = new boolean[(arr == null ? 0 : arr.length) + 1];
        if (arr != null) System.arraycopy(arr, 0, result, 0, arr.length);
        result[result.length - 1] = value;
        return result;
    }

    /**
     * Returns the index of the first element equal to value, or -1.
     */
    public static int findInArray(long value, long[] arr) {
        // The null check sits in the loop condition, so a null array skips the loop and gives -1.
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) return i;
        }
        return -1;
    }

    public static int findInArray(int value, int[] arr) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) return i;
        }
        return -1;
    }

    public static int findInArray(short value, short[] arr) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) return i;
        }
        return -1;
    }

    /**
     * Compares with equals, so equal but distinct objects match, and a null value matches the
     * first null element.
     */
    public static int findInArray(Object value, Object[] arr) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == null ? value == null : arr[i].equals(value)) return i;
        }
        return -1;
    }

    /**
     * Returns the indexes of all elements equal to value, or null when there are none.
     */
    public static int[] findIndexesInArray(byte value, byte[] arr) {
        // The first pass counts the matches so that the result can be sized exactly.
        int count = 0;
        for (int i = 0; arr != null && i < arr.length; i++) {
            if (arr[i] == value) count++;
        }
        if (count == 0) return null;
        int[] result = new int[count];
        // Stops as soon as the count of matches is filled. Example: value 5 in {5,1,5} gives
        // {0,2}.
        for (int i = 0, j = 0; j < count; i++) {
            if (arr[i] == value) result[j++] = i;
        }
        return result;
    }

    public static int findInArrayIgnoreCase(String value, String[] arr) {
        for (int i = 0; arr != null && i < arr.length; i++) {
            // Case is ignored: "ABC" matches "abc".
            if (arr[i] == null ? value == null : arr[i].equalsIgnoreCase(value)) return i;
        }
        return -1;
    }

    /**
     * Joins the elements with the separator; a null array gives "null".
     */
    public static String stringArrayToString(String[] arr, String separator) {
        // Null array elements are appended as the text "null" by StringBuilder.
        if (arr == null) return "null";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < arr.length; i++) {
            if (i > 0) text.append(separator);
            text.append(arr[i]);
        }
        return text.toString();
    }

    public static String longArrayToString(long[] arr, String separator) {
        return arr == null ? "null" : stringArrayToString(longArrayToStringArray(arr), separator);
    }

    public static String[] longArrayToStringArray(long[] arr) {
        // arr must not be null; the caller longArrayToString checks for that first.
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++) result[i] = String.valueOf(arr[i]);
        return result;
    }

    public static String[] intArrayToStringArray(int[] arr) {
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++) result[i] = String.valueOf(arr[i]);
        return result;
    }

    /**
     * Null elements become 0; a null array gives null.
     */
    public static int[] convertToBasicTypeArray(Integer[] arr) {
        if (arr == null) return null;
        int[] result = new int[arr.length];
        // Null elements give 0: {1,null,3} becomes {1,0,3}.
        for (int i = 0; i < arr.length; i++) result[i] = arr[i] == null ? 0 : arr[i].intValue();
        return result;
    }

    public static long[] convertLongListToLongArray(List list) {
        // Every list element must be a Number, or the cast throws ClassCastException. Wider values
        // are narrowed by longValue.
        long[] result = new long[list.size()];
        int i = 0;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            result[i++] = ((Number) iter.next()).longValue();
        }
        return result;
    }

    public static int[] convertIntegerListToIntArray(List list) {
        int[] result = new int[list.size()];
        int i = 0;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            result[i++] = ((Number) iter.next()).intValue();
        }
        return result;
    }

    public static short[] convertShortListToShortArray(List list) {
        short[] result = new short[list.size()];
        int i = 0;
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            // shortValue keeps only the low 16 bits, so 70000 becomes 4464.
            result[i++] = ((Number) iter.next()).shortValue();
        }
        return result;
    }

    public static String[] convertStringListToStringArray(List list) {
        // The cast holds because the array passed to toArray is a String array. Non-string
        // elements make toArray throw ArrayStoreException.
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static int[] stringArrayToIntArray(String[] arr) {
        int[] result = new int[arr.length];
        for (int i = 0; i < arr.length; i++) {
            // Surrounding blanks are trimmed first, so " 12 " gives 12. Any other text throws
            // NumberFormatException.
            result[i] = Integer.parseInt(arr[i].trim());
        }
        return result;
    }

    public static long[] stringArrayToLongArray(String[] arr) {
        long[] result = new long[arr.length];
        for (int i = 0; i < arr.length; i++) {
            result[i] = Long.parseLong(arr[i].trim());
        }
        return result;
    }

    /**
     * Sorts arr1 in ascending order and moves the elements of arr2 along with it, so that arr2[i]
     * stays paired with arr1[i].
     */
    public static void sortBasedArr1(long[] arr1, long[] arr2) {
        // insertion sort: the arrays hold the few slices of one bucket
        for (int i = 1; i < arr1.length; i++) {
            // Saves the pair before the shifting below overwrites position i.
            long key1 = arr1[i];
            long key2 = arr2[i];
            int j = i - 1;
            // The strict > leaves equal keys in their original order, so pairs with equal arr1
            // values keep their relative order. arr2 must be at least as long as arr1.
            while (j >= 0 && arr1[j] > key1) {
                arr1[j + 1] = arr1[j];
                arr2[j + 1] = arr2[j];
                j--;
            }
            arr1[j + 1] = key1;
            arr2[j + 1] = key2;
        }
    }
}
