/*
 * Lists the child categories of one parent category and starts an online POI search for the row
 * that is tapped. The names and code arrays arrive from AroundNew as parallel lists. Progress and
 * results come back to m_Handler with the same message numbers AroundNew uses: 103 shows the
 * shared progress dialog held in Constant, 2 shows a dialog by id, 7 opens AroundPoiList with the
 * results, and 8 moves the radius index on and searches again. m_TypeKey is never assigned here,
 * so each search goes by codes and name with a null key.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.navi.obj.PoiBase;

import java.util.ArrayList;

/**
 * 周边搜索
 *
 */
public class AroundNewLeafType extends NavitoListActivity {
	private String m_TypeName = null;
	private int []m_TypeCode = null; 
	private String  m_TypeKey = null;
	
	private ArrayList<String> leafTypeNameList;
	private ArrayList<int []> leafTypeCodeList;
	/**
	 * Dialog ids that case 2 can show are built in onCreateDialog below, and any other id falls to
	 * the superclass.
	 */
	private Handler m_Handler =new Handler() {
		public void handleMessage(Message aMsg) {
			switch(aMsg.what) {
                case 103:
                	if(Constant.progressDialog != null&&Constant.progressDialog.isShowing())
						;//不做处理
					else
					{
						removeDialog(103);
						showDialog(103);
					}
                    break;
				case 2:
					//隐藏等待画面
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
					}
					// obj holds a dialog id as text; for example "23" opens the no-results dialog
					// naming m_TypeName.
					showDialog(Integer.parseInt(aMsg.obj.toString()));
					if (MainInfo.GetInstance().GetPOISearchANetT() != null)
						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
					break;
				case 7:	
					//隐藏等待画面
					if(Constant.progressDialog != null)
					{
						Constant.progressDialog.dismiss();
					}
					Intent intent = new Intent();
					intent.setClass(AroundNewLeafType.this, AroundPoiList.class);
					Bundle mbundle = new Bundle();
					mbundle.putString("typeName", m_TypeName);
					ArrayList<PoiBase> pois = (ArrayList<PoiBase>)aMsg.obj;
					mbundle.putParcelableArrayList("pois", (ArrayList) pois);				
					intent.putExtras(mbundle);
					startActivity(intent);
					break;
				case 8:
					//上次设置的动态搜索范围已无POI可查
					Constant.distance_idx++;
					//POI搜索，在线
					MainInfo.GetInstance().StartPOISearchANet(m_Handler,AroundNewLeafType.this,m_TypeKey,m_TypeCode,m_TypeName);
					break;
			}
			super.handleMessage(aMsg);
		};
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uidoublelist);
		TextView oView = (TextView)findViewById(R.id.second_title);
		oView.setVisibility(View.GONE);
		Intent intent = getIntent();
   		Bundle bundle= intent.getExtras();
   		// Without extras no adapter is set and the list stays empty. With extras, both lists must
   		// be present and of equal length, because clicks read them at the same index.
   		if(bundle!=null){
   			leafTypeNameList=bundle.getStringArrayList("leafTypeNameList");
   			leafTypeCodeList=(ArrayList<int []>)bundle.getSerializable("leafTypeCodeList");
   			AroundItemAdapter adapter = new AroundItemAdapter(this);  
   		
   			for (int i = 0; i <leafTypeNameList.size(); i++) {   
   				// Rows get no right icon, so the adapter leaves that view as laid out.
   				adapter.addItem(adapter.new AroundItem(getResources().getDrawable(R.drawable.lefticon), leafTypeNameList.get(i), null));   				
   			}   
   			setListAdapter(adapter);	
	   	
   		}
	}	
    
    @Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		 // The tapped row's position picks the matching code array and name.
		 m_TypeCode = leafTypeCodeList.get(position);   
		 m_TypeName = leafTypeNameList.get(position);
		 String scode="";
		 // Builds a space-separated trace of the codes for the log; for example, codes {3, 5} give
		 // "3 5 ".
		 for(int i=0;i<m_TypeCode.length;i++){
			 scode+=m_TypeCode[i]+" ";
		 }
		 Log.e("jdoe","查找周边:m_TypeCode:"+scode+",m_TypeName:"+m_TypeName+",m_TypeKey:"+m_TypeKey);
		// Results and progress report back through m_Handler; the key passed here is null.
		MainInfo.GetInstance().StartPOISearchANet(m_Handler,this,m_TypeKey,m_TypeCode,m_TypeName);
	}  
	      
    @Override
    protected Dialog onCreateDialog(int id) {
		Dialog ly2 = null;
    	switch (id) {
    	case 103:
			{
        		// Stored in Constant so the handlers here and AroundNew's onStop dismiss the same
        		// instance; cancelling it stops the running search.
        		Constant.progressDialog = new ProgressDialog(this);
        		Constant.progressDialog.setTitle(R.string.ui_wait);
        		Constant.progressDialog.setMessage("正在搜索数据...");    			
        		Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {						
    				@Override
    				public void onCancel(DialogInterface dialog) {						
    					if (MainInfo.GetInstance().GetPOISearchANetT() != null)
    						MainInfo.GetInstance().GetPOISearchANetT().OnStop();
    				}
    			});    			
    			ly2 = Constant.progressDialog;
			}
    	break;
    	case 23:
			ly2 = 
				new AlertDialog.Builder(this)
				.setIcon(R.drawable.lefticon)
				.setTitle("提示")
				.setMessage(new StringBuffer("未搜索到包含分类").append(m_TypeName).append("的地点").toString())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Removed so the next no-results dialog is rebuilt with the current
						// m_TypeName.
						removeDialog(23);
					}
				})
				.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						// Returning true keeps the search key from reaching the dialog's default
						// key handling.
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				})
				.create();
		break;
    	default:
    			ly2 = super.onCreateDialog(id);
		}
    	return ly2;
    }
    
}
