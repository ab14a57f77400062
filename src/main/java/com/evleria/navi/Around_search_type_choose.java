/*
 * Lets the user run a nearby POI search in one of two ways: by category through two chained choice
 * dialogs, or by a typed keyword. Either way it calls MainInfo.StartPOISearchANet with this
 * activity's handler. The search parameters stay in the typeKey, typeCode and typeName fields, so
 * the handler can rerun the same search. Results and status come back as handler messages:
 * progress is shown and dismissed through the shared Constant.progressDialog, errors open a dialog
 * whose id travels in the message, and a result list opens AroundPoiList. The search radius is
 * Constant.distance_idx, an index into Constant.DISTANCELIST, and the options menu sets it.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.navi.obj.PoiBase;
import com.evleria.tool.ChineseST;

import java.util.ArrayList;
import java.util.Vector;

/**
 * 周边搜索分类选择
 */
public class Around_search_type_choose extends NavitoListActivity {
    
    /**
     * Dialog ids handled by onCreateDialog. The radius dialog (1), the empty-keyword notice (5),
     * the no-result notice (23) and the progress dialog (103) use bare literals, so a new id must
     * avoid all of these.
     */
    private static final int DIALOG_MAIN_TYPE_CHOICE = 0;
    private static final int DIALOG_TYPESEARCH_CHOICE = 2;

    /**
     * Static so another class can set it before this activity starts. When non-null it is handed
     * to MainInfo.setPoiBase before a category search and before the rerun triggered by message 8.
     */
    public static PoiBase poi = null;
    
    /**
     * Parallel to leafTypeNameList: index i of both lists belongs to the same subcategory, and the
     * subcategory dialog's click index reads from both.
     */
    private Vector<int[]> leafTypeCodeList;
    private String[] leafTypeNameList;
    /**
     * Radius index ticked in the radio list but not yet confirmed. It is copied to
     * Constant.distance_idx only on the OK button, so Cancel leaves the radius unchanged.
     */
    private int selected = 0;


    //搜索类别的关键字,老老实实的传类别的中文
    private String typeKey = null;
    /**
     * Supplies the main category names and, for each main category, its child TypeNode entries,
     * each with a name and a code array.
     */
    private POITypeParser typeParser = new POITypeParser();
    //根据分类中国的条件进行搜索使用的参数
    private int[] typeCode = null;
    //根据分类名称
    private String typeName = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //处理参数
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        String enterAct = null;
        if (bundle != null) {
            // A caller can pass a dialog id under "dialog" to open it at once; it is shown before
            // the layout is set.
            if (bundle.containsKey("dialog")) {
                showDialog(bundle.getInt("dialog"));
            }
            
            if (bundle.containsKey("enterAct")) {
                enterAct = bundle.getString("enterAct");
            }
        }
        
        // Without an "enterAct" extra the two-list layout is used, and its title marks this as the
        // second step (choose category or keyword search). With the extra, the plain single list
        // is used.
        if (enterAct == null) {
            setContentView(R.layout.uidoublelist);
            TextView title = (TextView) findViewById(R.id.second_title);
            title.setText("第二步：按类别查找还是按关键字查找");
        } else {
            setContentView(R.layout.uisinglelist);
        }

        // Row order matters: onListItemClick maps position 0 to the category dialog and position 1
        // to the keyword dialog.
        final SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), 
                "按类别查找", null, false));
        adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), 
                "按关键字查找", null, false));
        setListAdapter(adapter);
    }
    
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);

        switch(position){
        case 0:
            showDialog(DIALOG_MAIN_TYPE_CHOICE);
            break;
        case 1:
            // Removing first forces onCreateDialog to build a new keyword dialog, so the text
            // field starts empty instead of keeping the last entry.
            removeDialog(DIALOG_TYPESEARCH_CHOICE);
            showDialog(DIALOG_TYPESEARCH_CHOICE);
            break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Only one item, id 0, is added, so onOptionsItemSelected opens the radius dialog (id 1)
        // whatever is selected.
        menu.add(0, 0, 0, "设定搜索半径");
        menu.findItem(0).setIcon(R.drawable.lefticon);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem aMenuItem) {
        showDialog(1);
        return super.onOptionsItemSelected(aMenuItem);
    }

    /**
     * Receives the status messages of the search started by MainInfo.StartPOISearchANet, which is
     * given this handler.
     */
    private Handler  handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Reruns the current search with the next radius index, e.g. distance_idx 1 becomes 2
            // before the call. typeKey, typeCode and typeName still hold the last search, so the
            // same kind of search is repeated.
            case 8:
                Constant.distance_idx++;
                if (poi != null) {
                    MainInfo.GetInstance().setPoiBase(poi);
                }
                MainInfo.GetInstance().StartPOISearchANet(handler, Around_search_type_choose.this, typeKey, typeCode, typeName);
                break;
            case 103:
                // Removing first makes onCreateDialog build a new ProgressDialog and store it in
                // Constant.progressDialog, so message 4 dismisses the one now on screen.
                removeDialog(103);
                showDialog(103);
                break;
            case 4:
                if (Constant.progressDialog != null) {
                    Constant.progressDialog.dismiss();
                }
                break;
            case 2:
                // msg.obj carries the id of the dialog to show, converted through its text. The
                // running search thread, if there is one, is then told to stop.
                showDialog(Integer.parseInt(msg.obj.toString()));
                if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
                    MainInfo.GetInstance().GetPOISearchANetT().OnStop();
                }
                break;
            case 7:
                // POI搜索结果
                Intent intent = new Intent();
                // msg.obj must be an ArrayList of Parcelable POIs. It is passed to AroundPoiList
                // under "pois", together with the display name typeName under "typeName".
                intent.setClass(Around_search_type_choose.this, AroundPoiList.class);
                // 这里使用Bundle类，通过ArrayList来传递Parcelable类
                Bundle bundle = new Bundle();
                bundle.putString("typeName", typeName);
                bundle.putParcelableArrayList("pois", (ArrayList<? extends Parcelable>) msg.obj);
                intent.putExtras(bundle);
                startActivity(intent);
                
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch(id){
        case DIALOG_MAIN_TYPE_CHOICE: {
            //弹出Dialog数据
            final String[] mainTypeList = typeParser.getMainTypeList();
            // The main category dialog is built once and reused. The subcategory dialog opened
            // from its click is created directly, so it is rebuilt for every main category picked.
            dialog = new AlertDialog.Builder(this)
            .setTitle("按类别查找")
            .setItems(mainTypeList,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String mainType = mainTypeList[which];
                        //选择了某个大类以后，弹出第二个选择下拉菜单，筛选出它的所有子类
                        Vector<TypeNode> leafVec = typeParser.getChildren(mainType);
                        // Both lists are replaced, never appended to, so they always match the
                        // subcategories of the latest main category.
                        leafTypeNameList = new String[leafVec.size()];
                        leafTypeCodeList = new Vector<int[]>();
                        // 使用leafTypeNameList存储leafVec中的名称
                        for(int i = 0; i < leafVec.size(); i++) {
                            leafTypeNameList[i] = leafVec.get(i).name;
                            leafTypeCodeList.add(leafVec.get(i).codes);
                        }
                        
                        new AlertDialog.Builder(Around_search_type_choose.this)
                        .setTitle("按类别查找")
                        .setItems(leafTypeNameList, 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // A category search sends a null keyword and the subcategory's
                                    // code array, with the subcategory name as the display title.
                                    typeKey = null;
                                    typeCode = leafTypeCodeList.get(which);
                                    typeName = leafTypeNameList[which];
                                    if (poi != null) {
                                        MainInfo.GetInstance().setPoiBase(poi);
                                    }
                                    MainInfo.GetInstance().StartPOISearchANet(handler, Around_search_type_choose.this, typeKey, typeCode, typeName);
                                }
                        }).setNegativeButton("返回", 
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,int whichButton) {
                                    //如果选择了返回按钮，那么相当于重看了一次选择大类环节的dialog
                                    showDialog(DIALOG_MAIN_TYPE_CHOICE);
                                }
                        }).setOnKeyListener(new OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode,
                                    android.view.KeyEvent event) {
                                // Consuming the back key keeps the dialog from being cancelled by
                                // it; only a button or a choice closes it.
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }).create().show();
                    }
            })
            .setNegativeButton("返回",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
            }).setOnKeyListener(new OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                        android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).create();
        }
        break;
        case 1:
            // This id is never removed, so onCreateDialog runs for it only once. selected and the
            // checked row are therefore taken from distance_idx only when the dialog is first
            // built.
            selected = Constant.distance_idx;
            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.lefticon)
            .setTitle("设定搜索半径")
            .setSingleChoiceItems(Constant.DISTANCELIST, Constant.distance_idx, 
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        selected = whichButton;
                    }
            })
            .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Constant.distance_idx = selected;
                    }
            })
            .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
            })
            .setOnKeyListener(new OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                        android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).create();
            break;
        case DIALOG_TYPESEARCH_CHOICE:
        {
            final LayoutInflater factory = LayoutInflater.from(this);
            // Inflated on each build of this dialog; the positive button reads the EditText from
            // this same view.
            final View textEntryView = factory.inflate(R.layout.uiaround_type_input_dialog, null);

            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.lefticon)
            .setTitle("按关键字查找")
            .setView(textEntryView)
            .setPositiveButton("搜索",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        //通过EditText来获取刚输入的数据
                        EditText typeNameText = (EditText)textEntryView.findViewById(R.id.type_name);
                        // Input is trimmed, so a blank or spaces-only entry opens dialog 5
                        // (keyword must not be empty) instead of searching.
                        typeKey = typeNameText.getText().toString().trim();
                        if (typeKey.equals("")) {
                            showDialog(5);//关键字不能为空
                        } else {
                            // A keyword search passes the text converted by ChineseST.toSimple as
                            // both keyword and display name, with no type codes.
                            typeKey = ChineseST.toSimple(typeKey);
                            typeCode = null;
                            typeName = typeKey;
                            MainInfo.GetInstance().StartPOISearchANet(handler, Around_search_type_choose.this, typeKey, typeCode, typeName);
                        }
                    }
            })
            .setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
            })
            .setOnKeyListener(new OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode,
                        android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).create();
        }
        break;

        case 103:

            // Stored in the shared Constant.progressDialog, which message 4 dismisses. It has no
            // back-key listener, so back cancels it and the cancel listener stops the search
            // thread.
            Constant.progressDialog = new ProgressDialog(Around_search_type_choose.this);
            Constant.progressDialog.setTitle(R.string.ui_wait);
            Constant.progressDialog.setMessage("正在搜索数据...");
            Constant.progressDialog.setOnCancelListener(new OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    if (MainInfo.GetInstance().GetPOISearchANetT() != null) {
                        MainInfo.GetInstance().GetPOISearchANetT().OnStop();
                    }
                }
            });
            dialog = Constant.progressDialog;
            break;
        case 5:
            dialog = Constant.getDialog(this, "关键字不能为空");
            break;
        case 23:
            // No call in this class names id 23, so this notice that no place matched is reached
            // through message 2 or the "dialog" extra.
            dialog = new AlertDialog.Builder(this)
            .setIcon(R.drawable.lefticon)
            .setTitle("提示")
            .setMessage("未查询符合条件的地点")
            .setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
            }).setOnKeyListener(new OnKeyListener() {
                public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }).create();
            break;
        }
        return dialog;
    }

}
