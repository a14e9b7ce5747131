/*
 * Feeds a list with rows read straight from the shared AccM instance's accountInfoList, not from
 * the ArrayAdapter's own storage: getCount and getItem both go through AccM.getInstance(ctx).
 * getView fills each row with a title, a description and a star image picked by the item's icon
 * name, then sets four click handlers. The star flips the icon name between "0" and "1" through
 * AccM, reloads the list and redraws it. The delete icon confirms in a dialog, removes the entry
 * and sends Broadcast_MainReceive_Action. The PC button and the row itself open Passlock with the
 * row position.
 */
package com.bravanex.irukey.doosan;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class MainAdapter extends ArrayAdapter<AccI> {
    private final String TAG = "MainAdapter";
    public static final String Broadcast_MainReceive_Action = "com.bravanex.irukeykicox.MainAdapter";

    private Typeface font;
    private Context ctx;
    private DeleteDialog mDeleteDialog;
    private AccM accountManager;

    public MainAdapter(Context context) {
        super(context, R.layout.listitem_main);
        ctx = context;
        // The list is loaded here so that the first getCount call already sees the stored
        // accounts.
        accountManager = AccM.getInstance(context);
        accountManager.refreshInfoList();
    }

    /**
     * Unlike the one-argument constructor, this one neither fetches AccM into accountManager nor
     * refreshes its list.
     */
    public MainAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        ctx = context;
    }

    @Override
    public int getCount() {
        // The count comes from AccM, so items passed to the inherited add() would not change it.
        return AccM.getInstance(ctx).getCount();
    }

    @Override
    public AccI getItem(int position) {
        // The position must lie within accountInfoList, which only changes when refreshInfoList
        // runs.
        return AccM.getInstance(ctx).accountInfoList.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final AccI user = getItem(position);

        // A recycled row keeps its old texts and listeners, so every field and listener below is
        // set again on each call.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.listitem_main, null);
        }

        TextView nameText = convertView.findViewById(R.id.text_name);
        TextView descText = convertView.findViewById(R.id.text_desc);

        ImageView starBtnImage = convertView.findViewById(R.id.image_star);
        ImageView deleteBtnImage = convertView.findViewById(R.id.image_delete);
        ImageView pcLoginBtn = convertView.findViewById(R.id.btn_pc_login);

        // An icon name of "0" shows bookmark_on; any other value shows bookmark_off.
        if(user.getIconName().equals("0")) {
            // Context.getDrawable exists only from API 21, so older devices load the drawable
            // through Resources.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                starBtnImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bookmark_on));
            } else {
                starBtnImage.setImageDrawable(getContext().getDrawable(R.drawable.bookmark_on));
            }
        }else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                starBtnImage.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bookmark_off));
            } else {
                starBtnImage.setImageDrawable(getContext().getDrawable(R.drawable.bookmark_off));
            }
        }
        nameText.setText(user.getTitle());
        descText.setText(user.getDesc());

        // 별모양 버튼(즐겨찾기 추가 or 해제)
        starBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.getIconName().equals("0")) {
                    // A star showing "0" is set to "1" and the reverse; the column id is passed as
                    // a string.
                    accountManager.editAccout_bookmark(Integer.toString(user.getColumnId()), "1");
                }else{
                    accountManager.editAccout_bookmark(Integer.toString(user.getColumnId()), "0");
                }

                // The list is reloaded before notifyDataSetChanged so that the redraw reads the
                // new icon name.
                accountManager.refreshInfoList();
                notifyDataSetChanged();
            }
        });

        deleteBtnImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is kept in a field so the inner listeners can dismiss it; each tap
                // replaces the reference.
                mDeleteDialog = new DeleteDialog(getContext(),
                        getContext().getResources().getString(R.string.message_title_delete),
                             new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position captured when the row was drawn is the index that gets
                            // deleted.
                            delete(position);

                            Intent mainIntent = new Intent(Broadcast_MainReceive_Action);
                            getContext().sendBroadcast(mainIntent);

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


        // pc 로그인
        pcLoginBtn.setClickable(true);
        pcLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passIntent = new Intent(getContext(), Passlock.class);
                // Mode 9 here and mode 10 for a row tap tell Passlock which control was used.
                passIntent.putExtra(Passlock.MODE, 9);
                passIntent.putExtra(Passlock.ENTER_ITEM_POSITION, position);
                getContext().startActivity(passIntent);
            }
        });

        // list 클릭
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent passIntent = new Intent(getContext(), Passlock.class);
                passIntent.putExtra(Passlock.MODE, 10);
                passIntent.putExtra(Passlock.ENTER_ITEM_POSITION, position);
                getContext().startActivity(passIntent);
            }
        });
        return convertView;
    }

    // 해당 아이템 삭제 후 계정 리스트 갱신
    synchronized public void delete(int index){
        accountManager.deleteAccount(index);
        accountManager.refreshInfoList();
    }

    /**
     * Reloads the account list without redrawing; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void refreshData(){
        accountManager.refreshInfoList();
    }
}
