/*
 * Maps numeric error codes to ready-made message dialogs. The codes are ERROR_BASE plus 1 through
 * 25, kept above ERROR_BASE so that an activity's onCreateDialog can tell them apart from its own
 * dialog ids; OnceQuery forwards any id above ERROR_BASE here. createErrorDialog builds each
 * dialog through CommonDialogs.createTitledMessageDialog with the same title text, and returns
 * null for a code it does not handle.
 */
package com.evleria.query;

import android.app.Activity;
import android.app.Dialog;

import unnamed.CommonDialogs;

public class ErrorDialogs
{

    /**
     * 0x00080000 is 524288, and every code below is this base plus a small offset; for example,
     * ERROR_IP_LIMIT is 524288 + 14 = 524302.
     */
    public static final int ERROR_BASE = 0x00080000; // 524288;

    public static final int ERROR_NETWORK_CONNECT = ERROR_BASE + 1; // 网络连接错误:524288+1=524289
    public static final int ERROR_SERVER_BUSY = ERROR_BASE + 2; // 服务忙
    public static final int ERROR_NO_REGISTRATION = ERROR_BASE + 3; // 系统没有注册信息，请重启应用再试
    public static final int ERROR_NETWORK_TIMEOUT = ERROR_BASE + 4; // 网络超时
    public static final int ERROR_EMPTY_RESULT = ERROR_BASE + 5; // 查询数据空
    public static final int ERROR_ENGINE_EMPTY = ERROR_BASE + 6; // 发动机号为空
    public static final int ERROR_ENGINE_LENGTH = ERROR_BASE + 7; // 发动机号长度不正确
    public static final int ERROR_CARNO_EMPTY = ERROR_BASE + 8; // 车架号为空
    public static final int ERROR_CARNO_LENGTH = ERROR_BASE + 9; // 车架号长度不正确
    public static final int ERROR_ENGINE_INCOMPLETE = ERROR_BASE + 10; // 请输入完整
                                                                       // 发动机号
    public static final int ERROR_CARNO_INCOMPLETE = ERROR_BASE + 11; // 请输入完整
                                                                      // 车架号
    public static final int ERROR_PLATE_UNSUPPORTED = ERROR_BASE + 12; // 暂不支持
                                                                       // 此牌照类型
    public static final int ERROR_RESERVED_301 = ERROR_BASE + 13; // no dialog for this code
    public static final int ERROR_IP_LIMIT = ERROR_BASE + 14; // IP访问次数过多
    public static final int ERROR_SYSTEM_EXCEPTION = ERROR_BASE + 15; // 系统出现异常
    public static final int ERROR_UNKNOWN = ERROR_BASE + 16; // 系统出现异常
    public static final int ERROR_AGENT_PRODUCT = ERROR_BASE + 17; // 代理商未配置产品
    public static final int ERROR_DATA_FORMAT = ERROR_BASE + 18; // 数据格式错误
    public static final int ERROR_INVALID_PARAM = ERROR_BASE + 19; // 参数错误
    public static final int ERROR_INVALID_INPUT = ERROR_BASE + 20; // 输入的内容不合法
    public static final int ERROR_INFO_MISSING = ERROR_BASE + 21; // 信息缺失
    public static final int ERROR_REMOTE_SERVICE = ERROR_BASE + 22; // 远程服务错误
    public static final int ERROR_REGION_UNSUPPORTED = ERROR_BASE + 23; // 不支持此地区
    public static final int ERROR_REGION_SUSPENDED = ERROR_BASE + 24; // 此地区暂停服务
    public static final int ERROR_REMOTE_FAILURE = ERROR_BASE + 25; // 远程错误

    /**
     * Builds a new dialog owned by parent on each call. Offsets 15 and 16 share one message.
     * ERROR_RESERVED_301 (offset 13) and any value outside base+1 to base+25 match no case and
     * leave dialog null.
     */
    static public Dialog createErrorDialog(Activity parent, int error)
    {
        Dialog dialog = null;
        // There is no default branch, so an unmatched code simply falls out of the switch with
        // dialog still null.
        switch (error)
        {
        case ERROR_NETWORK_CONNECT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "网络连接错误，请检查您的网络设置后再试", true);
            break;
        case ERROR_EMPTY_RESULT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "查询数据为空", true);
            break;
        case ERROR_NO_REGISTRATION:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "系统没有获取到您的注册信息，请重启应用再试", true);
            break;

        // The three engine-number checks (empty, incomplete, wrong length) each get their own
        // message, and the CARNO codes below follow the same pattern.
        case ERROR_ENGINE_EMPTY:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "发动机号为空，请输入发动机号", true);
            break;
        case ERROR_ENGINE_INCOMPLETE:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "请输入完整发动机号", true);
            break;
        case ERROR_ENGINE_LENGTH:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "发动机号长度不正确，请输入正确发动机号", true);
            break;
        case ERROR_CARNO_EMPTY:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "车架号为空，请输入车架号", true);
            break;
        case ERROR_CARNO_INCOMPLETE:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "请输入完整车架号", true);
            break;
        case ERROR_CARNO_LENGTH:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "车架号长度不正确，请输入正确车架号", true);
            break;
        case ERROR_PLATE_UNSUPPORTED:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "暂不支持此牌照类型", true);
            break;
        case ERROR_IP_LIMIT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "IP访问次数过多，请稍后再试", true);
            break;
        case ERROR_NETWORK_TIMEOUT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "网络连接超时，请检查您的网络设置后再试", true);
            break;
        // This case has no statements and no break, so ERROR_SYSTEM_EXCEPTION runs the
        // ERROR_UNKNOWN branch and shows the same message.
        case ERROR_SYSTEM_EXCEPTION:
        case ERROR_UNKNOWN:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "抱歉！系统出现异常", true);
            break;
        case ERROR_AGENT_PRODUCT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "远程服务业务错误，代理商未配置产品", true);
            break;
        case ERROR_DATA_FORMAT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "无效的数据格式", true);
            break;
        case ERROR_INFO_MISSING:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "您输入的信息过少，请添加信息", true);
            break;
        case ERROR_INVALID_INPUT:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "您输入的内容不合法，请重新输入！", true);
            break;
        // OnceQuery's MessageHandler also starts Breakrule for this code once DialogMessageRouter
        // has handled it.
        case ERROR_INVALID_PARAM:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "输入的参数错误，请重新输入", true);
            break;
        case ERROR_SERVER_BUSY:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "服务忙，请稍后再试", true);
            break;
        case ERROR_REMOTE_SERVICE:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "抱歉！远程服务出现错误", true);
            break;
        case ERROR_REGION_UNSUPPORTED:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "抱歉，供应商不支持此地区", true);
            break;
        case ERROR_REGION_SUSPENDED:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "抱歉，该地区暂停服务", true);
            break;
        case ERROR_REMOTE_FAILURE:
            dialog = CommonDialogs.createTitledMessageDialog(parent, "提示", "抱歉，远程服务出错", true);
            break;

        }
        // A null return reaches OnceQuery.onCreateDialog, which passes it on unchanged.
        return dialog;
    }

}
