package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 终端命令
 */
public class TerminalCommand implements Serializable {

	/**
	 * Fixed so that serialized instances stay readable after field changes.
	 */
	private static final long	serialVersionUID	= -5376589264705494591L;

	private int					commandType;
	private int					commandState;
	private String				terminalId;
	private Object				result;
	private String				cmdSendTime;

	/**
	 * The only constructor. A null json leaves ints at 0 and references at null.
	 */
	public TerminalCommand(JSONObject json) {

		if (json != null) {
			setCommandType(json.optInt("CommandType"));
			setCommandState(json.optInt("CommandState"));
			setTerminalId(json.optString("TerminalId"));
			// Keeps the raw JSON value (a string, number or boolean), or null when absent; an object,
			// array or JSON null, which is not serializable, is kept as its JSON text.
			Object result = json.opt("Result");
			setResult(result == null || result instanceof Serializable ? result : result.toString());
			setCmdSendTime(json.optString("CmdSendTime"));
		}
	}

	public int getCommandType() {

		return commandType;
	}

	public void setCommandType(int commandType) {

		this.commandType = commandType;
	}

	public int getCommandState() {

		return commandState;
	}

	public void setCommandState(int commandState) {

		this.commandState = commandState;
	}

	public String getTerminalId() {

		return terminalId;
	}

	public void setTerminalId(String terminalId) {

		this.terminalId = terminalId;
	}

	public Object getResult() {

		return result;
	}

	public void setResult(Object result) {

		this.result = result;
	}

	public String getCmdSendTime() {

		return cmdSendTime;
	}

	public void setCmdSendTime(String cmdSendTime) {

		this.cmdSendTime = cmdSendTime;
	}

}
