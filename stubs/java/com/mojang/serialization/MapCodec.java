/* Plain stand-in for DataFixerUpper's MapCodec: not the real library. It writes a value into a map of
   plain values (String, Number, Boolean, Map, List) and reads it back. */
package com.mojang.serialization;

import java.util.Map;
import java.util.Optional;

public interface MapCodec<A> {
    void encode(A value, Map<String, Object> into);

    Optional<A> decode(Map<String, Object> from);
}
