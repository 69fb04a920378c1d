// Stand-in for the Focus browser base's NonNullObserver: a LiveData observer that skips null values.
package org.mozilla.focus.architecture;

import android.arch.lifecycle.Observer;

public abstract class NonNullObserver<T> implements Observer<T> {
    @Override
    public final void onChanged(T value) {
        if (value != null) {
            onValueChanged(value);
        }
    }

    public abstract void onValueChanged(T value);
}
