/*
 * Drives a fingerprint scan and keeps an icon and a status text in step with it. startListening
 * begins authentication with a fresh CancellationSignal and stopListening cancels it, and the
 * framework then calls the AuthenticationCallback methods here. Help and non-matching attempts
 * only show a message that reverts to the hint after 1.6 s. A fatal error and a match each tell
 * the Callback after a delay, onError after 1.6 s and onAuthenticated after 1.3 s, so the user
 * sees the outcome first.
 */
package com.bravanex.irukey.doosan;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

/**
 * Small helper class to manage text/icon around fingerprint authentication UI.
 */
public class FingerprintUiHelper extends FingerprintManagerCompat.AuthenticationCallback{

    public interface Callback {

        void onAuthenticated();

        void onError();
    }


    /**
     * Used both for how long an error message stays before the hint returns and for how long a
     * fatal error shows before onError.
     */
    private static final long ERROR_TIMEOUT_MILLIS = 1600;
    /**
     * How long the success icon and text stay before onAuthenticated runs.
     */
    private static final long SUCCESS_DELAY_MILLIS = 1300;

    private TextView mErrorTextView;
    private ImageView mIcon;
    private Context context;
    private CancellationSignal mCancellationSignal;
    private Callback mCallback;

    /**
     * Restores the hint text, its colour and the plain icon after an error; showError schedules it
     * and a success cancels it.
     */
    private Runnable mResetErrorTextRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorTextView.setTextColor(
                    mErrorTextView.getResources().getColor(R.color.primary_dark));
            mErrorTextView.setText(
                    mErrorTextView.getResources().getString(R.string.fingerprint_hint));
            mIcon.setImageResource(R.drawable.icon_fingerprint);
        }
    };

    FingerprintUiHelper(Context context, ImageView icon, TextView errorTextView, Callback callback) {
        this.context = context;
        this.mIcon = icon;
        this.mErrorTextView = errorTextView;
        this.mCallback = callback;
    }

    public void startListening(FingerprintManagerCompat.CryptoObject cryptoObject) {
        // When fingerprint auth is unavailable nothing starts, and mCancellationSignal is left as
        // it was.
        if (!Utils.isFingerprintAuthAvailable(context)) {
            return;
        }
        // A new signal is made for each call because a cancelled signal stays cancelled;
        // stopListening needs it to end this scan.
        mCancellationSignal = new CancellationSignal();
        Utils.getFingerprintManagerCompat(context)
                .authenticate(cryptoObject, 0 /* flags */, mCancellationSignal, this, null);
        mIcon.setImageResource(R.drawable.icon_fingerprint);
    }

    public void stopListening() {
        // Clearing the field makes a second stopListening call do nothing.
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        // A cancelled operation is ignored.
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
            return;
        }
        // 지문 인증 오류
        LogWrapper.log("FingerPrint Error: "+errString+"("+errMsgId+")");
        showError(errString);
        // Other errors end the scan, so after the message has shown for 1.6 s the callback is
        // told, and the dialog closes in response.
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onError();
            }
        }, ERROR_TIMEOUT_MILLIS);
        //현상태에 실패하면 지문인식창을 자동으로 닫습니다.

    }

    @Override
    public void onAuthenticationHelp(int infoCode, CharSequence helpString) {
        showError(helpString);
    }

    /**
     * The scan keeps running after a mismatch, so the user can try again without restarting it.
     */
    @Override
    public void onAuthenticationFailed() {
        // 지문 인식 시도 실패 - 다시 시도하세요.
        showError(mIcon.getResources().getString(R.string.fingerprint_not_recognized));

    }

    /**
     * Any pending error reset is removed first so it cannot overwrite the success text during the
     * 1.3 s wait.
     */
    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // 지문이 일치할 경우
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mIcon.setImageResource(R.drawable.ic_fingerprint_success);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.primary));
        mErrorTextView.setText(
                mErrorTextView.getResources().getString(R.string.fingerprint_success));
        mIcon.postDelayed(new Runnable() {
            @Override
            public void run() {
                mCallback.onAuthenticated();
            }
        }, SUCCESS_DELAY_MILLIS);
        //지문이 일치해서 콜백을 실행합니다.
    }






    /**
     * An earlier reset is removed before the new one is posted, so the hint returns 1.6 s after
     * the latest error: errors at 0 s and at 1 s reset at 2.6 s, not at 1.6 s.
     */
    private void showError(CharSequence error) {
        mIcon.setImageResource(R.drawable.ic_fingerprint_error);
        mErrorTextView.setLines(3);
        mErrorTextView.setText(error);
        mErrorTextView.setTextColor(
                mErrorTextView.getResources().getColor(R.color.warning_color));
        mErrorTextView.removeCallbacks(mResetErrorTextRunnable);
        mErrorTextView.postDelayed(mResetErrorTextRunnable, ERROR_TIMEOUT_MILLIS);
    }


}
