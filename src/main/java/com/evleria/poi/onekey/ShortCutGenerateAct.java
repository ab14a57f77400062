/*
 * Builds a home-screen shortcut that starts navigation to one chosen destination, with an editable
 * name, a navigation setting and an optional custom icon. The destination comes from the launch
 * intent or the saved entity bundle, or later from onActivityResult after a search, favorites or
 * history screen, and showDestPoi then fills the destination and name views. Each dialog is
 * removed and shown again on every click, so onCreateDialog always works from the current camera,
 * icon and setting state. The icon runs from startCamera or startGallery through startCrop to
 * onActivityResult, which stores a 96 by 96 bitmap. The name and icon live in static fields that
 * outlive the activity instance and are cleared whenever Back is handled.
 */
package com.evleria.poi.onekey;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.map.MapActivity;
import com.evleria.enavi.Act.CollectionList;
import com.evleria.enavi.Act.HistoryList;
import com.evleria.enavi.Act.RoutePoiSearch;
import com.evleria.pubobj.PoiBase;
import com.evleria.tts.TtsManager;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import unnamed.RequestParams;
import unnamed.NaviIntentHandler;

public class ShortCutGenerateAct extends BaseActivity
{
 
    /**
     * Request codes passed to startActivityForResult; the values 1 and 2 are used in this class
     * only as dialog ids, while 3 to 5 pick the camera, gallery and crop branches in
     * onActivityResult.
     */
    private static final int REQUEST_UNUSED_1 = 1;
    private static final int REQUEST_UNUSED_2 = 2;
    private static final int REQUEST_CAPTURE = 3;
    private static final int REQUEST_PICK = 4;
    private static final int REQUEST_CROP = 5;
	/**
	 * Dialog id for the name editor; it shares the onCreateDialog switch with 1, 2 and
	 * DIALOG_NAVI_SET, so these four values must stay distinct from one another.
	 */
	private static final int DIALOG_NAME_INPUT = 6;
    /**拍照后临时文件名称前缀*/
    private static final String PHOTO_FILE_PREFIX = "IMG_";
    /**拍照后临时文件名称后缀*/
    private static final String PHOTO_FILE_SUFFIX = ".jpg";
    
    /**
     * Equal to REQUEST_CAPTURE without clashing, because one goes to showDialog and the other to
     * startActivityForResult, which number their ids separately.
     */
    private static final int DIALOG_NAVI_SET = 3;
    
    private static String IMAGE_MIME_TYPE ="image/*";
    
    /**
     * Cropped icon bitmap; being static it survives while other screens are opened from here, and
     * it is reset to null whenever Back is handled.
     */
    public static Bitmap shortcutIcon =null;
    /**
     * Shortcut name typed by the user or seeded from the destination's name; when non-null,
     * showDestPoi shows it instead of the destination's own name.
     */
    private static String destName=null;
    private static String pendingDestName=null;
    private static String savedKey=null;
    
    private ImageButton backButton = null;
    private Button destButton = null;
    private TextView nameView = null;
	 private RelativeLayout naviSetLayout = null;
	    private TextView naviSetView = null;
    private RelativeLayout iconLayout = null;
    private TextView iconHintView = null;
    private ImageView iconView = null;
    private TextView generateButton = null;
    
    private Activity activity = null;
    private PoiBase destPoi = null;
    /**
     * Setting value written into the shortcut extras; syncNaviSetIndex maps it to naviSetIndex,
     * the row shown in the settings list.
     */
    private int naviSetting = 0;
    private int naviSetIndex = 0;
    
    private ShortcutDirProvider dirProvider = null;
    private boolean hasCamera = false;
    /**
     * Temporary file the camera writes into; kept across recreation by onSaveInstanceState so the
     * crop step can still find it after the camera app returns.
     */
    private File photoFile = null;
    /**
     * Longest name the input dialog accepts; longer text is cut back to this many characters.
     */
    private int maxNameLength=20;
    private Toast toast = null;
    private Intent pendingIntent = null; 
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        activity = this;
        // Window features have to be requested before setContentView, or the framework rejects the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.shortcut_generate);
        toast = CustomToast.makeToastFromResource(ShortCutGenerateAct.this, R.string.ui_enavi_hint,Toast.LENGTH_SHORT);
        
        
        // Restores the camera output path, because the capture branch of onActivityResult reads
        // this file rather than the returned intent.
        if (savedInstanceState != null && savedInstanceState.getString("photo_file") != null) {
            photoFile = new File(savedInstanceState.getString("photo_file"));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dirProvider = new ShortcutDirProviderLegacy();
            dirProvider = new ShortcutDirProviderApi8();
        }
        // Whether any activity handles image capture decides which entries the icon dialog offers.
        if (isIntentHandled(activity, MediaStore.ACTION_IMAGE_CAPTURE)) {
            hasCamera = true;
        } else {
            hasCamera = false;
        }

        // Views must exist before readIntentPoi, because showDestPoi writes into destButton and
        // nameView.
        initViews();
        readIntentPoi();
        setListeners();
        
    }
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (photoFile != null) {
            outState.putString("photo_file", photoFile.getAbsolutePath());
        }
    }
    /**
     * Looks up the views, shows the stored name or an input prompt, and wires the name,
     * navigation-setting and icon rows to their dialogs; either the icon image or its hint text is
     * shown, depending on whether a cropped bitmap is already held.
     */
    private void initViews(){
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText("创建桌面快捷方式");
        backButton = (ImageButton)findViewById(R.id.title_left);
     ImageButton nullButton = (ImageButton)findViewById(R.id.title_right);  
        backButton.setImageResource(R.drawable.ui_title_btn_back);
        nullButton.setVisibility(View.INVISIBLE);
        
        destButton = (Button)findViewById(R.id.btn_dest);
        nameView = (TextView)findViewById(R.id.tv_name);
        if (destName==null){
        	 nameView.setText("点击输入名称");
         }
       else
       nameView.setText(destName);
        nameView.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
            {
				// Reports a fixed event id with an empty parameter before opening the dialog; each
				// dialog opened from this screen follows the same pattern.
				RequestParams builder = new RequestParams();
				builder.append("");
				NaviManager.getInstance().reportEvent(2090002, builder);
            	// 移除再显示
            	removeDialog(DIALOG_NAME_INPUT); 
            	// Removing first discards the cached dialog, so onCreateDialog builds a fresh
            	// editor instead of reusing the instance made on the first click.
            	showDialog(DIALOG_NAME_INPUT); 
			}
		});
        naviSetView = (TextView)findViewById(R.id.btn_naviset);
        naviSetLayout = (RelativeLayout)findViewById(R.id.layout_naviset);
        naviSetLayout.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
            {
				RequestParams builder = new RequestParams();
				builder.append("");
				NaviManager.getInstance().reportEvent(2090003, builder);
            	// 移除再显示
            	removeDialog(DIALOG_NAVI_SET); 
            	// Rebuilding makes onCreateDialog call syncNaviSetIndex, so the preselected row
            	// matches the confirmed setting rather than a choice left from a cancelled dialog.
            	showDialog(DIALOG_NAVI_SET); 
			}
		});
        iconHintView = (TextView)findViewById(R.id.btn_icon);
        iconLayout = (RelativeLayout)findViewById(R.id.rl_icon);
        iconLayout.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
            {
				RequestParams builder = new RequestParams();
				builder.append("");
				NaviManager.getInstance().reportEvent(2090004, builder);
            	// 移除再显示
            	removeDialog(REQUEST_UNUSED_2); 
            	// The icon dialog's entries depend on hasCamera and on the default-icon flag,
            	// which can change between clicks, hence the rebuild.
            	showDialog(REQUEST_UNUSED_2); 
			}
		});
        iconView = (ImageView)findViewById(R.id.iv_icon);
     // 读取之前设置的图标
        if (shortcutIcon == null) {
            iconView.setVisibility(View.GONE);
            iconHintView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageBitmap(shortcutIcon);
            iconHintView.setVisibility(View.GONE);
        }
        
        generateButton = (TextView)findViewById(R.id.btn_generate);
        
    }
    /**
     * Takes the destination from the entity bundle when the "back" extra is true, otherwise from
     * the launch intent's extras; "onekeypoi" is the key saveData writes. The navigation setting
     * is then reset to 0, so it does not carry over between visits, and its label is refreshed.
     */
    private void readIntentPoi()
    {
    	Bundle bundle = null;
    	boolean fromPause = getIntent().getBooleanExtra("back", false);
		if(fromPause)
		{
			bundle = mEntity.getBundle();
		}
		else
		{
			final Intent intent = getIntent();
			bundle = intent.getExtras();
		}
		
    	if (null != bundle && bundle.containsKey("onekeypoi")) {
            destPoi = (PoiBase)bundle.getSerializable("onekeypoi");
            showDestPoi();
        }
    	naviSetting=0;
        refreshNaviSetText();
    }
    /**
     * Does nothing until a destination is known. A name already in destName is kept; otherwise the
     * destination's name becomes both the shown and the stored name, so a later destination keeps
     * that name until the user edits it or Back clears it.
     */
    private void showDestPoi()
    {
        if (null != destPoi)
        {
            destButton.setText(destPoi.name);
            if (null!=destName){
            	nameView.setText(destName);
            }
            else 
            {
            	nameView.setText(destPoi.name);
            	destName=destPoi.name;
            }
            nameView.setFocusableInTouchMode(true);
            
        }
        
    }
    public void setListeners() {
        
        backButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // onKeyDown runs the Back handling, which already clears the static fields; the
                // assignments after it repeat that reset.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                
                pendingDestName = null;
                shortcutIcon = null;
                destName=null;
            }
        });
        
        destButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // Opens the destination-source menu built under REQUEST_UNUSED_1.
                removeDialog(REQUEST_UNUSED_1);
                showDialog(REQUEST_UNUSED_1);
            }
        });
        iconView.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
            {
				RequestParams builder = new RequestParams();
				builder.append("");
				NaviManager.getInstance().reportEvent(2090004, builder);
            	// 移除再显示
            	removeDialog(REQUEST_UNUSED_2); 
            	showDialog(REQUEST_UNUSED_2); 
			}
		});
        generateButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checks run in order: a non-empty name, then the device brand, then a destination
            	// with positive x and y; each failure shows a toast and returns before any
            	// shortcut is made.
            	if (nameView.getText() == null || TextUtils.isEmpty(nameView.getText().toString())) {
                    CustomToast.makeToast(ShortCutGenerateAct.this, "快捷方式名称为空", Toast.LENGTH_SHORT).show();
                    return;
                }
            	if (android.os.Build.BRAND.equals("flyme")){
            		CustomToast.makeToast(ShortCutGenerateAct.this, "魅族机型不支持此功能 ",Toast.LENGTH_LONG).show();
            		return;
            		
            	}
                // A zero or negative coordinate counts as invalid; a null destination and bad
                // coordinates get different messages.
                if (destPoi == null || destPoi.x <= 0 || destPoi.y <= 0) {
                    if (destPoi == null) {
                        CustomToast.makeToast(ShortCutGenerateAct.this, "目的地为空,请选择目的地!", Toast.LENGTH_SHORT).show();
                    } else if (destPoi.x <= 0 || destPoi.y <= 0) {
                        CustomToast.makeToast(ShortCutGenerateAct.this, "地点存在异常,请重新选择目的地", Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                // While the default-icon flag is set, the bundled resource replaces any cropped
                // bitmap, so an image picked earlier is not used in that mode.
                if (NaviManager.isEnabled())
                {  //如果是系统默认图标,则不取用户选择的图片
                	shortcutIcon=BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_shortcut_sys);
                	
                }
                // Both calls differ only in the icon argument, which is null when no bitmap is
                // held; the shortcut targets the activity named by the string and carries the
                // extras from buildShortcutExtras.
                if (shortcutIcon != null) {
                    ShortcutHelper.createShortcut(ShortCutGenerateAct.this, activity.getPackageName(), 
                    		"com.evleria.enavi.Act.APIMain", ShortCutGenerateAct.this.nameView.getText().toString(), 
                            shortcutIcon, false, buildShortcutExtras(destPoi)); 
                } else {
                    ShortcutHelper.createShortcut(ShortCutGenerateAct.this, activity.getPackageName(), 
                    		"com.evleria.enavi.Act.APIMain", ShortCutGenerateAct.this.nameView.getText().toString(), 
                            null, false, buildShortcutExtras(destPoi)); 
                }
                RequestParams builder = new RequestParams();
				builder.append("");
				NaviManager.getInstance().reportEvent(2090005, builder);
                // Leaving through onKeyDown clears the static name and icon; the flag is then set
                // to true so the next visit starts with the default icon.
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
                pendingDestName = null;
                NaviManager.setEnabled(true);
            }
        });
        nameView.addTextChangedListener(new TextWatcher() {  
            
            public void onTextChanged(CharSequence s, int start, int before,  
                    int count) {  
            }  
              
            public void beforeTextChanged(CharSequence s, int start, int count,  
                    int after) {  
            }  
              
            public void afterTextChanged(Editable s) {  
            }  
        }); 
        
    }
    /**
     * Builds one of four dialogs by id (destination source, icon source, name editor, navigation
     * setting); any other id goes to the superclass. Every caller removes the dialog first, so
     * this runs on each opening.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog;
        String[] items;

        CustomAlertDialog builder;
        DialogInterface.OnClickListener itemListener;
        
        switch (id)
        {
  
            case REQUEST_UNUSED_1:
                // Item positions must match the listener's cases: 0 keyword search, 1 map pick, 2
                // favorites, 3 history.
                items = new String[] {"关键字搜索", "在地图上点选", "从收藏夹中选择", "从历史记录中选择"};
                builder = new CustomAlertDialog(activity);
                dialog = builder;
                builder.setTitle("设置目的地");
                itemListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which)
                        {
                            // 关键字搜索
                            case 0:
                            	pendingIntent = new Intent(ShortCutGenerateAct.this, RoutePoiSearch.class);
                            	pendingIntent.putExtra("entry", "RoutePoi");
                                // onActivityResult does not match request code 0; it accepts a
                                // destination only from results whose result code is 259 and which
                                // carry a "poi" extra.
                                startActivityForResult(pendingIntent, 0);
                                break;

                            // 在地图上点选
                            case 1:
                                // The map is started with startActivity, so no onActivityResult
                                // call follows; the map controller is given this class's name as
                                // its last query.
                                NaviManager.getInstance().getMapController().setLastQuery(ShortCutGenerateAct.class.getName());
                                Intent intent = new Intent(ShortCutGenerateAct.this, MapActivity.class);
                                intent.putExtra("intent", MSG_ACT_RC_ONEKEY_POI_MAPSELECT);
                                startActivity(intent);
                                break;

                            // 从收藏夹中选择
                            case 2:
                            	
                            	pendingIntent =  new Intent(ShortCutGenerateAct.this, CollectionList.class);
                            	pendingIntent.putExtra("entry", "RoutePoi");
                            	pendingIntent.putExtra("PoiListType", 3);
                                startActivityForResult(pendingIntent, 0);                      
                                break;

                            // 从历史记录中选择
                            case 3:
                                Intent history = new Intent(ShortCutGenerateAct.this, HistoryList.class);
                                history.putExtra("entry", "RoutePoi");
                                history.putExtra("PoiListType", 2);
                                startActivityForResult(history, 0);
                                break;

                            default :
                                break;
                        }
                    }
                };
                builder.setItems(items, itemListener);

                itemListener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                    }
                };
                builder.setNegativeButton("取消", itemListener);
                
                // Swallows Menu and Search presses while the menu is open; every other key keeps
                // its default handling.
                DialogInterface.OnKeyListener mOnKeyListener = new DialogInterface.OnKeyListener()
                {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                    {
                        switch (keyCode)
                        {
                            case KeyEvent.KEYCODE_MENU:
                            case KeyEvent.KEYCODE_SEARCH:
                                return true;
                        }
                        return false;
                    }

                };

                builder.setOnKeyListener(mOnKeyListener);

                
                break;
            
            case REQUEST_UNUSED_2:
                // The default-icon flag and hasCamera give four menus: flag set with camera offers
                // photo and gallery; flag set without camera offers default and gallery; flag
                // clear with camera offers default, photo and gallery; flag clear without camera
                // offers gallery only.
                if (NaviManager.isEnabled())
                { 
                    if (hasCamera)
                    {
                        items = new String[] {"拍照", "从相册获取"};
                        builder = new CustomAlertDialog(activity);
                        dialog = builder;
                        builder.setTitle("选择图片");
                        itemListener = new DialogInterface.OnClickListener()
                        {

                            public void onClick(DialogInterface dialog, int which)
                            {
                                switch (which)
                                {
                                    case 0:
                                        startCamera();
                                        break;
                                    case 1:
                                        startGallery();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        };
                        
                        builder.setItems(items, itemListener);
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                    else
                    {
                         items= new String[] {"系统默认", "从相册获取"};
                        builder = new CustomAlertDialog(activity);
                        dialog = builder;
                        builder.setTitle("上传头像");
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which){
                             switch (which) {
                                case 0:
                                   // Choosing the default sets the flag and shows the hint but
                                   // leaves shortcutIcon as it is; the generate step ignores that
                                   // bitmap while the flag is set.
                                   NaviManager.setEnabled(true);
                                    iconView.setVisibility(View.GONE);   
                                    iconHintView.setVisibility(View.VISIBLE);            	 
                                    break;
                                case 1:
                                    startGallery();
                                    break;
                                default:
                                    break;
                                }
                            }
                        
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }                   

                }
                else
                {
                    if (hasCamera)
                    {
                        items = new String[] {"系统默认","拍照", "从相册获取"};
                        builder = new CustomAlertDialog(activity);
                        dialog = builder;
                        builder.setTitle("选择图片");
                        itemListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                               // Positions are shifted by one against the camera menu above
                               // because "default" comes first: 0 default, 1 camera, 2 gallery.
                               switch (which) {
                                    case 0:
                                    	 NaviManager.setEnabled(true);
                                         iconView.setVisibility(View.GONE);   
                                         iconHintView.setVisibility(View.VISIBLE);            	 
                                        break;
                                    case 1:
                                        startCamera();
                                        break;
                                    case 2:
                                        startGallery();
                                        break;
                                    default:
                                        break;
                                    }
                            }
                
                            
                        };
                        builder.setItems(items, itemListener);
                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which)
                            {
                            }
                        });
                    }
                    else
                    {
                        items = new String[] {"从相册获取"};
                        builder = new CustomAlertDialog(activity);
                        dialog = builder;
                        builder.setTitle("上传头像");
                        builder.setItems(items, new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                               case 0:
                                  startGallery();
                                   break;
                               default:
                                   break;
                               }
                           }
                        });
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        
                    }            
                }
                break;
                
            case DIALOG_NAME_INPUT:
               dialog = createNameDialog();             
               break;
              
              
            case DIALOG_NAVI_SET:
               // Aligns naviSetIndex with the confirmed naviSetting so the list preselects the
               // saved choice.
               syncNaviSetIndex();
      
               builder = new CustomAlertDialog(activity);
               dialog = builder;
                
               String[] array = activity.getResources().getStringArray(R.array.navi_set);
               itemListener = new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {
                       // Only records the highlighted row; naviSetting changes when the positive
                       // button is pressed.
                       naviSetIndex = which;
                   }
               };
               
               builder.setSingleChoiceItems(array, naviSetIndex, itemListener);
               builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {

                       String[] confArray =  activity.getResources().getStringArray(R.array.navi_set_config);
                       // Turns the row back into a setting through the parallel config array,
                       // which must have an entry at every index of navi_set and hold text that
                       // parses as an int.
                       naviSetting = Integer.parseInt(confArray[naviSetIndex]);
                       RequestParams builder = new RequestParams();
        				builder.append(naviSetting);
        				NaviManager.getInstance().reportEvent(2090001, builder);
                       refreshNaviSetText();
                   }
               });
               builder.setNegativeButton("取消",  new DialogInterface.OnClickListener()
               {
                   public void onClick(DialogInterface dialog, int which)
                   {
                	   // Cancel leaves naviSetting unchanged and only reapplies the destination
                	   // texts; an unconfirmed naviSetIndex is corrected the next time the dialog
                	   // is built or the label refreshed.
                	   showDestPoi();
                   }
               });
               break;
           
               
            default :
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    } 
    /**
     * Inflates an edit field, caps its length with a watcher and, on confirm, stores non-empty
     * text in destName and nameView.
     */
    private Dialog createNameDialog() {
    	View view = LayoutInflater.from(this).inflate(R.layout.ui_edittext, null);     
        final EditText nameEdit= (EditText)view.findViewById(R.id.etName);
        nameEdit.addTextChangedListener(new TextWatcher() {

			private void showHint() { 
				toast.setText(R.string.ui_enavi_hint);
				toast.show();
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Setting the shortened text calls this watcher again, but the text is then
				// exactly maxNameLength long, so it is cut once. Example: pasting 25 characters
				// keeps the first 20 and moves the cursor to the end.
				if (s.length() > maxNameLength) {
					showHint();
					
					nameEdit.setText(s.subSequence(0, maxNameLength));
					nameEdit.setSelection(nameEdit.getText().length());
				}

			}
			
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
			}
		});
		// Places the cursor after any text the layout gives the field.
		nameEdit.setSelection(nameEdit.getText().toString().length());
		CustomAlertDialog builder = new CustomAlertDialog(this);

		builder.setTitle("请输入名称");
		builder.addContentView(view).setPositiveButton("确定",

		new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				destName = nameEdit.getText().toString();
				// Empty input shows a notice and leaves nameView's text unchanged.
				if ("".equals(destName)) {
					CustomToast.makeToastFromResource(ShortCutGenerateAct.this,R.string.notice_noinput,Toast.LENGTH_SHORT).show();
					return;
				} else {
					nameView.setText(destName);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});	
       return builder;
    }
    
    /**
     * Branches on the result code first: RESULT_OK handles the icon chain, where camera and
     * gallery results both lead to startCrop and the crop result delivers the bitmap; code 259
     * delivers a destination.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
       
        switch (resultCode)
        {
            case RESULT_OK:
                switch (requestCode)
                {
                    case REQUEST_CAPTURE:
                        // Reads the saved photoFile rather than data, because the capture intent
                        // set EXTRA_OUTPUT and the camera wrote the image to that file.
                        startCrop(Uri.fromFile(photoFile));
                        break;

                    case REQUEST_PICK:
                        startCrop(data.getData());   
                        break;
                    case REQUEST_CROP:
                        // The crop request asked for return-data, so the bitmap comes back as the
                        // "data" parcelable; a missing intent or extras gives null, which restores
                        // the hint text.
                        shortcutIcon = (data != null && data.getExtras() != null) ? (Bitmap)data.getExtras().getParcelable("data") : null;
                        if (shortcutIcon != null) {
                            iconView.setImageBitmap(shortcutIcon);  
                            iconView.setVisibility(View.VISIBLE);
                            iconHintView.setVisibility(View.GONE);
                            // Clearing the flag makes the generate step use this bitmap instead of
                            // the bundled default icon.
                            NaviManager.setEnabled(false);
                            
                        } else {
                            iconView.setVisibility(View.GONE);
                            iconHintView.setVisibility(View.VISIBLE);
                        }
                        break;
                    default:
                        break;
                }
                break;

            // Accepts the destination for any request code, as long as the extras hold a non-null
            // "poi".
            case 259:
                if (data != null) {
                	 Bundle bundle = data.getExtras();
            		 if(bundle != null && bundle.containsKey("poi"))
            		 {
            			 PoiBase poi = (PoiBase)bundle.getSerializable("poi");
            			 if(poi != null)
            			 {
            				 destPoi = poi;
        		    	        showDestPoi();
            			 }
            		 }
                }
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Back resets the static name and icon so the next opening starts empty; the superclass still
     * receives every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            pendingDestName = null;
            shortcutIcon = null;
            destName=null;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Packs the destination into the shortcut's extras, and returns an empty bundle for a null
     * destination. x and y are divided by 3,600,000 to give the lon and lat floats; for example, x
     * = 418,680,000 gives 116.3.
     */
    private Bundle buildShortcutExtras(PoiBase poi) {
        Bundle bundle = new Bundle();
        if (poi != null)
        {
            float lon = (float)(poi.x / 3600000.0D);
            float lat = (float)(poi.y / 3600000.0D);
            bundle.putFloat("lon", lon);
            bundle.putFloat("lat", lat);
            // Name and address are added only when non-empty, so whoever receives the extras may
            // find them absent.
            if (!TextUtils.isEmpty(poi.name)) {
                bundle.putString("name", poi.name);
            }
            if (!TextUtils.isEmpty(poi.address)) {
                bundle.putString("address", poi.address);
            }
            bundle.putInt("code", 3);
            // Carries the confirmed setting, not the row currently highlighted in the dialog.
            bundle.putInt("navi_set", naviSetting);
            bundle.putString("navi_type", NaviIntentHandler.NAVI_ONEKEY_TYPE);
        }
        return bundle;
    }
    
    /** 
     * 打开系统相机拍照
     */
    protected void startCamera() {
    	
        // The temp file is made before the intent so its path exists for EXTRA_OUTPUT and later
        // for onActivityResult; a missing camera activity and a failed file creation each show
        // their own toast and start nothing.
        try {
            photoFile = createPhotoFile();
            startActivityForResult(buildCaptureIntent(photoFile), REQUEST_CAPTURE);  
        } catch (ActivityNotFoundException e) {
        	 CustomToast.makeToast(activity, "未检测到手机拍照功能!", Toast.LENGTH_SHORT).show();
            
        } catch (IOException e) {
        	
        	 CustomToast.makeToast(activity, "图片临时文件创建失败", Toast.LENGTH_SHORT).show();
        }
        
    }
    
    /** 
     * 创建拍照Intent
     * @param photoFile 照片文件 
     * @return 拍照Intent
     */    
    public static Intent buildCaptureIntent(File photoFile) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT tells the camera to write the full image to this file instead of returning
        // it in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        return intent;
    }    
    /**
     *  打开系统相册选图片
     */
    protected void startGallery() {
        try {
            Intent galleryIntent = new Intent(Intent.ACTION_PICK);
            galleryIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_MIME_TYPE);
            startActivityForResult(galleryIntent, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
        	// Without a gallery app, the failure is spoken through TtsManager instead of being
        	// shown as a toast.
        	TtsManager.getInstance().playWithCallback(NaviManager.getInstance().getUiHandler(), 1,"未检测到手机相册!", -1L, false);
        }
    }
    /**
    * 判断Intent是否可用
    * 
    * @param context context对象
    * @param action intent的动作
    * @return 是否可用
    */
    public static boolean isIntentHandled(Context context, String action) {
        // Asks the package manager for activities that accept the bare action with the default
        // category; one match is enough to count as handled.
        final Intent intent = new Intent(action);
        int flags = PackageManager.MATCH_DEFAULT_ONLY;
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, flags);

        return resolveInfoList.size() > 0;
    }
    private String getIconDirName()
    {
    	return "enavi_onkey";
    }
    
    /**
     * Returns null, each time with a toast, when external storage is not mounted or the directory
     * cannot be made. mkdirs also returns false for a directory that already exists, so the exists
     * check separates that case from a real failure.
     */
    private File getIconDir() {
        File iconDir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            iconDir = dirProvider.getStorageDir(getIconDirName());
            if (iconDir != null && !iconDir.mkdirs()) {
                if (!iconDir.exists()) {
                    
                	CustomToast.makeToast(activity,"图片目录创建失败", Toast.LENGTH_SHORT).show();
                    return null;
                }
            }
        } else {
        	
        	CustomToast.makeToast(activity, "SD卡不存在，请检查SD卡状态后重试", Toast.LENGTH_SHORT).show();
            return null;
        }
        return iconDir;
    }
    
    /**
     * Names files as IMG_ plus a yyyyMMdd_HHmmss stamp and an underscore, then digits added by
     * createTempFile, then .jpg; if getIconDir returns null, createTempFile falls back to the
     * default temporary directory.
     */
    private File createPhotoFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName  = PHOTO_FILE_PREFIX + timeStamp + "_";
        File image = File.createTempFile(
            imageFileName,  /* prefix */
            PHOTO_FILE_SUFFIX,  /* suffix */
           getIconDir()    /* directory */
        );
        return image; 
    }
    
    private void startCrop(Uri uri) 
    {
        // Asks a crop activity for a square 96 by 96 JPEG and for the bitmap in the result extras,
        // which the REQUEST_CROP branch of onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_MIME_TYPE);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 96);
        intent.putExtra("outputY", 96);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, REQUEST_CROP);
    }
    
    private void refreshNaviSetText() {
        syncNaviSetIndex();
        // The update is posted to the UI thread and guarded against a missing view and an
        // out-of-range index; in either case the label keeps its previous text.
        runOnUiThread(new Runnable() {
            public void run() {
                if (naviSetView == null || activity == null) {
                    return;
                }
                String[] array = activity.getResources().getStringArray(R.array.navi_set);
                if (naviSetIndex >= 0 && naviSetIndex < array.length) {
                    naviSetView.setText(array[naviSetIndex]);   
                }
            }
        });
    }
    
    // 将导航设置值映射为选项列表中的位置
    private void syncNaviSetIndex() {
        // Settings 0, 1, 2 and 3 go to rows 0, 2, 3 and 1; any other value leaves naviSetIndex as
        // it was. Example: setting 3 preselects row 1.
        switch (naviSetting) {
            case 0:
                naviSetIndex = 0;
                break;
            case 1:
                naviSetIndex = 2;
                break;
            case 2:
                naviSetIndex = 3;
                break;
            case 3:
                naviSetIndex = 1;
                break;
            default:
                break;
        }
    }
    
    /**
     * Replaces the entity bundle's contents with just the destination under "onekeypoi", the key
     * readIntentPoi reads when the "back" extra is true; nothing is saved when there is no entity
     * or no bundle.
     */
    @Override
    protected void saveData() {
    	if(mEntity == null)
    		return;
    	
    	Bundle bundle = mEntity.getBundle();
    	if(bundle != null)
    	{
    		bundle.clear();
    		bundle.putSerializable("onekeypoi", destPoi); 
    	}
    }
}
