/*
 * Makes a result callback Parcelable so it can be sent in a Parcel and later called back. The
 * first write creates a local BinderCallback stub, and reading wraps the received binder through
 * asInterface. Calls on that stub end in onReceiveResult, which is empty here.
 */
package app.resultreceiver;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

@SuppressLint("BanParcelableUsage")
public class ResultReceiver implements Parcelable {
    
    IResultReceiver receiver;
    /**
     * Always null, so BinderCallback never posts and runs onReceiveResult on the thread that
     * delivered the call.
     */
    final Handler handler = null;
    
    ResultReceiver(Parcel source) {
        receiver = IResultReceiver.Stub.asInterface(source.readStrongBinder());
    }
    
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }

    @Override
    public int describeContents() {
        return 0;
    }    

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The lock ensures at most one BinderCallback is created, so every write sends the same
        // binder. A receiver that was read from a parcel is written onward unchanged.
        synchronized (this) {
            if (receiver == null) {
                receiver = new BinderCallback();
            }
            dest.writeStrongBinder(receiver.asBinder());
        }
    }    

    public static final Creator<ResultReceiver> CREATOR = new Creator<ResultReceiver>() {
        @Override
        public ResultReceiver createFromParcel(Parcel source) {
            return new ResultReceiver(source);
        }

        @Override
        public ResultReceiver[] newArray(int size) {
            return new ResultReceiver[size];
        }
    };    
    
    class BinderCallback extends IResultReceiver.Stub {
        @Override public void onReceiveResult(int resultCode, Bundle resultData) {
            if (handler != null) {
                handler.post(new ResultRunnable(resultCode, resultData));
            } else {
                ResultReceiver.this.onReceiveResult(resultCode, resultData);
            }
        }
    }
    
    /**
     * Holds the call's arguments so onReceiveResult can run later on a Handler's thread.
     */
    class ResultRunnable implements Runnable {
        final int resultCode;
        final Bundle resultData;

        ResultRunnable(int resultCode, Bundle resultData) {
            this.resultCode = resultCode;
            this.resultData = resultData;
        }

        @Override
        public void run() {
            ResultReceiver.this.onReceiveResult(resultCode, resultData);
        }
    }
}
