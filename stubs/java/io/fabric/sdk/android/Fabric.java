/*
 * Stand-in for Fabric (not served by any registry): a plain stand-in that starts no kit and
 * reports nothing; with only notes in the log which kits the app set up.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    private final Object[] kits;

    private Fabric(Object[] kits) {
        this.kits = kits;
    }

    public static Fabric with(Fabric fabric) {
        for (Object kit : fabric.kits) {
            Log.i("Fabric", "kit set up: " + kit.getClass().getSimpleName());
        }
        return fabric;
    }

    public static class Builder {

        private Object[] kits = new Object[0];

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        /**
         * The flag is ignored in this stub, unlike Fabric, where debuggable(true) turns on debug
         * logging.
         */
        public Builder debuggable(boolean debuggable) {
            return this;
        }

        public Fabric build() {
            return new Fabric(kits);
        }
    }
}
