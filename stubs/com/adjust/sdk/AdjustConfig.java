/* Stand-in for the Adjust SDK (an attribution service, not rebuilt here): logs what it was given. */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    private final String appToken;
    private final String environment;
    private LogLevel logLevel;
    private double delayStart;

    /**
     * Ignores context, which the Adjust SDK keeps for its work.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void setDelayStart(double delayStart) {
        this.delayStart = delayStart;
    }

    @Override
    public String toString() {
        return appToken + " " + environment + " " + logLevel + " delayStart " + delayStart;
    }
}
