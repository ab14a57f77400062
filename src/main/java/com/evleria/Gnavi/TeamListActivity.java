/*
 * Shows the team list held by the shared GrouperEngine as a paged, searchable list and drives
 * joining a team. A row click stores the team as current. It then either opens the password dialog
 * (id 0) or asks mHandler to show the join progress dialog. That dialog's onShow starts the engine
 * timer and posts to mGroupHandler, which calls joinTeam with mObOut. Change code 16 in
 * DataObserver requests team info the same way, and the team info result stores the TeamInfo and
 * opens TeamInfoOptionActivity; spwd and mdlg carry state between these steps.
 */
package com.evleria.Gnavi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.NetTool;
import com.evleria.tools.Paginator;
import com.evleria.xmpp.Friend;
import com.evleria.xmpp.Team;
import com.evleria.xmpp.TeamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

public class TeamListActivity extends BaseActivity {

    /**
     * 成员变量声明区
     */
    private GrouperEngine mGNavi = NaviManager.getInstance().GetGrouperEngine();
    private static final int LISTITEM_PAGE_NUM = 10;
    /**
     * Used only as a message code on mGroupHandler, where it shows the nickname-length toast.
     */
    private static final int NICKNAME_TOOLEN = 256;
    private Button btn_nextPage;//下一页按钮
    private Button btn_prePage;//上一页按钮
    /**
     * Set to the full row count by ListViewSetData and compared with m_pageSize to decide whether
     * the pager footer is shown.
     */
    private int m_totalSize = 0; //总记录数
    private int m_pageSize = LISTITEM_PAGE_NUM;//列表每页记录数
    private Paginator m_PageConTroller;//分页管理者
    TeamListAdapter m_Adapter = null;//列表适配器
    private View m_bFooterView;
    private static int nIndex = 0;
    private TimerTask task;
    private TextView pageIndex;//当前页数信息显示
    /**
     * Progress dialog built in onCreateDialog for every id except 0; the observer and
     * mGroupHandler dismiss it when a request finishes or fails.
     */
    public ProgressDialog mdlg = null;
    /**
     * Password for the join in progress: set from the password dialog, reset to null for teams
     * without one, and read by mGroupHandler and by change code 16 in DataObserver.
     */
    String spwd = null;
    String snickname = null;
    private GrouperEngine.ObserverOut mObOut = null;
    /**
     * mHandler only turns a message code into showDialog; mGroupHandler makes the engine calls and
     * shows the result toasts.
     */
    private Handler mHandler = null;
    private Handler mGroupHandler = null;

    /**
     * 初始化资源区
     */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The observer and both handlers are built before SetContext and before the list exists,
        // because SetContext receives mObOut and the row click listener posts to both handlers.
        // The footer view is inflated once and reused by every ListViewSetData call.
        setContentView(R.layout.teamlist);

        //初始化监听器
        CreateObserber();
        //初始化Handler
        CreateHandler();
        //初始化Gnavi
        mGNavi.SetContext(this, mObOut);

        //获取页脚
        m_bFooterView = LayoutInflater.from(this).inflate(R.layout.ui_poilist_pagination, null);
        //初始数据
        this.ListViewSetData(getData());

        // The search and refresh buttons are wired after the first fill, and both replace the list
        // contents through ListViewSetData.
        initListener();
    }

    // 初始化监听器区
    private void initListener() {

        final EditText m_etSearch = (EditText) this.findViewById(R.id.search_et);

        Button m_btnSearch = (Button) this.findViewById(R.id.search_bt);
        m_btnSearch.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                // A blank or whitespace-only keyword only shows a toast, and the current list
                // stays as it is.
                if (m_etSearch.getText().toString().trim().equals("")) {
                    Toast.makeText(TeamListActivity.this, "请输入关键字", Toast.LENGTH_SHORT).show();
                } else {
                    // SearchData returns null when the engine holds no teams, and ListViewSetData
                    // ignores null or empty input, so a search with no result leaves the previous
                    // rows on screen.
                    TeamListActivity.this.ListViewSetData(
                            TeamListActivity.this.SearchData(m_etSearch.getText().toString().trim()));
                }
            }
        });


        final Button m_btnRefresh = (Button) this.findViewById(R.id.btn_refresh);
        m_btnRefresh
                .setOnClickListener(new View.OnClickListener() {

                    // Rebuilds from the engine's current team list and goes back to page 1 under a
                    // new Paginator; an empty engine list leaves the old rows in place.
                    public void onClick(View v) {
                        //重新加载群组数据
                        TeamListActivity.this.ListViewSetData(TeamListActivity.this
                                .getData());
                    }
                });


    }

    /**
     * Replaces the pager and adapter with a new pair over data; null or empty data changes
     * nothing. For example, 11 rows with a page size of 10 get the footer, while exactly 10 rows
     * do not.
     */
    void ListViewSetData(List<HashMap<String, Object>> data) {

        if (null != data && data.size() > 0) {
            m_totalSize = data.size();
            ListView mView = (ListView) this.findViewById(R.id.Teamlist);
            // The shared footer view is detached first so a rebuild never adds it twice; it is
            // added back below only when there is more than one page.
            mView.removeFooterView(m_bFooterView);

            if (null != m_PageConTroller) {
                m_PageConTroller = null;
            }
            // The Paginator owns the full row list, and the adapter only ever holds the rows of
            // the current page.
            m_PageConTroller = new Paginator(data, m_pageSize);

            List<HashMap<String, Object>> curPoiList = m_PageConTroller.getPageItems();
            /**
             * 创建数据和适配器>
             */
            m_Adapter = new TeamListAdapter(this);
            if (null != curPoiList && !curPoiList.isEmpty()) {
                m_Adapter.SetData(curPoiList);
            }
            // The listener is set again on every rebuild; getItemAtPosition gives back the row map
            // that the adapter's getItem returns.
            mView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Each data row is a map built by getData or SearchData, so "team" always holds a
                    // Team. The pager footer row has no item.
                    HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                    if (null == item) {
                        return;
                    }
                    final Team oTeam = (Team) item.get("team");
                    // The team is made current before either branch, because mGroupHandler later
                    // passes GetCurTeam to joinTeam.
                    NaviManager.getInstance().GetGrouperEngine().SetCurTeam(oTeam);
                    // Password teams go through dialog 0, whose OK button sets spwd and then
                    // requests the join dialog itself.
                    if (oTeam.isM_bNeedPassword()) {
                        //需要密码则弹出密码对话框
                        showDialog(0);
                    } else {
                        // Cleared so a password typed for an earlier team is not sent with a team
                        // that needs none.
                        spwd = null;
                        if (!NetTool.isNetworkAvailable(TeamListActivity.this))//没开网络
                        {
                            // Message 2 on mGroupHandler closes any progress dialog and shows the
                            // no-network toast, so no join is attempted.
                            mGroupHandler.sendEmptyMessage(2);
                        } else {
                            // This shows the join progress dialog; the joinTeam call itself is
                            // made only after that dialog is shown.
                            mHandler.sendEmptyMessage(GrouperEngine.DIALOG_JOIN_TEAM);
                        }
                    }

                }
            });

            // The footer gets fresh listeners and button states for the new pager before it is
            // added.
            if (m_totalSize > m_pageSize) {
                mView.removeFooterView(m_bFooterView);
                mView.addFooterView(buildFooter(m_bFooterView));
            }

            m_Adapter.notifyDataSetChanged();
            m_Adapter.notifyDataSetInvalidated();
            // setAdapter runs after the footer change so the list is built with the footer row in
            // place.
            mView.setAdapter(m_Adapter);
        }
    }


    @Override
    public void onResume() {
        // Re-registers this activity and its observer when the screen comes back, for example
        // after TeamInfoOptionActivity returns without closing it.
        mGNavi.SetContext(this, mObOut);
        super.onResume();
    }

    /*
     查询列表
    */
    private List<HashMap<String, Object>> SearchData(String strName) {

        // Stays null when the engine holds no teams (no toast then). Matching uses
        // String.contains, which is case-sensitive: "ab" matches "Labs" but not "AB team".
        List<HashMap<String, Object>> data = null;

        ArrayList<Team> mTeamList = NaviManager.getInstance().GetGrouperEngine().getM_TeamList();
        if (null != mTeamList && mTeamList.size() > 0) {
            data = new ArrayList<HashMap<String, Object>>();
            for (int i = 0, nsize = mTeamList.size(); i < nsize; i++) {
                Team team = mTeamList.get(i);
                //判断是否有包含关键字
                if (!team.getM_pName().contains(strName)) {
                    continue;
                }
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("title", team.getM_pName());
                map.put("team", team);
                data.add(map);
            }
        }

        // The toast is shown only when teams exist but none match, which returns an empty list.
        if (data != null && data.size() == 0) {
            Toast.makeText(TeamListActivity.this, "未查询到该群组，请更换关键字后重试。", Toast.LENGTH_SHORT).show();
        }

        return data;
    }

    /**
     * Builds one map per team: "title" is read by TeamListAdapter and "team" by the row click
     * listener. Returns null when the engine holds no teams.
     */
    private List<HashMap<String, Object>> getData() {
        List<HashMap<String, Object>> data = null;

        ArrayList<Team> mTeamList = NaviManager.getInstance().GetGrouperEngine().getM_TeamList();
        if (null != mTeamList && mTeamList.size() > 0) {
            data = new ArrayList<HashMap<String, Object>>();
            for (int i = 0, nsize = mTeamList.size(); i < nsize; i++) {
                Team team = mTeamList.get(i);
                HashMap<String, Object> map = new HashMap<String, Object>();

                map.put("title", team.getM_pName());
                map.put("team", team);
                data.add(map);
            }
        }

        return data;
    }


    /**
     * Builds dialog id 0, a single masked input for the team password.
     */
    private Dialog showNickDialog(Context mcontext) {

        LinearLayout mlayout = new LinearLayout(mcontext);
        mlayout.setOrientation(LinearLayout.VERTICAL);
        final EditText mEditText2 = new EditText(mcontext);
        mEditText2.setHint("请输入群密码");

        //设置以密码的形式体现
        mEditText2.setTransformationMethod(PasswordTransformationMethod.getInstance());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mEditText2.setLayoutParams(params);
        mlayout.addView(mEditText2);

        return new AlertDialog.Builder(mcontext).setTitle("加入群组").setView(mlayout)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        spwd = mEditText2.getText().toString();
                        // Accepts an empty entry or 5 to 20 ASCII letters and digits: "abc" gets
                        // the error toast, while "" and "abc12" both go on to the join.
                        if (!spwd.equals("") && !spwd.matches("[0-9a-zA-Z]{5,20}")) {
                            Toast.makeText(TeamListActivity.this, "密码错误，请重新输入。", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // The engine gets the password now, and mGroupHandler passes spwd to
                            // joinTeam once the join dialog is shown.
                            mGNavi.SetTeamPwd(spwd);
                            mHandler.sendEmptyMessage(GrouperEngine.DIALOG_JOIN_TEAM);
                        }
                    }
                })
                .create();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 0 is the password dialog; every other id gets a progress dialog from
        // GrouperEngine.ProcessDlgShow.
        if (id == 0)//密码认证对话框
        {
            return showNickDialog(this);
        } else {
            mdlg = GrouperEngine.ProcessDlgShow(id, this);//调用来自Gnavi的进度条
            // Both cancel and dismiss stop the engine's group timer, so the timer lives only while
            // a progress dialog is up.
            mdlg.setOnCancelListener(new DialogInterface.OnCancelListener() {

                public void onCancel(DialogInterface dialog) {
                    NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
                }
            });
            mdlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

                public void onDismiss(DialogInterface dialog) {
                    NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();
                }
            });
            // For both request ids, the timer is created and the request is posted to
            // mGroupHandler only when the dialog actually appears.
            switch (id) {
                case GrouperEngine.DIALOG_GET_TEAMINFO:
                     /*开始获取信息       */
                    mdlg.setOnShowListener(new DialogInterface.OnShowListener() {
                        public void onShow(DialogInterface dialog) {
                            NaviManager.getInstance().GetGrouperEngine().GroupTimerCreate(mdlg);
                            mGroupHandler.sendEmptyMessage(GrouperEngine.DIALOG_GET_TEAMINFO);
                        }
                    });
                    return mdlg;
                case GrouperEngine.DIALOG_JOIN_TEAM://加入群组
                    mdlg.setOnShowListener(new DialogInterface.OnShowListener() {
                        public void onShow(DialogInterface dialog) {
                            NaviManager.getInstance().GetGrouperEngine().GroupTimerCreate(mdlg);
                            mGroupHandler.sendEmptyMessage(GrouperEngine.DIALOG_JOIN_TEAM);
                        }
                    });
                    return mdlg;
                default:
                    return super.onCreateDialog(id);
            }
        }
    }

    /**
     * Builds the observer passed to the engine. Every operation result first cancels the group
     * timer before the opcode is handled.
     */
    public void CreateObserber() {
        mObOut = new GrouperEngine.ObserverOut() {

            @Override
            public boolean OpResObserver(int opcode, int rescode, Object obj) {
                NaviManager.getInstance().GetGrouperEngine().GroupTimerCancel();

                boolean bRet = false;
                switch (opcode) {
                    // Team info arrived: the dialogs are closed and discarded, the TeamInfo is
                    // stored in map data, and TeamInfoOptionActivity is started with request code
                    // 0.
                    case GrouperEngine.GROUPER_OPT_GETTEAMINFO://获取群信主界面信息
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        TeamInfo teaminfo = (TeamInfo) obj;
                        NaviManager.getInstance().GetMapData().SetGnaviTeamInfo(teaminfo);//Gnavi必须存储好这个teaminfo
                        Intent intent = new Intent(TeamListActivity.this, TeamInfoOptionActivity.class);
                        startActivityForResult(intent, 0);
                        bRet = true;
                        break;
                    case GrouperEngine.GROUPER_OPT_JION_TEAM:
                        // Result code 1 needs nothing here; any other code is forwarded as the
                        // message code to mGroupHandler, where codes with no case are ignored.
                        if (rescode != 1) {
                            mGroupHandler.sendEmptyMessage(rescode);
                        }
                        break;
                    default:
                        break;
                }
                return bRet;
            }

            @Override
            public boolean DataObserver(int changeCode, Team team, Friend friend) {
                boolean bRet = false;
                switch (changeCode) {
                    // Change code 16 closes the join dialog, stores the team and spwd as current,
                    // and then shows the team info dialog, which starts the info request.
                    case 16: {
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        NaviManager.getInstance().GetGrouperEngine().SetCurTeam(team); //设置当前群组
                        NaviManager.getInstance().GetGrouperEngine().setMsTeamPwd(spwd);//设置群组密码
                        mHandler.sendEmptyMessage(GrouperEngine.DIALOG_GET_TEAMINFO);//加入群组后获取群信息
                        bRet = true;
                        break;
                    }
                    // Change code 2309 makes mGroupHandler rebuild the list from the engine's
                    // current team list.
                    case 2309: {
                        mGroupHandler.sendEmptyMessage(GrouperEngine.GROUPER_OPT_GET_TEAMLIST);
                        break;
                    }
                    default:
                        break;
                }

                return bRet;
            }
        };
    }


    // 初始化Handler
    private void CreateHandler() {

        // Both handlers are created on the main thread in onCreate, so the dialog and list work
        // they do runs there even when posted from observer callbacks.
        mHandler = new Handler() {
            public void handleMessage(Message msg) {
                showDialog(msg.what);
            }
        };
        mGroupHandler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case NICKNAME_TOOLEN://昵称长度

                        Toast.makeText(TeamListActivity.this, "昵称由2至10个字符组成，请重新输入", Toast.LENGTH_SHORT).show();
                        break;
                    case GrouperEngine.DIALOG_GET_TEAMINFO://获取群组信息
                        NaviManager.getInstance().GetGrouperEngine().getTeamInfo(mObOut);
                        break;
                    case GrouperEngine.DIALOG_JOIN_TEAM://加入群组，点击即调用函数
                        // The local name hides the field of the same name, but both come from the
                        // same NaviManager call.
                        GrouperEngine mGNavi = NaviManager.getInstance().GetGrouperEngine();
                        // A missing nickname (no vCard before a group login, as CTInfoActivity has
                        // it) is replaced by a placeholder, so joinTeam never gets null.
                        String sNickName = null;
                        if (null != mGNavi.getM_MyVCard()) {
                            sNickName = mGNavi.getM_MyVCard().getM_pNickName();
                        }
                        if (sNickName == null) {
                            sNickName = "暂无";
                        }
                        // SetTeamPwd gets spwd before the null default below is applied. spwd holds
                        // the password typed for this join, or null for a team without one.
                        mGNavi.SetTeamPwd(spwd);
                        if (null == spwd) {
                            spwd = "2";
                        }

                        // The current team was set by the row click; joinTeam gets that team, the
                        // password or the default above, the nickname, and mObOut as observer.
                        mGNavi.joinTeam(mGNavi.GetCurTeam(), spwd,
                                sNickName, mObOut);
                        break;

                    case GrouperEngine.GROUPER_OPT_GET_TEAMLIST://刷新界面
                        ListViewSetData(getData());
                        break;
                    // Sent by the row click when NetTool reports no network; it can also arrive as
                    // a forwarded join result code.
                    case 2://断网
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        Toast.makeText(TeamListActivity.this, "网络不可用，请稍后再试。", Toast.LENGTH_SHORT).show();
                        break;
                    // Each error case below closes the progress dialog and discards the cached
                    // dialogs, so a retry builds fresh ones, and then shows its own toast.
                    case 401://群密码错误
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        Toast.makeText(TeamListActivity.this, "密码错误,请重新输入。", Toast.LENGTH_SHORT).show();
                        break;
                    case 404://该群组已经被删除
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        Toast.makeText(TeamListActivity.this, "该群组已经被删除了。", Toast.LENGTH_SHORT).show();
                        break;
                    case 409://昵称重复
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        Toast.makeText(TeamListActivity.this, "昵称重复，请重新填写。", Toast.LENGTH_SHORT).show();
                        break;
                    case 503://群组内人数已满
                        if (null != mdlg && mdlg.isShowing()) {
                            mdlg.dismiss();
                        }
                        DeleteDialog();
                        Toast.makeText(TeamListActivity.this, "群组内人员已满。", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }

        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 268 from the started activity closes this screen as well; any other result
        // goes to the default handling.
        if (268 == resultCode) {
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    /**
     * Wires the shared footer to the current pager. After each page change, both handlers re-check
     * both buttons, so the previous button is off on the first page and the next button is off on
     * the last page, and they refresh the current/total label.
     */
    private View buildFooter(View view) {
        btn_prePage = (Button) view.findViewById(R.id.btn_prePage);

        if (!m_PageConTroller.isHasPrevious()) {
            btn_prePage.setEnabled(false);
        }

        pageIndex = (TextView) view.findViewById(R.id.tv_pageIndex);
        pageIndex.setText(m_PageConTroller.getCurrentPage() + "/" + m_PageConTroller.getTotalPages());
        btn_prePage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_PageConTroller.isHasPrevious()) {
                    m_PageConTroller.toPreviousPage();

                    List<HashMap<String, Object>> curPoiList = m_PageConTroller.getPageItems();

                    m_Adapter.SetData(curPoiList);
                    // The adapter now holds the new page's rows, and invalidating makes the
                    // ListView redraw from them.
                    m_Adapter.notifyDataSetInvalidated();
                }
                if (!m_PageConTroller.isHasPrevious()) {
                    btn_prePage.setEnabled(false);
                } else {
                    btn_prePage.setEnabled(true);
                }

                if (!m_PageConTroller.isHasNext()) {
                    btn_nextPage.setEnabled(false);
                } else {
                    btn_nextPage.setEnabled(true);
                }
                pageIndex.setText(m_PageConTroller.getCurrentPage() + "/" + m_PageConTroller.getTotalPages());
            }
        });


        btn_nextPage = (Button) view.findViewById(R.id.btn_nextPage);

        // Unlike the previous button above, the next button is set either way from the new pager.
        btn_nextPage.setEnabled(m_PageConTroller.isHasNext());
        btn_nextPage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (m_PageConTroller.isHasNext()) {
                    m_PageConTroller.toNextPage();
                    List<HashMap<String, Object>> curPoiList = m_PageConTroller.getPageItems();

                    m_Adapter.SetData(curPoiList);
                    m_Adapter.notifyDataSetInvalidated();
                }
                if (!m_PageConTroller.isHasPrevious()) {
                    btn_prePage.setEnabled(false);
                } else {
                    btn_prePage.setEnabled(true);
                }

                if (!m_PageConTroller.isHasNext()) {
                    btn_nextPage.setEnabled(false);
                } else {
                    btn_nextPage.setEnabled(true);
                }
                pageIndex.setText(m_PageConTroller.getCurrentPage() + "/" + m_PageConTroller.getTotalPages());
            }
        });

        return view;
    }

    /**
     * removeDialog throws away the cached progress dialogs. The next showDialog for either id then
     * runs onCreateDialog again and points mdlg at a new dialog with new listeners.
     */
    private void DeleteDialog() {
        removeDialog(GrouperEngine.DIALOG_JOIN_TEAM);
        removeDialog(GrouperEngine.DIALOG_GET_TEAMINFO);
    }

    /**
     * Nothing is stored for this screen.
     */
    @Override
    protected void saveData() {
    }
}
