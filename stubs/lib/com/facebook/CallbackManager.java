/** Stand-in for the Facebook SDK's callback manager (sign-in service, not served): hands an
 * activity result to the handler registered for its request code. */
package com.facebook;

import android.content.Intent;
import android.util.SparseArray;

public final class CallbackManager {
    private final SparseArray<Handler> handlers = new SparseArray<>();

    public interface Handler {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static final class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(int requestCode, Handler handler) {
        handlers.put(requestCode, handler);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Handler handler = handlers.get(requestCode);
        return handler != null && handler.onActivityResult(resultCode, data);
    }
}
