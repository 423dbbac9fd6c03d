package com.sylerel.GroceryShoppingCashRegister;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class MoreAppsDialogBox {

    public AlertDialog dialog;

    /**
     * Lists the developer's other apps from R.array.moreAppIds; choosing one opens its store page.
     * It is called from a worker thread, so the dialog is built and shown on the UI thread.
     */
    public void showMoreAppDialog(final Activity activity) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckNetConnection.loading = new ProgressDialog(activity);
                CheckNetConnection.loading.setMessage("Loading...");
                CheckNetConnection.loading.show();

                final String[] appIds = activity.getResources().getStringArray(R.array.moreAppIds);
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle("More Apps");
                builder.setItems(appIds, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appIds[which])));
                    }
                });
                dialog = builder.create();
                dialog.show();
                CheckNetConnection.loading.dismiss();
            }
        });
    }
}
