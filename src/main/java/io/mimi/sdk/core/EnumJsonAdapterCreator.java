package io.mimi.sdk.core;

import com.squareup.moshi.adapters.EnumJsonAdapter;

/**
 * Creates Moshi enum adapters for enum classes that are only known as {@code Class<?>}.
 */
class EnumJsonAdapterCreator {
    /**
     * Callers must pass an enum class, because the raw cast skips the compile-time check.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static EnumJsonAdapter<?> createAdapter(Class<?> clazz) {
        // Raw type needed to satisfy the Enum bound of EnumJsonAdapter.create
        return EnumJsonAdapter.create((Class) clazz);
    }
}
