/*
 * Sets, changes or checks the app password, reading the mode and an account position from its
 * intent. onCreate shows the prompt and, outside mode 2, passes at once when no password is set,
 * or else offers a fingerprint dialog or the Spass listener. onClick checks typed entries through
 * AppM, which holds the stored password, the failure count and the lock-out. Success on any path
 * reaches passed(), which in mode 4 sets newPassword so that the next OK stores a new password,
 * and otherwise opens MainActivity for the account.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.samsung.android.sdk.pass.SpassFingerprint;

/**
 * App password screen. Mode 2 sets the password, mode 4 changes it (the current one first), modes
 * 10 and 9 check it before the account at ENTER_ITEM_POSITION is shown or sent to a PC.
 */
public class Passlock extends AppCompatActivity implements View.OnClickListener {
    public static final String MODE = "MODE";
    public static final String ENTER_ITEM_POSITION = "ENTER_ITEM_POSITION";
    /**
     * Set in onCreate to the latest instance; the tests reset it to null between runs.
     */
    public static Activity contexta;

    private AppM appManager;
    private int mode;
    private int position;
    /** In mode 4, true once the current password has been checked. */
    private boolean newPassword = false;
    private TextView messageText;
    private EditText passwordEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_passlock);
        contexta = this;
        appManager = AppM.getInstance(this);
        // A missing extra means mode 2, setting a password.
        mode = getIntent().getIntExtra(MODE, 2);
        position = getIntent().getIntExtra(ENTER_ITEM_POSITION, 0);

        messageText = findViewById(R.id.text_passlock);
        passwordEdit = findViewById(R.id.edit_password);
        findViewById(R.id.btn_passlock_ok).setOnClickListener(this);
        messageText.setText(mode == 2 ? R.string.passlock_new : R.string.passlock_enter);

        // Mode 2 has no current password to check, so it offers no fingerprint prompt.
        if (mode == 2) return;
        // With no password set there is nothing to check.
        if (!appManager.isPasswordEnabled()) {
            passed();
        } else if (appManager.isSpassEnabled() && Utils.isFingerprintAuthAvailable(this)) {
            showFingerprint();
        } else if (appManager.isSpassAvailable()) {
            appManager.showSpass(new SpassFingerprint.IdentifyListener() {
                @Override
                public void onFinished(int eventStatus) {
                    if (eventStatus == SpassFingerprint.STATUS_AUTHENTIFICATION_SUCCESS) {
                        appManager.passwordSuccess();
                        passed();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        String entry = passwordEdit.getText().toString();
        // The field is cleared before any check, so each attempt, right or wrong, starts from an
        // empty field.
        passwordEdit.setText("");
        if (entry.isEmpty()) {
            messageText.setText(R.string.passlock_empty);
            return;
        }
        // In mode 2, or in mode 4 once the current password has passed, the entry is stored
        // unchecked and RESULT_OK goes back to the caller.
        if (mode == 2 || newPassword) {
            appManager.setPasswordStatus(true, entry);
            appManager.markFirstStartDone();
            setResult(RESULT_OK);
            finish();
            return;
        }
        // Lock-out is checked before the comparison, so even the right password is refused while
        // locked out.
        if (appManager.isLockedOut()) {
            messageText.setText(appManager.getLockOutMessage());
            return;
        }
        if (!entry.equals(appManager.getOldPassword())) {
            appManager.passwordFail();
            // Lock-out is read again after the failure is counted, so the attempt that triggers it
            // shows the lock-out message.
            messageText.setText(appManager.isLockedOut() ? appManager.getLockOutMessage() : getString(R.string.passlock_wrong));
            return;
        }
        appManager.passwordSuccess();
        passed();
    }

    private void showFingerprint() {
        FingerprintAuthenticationDialogFragment dialog = new FingerprintAuthenticationDialogFragment();
        dialog.setCallback(new FingerprintAuthenticationDialogFragment.SecretAuthorize() {
            @Override
            public void success() {
                appManager.passwordSuccess();
                passed();
            }

            @Override
            public void fail() {
            }

            @Override
            public void cacel() {
                // The password field stays for typing.
            }
        });
        dialog.show(getFragmentManager(), "fingerprint");
    }

    /** The check is passed: mode 4 goes on to the new password, modes 9 and 10 to the account. */
    private void passed() {
        if (mode == 4) {
            newPassword = true;
            messageText.setText(R.string.passlock_new);
            return;
        }
        Intent intent = new Intent(this, MainActivity.class);
        // Any mode other than 10 that reaches this line is sent as PC.
        intent.putExtra("PassMode", mode == 10 ? "Detail" : "PC");
        intent.putExtra("PassItem", position);
        startActivity(intent);
        finish();
    }
}
