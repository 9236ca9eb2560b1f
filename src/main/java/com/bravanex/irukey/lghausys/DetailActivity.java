/*
 * Shows one account, picked by the "position" intent extra, by hosting a CodeF fragment for that
 * position under a custom action bar. The bar's left button finishes the activity, and the right
 * one opens a menu of details, edit and delete dialogs. Each dialog reads the account again
 * through accountManager_.getAccountInfo(position). Edits go to editAccount, and deletion goes to
 * deleteAccount, after which the activity finishes. The static contexta exposes the current
 * instance to other code.
 */
package com.bravanex.irukey.lghausys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DetailActivity extends AppCompatActivity implements View.OnClickListener {
    private FragmentTransaction fragmentTransaction_;
    private int position = -1;
    private AccM accountManager_;
    private CodeF codeFragment_;
    private TextToSpeech instance_TTS;
    private DeleteDialog mDeleteDialog;
    /**
     * This holds the most recently created instance until it is destroyed.
     */
    public static Activity contexta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        contexta = this;

        // A missing extra yields -1, and the return after finish() keeps the rest of onCreate from
        // running with that index.
        position = getIntent().getIntExtra("position", -1);

        if(position < 0) {
            finish();
            return;
        }

        accountManager_ = AccM.getInstance(this);

        setActionBar();

        // The fragment is added only on first creation. On recreation the FragmentManager restores
        // it, and codeFragment_ stays null.
        if (savedInstanceState == null) {
            FragmentManager fragmentManager = getFragmentManager();
            codeFragment_ = new CodeF();
            Bundle bundle = new Bundle();
            bundle.putInt("position", position);
            codeFragment_.setArguments(bundle);
            fragmentTransaction_ = fragmentManager.beginTransaction();
            fragmentTransaction_.add(R.id.fragment, codeFragment_);
            fragmentTransaction_.commit();

        }
    }

    private void setActionBar() {

        ActionBar actionBar = getSupportActionBar();

        actionBar.setCustomView(R.layout.custom_actionbar_detail);

        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        // Context.getDrawable(int) exists only from API 21, so older devices go through the
        // application's Resources.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
            actionBar.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.navi_bg));
        }
        else{
            actionBar.setBackgroundDrawable(getDrawable(R.drawable.navi_bg));
        }
        // The custom view sits inside the support Toolbar, and zeroing its insets lets the view
        // span the full width.
        Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
        parent.setContentInsetsAbsolute(0, 0);

        View navbarView = actionBar.getCustomView();
        LinearLayout leftButton = navbarView.findViewById(R.id.menubutton_left);
        LinearLayout rightButton = navbarView.findViewById(R.id.menubutton_right);

        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // An older instance destroyed after a newer one was created must not clear the newer
        // reference.
        if (contexta == this) {
            contexta = null;
        }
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
     * Builds the custom title used by every dialog here from the account's current title.
     */
    private View getDialogTitleView() {
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.custom_dialog_title, null);
        TextView titleText = view.findViewById(R.id.title);
        AccI account = getAccount();
        titleText.setText(account.getTitle());
        return view;
    }

    private void showMenu() {
        // The order of items must match the indices checked below: 0 for details, 1 for edit, 2
        // for delete.
        final String[] items = {
                getString(R.string.dialog_details),
                getString(R.string.dialog_edit)
                , getString(R.string.dialog_delete)
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(getDialogTitleView());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    viewDetails();
                } else if (item == 1) {
                    editDetails();
                } else if (item == 2) {
                    viewDelete();
                }
            }
        });
        builder.show();
    }

    private void goBack() {
        finish();
    }

    /**
     * Reads the account afresh on each call, so dialogs reflect earlier edits.
     */
    private AccI getAccount() {
        return accountManager_.getAccountInfo(position);
    }

    private void editDetails() {

        final AccI account = getAccount();
        final String origtitle = account.getTitle();
        final String desc = account.getDesc();

        LayoutInflater inflater = this.getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_edit_details, null);
        final TextView editTitle = view.findViewById(R.id.edit_name);
        final EditText editDesc = view.findViewById(R.id.edit_desc);

        editTitle.setText(origtitle);
        editDesc.setText(desc);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(getDialogTitleView());
        builder.setView(view);


        builder.setPositiveButton(R.string.button_save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String title = editTitle.getText().toString();
                String desc = editDesc.getText().toString();

                // An unchanged title is saved without the duplicate check, which would otherwise
                // match the entry's own title.
                if (origtitle.equals(title)) {
                    saveEditing(position, title, desc);
                    dialog.dismiss();
                    return;
                }

                // a changed title must not collide with an existing entry
                if (AccM.accountDb.dataExists(title)) {
                    // Nothing is saved and no message is shown for a taken title.
                    return;
                }

                saveEditing(position, title, desc);
                dialog.dismiss();
                return;
            }
        });

        builder.setNegativeButton(R.string.button_cancel, null);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    private void viewDetails() {
        AccI account = getAccount();
        LayoutInflater inflater = this.getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_view_details, null);
        TextView vTitle = view.findViewById(R.id.text_name);
        TextView vDesc = view.findViewById(R.id.text_desc);

        vTitle.setText(account.getTitle());
        vDesc.setText(account.getDesc());

        View urlLayout = view.findViewById(R.id.layout_url);
        String url = account.getMurl();
        // The URL row is shown only for a non-null, non-empty URL. Otherwise the layout keeps its
        // own visibility.
        if (!(url == null || url.equals(""))) {
            TextView vUrl = view.findViewById(R.id.text_url);
            vUrl.setText(url);
            urlLayout.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCustomTitle(getDialogTitleView());
        builder.setView(view);
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    private void viewDelete() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.str_settings_data_remove_title);
        AccI account = getAccount();
        // The account title is formatted into the message resource.
        builder.setMessage(getString(R.string.str_settings_data_remove_message, account.getTitle()));
        builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                delete();
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * The activity finishes right after deleting, so no dialog here reads the removed position
     * again.
     */
    synchronized public void delete() {
        accountManager_.deleteAccount(position);
        finish();
    }

    /**
     * Saves by position with both fields, then confirms with a short toast.
     */
    private void saveEditing(int position, String title, String desc) {
        accountManager_.editAccount(position, title, desc);
        Toast.makeText(this, getString(R.string.message_saved), Toast.LENGTH_SHORT).show();
    }

}
