// Stand-in for DataFixerUpper's DynamicOps: how codecs build and read one serialized form.
package com.mojang.serialization;

import java.util.List;
import java.util.Map;

public interface DynamicOps<T> {
    T createNumeric(Number value);

    T createBoolean(boolean value);

    T createIntArray(int[] value);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createList(List<T> values);

    /**
     * Keys are String here; DynamicOps keys maps by T.
     */
    T createMap(Map<String, T> values);

    DataResult<Number> getNumberValue(T input);

    DataResult<int[]> getIntArray(T input);

    DataResult<List<T>> getList(T input);

    DataResult<Map<String, T>> getMap(T input);
}
