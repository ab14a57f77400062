/*
 * Backs a ListView of download tasks. Tasks without a URL become bold header rows that cannot be
 * clicked. The other tasks get a row view built by reflection from the configured
 * DownloadDataItemView subclass and bound through the DownloadTaskManager; a click on a row's
 * button goes to onItemClick. refreshTask steps a task through its states: it clears files and
 * checks free space before starting, and it also pauses, resumes, or offers deletion once a task
 * is finished. The confirm dialog sends a report and then calls refreshTask. The delete dialog
 * removes a province's offline data and resets its task to EMPTY.
 */
package com.evleria.download;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.StatFs;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.maplet.offlinedownload.ProvinceDownloadTask;
import com.evleria.maplet.offlinedownload.ProvinceListActivity;
import com.evleria.widget.CustomAlertDialog;

import java.io.File;
import java.lang.reflect.Constructor;
import java.util.ArrayList;

import unnamed.DownloadTaskManager;
import unnamed.ReportExecutor;
import unnamed.ZoneKey;

public class DownloadListAdapter extends BaseAdapter {
    protected Context context;
    protected ArrayList<DownloadTask> items;
    protected DownloadTaskManager taskManager;

    /**
     * Must have a public constructor that takes only a Context, because getView looks that
     * constructor up by reflection.
     */
    protected Class<? extends DownloadDataItemView> itemViewClass;

    public DownloadListAdapter(Context context, DownloadTaskManager taskManager, Class<? extends DownloadDataItemView> itemViewClass) {
        this.context = context;
        this.items = new ArrayList<DownloadTask>();
        this.taskManager = taskManager;
        this.itemViewClass = itemViewClass;
    }

    /**
     * Neither this nor addItem notifies observers, so the list redraws only after
     * notifyDataSetChanged.
     */
    public void removeItem(int index) {
        items.remove(index);
    }

    public void addItem(DownloadTask i) {
        items.add(i);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public ArrayList<DownloadTask> getItems() {
        return this.items != null ? this.items : null;
    }

    @Override
    public Object getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types keep recycled header TextViews and row views in separate pools, so
     * convertView in getView matches the type of its position.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Header rows (type 0) cannot be clicked or selected.
     */
    @Override
    public boolean isEnabled(int position) {
        switch (getItemViewType(position)) {
            case 1:
                return true;
            case 0:
                return false;
            default:
                return super.isEnabled(position);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // A task with no URL is a section header, and its name is the title text.
        DownloadTask i = items.get(position);
        return i.url == null ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final DownloadTask task = items.get(position);

        switch (getItemViewType(position)) {
            case 0:
                TextView textview;
                if (convertView == null) {
                    textview = new TextView(context);
                } else {
                    textview = (TextView) convertView;
                }
                convertView = textview;

                textview.setBackgroundResource(R.drawable.ui_title_small_bg);
                final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Paddings scale with the user's font scaling, e.g. 10 becomes 20 px at a
                // scaledDensity of 2.0.
                int padding_left = (int) (metrics.scaledDensity * (10));
                int padding_top = (int) (metrics.scaledDensity * (6));
                int padding_buttom = (int) (metrics.scaledDensity * (5));
                textview.setPadding(padding_left, padding_top, 0, padding_buttom);

                textview.setTextColor(context.getResources().getColor(
                        R.color.defaulttextcolor));
                textview.setText(task.name);
                textview.setGravity(Gravity.CENTER_VERTICAL);
                textview.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
                textview.setTypeface(Typeface.DEFAULT_BOLD);
                break;

            case 1:
                // Only a fresh row is built. If construction throws, the stack trace is printed
                // and convertView stays null.
                if (convertView == null) {
                    Class<?>[] constructorParams = new Class<?>[]{Context.class};
                    try {
                        Constructor<? extends DownloadDataItemView> constructor = itemViewClass.getConstructor(constructorParams);
                        convertView = constructor.newInstance(context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final DownloadDataItemView itemView = (DownloadDataItemView) convertView;

                // Without a manager no row is bound, and null is returned for this position.
                if (taskManager == null) {
                    convertView = null;
                    break;
                }
                // Binding happens on every call, because a recycled row may have been showing
                // another task.
                taskManager.attachView(task, itemView);
                // A new listener replaces the one left from the row's previous task.
                itemView.setOnImageButtonClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(task, itemView);
                    }
                });
                break;
            default:
                break;
        }


        return convertView;
    }

    /**
     * Hook for subclasses, called with the row's task and view when its button is clicked; it does
     * nothing here.
     */
    protected void onItemClick(DownloadTask item, DownloadDataItemView view) {

    }

    private void showDeleteDialog(final ProvinceDownloadTask item) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button does anything. The negative button's click matches no
                // case.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // provinceId must parse as an int, otherwise parseInt throws
                        // NumberFormatException.
                        NaviManager.getInstance().getMap().removeOfflineData(Integer.parseInt(item.provinceId));
                        new File(NaviManager.getInstance().getBasePath() + "locdata" + File.separator + item.fileName).delete();
                        // Resets the task so its row shows it as not downloaded, then cancels any
                        // worker still attached.
                        item.state = DownloadTask.State.EMPTY;
                        item.downloaded = false;
                        item.message = "";
                        ProvinceListActivity.resetDownload(item.provinceId);
                        if (item.getCallback() != null) {
                            item.getCallback().cancel(true);
                        }
                        notifyDataSetChanged();
                        break;
                }
            }
        };
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定删除" + item.name + "的离线地图数据？");
        alertDialog.setPositiveButton("确认", listener);
        alertDialog.setNegativeButton("取消", listener);
        alertDialog.show();
    }

    /**
     * Only province tasks get the delete dialog; other tasks are ignored here.
     */
    public void onItemAction(final DownloadTask item, final DownloadDataItemView view) {
        if (item instanceof ProvinceDownloadTask) {
            showDeleteDialog((ProvinceDownloadTask) item);
        }
    }

    /**
     * Synchronized on the adapter, so state changes made through here run one at a time.
     */
    protected synchronized void refreshTask(final DownloadTask item, final DownloadDataItemView view) {
        // Clearing the message first means the next showStatusText hides the old status line.
        item.message = null;
        switch (item.state) {
            // A new or outdated task starts from scratch: both of its files are removed first, so
            // the space check asks for the full size.
            case EMPTY:
            case UPDATE:
                File tempFile = new File(item.saveDir,item.altFileName);
                if (tempFile.exists()) {
                    //如果该文件存在，删除它
                    try {
                        File out = new File(item.saveDir,item.altFileName + "_");
                        tempFile.renameTo(out);
                        out.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                File srcFile = new File(item.saveDir,item.fileName);
                if (srcFile.exists()) {
                    //如果原始文件存在，删除它
                    try {
                        File dstFile = new File(item.saveDir,item.fileName + "_");
                        srcFile.renameTo(dstFile);
                        dstFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if(!hasSpace(NaviManager.getInstance().getBasePath(), item.size)) {
                    showNoSpaceDialog();
                } else {
                    item.state = DownloadTask.State.WAITING;
                    taskManager.startDownload(item, view);
                }
                break;
            // A task being decompressed is only marked RUNNING and rebound; no download is
            // started.
            case DECOMPRESSION:
                item.state = DownloadTask.State.RUNNING;
                taskManager.attachView(item, view);
                break;
            // A press on a queued or running task pauses it: the worker is cancelled and the task
            // is left IDEL so it can be resumed later.
            case WAITING:
            case RUNNING:
                DownloadTaskManager.cancelTask(item);
                item.state = DownloadTask.State.IDEL;
                taskManager.attachView(item, view);
                break;
            // A resume needs free space only for the remaining bytes. With a size of 100 MB and 40
            // MB on disk, more than 60 MB must be free.
            case IDEL:
                File destFile = new File(item.saveDir,item.fileName);
                long downloaded = destFile.exists() ? destFile.length() : 0;
                if(!hasSpace(NaviManager.getInstance().getBasePath(), item.size - downloaded)) {
                    showNoSpaceDialog();
                } else {
                    item.state = DownloadTask.State.WAITING;
                    taskManager.startDownload(item, view);
                }
                break;
            // A finished task offers deletion through onItemAction.
            case FINISHING:
                onItemAction(item, view);
                break;
        }
    }

    /**
     * Free space is available blocks times block size; the int block size is widened to long by
     * the multiplication, and the result must be strictly greater than length.
     */
    private boolean hasSpace(String path, long length) {
        StatFs stat = new StatFs(path);
        long blocks = stat.getAvailableBlocks();
        long total = stat.getBlockSize() * blocks;
        return total > length;
    }

    private void showNoSpaceDialog() {
        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle("警告");
        alertDialog.setMessage("存储卡容量不足，请整理后继续下载");
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * An onlineState of 0 marks the offline prompt as confirmed, and any other value marks the
     * online prompt. Cancel only dismisses the dialog.
     */
    protected void showConfirmDialog(final DownloadTask item, final DownloadDataItemView view, String msg, final int onlineState) {

        CustomAlertDialog alertDialog = new CustomAlertDialog(context);
        alertDialog.setTitle("提示");
        alertDialog.setMessage(msg);
        alertDialog.setCancelable(true);
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton("继续下载", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                ZoneKey zoneKey = new ZoneKey(9, 28);
                ReportExecutor.getInstance().submit(zoneKey);
                // The task is advanced before the prompt is marked confirmed.
                refreshTask(item, view);
                if (onlineState == 0)
                    NaviManager.getInstance().getMapController().setOfflinePromptConfirmed(true);
                else
                    NaviManager.getInstance().getMapController().setOnlinePromptConfirmed(true);
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

}
