/*
 * Shows a menu dialog for one content id whose only action is reporting that content. The report
 * button dismisses the menu and opens a confirmation prompt; confirming starts ReportTask, which
 * sends the content id and the current user id in the background. Cancelling the menu, pressing
 * either prompt button and cancelling the prompt each call OnCloseListener.onClose when a listener
 * is set. The constructor builds the views before any listener exists, so setListener has to be
 * called after construction.
 */
package com.tornero.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tornero.base.AppInfo;
import com.tornero.base.UserSession;
import com.tornero.content.UserProfile;
import com.tornero.net.WebApi;
import com.tornero.pai.R;
import com.tornero.util.AppUtils;

public class MoreMenuDialog extends Dialog {
    private Activity activity = null;
    private Window window = null;
    private Button reportButton;
    private LinearLayout rootLayout;
    private String contentId;
    private OnCloseListener listener;

    /**
     * Called when the menu flow ends, with no result passed back to the caller.
     */
    public static interface OnCloseListener {
        public void onClose();
    }

    public MoreMenuDialog(Activity activity, String contentId) {
        super(activity);
        this.activity = activity;
        this.contentId = contentId;
        // Runs after activity is assigned above, because bindViews reads activity to size the
        // dialog.
        this.initView();
        this.setCancelable(true);
        this.setTitle("更多操作");
        this.setCanceledOnTouchOutside(true);

        // Back key and touches outside, both enabled above, arrive here; dismiss() calls from the
        // buttons do not, so the report path reports its close from the prompt instead.
        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null)
                    listener.onClose();
            }
        });
    }

    public void setListener(OnCloseListener listener) {
        this.listener = listener;
    }

    public OnCloseListener getListener() {
        return this.listener;
    }

    public void initView() {
        this.setContentView(R.layout.genfeng_join_detail_menu_dialog);
        window = this.getWindow();
        this.bindViews();
    }

    public void bindViews() {
        // The menu takes 80% of the screen width, e.g. a 1080 px screen gives an 864 px wide root
        // layout.
        int dialogWidth = (int) (AppInfo.getScreenWidth(activity, 0) * 0.8f);

        rootLayout = (LinearLayout) window.findViewById(R.id.menu_dialog_root);
        ViewGroup.LayoutParams lp = rootLayout.getLayoutParams();
        lp.width = dialogWidth;
        rootLayout.setLayoutParams(lp);

        reportButton = (Button) window.findViewById(R.id.report_btn);
        reportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing instead of cancelling keeps the onCancel handler above from firing,
                // so the close is reported by the prompt rather than here.
                dismiss();
                
                showReportConfirm();
            }
        });
    }

    public void showReportConfirm() {
        // The prompt is built on the activity because this dialog has just been dismissed.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage("你确定要举报本信息含有色情以及其他不符合所在地区法律等不适宜的内容吗?");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dismiss();

                // The report runs off the UI thread, and onClose is called right away rather than
                // after the request finishes.
                new ReportTask().execute();

                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                dismiss();
                
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        builder.setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (listener != null)
                    listener.onClose();
            }
        });
        builder.setCancelable(true);
        builder.create();
        builder.show();
        
    }

    /**
     * An inner class so the background call can read the enclosing dialog's contentId.
     */
    public class ReportTask extends AsyncTask<Void, Void, Void> {
            @Override
            protected void onPreExecute() {
                // Runs on the UI thread before the request, so the thanks toast appears whatever
                // the request's outcome.
                AppUtils.showToast("谢谢您的反馈", 10);
                super.onPreExecute();
            }
            
            protected Void doInBackground(Void... arg0) {
                UserProfile profile = UserSession.getCurrentProfile();
                // With no signed-in profile an empty user id is sent.
                String userId = profile != null ? profile.getId() : "";
                WebApi.reportHarmful(contentId, userId);
                return null;
            }
        };
}
