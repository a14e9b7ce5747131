/*
 * Shows a list of accounts and, when a row's title area is tapped, hands that account's rid back
 * to the activity that started this screen. onBindViewHolder fills each row from the AccI list and
 * attaches the click handler. The handler finds the account's index in the engine by matching
 * column ids, asks AccM for the rid at that index, and returns it under the extra "ATA_OTID" with
 * result code 100 before finishing. The context passed in must be an Activity, because binding
 * casts it to one.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.solvelin.rainpass.RainpassJNIWrapper;

import java.util.ArrayList;

public class AppToAppAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Rows are shown in list order; the list may be null, in which case getItemCount reports zero
     * rows.
     */
    private ArrayList<AccI> accountInfoList;
    private Context context;
    private AccM accountManager;

    public AppToAppAdatper(ArrayList<AccI> accountInfoList, Context context) {
        this.accountInfoList = accountInfoList;
        this.context = context;
        this.accountManager = AccM.getInstance(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_codelist, viewGroup, false);
        return new AccountInfoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final AccI accountInfo = accountInfoList.get(position);

        final AccountInfoHolder info = (AccountInfoHolder) holder;
        // Throws ClassCastException at bind time if the adapter was built with a context that is
        // not an Activity.
        final Activity activity = (Activity)context;

        info.text_name.setText(accountInfo.getTitle());
        info.text_desc.setText(accountInfo.getDesc());

        info.layout_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The engine holds every stored account in database order, so the row's account
                // is found there by its column id.
                int index = 0;
                // The search has no upper bound, so the row's column id must match some entry; the
                // index it stops at is then the one passed to getRid.
                while (AccM.accountDb.getColumnId(RainpassJNIWrapper.getInstance().fn_9(index)) != accountInfo.getColumnId()) {
                    index++;
                }
                String rid = accountManager.getRid(index);

                Intent intent = new Intent();
                intent.putExtra("ATA_OTID",rid);
                // The result must be set before finish(), because it is delivered to the caller
                // when the activity finishes.
                activity.setResult(100, intent);
                activity.finish();
            }
        });
    }



    @Override
    public int getItemCount() {
        return accountInfoList == null ? 0 : accountInfoList.size();
    }

    /**
     * Finds the three row views once per inflated item, so binding does not search the layout
     * again.
     */
    public static class AccountInfoHolder extends RecyclerView.ViewHolder {

        private TextView text_name;
        private TextView text_desc;
        private LinearLayout layout_title;

        public AccountInfoHolder(View view) {
            super(view);
            text_name = view.findViewById(R.id.text_name);
            text_desc = view.findViewById(R.id.text_desc);
            layout_title = view.findViewById(R.id.layout_title);
        }
    }
}
