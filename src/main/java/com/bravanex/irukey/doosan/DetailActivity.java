/*
 * Shows one account's code screen and a menu of actions for that account. onCreate reads
 * "position" from the Intent and finishes at once if it is missing. Otherwise it adds a CodeF
 * fragment that gets the same position as an argument. The custom action bar's left button closes
 * the screen, and its right button opens a menu for viewing, editing or deleting the account, each
 * acting through AccM by that position. The static contexta points at the live instance from
 * onCreate until onDestroy.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private CodeF codeFragment_;
    private FragmentTransaction fragmentTransaction_;
    private AccM accountManager_;
    private int position = -1;

    private TextToSpeech instance_TTS;
    private DeleteDialog mDeleteDialog;
    /**
     * Set in onCreate and cleared in onDestroy only if it still refers to this instance, so a
     * newer instance's value is not wiped.
     */
    public static Activity contexta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        contexta = this;
        Intent intent = getIntent();
        position = intent.getIntExtra("position", -1);

        if (position < 0) {
            finish();
            return;
        }

        accountManager_ = AccM.getInstance(this);

        setActionBar();

        FragmentManager fragmentManager = getFragmentManager();
        codeFragment_ = new CodeF();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        // CodeF reads the position in its setArguments override, so the argument is set here
        // before the transaction commits.
        codeFragment_.setArguments(bundle);

        fragmentTransaction_ = fragmentManager.beginTransaction();
        fragmentTransaction_.add(R.id.fragment, codeFragment_);
        fragmentTransaction_.commit();
    }

    @Override
    protected void onDestroy() {
        if (contexta == this) contexta = null;
        super.onDestroy();
    }

    private void setActionBar() {
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setCustomView(R.layout.custom_actionbar_detail);
        mActionBar.setDisplayShowTitleEnabled(false);
        mActionBar.setDisplayUseLogoEnabled(false);
        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowCustomEnabled(true);
        // The custom view's parent must be a Toolbar or this cast throws; zero insets let the
        // custom bar span the full width.
        Toolbar parent =(Toolbar) mActionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        View actionbar = mActionBar.getCustomView();

        LinearLayout menu_left = actionbar.findViewById(R.id.menubutton_left);
        menu_left.setOnClickListener(this);

        LinearLayout menu_right = actionbar.findViewById(R.id.menubutton_right);
        menu_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.menubutton_right) {
            showMenu();
        } else if (id == R.id.menubutton_left) {
            goBack();
        }
    }

    /**
     * Each dialog gets a fresh title view showing the account's current title.
     */
    private View getDialogTitleView() {
        View dialogTitle = getLayoutInflater().inflate(R.layout.custom_dialog_title, null);
        TextView title = dialogTitle.findViewById(R.id.title);
        title.setText(getAccount().getTitle());

        return dialogTitle;
    }

    private void showMenu() {
        String[] items = {
                getString(R.string.dialog_details),
                getString(R.string.dialog_edit),
                getString(R.string.dialog_delete)
        };

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCustomTitle(getDialogTitleView());

        dialog.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selection) {
                // Selections index into the items array, so reordering that array means reordering
                // these checks.
                if (selection == 0)
                    viewDetails();
                else if (selection == 1)
                    editDetails();
                else if (selection == 2)
                    viewDelete();
            }
        });

        dialog.show();
    }

    private void goBack() {
        finish();
    }

    private AccI getAccount() {
        return accountManager_.getAccountInfo(position);
    }

    private void editDetails() {

        AccI info = getAccount();
        final String title = info.getTitle();
        String desc = info.getDesc();

        final View innerView = getLayoutInflater().inflate(R.layout.dialog_edit_details, null);
        final TextView Title = innerView.findViewById(R.id.edit_name);
        final EditText Desc = innerView.findViewById(R.id.edit_desc);

        Title.setText(title);
        Desc.setText(desc);

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCustomTitle(getDialogTitleView());
        dialog.setView(innerView);

        // Builder buttons close the dialog after their listener runs, so when the new title is
        // already taken the dialog still closes, without saving.
        dialog.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int selection) {
                TextView name = innerView.findViewById(R.id.edit_name);
                EditText desc = innerView.findViewById(R.id.edit_desc);

                String newTitle = name.getText().toString();
                String newDesc  = desc.getText().toString();

                // Keeping the same title skips the duplicate check, so only the description
                // changes; a new title is saved only if accountDb does not already have it.
                if (title.equals(newTitle)) {
                    saveEditing(position, newTitle, newDesc);
                    dialogInterface.dismiss();
                } else if (AccM.accountDb.dataExists(newTitle)) {
                    // a different account already uses this title
                } else {
                    saveEditing(position, newTitle, newDesc);
                    dialogInterface.dismiss();
                }
            }
        });

        dialog.setNegativeButton(R.string.button_cancel, null);
        dialog.create().show();
    }

    private void viewDetails() {
        AccI info = getAccount();
        View innerView = getLayoutInflater().inflate(R.layout.dialog_view_details, null);

        TextView Title = innerView.findViewById(R.id.text_name);
        TextView Desc = innerView.findViewById(R.id.text_desc);

        Title.setText(info.getTitle());
        Desc.setText(info.getDesc());

        View layoutURL = innerView.findViewById(R.id.layout_url);
        String Url = info.getMurl();

        // The URL row is shown only for a non-empty URL; otherwise it keeps the visibility set in
        // the layout.
        if (Url != null && !Url.equals("")) {
            TextView text_url = innerView.findViewById(R.id.text_url);
            text_url.setText(Url);
            layoutURL.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setCustomTitle(getDialogTitleView());
        dialog.setView(innerView);

        dialog.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int selection) {
                dialogInterface.dismiss();
            }
        });

        dialog.create().show();
    }

    /**
     * The top button deletes the account and closes this screen; the bottom button only dismisses
     * the dialog.
     */
    private void viewDelete() {
        mDeleteDialog = new DeleteDialog(this, getResources().getString(R.string.message_title_delete),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        delete();

                        mDeleteDialog.dismiss();
                    }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDeleteDialog.dismiss();
            }
        });

        mDeleteDialog.show();
    }

    /**
     * Finishes right after deleting, so this screen stops refreshing the code for that position.
     */
    public synchronized void delete() {
        accountManager_.deleteAccount(position);
        finish();
    }

    /**
     * Saves through AccM and confirms with a short toast; callers pass the position this activity
     * was opened with.
     */
    private void saveEditing(int position, String title, String desc) {
        accountManager_.editAccount(position, title, desc);
        Toast.makeText(this, getString(R.string.message_saved), Toast.LENGTH_SHORT).show();
    }
}
