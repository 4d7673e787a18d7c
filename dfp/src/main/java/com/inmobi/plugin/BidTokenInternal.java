/*
 * Base for the bid tokens: a subclass's updateBid(long) does the work, calls initSDK when it is
 * ready, and later gets onInitSuccess on the main thread with the flag and timer it passed in. The
 * two-argument updateBid puts the APS response in the shared dtbAdResponse field before it
 * delegates, so the subclass reads the response from that field. emitError wraps a message in an
 * Error and hands it to the listener from getBidderListener.
 */
package com.inmobi.plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.aerserv.sdk.AerServSdk;
import com.amazon.device.ads.DTBAdResponse;

import java.util.Timer;

/**
 * Base of the bid tokens: initialises the AerServ SDK and reports errors to the token's listener.
 */
public abstract class BidTokenInternal {
    /**
     * The APS response that the app handed over, if any; the token attaches it to one AerServ
     * config and clears it.
     */
    protected DTBAdResponse dtbAdResponse;

    /**
     * Requests a new bid.
     *
     * @param timeout in milliseconds; see the token's own comment for what its sign does.
     */
    public abstract void updateBid(long timeout);

    /**
     * Requests a new bid with the APS response that the app got for this slot.
     */
    public void updateBid(DTBAdResponse dtbAdResponse, long timeout) {
        // The field is set first because the one-argument updateBid reads the response from it;
        // the response is not passed as a parameter.
        this.dtbAdResponse = dtbAdResponse;
        updateBid(timeout);
    }

    protected abstract void onInitSuccess(boolean gotApsResponse, @Nullable Timer timer);

    @NonNull
    protected abstract IMAudienceBidderWrapperListener getBidderListener();

    /**
     * Initialises the AerServ SDK, then calls onInitSuccess with the same flag and timer on the
     * main thread.
     */
    protected void initSDK(Context context, String placement, final boolean gotApsResponse, @Nullable final Timer timer) {
        AerServSdk.init(context, placement);
        // Because of the post, onInitSuccess never runs inside initSDK, even on the main thread;
        // it waits for a later turn of the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                onInitSuccess(gotApsResponse, timer);
            }
        });
    }

    protected void emitError(String message) {
        getBidderListener().onBidFailed(new Error(message));
    }
}
