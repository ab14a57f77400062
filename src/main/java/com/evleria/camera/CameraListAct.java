/*
 * Shows the camera data downloads as a list and keeps a cached XML copy of that list in sync with
 * the server. onCreate builds the list and adapter and starts LoadCamerasTask, which reads
 * cameraall.xml from CAMERA_DIR, fetches the server list, carries the cached downloaded flags and
 * pending updates over to the server items, rewrites the cache and hands the result to
 * populateList. populateList sets each item's state from the files on disk and swaps in any item
 * that DownloadTaskManager is already running. parseCameras and writeCameraFile read and write the
 * same camera/division/imagefile layout, and saveDownloadItem uses both to update one item's
 * entry. The static currentActivity lets createEyeDialog open without a caller-supplied context.
 */
package com.evleria.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.download.DownloadTask;
import com.evleria.enavi.Act.CameradogActivity;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.PaddingFixer;
import com.evleria.widget.SingleGearLoadingDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import unnamed.DownloadTaskManager;

public class CameraListAct extends BaseActivity {
    /**
     * Appended as the value of the version query parameter, so every list request ends with
     * "&version=0".
     */
    private static final int DEFAULT_FLAG = 0;

    public static final String CAMERA_LIST_FILE_NAME = "cameraall.xml";

    /**
     * Ends with a separator so that plain concatenation such as CAMERA_DIR + CAMERA_LIST_FILE_NAME
     * gives a valid path; computed once when the class loads.
     */
    public static final String CAMERA_DIR = NaviManager.getInstance().getBasePath() + "naviconfig/camera" + File.separator;
    public static final Object SYNC_LOCK = new Object();
    /**
     * Used both as the preferences file name and as the boolean key inside it; onPostExecute sets
     * it to true after each load that completes while the activity is not finishing, even when the
     * result is null.
     */
    public static final String OFFLINE_PREF_NAME = "CAMERAOFFLINE";
    /**
     * Set in onCreate to the most recently created instance; createEyeDialog and its button
     * listener build the dialog and the next Intent from it.
     */
    static Activity currentActivity = null;
    private CameraDownloadAdapter adapter;
    private LinearLayout warnView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.download);

        // Assigned early because DownloadCameraView calls createEyeDialog when a download
        // finishes, and that dialog needs an activity.
        CameraListAct.currentActivity = this;

        ((TextView) findViewById(R.id.title)).setText("\u5168\u56fd\u6444\u50cf\u5934\u6570\u636e");
        ListView listView = (ListView) findViewById(R.id.listview);
        listView.setDivider(null);

        PaddingFixer.getInstance().fixListViewPadding(listView);
        warnView = (LinearLayout) findViewById(R.id.warn);
        TextView tryAgain = (TextView) findViewById(R.id.tryagain);
        tryAgain.setText(Html.fromHtml("<u>\u91cd\u65b0\u52a0\u8f7d</u>"));

        tryAgain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	// Each retry runs a fresh LoadCamerasTask on a new cached pool, which shows the
            	// progress dialog again and repeats the whole read, fetch and merge.
            	ExecutorService executor = Executors.newCachedThreadPool();
            	new LoadCamerasTask().executeOnExecutor(executor);
            }
        });

        ImageButton btn_left = (ImageButton) findViewById(R.id.title_left);
        ImageButton btn_right = (ImageButton) findViewById(R.id.title_right);
        btn_left.setImageResource(R.drawable.ui_title_btn_back);
        btn_right.setVisibility(View.INVISIBLE);
        
        btn_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the title back button down the same path as the hardware back key, with a
                // null event.
                CameraListAct.this.onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
       
        CameraDownloadManager manager = new CameraDownloadManager(this);
        // The adapter starts empty; populateList fills it through addItem once the load task
        // finishes.
        adapter = new CameraDownloadAdapter(this, manager, DownloadCameraView.class);
        listView.setAdapter(adapter);
        
        ExecutorService executor = Executors.newCachedThreadPool();
    	new LoadCamerasTask().executeOnExecutor(executor);

        listView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // A D-pad center press clicks the button of the selected row so the list works
                // without touch; ChannelUtil decides between callOnClick, which only runs the
                // listener, and performClick, which also plays the click sound. Returning false
                // leaves the key to the list's own handling.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (v instanceof ListView) {
                        ListView lv = (ListView) v;
                        if (lv != null) {
                            View view = lv.getSelectedView();
                            if (view != null) {
                                ImageButton btn = (ImageButton) view.findViewById(R.id.btn);
                                if (btn != null) {
                                    if (ChannelUtil.canCallOnClick()) {
                                        btn.callOnClick();
                                    } else {
                                        btn.performClick();
                                    }
                                }
                            }
                        }
                    }
                }

                return false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops at the first camera task found, so at most one toast appears however many camera
        // downloads are still registered; the downloads themselves are not stopped here.
        for (Map.Entry<String, DownloadTaskManager.DownloadWorker> entry : DownloadTaskManager.tasks.entrySet()) {
            DownloadTaskManager.DownloadWorker task = entry.getValue();
            if (task.getItem() instanceof CameraDownloadItem) {
                CustomToast.makeToast(this, "\u540e\u53f0\u5c06\u7ee7\u7eed\u4e0b\u8f7d\u672a\u5b8c\u6210\u7684\u4efb\u52a1", Toast.LENGTH_LONG).show();
                return;
            }
        }
    }

    class LoadCamerasTask extends AsyncTask<Void, Void, CameraData> {

        private SingleGearLoadingDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new SingleGearLoadingDialog(CameraListAct.this);
            progressDialog.setTitle(R.string.ui_wait);
            progressDialog.setMessageText("\u6b63\u5728\u83b7\u53d6\u6444\u50cf\u5934\u6570\u636e,\u8bf7\u7a0d\u5019...");
            // With cancel disabled the back key cannot close the dialog; the listener below runs
            // only if the dialog is cancelled in code, and then it interrupts the task and closes
            // the activity.
            progressDialog.setCancelable(false);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (!LoadCamerasTask.this.isCancelled()) LoadCamerasTask.this.cancel(true);
                    CameraListAct.this.finish();
                }
            });
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected CameraData doInBackground(Void... params) {
            File file = new File(CAMERA_DIR);
            // The directory must exist before writeCameraFile can create the cache file in it.
            if (!file.exists()) file.mkdirs();

            // Null when the cache is missing or cannot be parsed.
            CameraData local = loadCameraFile(new File(CAMERA_DIR + CAMERA_LIST_FILE_NAME));
            
            StringBuffer server = new StringBuffer();
    		// Builds the request from the configured base, e.g. base + "&version=0"; loadCameraUrl
    		// returns null on any network or parse failure.
    		server.append(ServerUrls.getInstance().getCameraAllXmlServer()).append("&version=");

            server.append(DEFAULT_FLAG);
            CameraData data = loadCameraUrl(server.toString());

            // Falls back to the local list when the server returns nothing
            CameraData result = local;
            synchronized (SYNC_LOCK) {
            }
            // Three outcomes: a non-empty server list is merged (or taken as is) and written; an
            // empty server list with a non-empty cache leaves result as the cache and writes
            // nothing; both empty yields null, which makes populateList show the warning view.
            if( ( (data != null && data.divisions != null && data.divisions.size() > 0) || (local != null && local.divisions.size() > 0) )  ) {

                if (data != null && data.divisions != null && data.divisions.size() > 0) {
                    if (local != null && local.divisions != null && local.divisions.size() > 0) {
                        boolean changed = false;
                        int count = data.divisions.size();
                        int count2 = local.divisions.size();
                        // Divisions are paired by type and items by name, and every match copies
                        // the cached downloaded flag onto the server item; with duplicate names in
                        // the cache each match is applied in turn, so the last one sets the flag.
                        for (int v = 0; v < count; v++) {
                            CameraDivision data_div = data.divisions.get(v);
                            for (int j = 0; j < count2; j++) {
                                CameraDivision local_div = local.divisions.get(j);
                                if (local_div.type == data_div.type) {
                                    int count3 = data_div.items.size();
                                    int count4 = local_div.items.size();
                                    for (int p = 0; p < count3; p++) {
                                        CameraDownloadItem data_item = data_div.items.get(p);
                                        for (int u = 0; u < count4; u++) {
                                            CameraDownloadItem local_item = local_div.items.get(u);
                                            if (!TextUtils.equals(data_item.name, local_item.name)) continue;
                                            data_item.downloaded = local_item.downloaded;
                                            // Versions compare as numbers, so "10" sorts after
                                            // "9".
                                            if (data_item.downloaded && (Integer.parseInt(data_item.version) > Integer.parseInt(local_item.version))) {
                                                data_item.needsUpdate = true;
                                                data_item.alias = data_item.version;
                                                // Keeping the installed version in version means the
                                                // next load still compares the server version
                                                // against it, so the update stays flagged until the
                                                // item's entry is rewritten with the new version.
                                                data_item.version = local_item.version;
                                                changed = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // The root version attribute stays the server's unless an update was
                        // flagged, in which case the cached version is kept.
                        if (changed) data.version = local.version;
                        // Rewriting the cache with the merged server list keeps downloaded flags
                        // and pending versions for the next start.
                        writeCameraFile(data);
                        result = data;
                    } else {
                        // Without a usable cache the server list is stored unchanged, so its items
                        // carry whatever downloaded values the server XML gave.
                        writeCameraFile(data);
                        result = data;
                    }
                }

            } else {
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(CameraData result) {
            // After the cancel listener has finished the activity, the list and preference are
            // left untouched.
            if (!CameraListAct.this.isFinishing()) {
                populateList(result);
                if (progressDialog.isShowing()) progressDialog.dismiss();

                SharedPreferences offlinePref = getSharedPreferences(OFFLINE_PREF_NAME, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = offlinePref.edit();
                editor.putBoolean(OFFLINE_PREF_NAME, true);
                editor.commit();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onCancelled(CameraData result) {
            // Closes the dialog that onPreExecute opened when the task is cancelled.
            if (progressDialog.isShowing()) progressDialog.dismiss();

            super.onCancelled(result);
        }

    }

    private void populateList(CameraData result) {
        // On an empty result only the warning view changes; the adapter keeps whatever it held.
        if ((result == null) || (result.divisions == null) || result.divisions.size() == 0) {
            warnView.setVisibility(View.VISIBLE);
        } else {
            warnView.setVisibility(View.GONE);
            for (CameraDivision div : result.divisions) {
                List<CameraDownloadItem> items = div.items;
                for (int i = 0; i < items.size(); i++) {
                    CameraDownloadItem item = items.get(i);
                    if (item != null) {
                        // State is computed on the parsed copy; if a running worker replaces it
                        // below, the row shows the worker's item with its own live state instead.
                        updateItemState(item);
                        if (DownloadTaskManager.tasks.get(item.url) != null) {
                            DownloadTask task = DownloadTaskManager.tasks.get(item.url).getItem();
                            // Replacing the item in both the division list and the adapter makes
                            // the row follow the download already in progress for the same url.
                            if (task instanceof CameraDownloadItem) {
                                item = (CameraDownloadItem) task;
                                items.set(i, item);
                            }
                        }
                        adapter.addItem(item);
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Derives the row state from altFileName and fileName in saveDir. For the fileName file the
     * length decides: equal to size gives FINISHING, larger gives EMPTY, between 0 and size gives
     * IDEL, otherwise EMPTY; e.g. size 1000 with length 400 gives IDEL.
     */
    private void updateItemState(CameraDownloadItem item) {
        // parseCameras sets saveDir and fileName on every item it builds, so this covers items
        // made elsewhere.
        if (item.saveDir == null || item.fileName == null) {
            item.state = DownloadTask.State.EMPTY;
            return;
        }

        // For an item marked downloaded, an existing altFileName file counts as done whatever its
        // length, and needsUpdate then picks UPDATE over FINISHING.
        if (item.downloaded) {
            File file = new File(item.saveDir, item.altFileName);
            if (file == null || !file.exists()) {
                file = new File(item.saveDir, item.fileName);
                if (file.exists() && file.isFile()) {
                    long len = file.length();
                    if (len == item.size) {
                        item.state = DownloadTask.State.FINISHING;
                        item.message = "\u5df2\u4e0b\u8f7d";
                    } else if (len > item.size) {
                        item.state = DownloadTask.State.EMPTY;
                    } else if (len > 0) {
                        item.state = DownloadTask.State.IDEL;
                    } else {
                        item.state = DownloadTask.State.EMPTY;
                    }
                } else {
                    item.state = DownloadTask.State.EMPTY;
                }
            } else {
                if (item.needsUpdate) {
                    item.state = DownloadTask.State.UPDATE;
                    item.message = "\u6709\u66f4\u65b0";
                } else {
                    item.state = DownloadTask.State.FINISHING;
                    item.message = "\u5df2\u4e0b\u8f7d";
                }
            }
        } else {
            item.message = null;
            File file = new File(item.saveDir, item.altFileName);
            // For an item not marked downloaded, the altFileName file counts only when its length
            // equals size exactly; otherwise the fileName file is checked.
            if (!file.exists() || file.length() != item.size) {
                file = new File(item.saveDir, item.fileName);
                if (file.exists() && file.isFile()) {
                    long len = file.length();
                    if (len == item.size) {
                        item.state = DownloadTask.State.FINISHING;
                        item.message = "\u5df2\u4e0b\u8f7d";
                    } else if (len > item.size) {
                        item.state = DownloadTask.State.EMPTY;
                    } else if (len > 0) {
                        item.state = DownloadTask.State.IDEL;
                    } else {
                        item.state = DownloadTask.State.EMPTY;
                    }
                } else {
                    item.state = DownloadTask.State.EMPTY;
                }
            } else {
                item.state = DownloadTask.State.FINISHING;
                item.message = "\u5df2\u4e0b\u8f7d";
            }
        }
    }

    /**
     * Synchronized on the class, the same monitor as writeCameraFile, so a read and a rewrite of
     * the cache from this class never interleave. Returns null for a null or missing file and for
     * any exception while parsing.
     */
    public static synchronized CameraData loadCameraFile(File file) {
        CameraData result = null;
        InputStream input = null;
        if (file != null && file.exists()) {
            try {
                input = new FileInputStream(file);
                result = parseCameras(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Returns null for an empty url and for any failure opening or parsing the stream; the stream
     * is closed in every case.
     */
    public CameraData loadCameraUrl(String url) {
        CameraData result = null;
        InputStream input = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                input = HttpHelper.openUrlStream(url);
                result = parseCameras(input);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Requires a root camera element and reads its version attribute (null when absent); division
     * elements hold imagefile elements with name, filesize, url, downloaded and updver children.
     * Unknown elements at every level are skipped whole.
     */
    public static CameraData parseCameras(InputStream in) throws Exception {
        List<CameraDivision> divisions = new ArrayList<CameraDivision>();
        XmlPullParser parser = Xml.newPullParser();
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
		parser.setInput(in, "utf-8");
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, null, "camera");
		String version =  parser.getAttributeValue(null, "version");
		while(parser.next() != XmlPullParser.END_TAG) {
			if (parser.getEventType() != XmlPullParser.START_TAG) {
	            continue;
	        }
			String name = parser.getName();
			if (name.equals("division")) {
				int type = 1;
				try {
					// A missing attribute gives null, and parseInt(null) throws
					// NumberFormatException, so the type falls back to 1.
					String typeStr = parser.getAttributeValue(null, "type");
					type = Integer.parseInt(typeStr);
				} catch (NumberFormatException e) {
					type = 1;
				}
				CameraDivision currentDivision = new CameraDivision();
				currentDivision.type = type;
				if( currentDivision.items == null ) {
					currentDivision.items = new ArrayList<CameraDownloadItem>();
				}
				while(parser.next() != XmlPullParser.END_TAG) {
					if (parser.getEventType() != XmlPullParser.START_TAG) {
			            continue;
			        }
					if (parser.getName().equals("imagefile")) {
		
						CameraDownloadItem item = new CameraDownloadItem();
						int currentVer = 1;
						try {
							// A missing or non-numeric version throws and is caught, leaving 1;
							// e.g. version="abc" stores "1".
							currentVer = Integer.valueOf(parser.getAttributeValue(null,"version"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						item.version = "" + currentVer;
						// Every item gets the same directory and file names, which updateItemState
						// then checks on disk.
						item.saveDir = CAMERA_DIR;
						item.altFileName = "tc.dat";
						item.fileName = "tc.tmp";
						while(parser.next() != XmlPullParser.END_TAG) {
							if (parser.getEventType() != XmlPullParser.START_TAG) {
					            continue;
					        }
							String subTagName = parser.getName();
							if (subTagName.equals("name")) {
								parser.require(XmlPullParser.START_TAG, null, subTagName);
								// readText leaves the parser on the element's end tag, which the
								// following require confirms.
								item.name = readText(parser);
								parser.require(XmlPullParser.END_TAG, null, subTagName);
							} else if (subTagName.equals("filesize")) {
								try {
									parser.require(XmlPullParser.START_TAG, null, subTagName);
									// A non-numeric size becomes 0; readText has already moved to
									// the end tag, so the parser position stays correct after the
									// catch.
									item.size = Long.parseLong(readText(parser));
									parser.require(XmlPullParser.END_TAG, null, subTagName);
								} catch( NumberFormatException e ) {
									item.size = 0;
								}
							} else if (subTagName.equals("url")) {
								parser.require(XmlPullParser.START_TAG, null,subTagName);
								item.url = readText(parser);
								parser.require(XmlPullParser.END_TAG, null,subTagName);
							} else  if (subTagName.equals("downloaded")) {
								parser.require(XmlPullParser.START_TAG, null,subTagName);
								String temp = readText(parser);
								// Only "0" means false; any other text is true, including the ""
								// that readText returns for an empty element.
								item.downloaded = !(temp == null || temp.equals("0")) ;
								parser.require(XmlPullParser.END_TAG, null,subTagName);
							} else if (subTagName.equals("updver")) {
								parser.require(XmlPullParser.START_TAG, null,subTagName);
								// updver carries the newer server version stored by the merge in
								// doInBackground.
								item.alias = readText(parser);
								parser.require(XmlPullParser.END_TAG, null,subTagName);
							} else {
								skipElement(parser);
							}
						}
						currentDivision.items.add(item);
					} else {
						skipElement(parser);
					}
				} 
				divisions.add(currentDivision);
			} else {
				skipElement(parser);
			}
		}
        return new CameraData(version, divisions);
    }

    /**
     * If the next event is text, its content is returned and the parser moves to the end tag; for
     * an empty element next() lands directly on the end tag and "" is returned.
     */
    public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result = "";
		if (parser.next() == XmlPullParser.TEXT) {
		    result = parser.getText();
		    parser.nextTag();
		}
		return result;
    }

    /**
     * Must start on a start tag; it counts nesting until the matching end tag. Example: for
     * <a><b/></a> depth goes 1, 2 at b's start, 1 at b's end, 0 at a's end.
     */
    private static void skipElement(XmlPullParser parser) throws XmlPullParserException, IOException {
		if (parser.getEventType() != XmlPullParser.START_TAG) {
		    throw new IllegalStateException();
		}
		int depth = 1;
		while (depth != 0) {
		    switch (parser.next()) {
		    case XmlPullParser.END_TAG:
		        depth--;
		        break;
		    case XmlPullParser.START_TAG:
		        depth++;
		        break;
		    }
		}
    }

    /**
     * Reloads the cache and copies the item onto each entry with the same name; the break leaves
     * only the inner loop, so a match in every division is updated. Returns false and writes
     * nothing when the cache is missing or unreadable or no name matches.
     */
    public static boolean saveDownloadItem(CameraDownloadItem item) {
        File file = new File(CAMERA_DIR + CAMERA_LIST_FILE_NAME);
        CameraData data = loadCameraFile(file);

        boolean updated = false;
        if (data != null) {
            for (CameraDivision div : data.divisions) {
                for (CameraDownloadItem it : div.items) {
                    if (it.name.equals(item.name)) {
                        it.copyFrom(item);
                        updated = true;
                        break;
                    }
                }
            }
        }

        if (updated) {
            file.delete();
            writeCameraFile(data);
        }

        return updated;
    }

    /**
     * The positive button starts CameradogActivity from currentActivity; the listener of the
     * button labelled ui_cancle does nothing itself.
     */
    public static Dialog createEyeDialog() {// 电子眼对话框
        CustomAlertDialog dialog = new CustomAlertDialog(currentActivity);
        dialog.setTitle("\u7535\u5b50\u773c");
        dialog.setMessage("\u662f\u5426\u7acb\u5373\u5f00\u542f\u7535\u5b50\u773c\u529f\u80fd?").setPositiveButton("\u5f00\u542f", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 打开电子眼
                    Intent eyeDogIntent = new Intent(currentActivity, CameradogActivity.class);
                    currentActivity.startActivity(eyeDogIntent);
                }
            }).setPositiveButtonRes(R.string.ui_cancle, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

        return dialog;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        return super.onCreateDialog(id);
    }

    /**
     * Deletes the existing cache and writes the full list in the layout parseCameras reads,
     * including the version attribute on each imagefile.
     */
    private static synchronized void writeCameraFile(CameraData data) {
        File file = new File(CAMERA_DIR, CAMERA_LIST_FILE_NAME);
        if (file.exists()) file.delete();
        org.dom4j.Document document = DocumentHelper.createDocument();
		document.setXMLEncoding("utf-8");
		org.dom4j.Element root = document.addElement("camera");
		root.addAttribute("version", data.version);
		for (CameraDivision div : data.divisions) {
			org.dom4j.Element division_ele = root.addElement("division");
			division_ele.addAttribute("type", String.valueOf(div.type));
			for (CameraDownloadItem item : div.items) {
				org.dom4j.Element item_ele = division_ele.addElement("imagefile");
				item_ele.addAttribute("version", item.version);
				item_ele.addElement("name").addText(item.name);
				item_ele.addElement("filesize").addText(String.valueOf(item.size));
				item_ele.addElement("url").addText(item.url);
				org.dom4j.Element down_ele = item_ele.addElement("downloaded");
				// Written as "1" or "0", matching the parse rule in which only "0" means false.
				if( item.downloaded ) {
					down_ele.addText("1");
				} else {
					down_ele.addText("0");
				}
				// Storing alias as updver lets a pending newer version survive a reload.
				item_ele.addElement("updver").addText(item.alias);
			}
		}
		
		OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("utf8");
        org.dom4j.io.XMLWriter xmlWriter = null;
        try {
            xmlWriter = new org.dom4j.io.XMLWriter(new FileWriter(file), format);
            xmlWriter.write(document);
        } catch (IOException e) {
        	e.printStackTrace();
        } finally {
        	if (xmlWriter != null) {
        		try {
					xmlWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        
    }

    @Override
    protected void saveData() {

    }

}
