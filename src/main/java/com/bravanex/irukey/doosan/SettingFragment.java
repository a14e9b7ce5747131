/*
 * Settings screen. It shows the app version, opens Passlock in mode 4 from the password lock row,
 * toggles the Spass setting through AppM, deletes all accounts through AccM after a confirmation
 * dialog, and shows a help dialog. onAttach fetches the AppM and AccM instances before
 * onCreateView's listeners use them. Deleting accounts also refreshes AccM's list and broadcasts
 * MainAdapter.Broadcast_MainReceive_Action.
 */
package com.bravanex.irukey.doosan;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/*
    설정화면 Fragment.
    스파스 스위치 구현부


 */

public class SettingFragment extends Fragment {
    private Context context_;
    private DeleteDialog mDeleteDialog;
    private HelpDialog mHelpDialog;
    /**
     * Static, so every instance shares these two fields; each onAttach assigns them again.
     */
    private static AppM appManager;
    private static AccM accountManager;

    public SettingFragment() {
        // Required empty public constructor
    }

    /**
     * Runs before onCreateView, so appManager is set when the switch reads isSpassEnabled.
     */
    public void onAttach(Context context) {
        super.onAttach(context);
        context_ = context;
        appManager = AppM.getInstance(context_);
        accountManager = AccM.getInstance(context_);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View mView = inflater.inflate(R.layout.fragment_setting, container, false);
        String versionName;
        TextView text = mView.findViewById(R.id.txt_version);
        try {
            // On NameNotFoundException, txt_version keeps whatever text the layout gives it.
            versionName = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
            text.setText(versionName);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }


        RelativeLayout pwlayout = mView.findViewById(R.id.layout_passlock);
        pwlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passIntent = new Intent(getActivity(), Passlock.class);
                passIntent.putExtra(Passlock.MODE, 4);
                startActivity(passIntent);

            }
        });

        RelativeLayout spasslayout = mView.findViewById(R.id.layout_spass);
        final Switch spassSwitch = mView.findViewById(R.id.spass_switch);
        // Read once when the view is built; the listener compares against this snapshot, not the
        // current stored value.
        final boolean enabled = appManager.isSpassEnabled();
        if (enabled) {
            spassSwitch.setChecked(true);
        } else {
            spassSwitch.setChecked(false);
        }

        spassSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    // Looks up the same switch again from the inflated view.
                    Switch spassSwitch = mView.findViewById(R.id.spass_switch);
                    // On devices passing this check the checked state is stored directly.
                    if (Utils.isFingerprintAuthAvailable(getActivity().getApplicationContext())) {
                        //SPass를 지원하는 기기
                        System.out.println("SGTEST - Spass Set - " + isChecked);
                        appManager.setSpassEnable(isChecked);

                        // Setting an already checked switch to checked does not fire the listener
                        // again.
                        spassSwitch.setChecked(true);

                    } else {
                        //SPass를 지원하지 않는 기기
                        if (appManager.isSpassRegistered()) {
                            //SPass등록된 상태
                            if (!enabled) {
                                // When Spass is registered but was off at view creation, Passlock
                                // opens in mode 2 for request code 2014, and nothing on this path
                                // stores the setting.
                                Intent in = new Intent(context_, Passlock.class);
                                in.putExtra(Passlock.MODE, 2);
                                startActivityForResult(in, 2014);
                            } else {
                                appManager.setSpassEnable(isChecked);
                                spassSwitch.setChecked(true);
                            }
                        } else {
                            //SPass등록되지 않은 상태
                            new AlertDialog.Builder(context_).show();
                        }
                    }
                } else {
                    // Turning the switch off stores false without any check.
                    appManager.setSpassEnable(false);

                }
            }
        });

        RelativeLayout delLayout = mView.findViewById(R.id.layout_delaccount);
        delLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first listener confirms the deletion and the second only closes the dialog.
                mDeleteDialog = new DeleteDialog(getContext(), getContext().getResources().getString(R.string.message_title_delete), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //기기등록 삭제
                        deleteAccount();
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
        });

        RelativeLayout helpLayout = mView.findViewById(R.id.layout_help);
        helpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mHelpDialog = new HelpDialog(getContext(), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mHelpDialog.dismiss();
                    }
                });
                mHelpDialog.show();
            }
        });

        return mView;
    }
    private void deleteAccount() {
        // Order matters: the list is refreshed after deletion and before the broadcast, so
        // receivers of the action see the emptied state.
        accountManager.deleteAllAccount();
        accountManager.refreshInfoList();
        context_.sendBroadcast(new Intent(MainAdapter.Broadcast_MainReceive_Action));
    }

    @Override
    public void onResume() {
        super.onResume();


    }


}
