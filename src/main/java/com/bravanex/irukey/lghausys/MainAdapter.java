/*
 * ArrayAdapter that never uses its own array: the count and items are read from the AccM
 * singleton's accountInfoList on every call, so AccM.refreshInfoList must run after any change and
 * before notifyDataSetChanged. Each row shows title and description, a star that toggles the
 * bookmark, a delete icon with a confirm dialog, and a tap target that opens Passlock in mode 10
 * for that position. After a delete, the adapter broadcasts Broadcast_MainReceive_Action, which
 * ListFragment listens for to reload and re-choose between list and guide.
 */
package com.bravanex.irukey.lghausys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
    /**
     * Shared with ListFragment's IntentFilter; sent only after a confirmed delete.
     */
    public static final String Broadcast_MainReceive_Action ="com.bravanex.irukeykicox.MainAdapter";

    private Context ctx;
    private Typeface font;

    private AccM accountManager;
    private DeleteDialog mDeleteDialog;

    /**
     * Loads the AccM list at construction, so the first getCount already reflects stored accounts.
     */
    public MainAdapter(Context context) {
        super(context, R.layout.listitem_main);
        ctx = context;

        accountManager = AccM.getInstance(context);
        accountManager.refreshInfoList();
    }

    public MainAdapter(Context ctx, int resId) {
        super(ctx, resId);
        this.ctx = ctx;
    }

    /**
     * Overridden so the list view sees AccM's list as of its last refresh rather than the empty
     * internal ArrayAdapter list.
     */
    @Override
    public int getCount() {
        return AccM.getInstance(ctx).getCount();
    }

    /**
     * position must lie in 0..getCount()-1; a stale index after a change without refresh throws
     * from the list.
     */
    @Override
    public AccI getItem(int position) {
        return AccM.getInstance(ctx).accountInfoList.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AccI user = getItem(position);
        View row = convertView;
        // Recycled rows are reused, but listeners are attached again on every call so they capture
        // the current user and position.
        if (row == null) {
            final LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.listitem_main, null);
        }


        TextView nameText = row.findViewById(R.id.text_name);
        TextView descText = row.findViewById(R.id.text_desc);
        final ImageView bookmark = row.findViewById(R.id.image_star);
        ImageView delete = row.findViewById(R.id.image_delete);


        // An icon name of "0" shows bookmark_on; any other value shows bookmark_off.
        if(user.getIconName().equals("0")){
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                bookmark.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bookmark_on));
            }else{
                bookmark.setImageDrawable(getContext().getDrawable(R.drawable.bookmark_on));
            }
        }else{
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                bookmark.setImageDrawable(getContext().getResources().getDrawable(R.drawable.bookmark_off));
            }else{
                bookmark.setImageDrawable(getContext().getDrawable(R.drawable.bookmark_off));
            }
        }

        nameText.setText(user.getTitle());
        descText.setText(user.getDesc());


        // Toggles between "0" and "1" by column id, reloads AccM, then redraws; the new star comes
        // from the reloaded item because the captured user still holds the old value.
        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(user.getIconName().equals("0")) {
                    accountManager.editAccountBookmark(Integer.toString(user.getColumnId()), "1");
                }else{
                    accountManager.editAccountBookmark(Integer.toString(user.getColumnId()), "0");

                }
                accountManager.refreshInfoList();

                notifyDataSetChanged();
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle(R.string.str_settings_data_remove_title);
                builder.setMessage(ctx.getString(R.string.str_settings_data_remove_message, getItem(position).getTitle()));
                builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes by list position, then broadcasts so ListFragment reloads and
                        // switches to the guide if no accounts remain.
                        delete(position);
                        getContext().sendBroadcast(new Intent(MainAdapter.Broadcast_MainReceive_Action));


                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        // A row tap opens Passlock with mode 10 and the row's position as extras.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent  = new Intent(getContext(),Passlock.class);
                intent.putExtra(Passlock.MODE,10);
                intent.putExtra(Passlock.ENTER_ITEM_POSITION, position);
                getContext().startActivity(intent);
            }
        });
        return row;
    }


    /**
     * Deletes by index in AccM's list, then reloads it so the remaining positions line up with the
     * list again.
     */
    public synchronized void delete(int position) {
        accountManager.deleteAccount(position);
        accountManager.refreshInfoList();
    }

    /**
     * Only reloads AccM; the caller must call notifyDataSetChanged afterwards, as ListFragment's
     * receiver does.
     */
    public void refreshData() {
        accountManager.refreshInfoList();
    }

}
