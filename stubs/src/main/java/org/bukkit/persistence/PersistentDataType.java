// Stand-in for Bukkit's PersistentDataType: how a value is stored in persistent data.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {

    PersistentDataType<Byte, Byte> BYTE = simple(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = simple(Integer.class);
    PersistentDataType<Long, Long> LONG = simple(Long.class);
    PersistentDataType<Double, Double> DOUBLE = simple(Double.class);
    PersistentDataType<String, String> STRING = simple(String.class);
    PersistentDataType<byte[], byte[]> BYTE_ARRAY = simple(byte[].class);
    PersistentDataType<int[], int[]> INTEGER_ARRAY = simple(int[].class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    /**
     * Here only the two classes are kept; Bukkit's data types also convert values through
     * toPrimitive and fromPrimitive.
     */
    private static <T> PersistentDataType<T, T> simple(Class<T> type) {
        return new PersistentDataType<>() {
            @Override
            public Class<T> getPrimitiveType() {
                return type;
            }

            @Override
            public Class<T> getComplexType() {
                return type;
            }
        };
    }
}
