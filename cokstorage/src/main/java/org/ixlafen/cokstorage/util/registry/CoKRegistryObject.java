/*
 * A holder that stays empty until the registration platform binds a supplier, then forwards every
 * get() to it.
 */
package org.ixlafen.cokstorage.util.registry;

import java.util.function.Supplier;

public final class CoKRegistryObject<T> implements Supplier<T> {
    private Supplier<T> delegate;

    void bind(Supplier<T> delegate) {
        this.delegate = delegate;
    }

    @Override
    public T get() {
        // Reading before bind fails with an exception instead of returning null.
        if (delegate == null) {
            throw new IllegalStateException("Registry object requested before registration completed");
        }
        return delegate.get();
    }
}
