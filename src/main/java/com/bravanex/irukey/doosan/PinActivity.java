/*
 * Collects a six-digit PIN from an on-screen grid keypad and passes it, with the string from the
 * launching intent's Utils.RESULT_QRCODE_EXTRA, to AccM.addAccount. ImageAdapter fills the
 * GridView with twelve key images tagged 1 to 12, and taps reach onClick, which appends a digit or
 * deletes the last one. Each text change reaches afterTextChanged, which shows one marker per
 * entered digit. On the sixth digit it sets loading and posts runnable after 500 ms. Depending on
 * the result code, runnable opens MainActivity, shows a dialog or a toast, then clears loading and
 * the field.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/*
    PIN화면 액티비티.
 */

public class PinActivity extends AppCompatActivity implements View.OnClickListener,
        TextWatcher {
    private EditText editPin;
    /**
     * Static reference to a live instance; onDestroy clears it only while it still points at that
     * instance.
     */
    public static Activity contexta;
    private GridView gridview;
    /**
     * String received in the launching intent, passed as the second argument of addAccount.
     */
    private String result;
    private InputMethodManager imm;

    private ImageView marker1, marker2, marker3, marker4, marker5, marker6;

    /**
     * True from the sixth digit until runnable finishes; while set, afterTextChanged returns at
     * once, so markers stay put and no second runnable is posted.
     */
    private Boolean loading = false;

    private AccM accountManager;

    /**
     * Created with no Looper argument during construction on the main thread, so runnable runs on
     * the UI thread where it touches views and dialogs.
     */
    Handler handler = new Handler();
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Only the first six characters are used, because keys tapped during the 500 ms delay
            // are still appended by onClick. For example, "1234567" yields "123456".
            String pass = editPin.getText().toString().substring(0, 6);
            int res = accountManager.addAccount(pass, result);
            // A result of 0 or more counts as success; -1 and -2 show the same title with
            // different messages; -3 toasts and returns to MainActivity. Any other negative value
            // only resets the field below.
            if (res >= 0) {
                Intent intent = new Intent(PinActivity.this, MainActivity.class);
                // CLEAR_TOP brings an existing MainActivity to the top and closes what lies above
                // it; TabInit 0 is passed along.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TabInit", 0);
                PinActivity.this.startActivity(intent);
                // The result is set before finish() so the caller sees RESULT_OK; the -3 branch
                // below finishes without setting one, which leaves the default RESULT_CANCELED.
                PinActivity.this.setResult(RESULT_OK);
                PinActivity.this.finish();
            } else if (res == -1) {
                new AlertDialog.Builder(PinActivity.this)
                        .setTitle(getString(R.string.pin_dialog_title))
                        .setMessage(getString(R.string.pin_dialog_message))
                        .setNegativeButton(getString(R.string.button_ok), null)
                        .show();
            } else if (res == -2) {
                new AlertDialog.Builder(PinActivity.this)
                        .setTitle(getString(R.string.pin_dialog_title))
                        .setMessage(getString(R.string.pin_dialog_message2))
                        .setNegativeButton(getString(R.string.button_ok), null)
                        .show();
            } else if (res == -3) {
                Toast.makeText(PinActivity.this, R.string.pin_toast_updated, Toast.LENGTH_LONG).show();
                Intent intent = new Intent(PinActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("TabInit", 0);
                PinActivity.this.startActivity(intent);
                PinActivity.this.finish();
            }
            // Runs after every branch. loading is cleared before the text so that setText("")
            // reaches afterTextChanged with length 0 and hides all six markers.
            loading = false;
            editPin.setText("");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the most recently created instance until it is destroyed; each onCreate replaces it.
        contexta = this;
        Intent intent = getIntent();
        setContentView(R.layout.activity_pin);
        result = intent.getStringExtra(Utils.RESULT_QRCODE_EXTRA);
        // finish() does not return from onCreate, so init() still runs and the views are still set
        // up.
        if (null == result) {
            finish();
        }

        init();

    }

    private void init() {
        accountManager = AccM.getInstance(this);
        editPin = findViewById(R.id.edit_pin);
        editPin.addTextChangedListener(this);

        gridview = findViewById(R.id.gridview);
        // The activity itself is the adapter's click listener, so key taps arrive in onClick.
        ImageAdapter imageAdapter = new ImageAdapter(this, this);
        gridview.setAdapter(imageAdapter);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The PIN is entered only through the grid keypad, so the soft keyboard is hidden. The
        // window has no token yet, so the window's input mode keeps it hidden.
        imm.hideSoftInputFromWindow(editPin.getWindowToken(), 0);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN keeps the keyboard hidden whenever the window gains
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        // Marker n becomes visible once n digits are in editPin.
        marker1 = findViewById(R.id.marker1);
        marker2 = findViewById(R.id.marker2);
        marker3 = findViewById(R.id.marker3);
        marker4 = findViewById(R.id.marker4);
        marker5 = findViewById(R.id.marker5);
        marker6 = findViewById(R.id.marker6);


    }

    @Override
    protected void onDestroy() {
        // Drops a pending runnable before editPin is nulled, so a PIN posted just before leaving
        // is never submitted.
        handler.removeCallbacks(runnable);
        editPin = null;
        if (contexta == this) contexta = null;
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The action bar is configured here, after onCreate has run.
        setActionBar();
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setCustomView(R.layout.custom_actionbar);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Context.getDrawable(int) exists from API 21; older versions go through
        // Resources.getDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            actionBar.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.navi_bg));
        } else {
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.navi_bg));
        }
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        // Zero insets let the custom view span the full toolbar width.
        parent.setContentInsetsAbsolute(0, 0);
        View action_bar_back = actionBar.getCustomView();
        TextView text_title = action_bar_back.findViewById(R.id.text_title);
        text_title.setText(R.string.pin_title);
        LinearLayout custom_layout = action_bar_back.findViewById(R.id.menubutton_left);

        // The left menu button closes the screen without submitting anything.
        custom_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Tag values match ImageAdapter's position + 1: positions 0–8 give tags 1–9, which equal their
     * digits; position 9 is the blank cell (10); position 10 is zero (11); position 11 is delete
     * (12).
     */
    interface KEYTAG {
        public int KEY1 = 1;
        public int KEY2 = 2;
        public int KEY3 = 3;
        public int KEY4 = 4;
        public int KEY5 = 5;
        public int KEY6 = 6;
        public int KEY7 = 7;
        public int KEY8 = 8;
        public int KEY9 = 9;
        public int EMPTY =10;
        public int KEY0 =11;
        public int DEL = 12;

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (loading) return;
        // Cases 2 to 5 only show their own marker and hide later ones, relying on earlier markers
        // already shown. For example, going from "12" to "123" shows marker3, and deleting back to
        // "12" hides marker3 through case 2.
        switch (s.toString().length()) {
            case 0:
                marker1.setVisibility(View.INVISIBLE);
                marker2.setVisibility(View.INVISIBLE);
                marker3.setVisibility(View.INVISIBLE);
                marker4.setVisibility(View.INVISIBLE);
                marker5.setVisibility(View.INVISIBLE);
                marker6.setVisibility(View.INVISIBLE);
                break;
            case 1:
                marker1.setVisibility(View.VISIBLE);
                marker2.setVisibility(View.INVISIBLE);
                marker3.setVisibility(View.INVISIBLE);
                marker4.setVisibility(View.INVISIBLE);
                marker5.setVisibility(View.INVISIBLE);
                marker6.setVisibility(View.INVISIBLE);
                break;
            case 2:
                marker2.setVisibility(View.VISIBLE);
                marker3.setVisibility(View.INVISIBLE);
                marker4.setVisibility(View.INVISIBLE);
                marker5.setVisibility(View.INVISIBLE);
                marker6.setVisibility(View.INVISIBLE);
                break;
            case 3:
                marker3.setVisibility(View.VISIBLE);
                marker4.setVisibility(View.INVISIBLE);
                marker5.setVisibility(View.INVISIBLE);
                marker6.setVisibility(View.INVISIBLE);
                break;
            case 4:
                marker4.setVisibility(View.VISIBLE);
                marker5.setVisibility(View.INVISIBLE);
                marker6.setVisibility(View.INVISIBLE);
                break;
            case 5:
                marker5.setVisibility(View.VISIBLE);
                marker6.setVisibility(View.INVISIBLE);
                break;
            case 6:
                marker6.setVisibility(View.VISIBLE);
                // Reaching exactly six digits locks further updates until runnable has run.
                loading = true;
                break;
            default:
                break;
        }

        // With loading now set, later taps return at the top, so one runnable is posted per
        // completed PIN.
        if (s.toString().length() >= 6) {
            handler.postDelayed(runnable, 500);
        }


    }

    @Override
    public void onClick(View v) {
        // Views without a tag are ignored.
        Object tag = v.getTag();
        if (tag != null) {
            int tagNum = (Integer) tag;

            String beforeValue =  editPin.getText().toString();
            // Tags 1–9 become their own digit; tag 11 becomes "0" and tag 10 adds nothing.
            String unitValue = String.valueOf(tagNum);
            if (tagNum == KEYTAG.KEY0) {
                unitValue = "0";
            }
            else if (tagNum == KEYTAG.EMPTY) {
                unitValue = "";
            }

            if(tagNum == KEYTAG.DEL) {

                // Delete on an empty field does nothing; otherwise it removes the last character,
                // which triggers afterTextChanged with the shorter length.
                int len = editPin.getText().length();
                if(len > 0)
                    editPin.getText().delete(len -1, len);
            }
            else
                // 그냥 이어붙임.
                editPin.setText(beforeValue+unitValue);


        }
    }

    /**
     * Builds the twelve keypad cells in a 3×4 order: digits 1–9, blank, 0, delete.
     */
    public class ImageAdapter extends BaseAdapter {

        private Context mContext;
        private View.OnClickListener listener;
        /**
         * Order must stay aligned with KEYTAG, since each cell's tag is its index + 1.
         */
        private Integer[] mThumbBack = {
                R.drawable.drawable_key1, R.drawable.drawable_key2,
                R.drawable.drawable_key3, R.drawable.drawable_key4,
                R.drawable.drawable_key5, R.drawable.drawable_key6,
                R.drawable.drawable_key7, R.drawable.drawable_key8,
                R.drawable.drawable_key9, R.drawable.keyblank,
                R.drawable.drawable_key0 , R.drawable.drawable_keyx};


        public ImageAdapter(Context c, View.OnClickListener listener) {
            mContext = c;
            this.listener = listener;
        }

        public int getCount() {
            return mThumbBack.length;
        }

        /**
         * The grid uses only getView, so items and ids are placeholders.
         */
        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        // create a new ImageView for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            if (convertView == null) {
                imageView = new ImageView(mContext);
            } else {
                imageView = (ImageView) convertView;
            }
            // The tag and image are set on every bind, so a recycled convertView takes on the tag
            // of its new position.
            imageView.setTag(position+1);
            imageView.setImageResource(mThumbBack[position]);
            // The blank cell returns before this call attaches the listener.
            if(position==9){
                imageView.setClickable(true);
                return imageView;
            }
            imageView.setClickable(true);
            imageView.setOnClickListener(listener);

            return imageView;
        }


    }
}
