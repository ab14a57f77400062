package com.evleria.stubs;

import android.os.Handler;
import android.os.Looper;

import com.evleria.stubs.StandInServer.Answer;
import com.evleria.stubs.StandInServer.Request;
import com.evleria.xmpp.Grouper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the native group-navigation engine "grouper"/"grouper_u" (libgrouper.so) behind
 * com.evleria.xmpp.Grouper, and for the group server it talks to. With it the library load is
 * skipped. The teams live in this process: a team that one user creates can be listed, joined,
 * left, ended and asked about, with the position each member last uploaded; it keeps the destination
 * and the password its owner sets, and passes on its members' messages. The group accounts are signed
 * up through the group server's HTTP addresses ({@code gnavi_server1}: is a nickname free,
 * {@code gnavi_server2}: sign-up), which {@link #register} answers; a signed-up number logs in with
 * its password and gets its vCard (its nickname). As the engine does, a request returns at once (0
 * when it is sent, -1 for a missing team number) and its answer comes later, on the main looper,
 * through Grouper's static observers in the engine's JSON: a team's new destination, its messages and
 * its end reach its members (the observer) as the engine's notices. The other requests are not
 * answered (each native call not written here answers 0, false or null), so they end in
 * GrouperEngine's timeout.
 */
@Implements(className = "com.evleria.xmpp.Grouper")
public class ShadowGrouper {
	private static final int TEAMEELIST = 101, TEAMLIST = 102, TEAM = 103, TEAMINFO = 104, VCARD = 105;
	private static final int RIGHT_OWNER = 2, RIGHT_MEMBER = 3;

	/** One team of the stand-in server. */
	private static class Group {
		String id, name, description, password, owner, destination;
		int desLon, desLat;
		final List<JSONObject> members = new ArrayList<JSONObject>();
	}

	private static final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	/** Signed-up numbers: their password and nickname. */
	private static final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();
	/** The position each member (by id) uploaded last: longitude, latitude. */
	private static final Map<String, int[]> positions = new LinkedHashMap<String, int[]>();
	/** The number of teams created, which numbers the next one. */
	private static int created;
	private String user, nickname;

	@Resetter
	public static synchronized void reset() {
		groups.clear();
		accounts.clear();
		positions.clear();
		created = 0;
	}

	/** The group server's HTTP addresses: the nickname check and the sign-up. */
	public static void register(StandInServer server) {
		server.handle("gnavi_server1", ShadowGrouper::nicknameTaken);
		server.handle("gnavi_server2", ShadowGrouper::signUp);
	}

	/** "5" when a signed-up number has the nickname (NIC), else "0". */
	private static Answer nicknameTaken(Request request) {
		String nickname = request.param("NIC");
		for (String[] account : accounts.values()) {
			if (account[1].equals(nickname)) return Answer.text("5", StandardCharsets.UTF_8);
		}
		return Answer.text("0", StandardCharsets.UTF_8);
	}

	/** Signs up the number (MDN) with its password (PSW) and nickname (NIC); 000602 when it is signed up already. */
	private static synchronized Answer signUp(Request request) {
		String mdn = request.param("MDN");
		if (accounts.containsKey(mdn)) return Answer.text("error=000602", StandardCharsets.UTF_8);
		accounts.put(mdn, new String[] { request.param("PSW"), request.param("NIC") });
		return Answer.text("$RST=1", StandardCharsets.UTF_8);
	}

	@Implementation
	protected void initGrouperEngine(String imei) {
		user = imei;
	}

	/** The user id is the number before '@'; a signed-up number with its password logs in. */
	@Implementation
	protected boolean GrouperLogin(String username, String password, int opcode) {
		String mdn = username == null ? "" : username.split("@")[0];
		String[] account = accounts.get(mdn);
		if (account != null && account[0].equals(password)) {
			user = mdn;
			nickname = account[1];
			answer(0, opcode, Grouper.GROUPER_RESCODE_SUCCESS, null);
		} else {
			answer(0, opcode, Grouper.GROUPER_RESCODE_ERROR, null);
		}
		return true;
	}

	@Implementation
	protected int GrouperGetMyVcard(int opcode) {
		if (nickname == null) {
			answer(0, opcode, Grouper.GROUPER_RESCODE_ERROR, null);
		} else {
			JSONObject vcard = new JSONObject();
			put(vcard, "m_pID", user);
			put(vcard, "m_pNickName", nickname);
			put(vcard, "m_pTelephone", user);
			answer(VCARD, opcode, Grouper.GROUPER_RESCODE_SUCCESS, vcard.toString());
		}
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	@Implementation
	protected synchronized boolean GrouperSetMyLocation(int lon, int lat) {
		positions.put(user, new int[] { lon, lat });
		return true;
	}

	@Implementation
	protected synchronized int GrouperLeaveTeam(String teamId, int opcode) {
		Group g = groups.get(teamId);
		if (g == null) {
			answer(0, opcode, Grouper.GROUPER_TEAMNOTEXIST, null);
			return Grouper.REQUEST_RESCODE_SUCCESS;
		}
		for (Iterator<JSONObject> it = g.members.iterator(); it.hasNext();) {
			if (Objects.equals(it.next().opt("m_pID"), user)) it.remove();
		}
		answer(0, opcode, Grouper.GROUPER_RESCODE_SUCCESS, null);
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	@Implementation
	protected synchronized int GrouperCreateTeam(String name, String disc, String nickname, String psw, int opcode) {
		Group g = new Group();
		g.id = String.valueOf(10001 + created++);
		g.name = name;
		g.description = disc;
		g.password = psw;
		g.owner = nickname;
		groups.put(g.id, g);
		JSONObject me = member(nickname, RIGHT_OWNER);
		g.members.add(me);
		answer(TEAM, opcode, Grouper.GROUPER_RESCODE_SUCCESS, team(g).toString());
		joined(g, me);
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	@Implementation
	protected synchronized int GrouperJoinTeam(String teamId, String psw, String nickname, int opcode) {
		if (teamId == null || teamId.length() == 0) {
			return Grouper.REQUEST_RESCODE_PARAM_ERRO;
		}
		Group g = groups.get(teamId);
		if (g == null) {
			answer(0, opcode, Grouper.GROUPER_TEAMNOTEXIST, null);
		} else if (g.password.length() > 0 && !g.password.equals(psw)) {
			answer(0, opcode, Grouper.GROUPER_AUTH_FAILURE, null);
		} else {
			JSONObject me = member(nickname, RIGHT_MEMBER);
			g.members.add(me);
			answer(TEAM, opcode, Grouper.GROUPER_RESCODE_SUCCESS, team(g).toString());
			joined(g, me);
		}
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	@Implementation
	protected synchronized int GrouperGetTeamList(int opcode) {
		JSONArray list = new JSONArray();
		for (Group g : groups.values()) {
			list.put(team(g));
		}
		answer(TEAMLIST, opcode, Grouper.GROUPER_RESCODE_SUCCESS, put(new JSONObject(), "teamList", list).toString());
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	@Implementation
	protected synchronized int GrouperGetTeamInfo(String teamId, int opcode) {
		Group g = groups.get(teamId);
		if (g == null) {
			answer(0, opcode, Grouper.GROUPER_TEAMNOTEXIST, null);
			return Grouper.REQUEST_RESCODE_SUCCESS;
		}
		JSONObject info = new JSONObject();
		put(info, "m_pName", g.name);
		put(info, "m_pDescription", g.description);
		put(info, "m_pOwner", g.owner);
		put(info, "m_iOccupants", g.members.size());
		put(info, "m_bNeedPassword", g.password.length() > 0);
		put(info, "m_pDestination", g.destination);
		answer(TEAMINFO, opcode, Grouper.GROUPER_RESCODE_SUCCESS, info.toString());
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	@Implementation
	protected synchronized int GrouperGetTeameeList(String teamId, int opcode) {
		Group g = groups.get(teamId);
		if (g == null) {
			answer(0, opcode, Grouper.GROUPER_TEAMNOTEXIST, null);
		} else {
			for (JSONObject m : g.members) {
				int[] at = positions.get((String) m.opt("m_pID"));
				if (at != null) {
					put(m, "m_iLon", at[0]);
					put(m, "m_iLat", at[1]);
				}
			}
			answer(TEAMEELIST, opcode, Grouper.GROUPER_RESCODE_SUCCESS,
					put(new JSONObject(), "teameeList", new JSONArray(g.members)).toString());
		}
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	/**
	 * The team keeps the destination, and its members get the notice with the team
	 * (GROUPER_DCCODE_TLOC, 10, which the engine reads as the team's new destination).
	 */
	@Implementation
	protected synchronized int GrouperSetTeamDestination(String teamId, int lon, int lat, String destination) {
		Group g = groups.get(teamId);
		if (g != null) {
			g.destination = destination;
			g.desLon = lon;
			g.desLat = lat;
			notice(Grouper.GROUPER_DCCODE_TLOC, team(g).toString(), null);
		}
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	/** A team message from a member of the team goes to its members, with the sender's entry. */
	@Implementation
	protected synchronized int GrouperSendMsg(final String msg, String toId, boolean isteam) {
		Group g = isteam ? groups.get(toId) : null;
		JSONObject from = null;
		for (int i = 0; g != null && i < g.members.size(); i++) {
			if (Objects.equals(g.members.get(i).opt("m_pID"), user)) from = g.members.get(i);
		}
		if (from == null) return Grouper.REQUEST_RESCODE_SUCCESS;
		final String team = team(g).toString(), friend = from.toString();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Grouper.Grouper_MsgObserver(msg, team, friend);
			}
		});
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	/**
	 * The team keeps the new password (none when blank); the change is answered with
	 * GROUPER_DCCODE_CHGPWD (19), which the team screen reads as done.
	 */
	@Implementation
	protected synchronized int GrouperChangeTeamPwd(String teamId, String pwd, int opcode) {
		Group g = groups.get(teamId);
		if (g == null) {
			answer(0, opcode, Grouper.GROUPER_TEAMNOTEXIST, null);
		} else {
			g.password = pwd == null ? "" : pwd;
			answer(0, opcode, Grouper.GROUPER_DCCODE_CHGPWD, null);
		}
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	/**
	 * An ended team is gone from the server, and its members get the notice with the team
	 * (GROUPER_DCCODE_TDEL, 18, which the engine reads as the team ended by its owner).
	 */
	@Implementation
	protected synchronized int GrouperTerminateTeam(String teamId, int opcode) {
		Group g = groups.remove(teamId);
		answer(0, opcode, g == null ? Grouper.GROUPER_TEAMNOTEXIST : Grouper.GROUPER_RESCODE_SUCCESS, null);
		if (g != null) notice(Grouper.GROUPER_DCCODE_TDEL, team(g).toString(), null);
		return Grouper.REQUEST_RESCODE_SUCCESS;
	}

	private JSONObject member(String nickname, int right) {
		JSONObject m = new JSONObject();
		put(m, "m_pID", user);
		put(m, "m_pName", nickname);
		put(m, "m_bOnline", true);
		put(m, "m_right", right);
		return m;
	}

	private static JSONObject team(Group g) {
		JSONObject t = new JSONObject();
		put(t, "m_pID", g.id);
		put(t, "m_pName", g.name);
		put(t, "m_pDescription", g.description);
		put(t, "m_bNeedPassword", g.password.length() > 0);
		put(t, "m_pDestination", g.destination);
		put(t, "m_iDesLon", g.desLon);
		put(t, "m_iDesLat", g.desLat);
		return t;
	}

	private static JSONObject put(JSONObject o, String key, Object value) {
		try {
			return o.put(key, value);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The server's notice that the user is now in the team (Grouper.GROUPER_DCCODE_TIADD). */
	private static void joined(Group g, JSONObject me) {
		notice(Grouper.GROUPER_DCCODE_TIADD, team(g).toString(), me.toString());
	}

	private static void notice(final int changeCode, final String team, final String friend) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Grouper.Grouper_DataObserver(changeCode, team, friend);
			}
		});
	}

	private static void answer(final int type, final int opcode, final int rescode, final String json) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Grouper.Grouper_OpResObserver(type, opcode, rescode, json);
			}
		});
	}
}
