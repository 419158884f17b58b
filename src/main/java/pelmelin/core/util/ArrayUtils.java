/*
 * Joins string arrays and treats a null array as empty; the List and Set overloads convert the
 * collection to an array, and return the first array unchanged when the collection is null.
 */
package pelmelin.core.util;

import java.util.List;
import java.util.Set;

public class ArrayUtils {
    
    /**
     * Always returns a new array; for example, extend(null, "a") gives {"a"}.
     */
    public static String[] extend(String[] array1, String... array2) {
        int lengthArray1 = array1 == null ? 0 : array1.length;
        int lengthArray2 = array2 == null ? 0 : array2.length;

        String[] result = new String[lengthArray1 + lengthArray2];

        if (lengthArray1 > 0) System.arraycopy(array1, 0, result, 0, array1.length);
        if (lengthArray2 > 0) System.arraycopy(array2, 0, result, lengthArray1, array2.length);  

        return result;
    }

    public static String[] extend(String[] array1, List<String> list) {
        return list != null ? extend(array1, list.toArray(new String[list.size()])) : array1;
    }

    public static String[] extend(String[] array1, Set<String> set) {
        return set != null ? extend(array1, set.toArray(new String[set.size()])) : array1;
    }

}
