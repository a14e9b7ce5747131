/*
 * Shows a fingerprint prompt dialog and turns the sensor outcome into calls on a SecretAuthorize
 * callback. FingerprintUiHelper listens to the sensor while the dialog is resumed and reports back
 * through onAuthenticated or onError. Success calls success() and closes, an error only closes,
 * and the cancel button or a back press ends in onCancel, which calls cacel(). setCallback must
 * come before success or cancel arrives, since both call it with no null check, and
 * setCryptoObject must come before onResume for the object to be used.
 */
package com.bravanex.irukey.doosan;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class FingerprintAuthenticationDialogFragment extends DialogFragment
        implements FingerprintUiHelper.Callback {
    public interface SecretAuthorize{
        public void success();
        public void fail();
        public void cacel();
    }


    private Button mCancelButton;
    private View mFingerprintContent;
    private FingerprintUiHelper mFingerprintUiHelper;
    private SecretAuthorize secretAuthorize;
    private FingerprintManagerCompat.CryptoObject mCryptoObject;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the fragment instance across configuration changes, so the callback and crypto
        // object set from outside survive a rotation.
        setRetainInstance(true);
        // The Material dialog theme is applied only above API 21.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Material_Light_Dialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getString(R.string.fingerprint_input));
        View v = inflater.inflate(R.layout.fingerprint_dialog_container, container, false);

        mCancelButton = v.findViewById(R.id.cancel_button);
        //위임 방식의 이벤트 등록
        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel, unlike dismiss, goes through onCancel, so the caller is told via
                // cacel().
                getDialog().cancel();
            }
        });
        mFingerprintContent = v.findViewById(R.id.fingerprint_container);
        mFingerprintUiHelper = new FingerprintUiHelper(
                getActivity().getApplicationContext(),
                v.findViewById(R.id.fingerprint_icon),
                v.findViewById(R.id.fingerprint_status), this);
        // The view is still returned after dismiss when Utils reports fingerprint auth
        // unavailable.
        if (!Utils.isFingerprintAuthAvailable(getActivity().getApplicationContext())) {
            // 지문 인식이 가능하지 않으면 메세지 박스를 닫습니다.
            dismiss();
        }
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening starts on each resume and stops on each pause, so the sensor is held only
        // while the dialog is in front; the cancel from a pause reaches the helper as a cancel
        // error, which it ignores.
        mFingerprintUiHelper.startListening(mCryptoObject);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFingerprintUiHelper.stopListening();
    }

    public void setCryptoObject(FingerprintManagerCompat.CryptoObject cryptoObject) {
        this.mCryptoObject = cryptoObject;
    }

    @Override
    public void onAuthenticated() {
        // Callback from FingerprintUiHelper. Let the activity know that authentication was
        // successful.
        secretAuthorize.success();
        dismiss();
    }

    /**
     * dismiss does not trigger onCancel, so none of the SecretAuthorize methods runs on this path.
     */
    @Override
    public void onError() {
        // Callback from FingerprintUiHelper on an authentication error; closes the dialog.
        dismiss();

    }

    public void setCallback(SecretAuthorize secretAuthorize){
        this.secretAuthorize = secretAuthorize;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        secretAuthorize.cacel();
    }
}
